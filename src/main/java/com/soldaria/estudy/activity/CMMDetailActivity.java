/*
 * Reuses the notice detail screen and then replaces the publisher line with the notice_editor
 * extra. For a user whose saved roleType is 21579 and whose schoolManager is 1, it shows an add
 * button that opens CMMSendActivity with type 1. When the send screen comes back with result code
 * 1, that code and its data become this screen's own result, so the list that opened this detail
 * receives them.
 */
package com.soldaria.estudy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldaria.estudy.R;
import com.soldaria.estudy.util.SharedPrenfenceUtil;

/**
 * 校园公告详情：显示列表传来的公告（发布人 notice_editor）；管理员可从这里发布公告，
 * 发送页带回的结果（sendState）交给列表页
 */
public class CMMDetailActivity extends MessageDetailActivity {
    public static final int BACK_FROM_DETAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first: it sets the layout and fills tv_name from userName, and
        // the next line then overwrites that text.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_name)).setText("发布人：" + getIntent().getExtras().getString("notice_editor"));
        SharedPrenfenceUtil sp = new SharedPrenfenceUtil(this);
        if (sp.getStringValue("roleType", "").equals("21579") && sp.getStringValue("schoolManager", "").equals("1")) {
            View btnAdd = findViewById(R.id.btn_add);
            btnAdd.setVisibility(View.VISIBLE);
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CMMDetailActivity.this, CMMSendActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, BACK_FROM_DETAIL);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 is forwarded. Any other code, such as RESULT_CANCELED (0) after a
        // back press, leaves this screen's result unset.
        if (resultCode == BACK_FROM_DETAIL) {
            setResult(resultCode, data);
        }
    }
}
