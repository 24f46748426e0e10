/*
 * Shows one message taken from the launching Intent's extras. The header comes from
 * ArrayUtil.msgTitle, picked by the type extra, and the title, publisher, time and content come
 * from string extras. CMMDetailActivity and SCMDetailActivity extend it and change the views after
 * this onCreate has filled them.
 */
package com.soldaria.estudy.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.soldaria.estudy.R;
import com.soldaria.estudy.base.RootBaseActivity;
import com.soldaria.estudy.util.ArrayUtil;

/**
 * 通知详情：显示列表传来的通知，标题栏按 type 显示消息类别
 */
public class MessageDetailActivity extends RootBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_message_detail);
        // The extras must be present and must hold an int type that lies within
        // ArrayUtil.msgTitle's range, because it is used directly as an array index.
        Bundle bundle = getIntent().getExtras();
        ((TextView) findViewById(R.id.tv_head)).setText(ArrayUtil.msgTitle[bundle.getInt("type")]);
        ((TextView) findViewById(R.id.tv_title)).setText(bundle.getString("title"));
        ((TextView) findViewById(R.id.tv_name)).setText("发布人：" + bundle.getString("userName"));
        ((TextView) findViewById(R.id.tv_time)).setText(bundle.getString("releaseTime"));
        ((TextView) findViewById(R.id.tv_content)).setText(bundle.getString("releaseContent"));
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
