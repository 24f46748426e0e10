/*
 * Shows the sign-in screen, prefilled from values saved by an earlier successful login, and posts
 * the entered code, password and selected role to the login endpoint. The click handler sends the
 * request through OkhttpUtil with message code 1. The reply comes back on viewHandler, whose case
 * 1 passes it to dealwithLoginMsg. That method stores the returned account fields in
 * SharedPrenfenceUtil, registers a JPush alias and opens HomeActivity. roleType is shared state:
 * it is read from preferences at start, changed by tab selection and sent with each login request.
 */
package com.soldaria.estudy.Login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.soldaria.estudy.R;
import com.soldaria.estudy.activity.HomeActivity;
import com.soldaria.estudy.activity.RetrievePasswordOneActivity;
import com.soldaria.estudy.base.RootBaseActivity;
import com.soldaria.estudy.http.OkhttpUtil;
import com.soldaria.estudy.util.ArrayUtil;
import com.soldaria.estudy.util.IsInternet;
import com.soldaria.estudy.util.SharedPrenfenceUtil;
import com.soldaria.estudy.util.StringVlue;
import com.soldaria.estudy.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends RootBaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";
    private static final int BACK_FROM_DETAIL = 1; //从子活动返回标志
    private static int REQUESTPERMISSION = 110;  // android6.0以上动态获取权限请求码
    private EditText etUserCode;//用户名
    private EditText etPassword;//密码
    private Button btnLogin;//登录按钮
    private ImageButton btnClearUS;//清除用户名按钮
    private ImageButton btnClearPWD;//清除密码按钮
    private TextView tvForget;//忘记密码按钮
    private TextView tvRegister;//注册账号按钮
    /**
     * roleType holds one of the two codes sent to the server: tab 0 sets "21579" and tab 1 sets
     * "26946". The initializer is replaced in onCreate by the saved value.
     */
    private String userCode, passWord,roleType="21579";
    private OkhttpUtil okhttpUtil;
    private SharedPrenfenceUtil sp;
    private Map<String, String> mMap;
    private TabLayout tabLayout;
    /**
     * Labels for the two tabs, in the same order as the role codes chosen in onTabSelected.
     */
    private String[] types={"教师","学生"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_login);
        okhttpUtil = new OkhttpUtil(this);
        // doHandler must run before any request is sent, so that viewHandler exists when a reply
        // arrives.
        doHandler();
        sp = new SharedPrenfenceUtil(this);
        // Saved values are read before initView because initView copies userCode and passWord into
        // the text fields. Missing keys give empty strings.
        userCode = sp.getStringValue("userCode", "");
        passWord = sp.getStringValue("passWord", "");
        roleType = sp.getStringValue("roleType", "");
        initView();
        // Runs after initView, which creates the tabs. TabLayout selects the first tab as it is
        // added, so the first branch changes nothing. A saved "26946" selects tab 1, whose
        // listener sets the same code again. Any other value, such as the empty default, falls
        // back to "21579" to match tab 0.
        if(roleType.equals("21579")){
            tabLayout.getTabAt(0).select();
        }else if (roleType.equals("26946")){
            tabLayout.getTabAt(1).select();
        }else{
            roleType="21579";
        }

        // On Android 6.0 and later, asks at runtime for the permissions listed in
        // ArrayUtil.permissions. The answer only reaches onRequestPermissionsResult, which hands
        // it to the superclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, ArrayUtil.permissions, REQUESTPERMISSION);
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            boolean b = getPackageManager().canRequestPackageInstalls();
            // On Android 8.0 and later, if this app may not install packages, a dialog that cannot
            // be cancelled leads to the unknown-sources settings screen, started with request code
            // 111.
            if(!b){
                //请求安装未知应用来源的权限
                new AlertDialog.Builder(this).setMessage("Android8.0安装应用需要打开未\n知来源权限，请去设置中开启权限").setPositiveButton(R.string.VideoView_error_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                        startActivityForResult(intent, 111);
                    }
                }).setCancelable(false).show();
            }

        }
    }

    private void initView() {
        btnClearUS = (ImageButton) findViewById(R.id.btn_clear_usercode);
        btnClearPWD = (ImageButton) findViewById(R.id.btn_clear_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        etUserCode = (EditText) findViewById(R.id.et_user_code);
        etPassword = (EditText) findViewById(R.id.et_password);
        etUserCode.setText(userCode);
        etPassword.setText(passWord);
        tvForget = (TextView) findViewById(R.id.tv_forget);
        tvRegister = (TextView) findViewById(R.id.tv_register);
        tvRegister.setVisibility(View.GONE);// 注册账号 is the student login's
        btnLogin.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        btnClearUS.setOnClickListener(this);
        btnClearPWD.setOnClickListener(this);
        tabLayout=(TabLayout) findViewById(R.id.tablayout);
        tabLayout.addTab(tabLayout.newTab().setText(types[0]));
        tabLayout.addTab(tabLayout.newTab().setText(types[1]));
        // Registered after both tabs exist, so adding them does not change roleType. Only later
        // selections do, and reselecting the current tab changes nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getPosition()==0){
                    roleType="21579";
                }else if(tab.getPosition()==1){
                    roleType="26946";
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        /**
         * 监听手势，当点击账号密码的时候，显示清空按钮
         */
        etUserCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                btnClearUS.setVisibility(View.VISIBLE);//显示清空按钮
                // Returning false lets the EditText still handle the touch, so focus and the
                // cursor work as usual. The clear button stays visible until its own click hides
                // it.
                return false;
            }
        });
        etPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                btnClearPWD.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_clear_usercode:
                /**
                 * 用户名清空按钮，点击后，设置EditText显示为空，清空按钮隐藏
                 */
                etUserCode.setText("");
                btnClearUS.setVisibility(View.GONE);//隐藏清空按钮
                break;
            case R.id.btn_clear_password:
                /**
                 * 密码清空按钮，点击后，设置EditText显示为空，清空按钮隐藏
                 */
                etPassword.setText("");
                btnClearPWD.setVisibility(View.GONE);
                break;
            case R.id.btn_login:
                /**
                 * 登录按钮，点击后，先判断网络连接是否连接，如果连接，判断用户名密码是否为空，符合条件，进行登录
                 */
                userCode = etUserCode.getText().toString();
                passWord = etPassword.getText().toString();
                // The network is checked before the empty-field check, so an offline user sees the
                // network message even with blank fields. The request carries whatever roleType
                // the tabs last set, and message code 1 routes the reply to dealwithLoginMsg.
                if (IsInternet.isNetworkAvalible(this)) {
                    if (userCode.equals("") || passWord.equals("")) {
                        ToastUtil.showShortToast(this,"账号或密码不能为空！！！");
                    } else {
                        mMap = new HashMap<String, String>();
                        mMap.put("userCode", userCode);
                        mMap.put("passWord", passWord);
                        mMap.put("roleType", roleType);
                        okhttpUtil.asynPost(StringVlue.userLogin, mMap, 1);
                    }
                } else {
                    ToastUtil.showShortToast(this,"网络连接错误，请检查网络!");
                }
                break;
            case R.id.tv_forget:
                /**
                 * 忘记密码按钮，点击后，进入找回密码的第一个页面。
                 */
                Intent intent = new Intent(LoginActivity.this,
                        RetrievePasswordOneActivity.class);
                Bundle bundle = new Bundle();
                // Passes flag 1 in the extras and waits for a result under request code
                // BACK_FROM_DETAIL.
                bundle.putInt("flag", 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, BACK_FROM_DETAIL);
                break;
            default:
                break;
        }
    }

    private void doHandler() {
        viewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Codes 2 and 3 carry text that is shown as a long toast and logged.
                switch (msg.what) {
                    case 1:
                        // 登录响应中含有密码和登录标识，不写入日志
                        Log.d(TAG, "login response received");
                        dealwithLoginMsg(msg.obj);
                        break;
                    case 2:
                        ToastUtil.showLongToast(LoginActivity.this,msg.obj.toString());
                        Log.d(TAG, msg.obj.toString());
                        break;
                    case 3:
                        ToastUtil.showLongToast(LoginActivity.this,msg.obj.toString());
                        Log.d(TAG, msg.obj.toString());
                        break;
                }
            }
        };
    }

    private void dealwithLoginMsg(Object obj) {
        try {
            JSONObject json = new JSONObject(obj.toString());
            // Any other requestStatus shows the credentials hint. This includes a missing one,
            // which optString turns into an empty string.
            if (json.optString("requestStatus").equals("success")) {
                JSONArray array = json.getJSONArray("requestBody");
                // Clearing first drops every value saved for a previous account. If requestBody is
                // empty, the store is left empty and the home screen still opens.
                sp.clearData();
                // Each element writes the same keys, so with several entries the last one wins.
                // getString throws on a missing key, which jumps to the catch block without
                // opening the home screen.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonBody = array.getJSONObject(i);
                    sp.putStringValue("userCode", jsonBody.getString("userCode"));
                    sp.putStringValue("passWord", jsonBody.getString("passWord"));
                    sp.putStringValue("roleType", jsonBody.getString("roleType"));
                    sp.putStringValue("userId", jsonBody.getString("userId"));
                    sp.putStringValue("userName", jsonBody.getString("userName"));
                    sp.putStringValue("sex", jsonBody.getString("sex"));
                    sp.putStringValue("school", jsonBody.getString("school"));
                    sp.putStringValue("loginSignId", jsonBody.getString("loginSignId"));
                    sp.putStringValue("loginStatus", jsonBody.getString("loginStatus"));
                    sp.putStringValue("schoolManager", jsonBody.getString("schoolManager"));
                    sp.commit();
                    // JPush is initialised only after a successful login, and the user id is set
                    // as the alias with sequence number 1.
                    JPushInterface.setDebugMode(true);
                    JPushInterface.init(this);
                    JPushInterface.setAlias(this,1,jsonBody.getString("userId"));
                }
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("flag", 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, BACK_FROM_DETAIL);
                // finish() removes the login screen from the back stack, so pressing back in
                // HomeActivity does not return here.
                finish();

            } else {
                ToastUtil.showShortToast(this, "请检查账号或者密码是否输入正确!");
            }
        } catch (JSONException e) {
            // A reply that is not valid JSON is only printed, and the user sees no message.
            e.printStackTrace();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the whole process at once, so super.onKeyDown is reached only for other keys.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }
}
