package com.soldaria.estudy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldaria.estudy.R;

/**
 * 会议详情（校务会议 type 3，家长会 type 0）：通知内容之外还显示主持人
 */
public class SCMDetailActivity extends MessageDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvCompere = (TextView) findViewById(R.id.tv_compere);
        tvCompere.setText("主持人：" + getIntent().getExtras().getString("compereName"));
        tvCompere.setVisibility(View.VISIBLE);
    }
}
