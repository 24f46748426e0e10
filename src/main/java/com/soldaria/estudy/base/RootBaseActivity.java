/*
 * Base for the app's screens. Each one registers itself with the ExitUtils singleton when created,
 * and removeActivity calls that singleton's exit and then finishes itself. viewHandler is the
 * public slot that subclasses fill in onCreate.
 */
package com.soldaria.estudy.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.soldaria.estudy.util.ExitUtils;

/**
 * 基础Activity：OkhttpUtil把请求结果发到viewHandler
 */
public class RootBaseActivity extends AppCompatActivity {
    public Handler viewHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitUtils.getInstance().addActivity(this);
    }

    /**
     * 关闭已打开的页面（换密码后回到登录页）
     */
    public void removeActivity() {
        ExitUtils.getInstance().exit();
        finish();
    }
}
