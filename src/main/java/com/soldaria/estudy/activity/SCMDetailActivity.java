/*
 * Adds a host line to the message detail screen, built from the compereName extra. The tv_compere
 * view is filled and made visible only when that extra is non-empty; if it is null or empty, the
 * view stays as the layout defines it.
 */
package com.soldaria.estudy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.soldaria.estudy.R;

/**
 * 会议详情（校务会议 type 3，家长会 type 0）：通知内容之外还显示主持人（有的话）
 */
public class SCMDetailActivity extends MessageDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String compereName = getIntent().getExtras().getString("compereName");
        if (!TextUtils.isEmpty(compereName)) {
            TextView tvCompere = (TextView) findViewById(R.id.tv_compere);
            tvCompere.setText("主持人：" + compereName);
            tvCompere.setVisibility(View.VISIBLE);
        }
    }
}
