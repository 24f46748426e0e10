/*
 * Wraps the private "userInfo" preferences with one editor per instance. putStringValue only
 * stages a value, commit writes the staged values, and clearData wipes the store at once.
 */
package com.soldaria.estudy.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存登录用户信息
 */
public class SharedPrenfenceUtil {
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    public SharedPrenfenceUtil(Context context) {
        sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public String getStringValue(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putStringValue(String key, String value) {
        // The staged value is not visible to getStringValue until commit is called.
        editor.putString(key, value);
    }

    public void commit() {
        editor.commit();
    }

    public void clearData() {
        editor.clear().commit();
    }
}
