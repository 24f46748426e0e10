/*
 * Collects phone, password and name, posts them with a fixed roleType through OkhttpUtil, and
 * handles the reply on viewHandler. Code 1 carries the response body, which is parsed as JSON;
 * every other code carries an error text, which is shown as a toast. When requestStatus is
 * "success", the phone and password are saved with SharedPrenfenceUtil, RESULT_OK is set and the
 * page closes. Otherwise the server's requestBody is shown. Pending requests are cancelled in
 * onDestroy.
 */
package com.soldaria.estudy.student.Login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.soldaria.estudy.R;
import com.soldaria.estudy.base.RootBaseActivity;
import com.soldaria.estudy.http.OkhttpUtil;
import com.soldaria.estudy.util.SharedPrenfenceUtil;
import com.soldaria.estudy.util.StringVlue;
import com.soldaria.estudy.util.ToastUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册学生账号：手机号、密码、姓名；成功后把账号密码存起来，登录页返回时重新读取
 */
public class RegisterActivity extends RootBaseActivity implements View.OnClickListener {
    public static final String userRegister = StringVlue.urlHead + "/httpUserRegister?";
    private EditText etPhone, etPassword, etName;
    private OkhttpUtil okhttpUtil;
    /**
     * Values from the last submit, kept so the success handler saves exactly what was sent.
     */
    private String userCode, passWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPassword = (EditText) findViewById(R.id.et_password);
        etName = (EditText) findViewById(R.id.et_name);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        okhttpUtil = new OkhttpUtil(this);
        // OkhttpUtil posts its results to this handler, so it must be set before any request goes
        // out.
        viewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 1 matches the what passed to asynPost; 2 and 3 come from OkhttpUtil with a ready
                // error text.
                if (msg.what == 1) {
                    dealwithRegister(msg.obj.toString());
                } else {
                    ToastUtil.showShortToast(RegisterActivity.this, msg.obj.toString());
                }
            }
        };
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();
            return;
        }
        // Any click other than back submits. Phone and name are trimmed, while the password is
        // taken as typed.
        userCode = etPhone.getText().toString().trim();
        passWord = etPassword.getText().toString();
        String userName = etName.getText().toString().trim();
        if (userCode.isEmpty() || passWord.isEmpty() || userName.isEmpty()) {
            ToastUtil.showShortToast(this, "手机号、密码和姓名不能为空！");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userCode", userCode);
        map.put("passWord", passWord);
        map.put("userName", userName);
        map.put("roleType", "26946");
        okhttpUtil.asynPost(userRegister, map, 1);
    }

    private void dealwithRegister(String body) {
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (Exception e) {
            ToastUtil.showShortToast(this, "服务器错误");
            return;
        }
        if (!"success".equals(json.optString("requestStatus"))) {
            ToastUtil.showShortToast(this, "注册失败：" + json.optString("requestBody"));
            return;
        }
        SharedPrenfenceUtil sp = new SharedPrenfenceUtil(this);
        sp.putStringValue("userCode", userCode);
        sp.putStringValue("passWord", passWord);
        sp.commit();
        ToastUtil.showShortToast(this, "注册成功");
        // RESULT_OK tells the calling page that a new account was saved.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests and detaches this page from OkhttpUtil, so late replies are
        // dropped.
        okhttpUtil.destory();
        super.onDestroy();
    }
}
