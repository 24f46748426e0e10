/*
 * Shows a notice passed in the intent extras and, when its receipt extra is "1", offers a receipt
 * button. BaseActivity calls findId from setContentView, so handler, okhttpUtil and bundle must be
 * assigned before that call. A button press posts the user's ids and the notice keys through
 * OkhttpUtil, and replies reach processData through BaseActivity's handler. On success the button
 * is disabled and RESULT_RECEIPT is set; a loginStatu of "1" sends the user to the login page, and
 * any other outcome shows a toast.
 */
package com.soldaria.estudy.teacher.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaria.estudy.R;
import com.soldaria.estudy.http.OkhttpUtil;
import com.soldaria.estudy.student.base.AppContext;
import com.soldaria.estudy.teacher.base.BaseActivity;
import com.soldaria.estudy.teacher.utils.Constants;
import com.soldaria.estudy.teacher.utils.TSharedPrenfenceUtil;
import com.soldaria.estudy.teacher.utils.TToastUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能：老师端消息详情；需要回执时可以提交回执，成功后以11011返回列表
 */
public class TMessageDetailActivity extends BaseActivity implements View.OnClickListener {
    public static final int RESULT_RECEIPT = 11011;
    /**
     * what code for the receipt request; the other codes from OkhttpUtil carry error texts.
     */
    private static final int RECEIPT_SUCCESS = 1;

    private Button btnReceipt;
    private Bundle bundle;
    private OkhttpUtil okhttpUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // OkhttpUtil delivers to viewHandler, so pointing it at BaseActivity's handler routes
        // replies into processData.
        viewHandler = handler;
        okhttpUtil = new OkhttpUtil(this);
        // Read before setContentView, because findId, which is called from there, uses it.
        bundle = getIntent().getExtras();
        setContentView(R.layout.t_activity_message_detail);
    }

    @Override
    protected void findId() {
        super.findId();
        ((ImageView) findViewById(R.id.title_left)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_type_name)).setText(bundle.getString("typeName"));
        ((TextView) findViewById(R.id.tv_title)).setText(bundle.getString("title"));
        ((TextView) findViewById(R.id.tv_release_one)).setText(bundle.getString("releaseOne"));
        ((TextView) findViewById(R.id.tv_release_time)).setText(bundle.getString("releaseTime"));
        ((TextView) findViewById(R.id.tv_content)).setText(bundle.getString("releaseContent"));
        TextView tvFile = (TextView) findViewById(R.id.tv_file);
        String fileName = bundle.getString("fileName");
        // The attachment line keeps its layout state unless a real file name is given.
        if (given(fileName)) {
            tvFile.setText("附件:" + fileName);
            tvFile.setVisibility(View.VISIBLE);
        }
        btnReceipt = (Button) findViewById(R.id.btn_receipt);
        if ("1".equals(bundle.getString("receipt"))) {
            btnReceipt.setVisibility(View.VISIBLE);
            String receiptTime = bundle.getString("receiptTime");
            // An existing receipt time shows the button as done and disabled; only a notice
            // without a receipt gets the click listener.
            if (given(receiptTime)) {
                showReceipted("已回执 " + receiptTime);
            } else {
                btnReceipt.setOnClickListener(this);
            }
        }
    }

    /**
     * The list hands a missing value on as the text "null".
     */
    private static boolean given(String value) {
        return !TextUtils.isEmpty(value) && !"null".equals(value);
    }

    private void showReceipted(String text) {
        btnReceipt.setText(text);
        btnReceipt.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.btn_receipt:
                TSharedPrenfenceUtil sp = new TSharedPrenfenceUtil(this);
                Map<String, String> map = new HashMap<>();
                map.put("userId", sp.getStringValue("userId", ""));
                map.put("loginSignId", sp.getStringValue("loginSignId", ""));
                // Ids come from the extras as given; OkhttpUtil turns missing ones into empty
                // strings.
                map.put("id", bundle.getString("tableId"));
                map.put("notice_id", bundle.getString("notice_id"));
                map.put("receiptType", bundle.getString("receiptType"));
                okhttpUtil.asynPost(Constants.MESSAGE_RECEIPT, map, RECEIPT_SUCCESS);
                break;
        }
    }

    @Override
    protected void processData(Message msg) {
        super.processData(msg);
        // Codes 2 and 3 carry an error text from OkhttpUtil.
        if (msg.what != RECEIPT_SUCCESS) {
            TToastUtil.showShortToast(this, msg.obj.toString());
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(msg.obj.toString());
        } catch (Exception e) {
            TToastUtil.showShortToast(this, "服务器错误！");
            return;
        }
        if ("success".equals(json.optString("requestStatus"))) {
            TToastUtil.showShortToast(this, "回执成功");
            showReceipted("已回执");
            // Sets the result but stays on the page; the list receives it when the user goes back.
            setResult(RESULT_RECEIPT);
        } else if ("1".equals(json.optString("loginStatu"))) {
            ((AppContext) getApplication()).startLogin(this);
        } else {
            TToastUtil.showShortToast(this, "回执失败");
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels pending calls so that no reply is delivered to a destroyed page.
        okhttpUtil.destory();
        super.onDestroy();
    }
}
