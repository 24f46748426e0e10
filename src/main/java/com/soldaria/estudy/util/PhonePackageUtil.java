/*
 * Reads the installed versionCode of the app's own package from PackageManager; if the package
 * lookup throws NameNotFoundException, it returns 0.
 */
package com.soldaria.estudy.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 当前安装的版本号
 */
public class PhonePackageUtil {
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
