/*
 * First step of password recovery: the user picks a role and enters a phone number, which is
 * posted with the role code to StringVlue.verificationMobilePhone. The reply comes back on
 * viewHandler as message 1. On success it starts RetrievePasswordTwoActivity with the same
 * strPhone and roleType and closes this screen; a failed reply shows requestBody in a toast.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;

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
 * 找回密码第一步：选角色、填手机号，验证通过后进入第二步（strPhone、roleType）
 */
public class RetrievePasswordOneActivity extends RootBaseActivity implements View.OnClickListener {
    private static final String TAG = "RetrievePasswordOne";
    private ImageButton btnBack;
    private Button btnNext;
    private EditText etPhone;
    private RadioGroup rgRole;
    /**
     * strPhone and roleType are captured when Next is tapped and read again when the reply
     * arrives, so they must stay in fields.
     */
    private String strPhone;
    private String roleType;
    private OkhttpUtil okhttpUtil;
    private Map<String, String> mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_retrieve_password_one);
        okhttpUtil = new OkhttpUtil(this);
        doHandler();
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnNext = (Button) findViewById(R.id.btn_next);
        etPhone = (EditText) findViewById(R.id.et_phone);
        rgRole = (RadioGroup) findViewById(R.id.rg_role);
        btnBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        // 默认选上次登录的角色
        if (new SharedPrenfenceUtil(this).getStringValue("roleType", "").equals("26946")) {
            // Only a saved 26946 preselects rb_parent; any other saved value leaves the check that
            // the layout defines.
            rgRole.check(R.id.rb_parent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_next:
                strPhone = etPhone.getText().toString().trim();
                // Any checked id other than rb_parent maps to 21579, including -1, which is
                // returned when no button is checked.
                roleType = rgRole.getCheckedRadioButtonId() == R.id.rb_parent ? "26946" : "21579";
                // The phone number is trimmed but not checked further. Only an empty string is
                // rejected before the request.
                if (strPhone.equals("")) {
                    ToastUtil.showShortToast(this, "手机号不能为空!");
                } else {
                    mMap = new HashMap<String, String>();
                    mMap.put("userCode", strPhone);
                    mMap.put("roleType", roleType);
                    // Tag 1 makes handleMessage route the reply to
                    // dealWithVerificationMobilePhone.
                    okhttpUtil.asynPost(StringVlue.verificationMobilePhone, mMap, 1);
                }
                break;
        }
    }

    private void doHandler() {
        viewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        Log.d(TAG, msg.obj.toString());
                        dealWithVerificationMobilePhone(msg.obj);
                        break;
                    case 2:
                    case 3:
                        // Error text from messages 2 and 3 uses a long toast, while the other
                        // messages on this screen use short ones.
                        ToastUtil.showLongToast(RetrievePasswordOneActivity.this, msg.obj.toString());
                        break;
                }
            }
        };
    }

    /**
     * Only a requestStatus of success moves on. Any other status shows requestBody, and text that
     * is not JSON only prints a stack trace.
     */
    private void dealWithVerificationMobilePhone(Object obj) {
        try {
            JSONObject json = new JSONObject(obj.toString());
            if (json.optString("requestStatus").equals("success")) {
                Intent intent = new Intent(this, RetrievePasswordTwoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("strPhone", strPhone);
                bundle.putString("roleType", roleType);
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing right after startActivity takes this step off the back stack, so Back
                // from step two does not return here.
                finish();
            } else {
                ToastUtil.showShortToast(this, json.optString("requestBody"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
