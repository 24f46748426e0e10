/*
 * Second step of password recovery: shows the phone number handed over by the previous screen,
 * lets the user request an SMS code through SMSSDK, and takes the new password twice. Phone, code,
 * role type and password are then posted to the server. While a code is pending, a 60-second
 * TimeCount locks the send-code button. Server replies come back through viewHandler, built in
 * doHandler, and a success opens LoginActivity and closes this screen. submitCode reports SMSSDK
 * verification results to the separate handler field, which shows a message only on failure.
 */
package com.soldaria.estudy.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.soldaria.estudy.Login.LoginActivity;
import com.soldaria.estudy.R;
import com.soldaria.estudy.base.RootBaseActivity;
import com.soldaria.estudy.http.OkhttpUtil;
import com.soldaria.estudy.util.StringVlue;
import com.soldaria.estudy.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordTwoActivity extends RootBaseActivity implements View.OnClickListener {
    public static final int BACK_FROM_DETAIL = 1;
    private final static String TAG = "RetrievePasswordTwo";
    private final int charMaxNum = 13;
    /**
     * charMinNum is the lower bound enforced in onClick: a trimmed password of 5 characters is
     * rejected before the pattern checks.
     */
    private final int charMinNum = 6;
    private Button btnSubmit;
    private ImageButton btnBack;
    private Button btnSendCode;

    private EditText etCode;
    private EditText etPassword1;
    private EditText etPassword2;
    private TextView tvPhone;

    private String strPassword1;
    private String strPassword2;
    private String strCode;
    private String strPhone;
    private OkhttpUtil okhttpUtil;
    private Map<String, String> mMap;
    private String roleType;
    private TimeCount time;
    private CharSequence temp;
    private int editStart;
    private int editEnd;


    /********************验证码校验结果 ********************/
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages come from submitCode. what 1 is a completed verification and needs no
            // action; what 2 is any other result and shows the wrong-code toast.
            switch (msg.what) {
                case 1:
                    break;
                case 2:
                    ToastUtil.showShortToast(RetrievePasswordTwoActivity.this, "验证码不正确!");
                    break;
            }
        }

    };

    /** 60秒倒计时类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        /**
         * Restores the label and makes the button clickable again once the 60 seconds run out.
         */
        public void onFinish() {
            btnSendCode.setText("发送验证码");
            btnSendCode.setClickable(true);
        }

        /**
         * Runs once per interval, and integer division floors the remaining time, so 59400 ms
         * shows as 59秒. Clickability is cleared on every tick, which keeps the button locked for
         * the whole countdown.
         */
        public void onTick(long millisUntilFinished) {
            btnSendCode.setClickable(false);
            btnSendCode.setText((millisUntilFinished / 1000) + "秒");
        }
    }


        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {   //透明状态栏
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        setContentView(R.layout.activity_retrieve_password_two);
        okhttpUtil=new OkhttpUtil(this);
        // doHandler builds the viewHandler whose case 1 reads the password reply, so it runs
        // before any request can be sent.
        doHandler();
        // A 60000 ms total with a 1000 ms tick gives the 60-second lock on the send-code button.
        time = new TimeCount(60000, 1000);
        // The launching Intent must carry extras with strPhone and roleType. Both are sent
        // unchanged in the request, and strPhone also fills tvPhone.
        Bundle bundle = getIntent().getExtras();
        strPhone = bundle.getString("strPhone");
        roleType= bundle.getString("roleType");
        initView();
    }

    private void initView() {
        btnBack=(ImageButton)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        btnSendCode=(Button)findViewById(R.id.btn_send_code);
        btnSendCode.setOnClickListener(this);

        tvPhone=(TextView)findViewById(R.id.tv_phone);
        etCode=(EditText)findViewById(R.id.et_code);
        etPassword1=(EditText)findViewById(R.id.et_password1);
        etPassword2=(EditText)findViewById(R.id.et_password2);

        tvPhone.setText(strPhone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_send_code:
                // The countdown starts before the SMS request, so the button is locked however the
                // request turns out. The country code is fixed at 86.
                time.start();
                sendCode("86",strPhone);
                break;
            case R.id.btn_submit:
                // All three inputs are trimmed, so spaces around a password are dropped before the
                // length and pattern checks.
                strPassword1=etPassword1.getText().toString().trim();
                strPassword2=etPassword2.getText().toString().trim();
                strCode=etCode.getText().toString().trim();
                if(strCode.equals("")){
                    ToastUtil.showShortToast(RetrievePasswordTwoActivity.this,"验证码不能为空!");
                }else {
                    // Checks run in order: empty code, length under 6, pattern, then equality.
                    // Only the first failure is shown.
                    if(strPassword1.length()<charMinNum){
                        ToastUtil.showShortToast(RetrievePasswordTwoActivity.this,"密码不少于6位!");
                    }else if(!strPassword1.matches(StringVlue.reg1)&&!strPassword1.matches(StringVlue.reg2)&&!strPassword1.matches(StringVlue.reg3)){
                        ToastUtil.showShortToast(RetrievePasswordTwoActivity.this,"密码只能为英文字母或者数字!");
                    }else{
                        // Only the first password is validated. The second just has to equal it,
                        // and the first is the one sent.
                        if(strPassword1.equals(strPassword2)){
                            mMap=new HashMap<String,String>();
                            mMap.put("userCode",strPhone);
                            mMap.put("vCode",strCode);
                            mMap.put("roleType",roleType);
                            mMap.put("passWord",strPassword1);
                            // The third argument 1 is the same code that doHandler's case 1 passes
                            // to dealWithModifyUserPassWord.
                            okhttpUtil.asynPost(StringVlue.modifyUserPassWord,mMap,1);
                        }else{
                            ToastUtil.showShortToast(RetrievePasswordTwoActivity.this,"两次密码输入不一致!");
                        }
                    }
                }
                break;
        }
    }
    private void doHandler(){
        viewHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Case 1 carries the JSON reply; cases 2 and 3 carry text that is shown as a long
                // toast.
                switch (msg.what){
                    case 1:
                        Log.d(TAG,msg.obj.toString());
                        dealWithModifyUserPassWord(msg.obj);
                        break;
                    case 2:
                        ToastUtil.showLongToast(RetrievePasswordTwoActivity.this,msg.obj.toString());
                        break;
                    case 3:
                        ToastUtil.showLongToast(RetrievePasswordTwoActivity.this,msg.obj.toString());
                        break;
                }
            }
        };
    }
    private void dealWithModifyUserPassWord(Object obj) {
        try {
            JSONObject json=new JSONObject(obj.toString());
            // optString returns an empty string for a missing key, so the equals checks below
            // never see null.
            String requestStatus=json.optString("requestStatus");
            String loginStatu=json.optString("loginStatu");
            if(requestStatus.equals("success")){
                Intent intent=new Intent(RetrievePasswordTwoActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }else{
                // On failure, loginStatu "1" shows the shared login hint, and any other value
                // shows the server's requestBody text.
                if(loginStatu.equals("1")){
                    ToastUtil.showShortToast(RetrievePasswordTwoActivity.this, StringVlue.loginHint);
                }else{
                    ToastUtil.showShortToast(RetrievePasswordTwoActivity.this,json.optString("requestBody"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /*******************
     * 获取系统验证码
     *********************/
    public void sendCode(String country, String phone) {
        // The listener removes itself on its first event and ignores the result, so each call
        // registers a fresh one-shot listener.
        SMSSDK.registerEventHandler(new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                SMSSDK.unregisterEventHandler(this);
            }

            ;
        });
        SMSSDK.getVerificationCode(country, phone);
    }
    /********************提交验证码 ********************/
    public void submitCode(String country, String phone, String code) {
        SMSSDK.registerEventHandler(new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // The result goes to handler as what 1 when complete, or 2 otherwise, which shows
                // the wrong-code toast on the thread that created handler.
                if (result == SMSSDK.RESULT_COMPLETE) {
                    handler.obtainMessage(1, result).sendToTarget();
                } else {
                    handler.obtainMessage(2, result).sendToTarget();
                }
                SMSSDK.unregisterEventHandler(this);
            }

            ;
        });
        SMSSDK.submitVerificationCode(country, phone, code);
    }

}
