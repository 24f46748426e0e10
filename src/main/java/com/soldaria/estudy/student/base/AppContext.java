/*
 * Provides the app-wide startLogin step used when a login has expired. It blanks the stored
 * loginSignId, calls ExitUtils' exit, and opens LoginActivity from the given activity, which then
 * finishes.
 */
package com.soldaria.estudy.student.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.soldaria.estudy.student.Login.LoginActivity;
import com.soldaria.estudy.util.ExitUtils;
import com.soldaria.estudy.util.SharedPrenfenceUtil;

/**
 * 应用入口（manifest的Application）：登录失效时回到登录页
 */
public class AppContext extends Application {

    /**
     * 清掉登录凭证、关闭已打开的页面，打开登录页（账号、密码、角色留着供登录页填写）
     */
    public void startLogin(Activity activity) {
        SharedPrenfenceUtil sp = new SharedPrenfenceUtil(this);
        sp.putStringValue("loginSignId", "");
        sp.commit();
        ExitUtils.getInstance().exit();
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }
}
