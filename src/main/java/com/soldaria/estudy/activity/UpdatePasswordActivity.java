/*
 * Lets the user set a new password after local checks and, on success, sends them back to the
 * login screen. onCreate loads userId, userCode, loginSignId and the stored password from
 * preferences, creates OkhttpUtil and installs the inherited viewHandler before wiring the views,
 * so the handler exists before any submit. Submitting validates the two fields, then posts userId,
 * loginSignId, the new password and the stored one as the old password through okhttpUtil.asynPost
 * with code 1. The handler's case 1 parses the JSON reply.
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

import com.soldaria.estudy.Login.LoginActivity;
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
 * 修改密码页面
 */
public class UpdatePasswordActivity extends RootBaseActivity implements View.OnClickListener {
    private ImageButton btnBack;
    private TextView tvSubmit;
    private TextView tvPhone;
    private EditText etPassword1;
    private EditText etPassword2;
    /**
     * The two entered passwords, trimmed at submit time.
     */
    private String strPassword1;
    private String strPassword2;
    private SharedPrenfenceUtil sp;
    private String userId, userCode, loginSignId;
    /**
     * Password from preferences, sent as oldPassWord; it is never typed on this screen.
     */
    private String passWord;
    private static final String TAG = "UpdatePasswordActivity";
    private Map<String, String> mMap;
    private OkhttpUtil okhttpUtil;
    public final static int BACK_FROM_DETAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_update_password);
        sp = new SharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        userCode = sp.getStringValue("userCode", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        passWord = sp.getStringValue("passWord", "");

        okhttpUtil = new OkhttpUtil(this);
        doHandler();

        initView();
    }

    private void initView() {
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(this);
        etPassword1 = (EditText) findViewById(R.id.et_new_password);
        etPassword2 = (EditText) findViewById(R.id.et_new_password2);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        // Shows the stored userCode, which is empty if none was saved.
        tvPhone.setText(userCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_submit:
                // Trimmed first, so leading or trailing spaces neither count toward the length nor
                // reach the server.
                strPassword1 = etPassword1.getText().toString().trim();
                strPassword2 = etPassword2.getText().toString().trim();
                // The checks run in order: length, then pattern, then match. Only the first
                // failure is reported, e.g. "abc12" fails on length alone even when the second
                // field differs.
                if (strPassword1.length() >= 6) {
                    // String.matches tests the whole string, so the new password must match one of
                    // the three StringVlue patterns from start to end.
                    if (strPassword1.matches(StringVlue.reg1) || strPassword1.matches(StringVlue.reg2) || strPassword1.matches(StringVlue.reg3)) {
                        // Only the first field is validated; the second must equal it exactly.
                        if (strPassword2.equals(strPassword1)) {
                            mMap = new HashMap<>();
                            mMap.put("userId", userId);
                            mMap.put("loginSignId", loginSignId);
                            mMap.put("newPassWord", strPassword1);
                            mMap.put("oldPassWord", passWord);
                            // The code 1 passed here is the same value the handler's case 1
                            // dispatches on.
                            okhttpUtil.asynPost(StringVlue.modifyNewPassByOldPass, mMap, 1);
                        } else {
                            ToastUtil.showShortToast(this, "两次密码输入不一致!");
                        }
                    } else {
                        ToastUtil.showShortToast(this, "新密码只能为英文字母或者数字!");
                    }
                } else {
                    ToastUtil.showShortToast(this, "新密码不能少于6位!");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Assigns the inherited viewHandler field; it is called from onCreate on the main thread, so
     * handleMessage runs there. Cases 2 and 3 only toast the message text.
     */
    private void doHandler() {
        viewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        Log.d(TAG, msg.obj.toString());
                        dealWithModifyNewPassByOldPass(msg.obj);
                        break;
                    case 2:
                        ToastUtil.showShortToast(UpdatePasswordActivity.this, msg.obj.toString());
                        break;
                    case 3:
                        ToastUtil.showShortToast(UpdatePasswordActivity.this, msg.obj.toString());
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * A "success" status toasts, starts LoginActivity and calls removeActivity. Otherwise a
     * loginStatu of "1" shows the login hint, any other reply shows requestBody as text, and a
     * body that is not a JSON object gives the server-error toast.
     */
    private void dealWithModifyNewPassByOldPass(Object obj) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(obj.toString());
            String requestStatus = jsonObject.optString("requestStatus");
            String loginStatu = jsonObject.optString("loginStatu");
            if (requestStatus.equals("success")) {
                ToastUtil.showShortToast(this, "修改成功，请重新登录");
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                removeActivity();
            } else if (loginStatu.equals("1")) {
                ToastUtil.showShortToast(this, StringVlue.loginHint);
            } else {
                ToastUtil.showShortToast(this, jsonObject.optString("requestBody"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showShortToast(this, "服务器错误！");
        }
    }
}
