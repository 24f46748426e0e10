/*
 * Gives teacher pages two hooks: findId runs right after each setContentView(int), and processData
 * receives every message sent to handler. Both hooks are empty here, and onDestroy raises the
 * onDestory flag before the normal teardown.
 */
package com.soldaria.estudy.teacher.base;

import android.os.Handler;
import android.os.Message;

import com.soldaria.estudy.base.RootBaseActivity;

/**
 * 教师端基础Activity：setContentView之后调用findId，handler收到的消息交给processData
 */
public class BaseActivity extends RootBaseActivity {
    /**
     * Set in onDestroy, so results that arrive afterwards can be dropped.
     */
    protected boolean onDestory;

    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            processData(msg);
        }
    };

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        findId();
    }

    protected void findId() {
    }

    protected void processData(Message msg) {
    }

    @Override
    protected void onDestroy() {
        onDestory = true;
        super.onDestroy();
    }
}
