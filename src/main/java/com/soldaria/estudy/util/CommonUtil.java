/*
 * Static helpers for a network check, one shared progress dialog, server URLs and a timeout read
 * from properties bundles on the classpath, and random ids. The dialog lives in one static field,
 * so showing a new one first dismisses any previous one, and closeProgressDialog clears the field.
 */
package com.soldaria.estudy.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ResourceBundle;
import java.util.UUID;

/**
 * @description 系统应用公共类
 */
public class CommonUtil {
    /**
     * At most one dialog is held at a time across all callers, and it keeps the Context it was
     * shown with until it is closed.
     */
    private static ProgressDialog pdDialog;

    // 判断网络是否可用
    public static boolean isNetworkAvailable(Context ctx) {
        // Becomes true as soon as any network reports CONNECTED; a missing service or a null list
        // leaves it false.
        boolean result = false;
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            Log.i("CommonUtil", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        } else {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                        break;
                    }
                }
            }
            if (!result) {
                Log.i("CommonUtil", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
            }
        }
        return result;
    }

    public static void showProgressDialog(String msg, Context ctx) {
        if (pdDialog != null) {
            try {
                pdDialog.dismiss();
            } catch (Exception e) {
                Log.d("debug:dialogError", "showProgressDialog");
            }
            pdDialog = null;
        }
        // The dialog is created as indeterminate and cancelable, then setCancelable(false)
        // overrides that, so the back key cannot close it; only closeProgressDialog or the next
        // show call removes it.
        pdDialog = ProgressDialog.show(ctx, "", msg, true, true);
        pdDialog.setCancelable(false);
    }

    public static void closeProgressDialog() {
        if (pdDialog != null) {
            pdDialog.dismiss();
            pdDialog = null;
        }
    }

    /**
     * Returns the bundle's Url value with action appended; if the bundle or key is missing, the
     * error is logged and null is returned, so callers must handle null.
     */
    public static String getUrl(String action) {
        try {
            ResourceBundle prb = ResourceBundle.getBundle("com/asiainfo/devapp/config/portalClient");

            String url = prb.getString("Url") + action;
            Log.d("RequestUrl", url);
            return url;

        } catch (Exception e) {
            Log.e("CommonUtil", "\ufffd\ufffd\u0221\ufffd\u037b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ucce3 com/asiainfo/devapp/config/portalClient.properties:", e);
        }
        return null;
    }

    /**
     * Works like getUrl but reads the second properties bundle.
     */
    public static String getUrl2(String action) {
        try {
            ResourceBundle prb = ResourceBundle.getBundle("com/asiainfo/devapp/config/portalClient2");

            String url = prb.getString("Url") + action;
            Log.d("RequestUrl", url);
            return url;

        } catch (Exception e) {
            Log.e("CommonUtil", "\ufffd\ufffd\u0221\ufffd\u037b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ucce3 com/asiainfo/devapp/config/portalClient2.properties:", e);
        }
        return null;
    }

    /**
     * Defaults to 10000 ms; a missing bundle, a missing key or a non-numeric Timeout keeps that
     * default.
     */
    public static int getTimeOut() {
        int outTime = 10000;
        try {
            ResourceBundle prb = ResourceBundle.getBundle("com/asiainfo/devapp/config/portalClient");
            outTime = Integer.valueOf(prb.getString("Timeout"));
        } catch (Exception e) {
            Log.e("CommonUtil", "\ufffd\ufffd\u0221\ufffd\u037b\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ucce3 com/asiainfo/devapp/config/portalClient.properties:", e);
        }
        return outTime;
    }

    /**
     * @description 获取32位短码
     */
    public static String get32UUID() {
        // A random UUID with its four hyphens removed, leaving 32 hex characters.
        return UUID.randomUUID().toString().trim().replaceAll("-", "");
    }

}
