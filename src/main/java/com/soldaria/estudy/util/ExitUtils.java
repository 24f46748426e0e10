/*
 * Keeps one shared list of registered activities so that exit() can finish all of them at once.
 */
package com.soldaria.estudy.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面，退出时一起关闭
 */
public class ExitUtils {
    private static ExitUtils instance;
    private List<Activity> activities = new ArrayList<Activity>();

    public static ExitUtils getInstance() {
        if (instance == null) {
            instance = new ExitUtils();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes the activities in the order they were added, then empties the list so a later exit
     * does not finish them again.
     */
    public void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
