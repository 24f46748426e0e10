/*
 * Stand-in for the StatusBarUtil library (not served): colours the status bar where the system
 * allows it.
 */
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

public class StatusBarUtil {
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        // Below Lollipop this stub does nothing, but the library also colours KitKat bars with an
        // added view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int alpha = 255 - statusBarAlpha;
            activity.getWindow().setStatusBarColor(Color.argb(255, Color.red(color) * alpha / 255,
                    Color.green(color) * alpha / 255, Color.blue(color) * alpha / 255));
        }
    }

    public static void setLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
