/*
 * Turns the notice send screen into a meeting send screen. It sets messageType 4, shows the time
 * field and the host picker, and overrides the click, ready and onPicked hooks. The host id, the
 * attending classes and the meeting time are stored in the inherited receiver map, so the parent's
 * send copies them into the same request.
 */
package com.soldaria.estudy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaria.estudy.R;
import com.soldaria.estudy.util.ToastUtil;

/**
 * 发布校务会议：通知之外还有会议时间、主持人（SCMMasterActivity 返回 2：id、name）
 * 和参会班级（SCMReceiverActivity 返回 1：attendantUserIdClass、className）
 */
public class SCMSendActivity extends MessageSendActivity {
    private EditText etTime;
    private TextView tvMaster;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Replaces the parent's default of 3; send() puts this value into the request.
        messageType = "4";
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_head)).setText("发布会议");
        etTime = (EditText) findViewById(R.id.et_time);
        tvMaster = (TextView) findViewById(R.id.tv_master);
        etTime.setVisibility(View.VISIBLE);
        tvMaster.setVisibility(View.VISIBLE);
        tvMaster.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // tv_master and tv_receiver open this screen's own pickers. Every other id falls through
        // to the parent, which handles back and send.
        switch (v.getId()) {
            case R.id.tv_master:
                startActivityForResult(new Intent(this, SCMMasterActivity.class), BACK_FROM_DETAIL);
                break;
            case R.id.tv_receiver:
                startActivityForResult(new Intent(this, SCMReceiverActivity.class), BACK_FROM_DETAIL);
                break;
            default:
                super.onClick(v);
        }
    }

    /** 会议时间、主持人、参会班级都已填好 */
    @Override
    protected boolean ready() {
        String beginTime = etTime.getText().toString().trim();
        if (beginTime.equals("")) {
            ToastUtil.showShortToast(this, "请填写会议时间!");
        } else if (!receiver.containsKey("compereId")) {
            ToastUtil.showShortToast(this, "请选择主持人!");
        } else if (TextUtils.isEmpty(receiver.get("attendantUserIdClass"))) {
            ToastUtil.showShortToast(this, "请选择参会班级!");
        } else {
            // beginTime enters receiver only after all checks pass, so the parent's copy of
            // receiver includes it.
            receiver.put("beginTime", beginTime);
            return true;
        }
        return false;
    }

    @Override
    protected void onPicked(int resultCode, Intent data) {
        // Both pickers are launched with request code 1, so only the result code tells them apart:
        // 2 is the host and 1 is the classes.
        if (resultCode == 2) {
            receiver.put("compereId", data.getStringExtra("id"));
            tvMaster.setText(data.getStringExtra("name"));
        } else if (resultCode == 1) {
            receiver.put("attendantUserIdClass", data.getStringExtra("attendantUserIdClass"));
            tvReceiver.setText(data.getStringExtra("className"));
        }
    }
}
