/*
 * Collects a title and content for a class notice, lets the user pick a receiving class on
 * MessageReceiverActivity, and posts everything to StringVlue.doAddClassNotice through OkhttpUtil.
 * The reply comes back on viewHandler as message 1 and is parsed by dealwithDoAddClassNotice;
 * messages 2 and 3 are shown as toasts. On success the screen returns result 1 with sendState 1
 * and closes. The receiver map, messageType, ready and onPicked are the hooks SCMSendActivity
 * overrides to add meeting fields to the same request.
 */
package com.soldaria.estudy.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldaria.estudy.R;
import com.soldaria.estudy.base.RootBaseActivity;
import com.soldaria.estudy.http.OkhttpUtil;
import com.soldaria.estudy.util.SharedPrenfenceUtil;
import com.soldaria.estudy.util.StringVlue;
import com.soldaria.estudy.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布班级通知：标题、内容、接收班级（MessageReceiverActivity 返回 1），发送成功后把 sendState 交回列表页
 */
public class MessageSendActivity extends RootBaseActivity implements View.OnClickListener {
    private static final String TAG = "MessageSendActivity";
    public static final int BACK_FROM_DETAIL = 1;
    private EditText etTitle;
    private EditText etContent;
    /**
     * Protected so a subclass can write the picked receiver's name here.
     */
    protected TextView tvReceiver;
    private TextView tvSend;
    private ImageButton btnBack;
    private String userId, loginSignId;
    /** 选择页返回的接收方，随通知一起提交 */
    protected Map<String, String> receiver = new HashMap<String, String>();
    /**
     * Sent as the messageType field. SCMSendActivity replaces this default of 3 with 4.
     */
    protected String messageType = "3";
    private OkhttpUtil okhttpUtil;
    private Map<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_message_send);
        okhttpUtil = new OkhttpUtil(this);
        // The handler is installed before any request can be posted, because OkhttpUtil delivers
        // its results to viewHandler.
        doHandler();
        SharedPrenfenceUtil sp = new SharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        etTitle = (EditText) findViewById(R.id.et_title);
        etContent = (EditText) findViewById(R.id.et_content);
        tvReceiver = (TextView) findViewById(R.id.tv_receiver);
        tvSend = (TextView) findViewById(R.id.tv_send);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        tvReceiver.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_receiver:
                // Request code 1 is passed here, but onActivityResult looks only at the
                // resultCode, so each returning screen is told apart by the code it sets.
                startActivityForResult(new Intent(this, MessageReceiverActivity.class), BACK_FROM_DETAIL);
                break;
            case R.id.tv_send:
                send();
                break;
        }
    }

    /**
     * Checks run in order: empty title, then empty content, then ready(). Only the first failure
     * is toasted, and nothing is sent. Both texts are trimmed, so input made only of spaces counts
     * as empty.
     */
    private void send() {
        String title = etTitle.getText().toString().trim();
        String content = etContent.getText().toString().trim();
        if (title.equals("")) {
            ToastUtil.showShortToast(this, "请填写通知标题!");
        } else if (content.equals("")) {
            ToastUtil.showShortToast(this, "请填写通知内容!");
        } else if (ready()) {
            // The request starts as a copy of receiver, so the picked fields (classCode and
            // classType, or the meeting fields in the subclass) go out together with the fixed
            // fields put below.
            map = new HashMap<String, String>(receiver);
            map.put("userId", userId);
            map.put("loginSignId", loginSignId);
            map.put("messageType", messageType);
            map.put("title", title);
            map.put("content", content);
            // Tag 1 makes handleMessage route the reply to dealwithDoAddClassNotice.
            okhttpUtil.asynPost(StringVlue.doAddClassNotice, map, 1);
        }
    }

    /** 接收班级已选好 */
    protected boolean ready() {
        if (receiver.isEmpty()) {
            ToastUtil.showShortToast(this, "请选择接收班级!");
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that closes without setting a result returns null data, and that case is
        // ignored here.
        if (data != null) {
            onPicked(resultCode, data);
        }
    }

    /** MessageReceiverActivity 返回 1：classCode、classType、className */
    protected void onPicked(int resultCode, Intent data) {
        // Any other result code is ignored in this class; SCMSendActivity overrides this method to
        // handle 2 as well.
        if (resultCode == 1) {
            receiver.put("classCode", data.getStringExtra("classCode"));
            receiver.put("classType", data.getStringExtra("classType"));
            tvReceiver.setText(data.getStringExtra("className"));
        }
    }

    private void doHandler() {
        // Created in onCreate with the no-argument constructor, so the handler binds to the main
        // thread's looper, and its toasts and finish run there.
        viewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        Log.d(TAG, msg.obj.toString());
                        dealwithDoAddClassNotice(msg.obj);
                        break;
                    case 2:
                    case 3:
                        ToastUtil.showShortToast(MessageSendActivity.this, msg.obj.toString());
                        break;
                }
            }
        };
    }

    /**
     * On success it shows a toast, returns result 1 with sendState 1, and closes. If loginStatu is
     * 1 it shows the login hint; any other reply shows requestBody. Text that is not JSON only
     * prints a stack trace, so the screen stays open with no message.
     */
    private void dealwithDoAddClassNotice(Object obj) {
        try {
            JSONObject json = new JSONObject(obj.toString());
            if (json.optString("requestStatus").equals("success")) {
                ToastUtil.showShortToast(this, "发送成功");
                Intent intent = new Intent();
                intent.putExtra("sendState", 1);
                setResult(BACK_FROM_DETAIL, intent);
                finish();
            } else if (json.optString("loginStatu").equals("1")) {
                ToastUtil.showShortToast(this, StringVlue.loginHint);
            } else {
                ToastUtil.showShortToast(this, json.optString("requestBody"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
