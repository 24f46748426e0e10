/*
 * Runs the login screen: it restores the saved account, password and role code from
 * SharedPrenfenceUtil, lets the user pick a role tab, and posts code, password and role through
 * OkhttpUtil. The reply comes back on viewHandler, and dealwithLoginMsg handles it. On success it
 * rewrites the stored profile, registers JPush alias and tags, and opens the next screen. On
 * failure it shows a toast. Order matters in onCreate: doHandler and the preference reads must run
 * before initView, and the stored role can only select a tab once initView has created tabLayout.
 */
package com.soldaria.estudy.student.Login;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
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
import com.soldaria.estudy.student.activity.ZuowenActivity;
import com.soldaria.estudy.base.RootBaseActivity;
import com.soldaria.estudy.http.OkhttpUtil;
import com.soldaria.estudy.util.ArrayUtil;
import com.soldaria.estudy.util.IsInternet;
import com.soldaria.estudy.util.SharedPrenfenceUtil;
import com.soldaria.estudy.util.StringVlue;
import com.soldaria.estudy.util.ToastUtil;
import com.soldaria.estudy.student.view.EnhanceTabLayout;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends RootBaseActivity implements View.OnClickListener{



    private static final String TAG = "LoginActivity";
    private ImageButton btnClearUS;
    private ImageButton btnClearPWD;
    private Button btnLogin;
    private EditText etUserCode;
    private EditText etPassword;
    private TextView tvForget;
    private TextView tvRegister;
    private Map<String,String> mMap;
    private OkhttpUtil okhttpUtil;

    private String userCode;
    private String passWord;
    /**
     * Set from the "autoLogin" extra. When true, a successful login opens ZuowenActivity with
     * adUrl instead of HomeActivity.
     */
    boolean isClickAd=false;
    String adUrl;
    /**
     * Request code for the forget-password and register screens. onActivityResult treats every
     * code the same, so this value is never compared.
     */
    private static final int BACK_FROM_DETAIL = 0x01;
    private SharedPrenfenceUtil sp;
    /**
     * Request code sent with the permission request. onRequestPermissionsResult only forwards to
     * super, so the answer is not checked.
     */
    private static int REQUESTPERMISSION = 110;
    /**
     * Role code sent with login. onCreate replaces this initial value with the stored one, and
     * later tab selections overwrite it: tab 0 gives "26946" and tab 1 gives "21579".
     */
    private String roleType="21579";
    private EnhanceTabLayout tabLayout;
    /**
     * Tab labels in tab order. The order matters because onTabSelected maps tab position to
     * roleType.
     */
    private String [] types={"学生","老师"};
    /**
     * Static, so it is shared by every instance in the process. It is raised before each setTags
     * call, so the first tag call uses 2, while setAlias always uses 1.
     */
    private static int sequence = 1;

    protected boolean useThemestatusBarColor = false;//是否使用特殊的标题栏背景颜色，android5.0以上可以设置状态栏背景色，如果不使用则使用透明色值
    protected boolean useStatusBarColor = true;//是否使用状态栏文字和图标为暗色，如果状态栏采用了白色系，则需要使状态栏和图标为暗色，android6.0以上可以设置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout is set. A missing autoLogin gives false and a missing
        // adUrl gives null.
        isClickAd = getIntent().getBooleanExtra("autoLogin", false);
        adUrl = getIntent().getStringExtra("adUrl");
        setContentView(R.layout.activity_login);
        // On M and above the bar gets the theme colour with alpha 0 and light mode. Older versions
        // get a fixed colour with alpha 112 and no light mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.chenjinzhuti1), 0);
            StatusBarUtil.setLightMode(this);
        }
        else
            StatusBarUtil.setColor(this, Color.parseColor("#1D7397"), 112);

        okhttpUtil=new OkhttpUtil(this);
        // viewHandler must exist before any click can start a request whose reply it has to
        // handle.
        doHandler();
        sp=new SharedPrenfenceUtil(this);
       // Read before initView, which copies userCode and passWord into the fields. Each value is
       // an empty string when nothing is saved.
       userCode = sp.getStringValue("userCode", "");
        passWord = sp.getStringValue("passWord", "");
        roleType = sp.getStringValue("roleType","");

        initView();

        // A stored "21579" selects tab 1 and "26946" selects tab 0, matching the listener's
        // mapping. Any other value, such as the empty string on first launch, falls back to
        // "26946" without touching the tab.
        if(roleType.equals("21579")){
            tabLayout.setTanSelect(1);
            Log.i(TAG, "onCreate: 选择学生角色");
            }else if(roleType.equals("26946")){
            tabLayout.setTanSelect(0);
            Log.i(TAG, "onCreate: 选择老师角色");
        }else{
            roleType="26946";
        }


        // If any one of the four permissions is missing, the whole ArrayUtil.permissions array is
        // requested at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED||ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)  {
                ActivityCompat.requestPermissions(this, ArrayUtil.permissions, REQUESTPERMISSION);//6.0以后询问用户是否赋予权限
            }

        }
        // On O and above, when package installs are not allowed, a dialog that cannot be cancelled
        // appears. Its button opens the unknown-sources settings with request code 111, and that
        // result lands in onActivityResult's default branch.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (!b) {
                new AlertDialog.Builder(this).setMessage("Android8.0安装应用需要打开未知来源权限，请去设置中开启权限").setPositiveButton(R.string.VideoView_error_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                startActivityForResult(intent, 111);
                            }
                        }).setCancelable(false).show();
            }
        }
    }




    private void initView(){
        btnClearUS=(ImageButton)findViewById(R.id.btn_clear_usercode);
        btnClearPWD=(ImageButton)findViewById(R.id.btn_clear_password);
        btnLogin=(Button)findViewById(R.id.btn_login);
        etUserCode=(EditText)findViewById(R.id.et_user_code);
        etPassword=(EditText)findViewById(R.id.et_password);
        etUserCode.setText(userCode);
        // Moves the cursor to the end of the restored code.
        etUserCode.setSelection(etUserCode.getText().length());
        etPassword.setText(passWord);
        tvForget=(TextView)findViewById(R.id.tv_forget);
        tvRegister=(TextView)findViewById(R.id.tv_register);
        btnLogin.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        btnClearUS.setOnClickListener(this);
        btnClearPWD.setOnClickListener(this);

        tabLayout=(EnhanceTabLayout)findViewById(R.id.tablayout);
        tabLayout.addTab(types[0]);
        tabLayout.addTab(types[1]);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getPosition()==0){
                    roleType="26946";
                    Log.i(TAG, "onTabSelected: 执行26946");

                }else if(tab.getPosition()==1){
                    roleType="21579";
                    Log.i(TAG, "onTabSelected: 21579");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });






        // Touching either field shows its clear button. Returning false leaves the event to the
        // EditText, so focus and cursor placement still work.
        etUserCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                btnClearUS.setVisibility(View.VISIBLE);
                return false;
            }
        });
        etPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                btnClearPWD.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }




    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Each clear button empties its field and hides itself until the field is touched
            // again.
            case R.id.btn_clear_password:
                etPassword.setText("");
                btnClearPWD.setVisibility(View.GONE);
                break;
            case R.id.btn_clear_usercode:
                etUserCode.setText("");
                btnClearUS.setVisibility(View.GONE);
                break;
            case R.id.btn_login:
                // The text is not trimmed, so input made only of spaces passes the empty check.
                userCode=etUserCode.getText().toString();
                passWord=etPassword.getText().toString();
                // The network check comes first. For example, being offline with empty fields
                // shows only the network toast.
                if (IsInternet.isNetworkAvalible(this)){
                    if (!userCode.equals("")&&!passWord.equals("")){

                        // A new map is built for each attempt. The 1 passed to asynPost is the
                        // same value that the handler's case 1 sends to dealwithLoginMsg.
                        mMap=new HashMap<>();
                        mMap.put("userCode",userCode);
                        mMap.put("passWord",passWord);
                        mMap.put("roleType",roleType);
                        okhttpUtil.asynPost(StringVlue.userLogin,mMap,1);
                    }else {
                        ToastUtil.showShortToast(this,"账号或密码不能为空！！！");
                    }
                }else {
                    ToastUtil.showShortToast(this,"网络连接错误，请检查网络!");
                }

                break;
            case R.id.tv_forget:
                // The forget-password screen is opened with flag 1 in its extras.
                Intent intent = new Intent(this, RetrievePasswordOneActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("flag",1);
                intent.putExtras(bundle);
                startActivityForResult(intent,BACK_FROM_DETAIL);
                break;
            case R.id.tv_register:
                startActivityForResult(new Intent(this, RegisterActivity.class), BACK_FROM_DETAIL);
                break;
            default:
                break;
        }
    }


    /**
     * Assigns the inherited viewHandler. Case 1 parses a login reply, and cases 2 and 3 show
     * msg.obj as a long toast and log it. All three call toString on msg.obj.
     */
    private void doHandler(){

        viewHandler=new Handler(){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        dealwithLoginMsg(msg.obj);
                        break;
                    case 2:
                        ToastUtil.showLongToast(LoginActivity.this,msg.obj.toString());
                        Log.d(TAG,msg.obj.toString());
                        break;
                    case 3:
                        ToastUtil.showLongToast(LoginActivity.this,msg.obj.toString());
                        Log.d(TAG,msg.obj.toString());
                        break;
                }
            }
        };
    }
    private  void dealwithLoginMsg(Object obj){

        try {
            // A reply that is not JSON throws JSONException, which reaches the final catch: only a
            // stack trace is printed and no toast is shown.
            JSONObject json=new JSONObject(obj.toString());
            String requestStatus=json.optString("requestStatus");

            if (requestStatus.equals("success")){

                JSONArray array=json.getJSONArray("requestBody");
                // Clearing first stops an earlier account's values from lingering, for example
                // accountId when the new reply lacks it. Every array element writes the same keys,
                // so the last element's values win.
                sp.clearData();
                for (int i=0;i<array.length();i++){
                    JSONObject jsonBody=array.getJSONObject(i);
                    // getString throws if any of these fields is missing. Control then jumps to
                    // the outer catch after clearData has run, so commit and navigation are
                    // skipped.
                    sp.putStringValue("userCode",jsonBody.getString("userCode"));
                    sp.putStringValue("passWord",jsonBody.getString("passWord"));
                    sp.putStringValue("roleType",jsonBody.getString("roleType"));
                    sp.putStringValue("userId",jsonBody.getString("userId"));
                    sp.putStringValue("userName",jsonBody.getString("userName"));
                    sp.putStringValue("sex",jsonBody.getString("sex"));
                    sp.putStringValue("school",jsonBody.getString("school"));
                    sp.putStringValue("loginSignId",jsonBody.getString("loginSignId"));
                    sp.putStringValue("loginStatus",jsonBody.getString("loginStatus"));
                    sp.putStringValue("schoolManager",jsonBody.getString("schoolManager"));
                    sp.putStringValue("gradeName",jsonBody.getString("gradeName"));
                    sp.putStringValue("className",jsonBody.getString("className"));
                    sp.putStringValue("userPhoto",jsonBody.getString("userPhoto"));
                    // These two keys are written only when the reply contains them.
                    if(jsonBody.has("accountId")){
                        Log.i(TAG, "dealwithLoginMsg: 添加account");
                        sp.putStringValue("accountId",jsonBody.optString("accountId","1"));
                    }
                    if(jsonBody.has("isSelfAccount")){
                        sp.putStringValue("isSelfAccount",jsonBody.optString("isSelfAccount","1"));
                    }


                   //极光推送
                   JPushInterface.setDebugMode(true);
                   // JPush is initialised for each element. The userId becomes the alias with the
                   // fixed sequence 1, and a non-empty gradeName becomes the single tag.
                   JPushInterface.init(this);
                   JPushInterface.setAlias(this, 1,jsonBody.getString("userId"));
                    Log.i(TAG, "dealwithLoginMsg: 年级:"+jsonBody.getString("gradeName"));
                   String gradeName = jsonBody.getString("gradeName");
                   if (!TextUtils.isEmpty(gradeName)){
                       Set<String> tagSet = new LinkedHashSet<String>();
                       tagSet.add(gradeName);
                       sequence +=1;
                       JPushInterface.setTags(this, sequence, tagSet);
                   }

                }
                // A separate try: a missing subjectList or a subjectName that is not a String ends
                // this block quietly. The teacher keys are then left unwritten, but the login
                // still proceeds.
                try {
                    JSONArray subject = json.getJSONArray("subjectList");
                    StringBuffer banji = new StringBuffer();
                    StringBuffer kemu = new StringBuffer();
                    // banji gets grade and class followed by a space for every entry. kemu keeps a
                    // subject only if its text is not already a substring. Example: entries (G1,
                    // C1, Math) and (G1, C2, Math) give banji "G1C1 G1C2 " and kemu "Math ".
                    for (int i=0;i<subject.length();i++){
                        JSONObject suJjsonBody=subject.getJSONObject(i);
                        banji.append(suJjsonBody.get("gradeName"));
                        banji.append(suJjsonBody.get("className"));
                        banji.append(" ");
                        String t = (String) suJjsonBody.get("subjectName");
                        if(!kemu.toString().contains(t)){
                            kemu.append(t);
                            kemu.append(" ");
                        }
                    }
                    sp.putStringValue("teacherbanji",banji.toString());
                    sp.putStringValue("teacherkemu",kemu.toString());
                }catch (Exception e){

                }
                // Commits all the puts above before leaving the screen.
                sp.commit();
                // The ad route passes the url with from set to "ad". Otherwise both role branches
                // start HomeActivity. finish removes the login screen from the back stack.
                if (isClickAd){
                    Intent intent = new Intent(this, ZuowenActivity.class);
                    intent.putExtra("url",adUrl);
                    intent.putExtra("from","ad");
                    startActivity(intent);
                    finish();
                }else {
                    if(TextUtils.equals(roleType,"26946")){
                        Intent intent = new Intent(this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        Intent intent = new Intent(this, HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }

            }
            else {
                // On failure, requestBody "1" to "4" choose the wrong-account, wrong-password,
                // wrong-role and already-logged-in messages. Anything else, including a missing
                // requestBody, which optString turns into an empty string, shows the server-error
                // toast.
                String requestBody=json.optString("requestBody");
                if(TextUtils.equals(requestBody,"1")){
                    ToastUtil.showShortToast(this,"账号错误");
                }else if(TextUtils.equals(requestBody,"2")){
                    ToastUtil.showShortToast(this,"密码错误");
                }else if(TextUtils.equals(requestBody,"3")){
                    ToastUtil.showShortToast(this,"角色错误");
                }else if(TextUtils.equals(requestBody,"4")){
                    ToastUtil.showShortToast(this,"用户已登录");
                }else{
                    ToastUtil.showShortToast(this,"服务器错误");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code falls into default, including 111 and BACK_FROM_DETAIL. The
        // credentials are re-read from preferences each time, but the fields are refilled only on
        // RESULT_OK.
        switch (requestCode) {
            default:
                userCode = sp.getStringValue("userCode","");
                passWord = sp.getStringValue("passWord","");
                if (resultCode == RESULT_OK) {//注册成功：填入新账号
                    etUserCode.setText(userCode);
                    etPassword.setText(passWord);
                }
                break;
        }
    }




    @Override
    public void onDestroy() {
        // The HTTP helper's destory is called before the activity's own teardown.
        okhttpUtil.destory();
        super.onDestroy();
    }


    /**
     * On 5.0 and above, the layout-fullscreen and stable flags let content draw under the status
     * bar, which is coloured black when useThemestatusBarColor is set and transparent otherwise.
     * On 4.4 the translucent-status flag is added to the window's existing flags.
     */
    protected void setStatusBar() {
        //设置statusbar的状态及颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			/*android 5.0及以上手机，沉浸式状体栏，半透明*/
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            if (useThemestatusBarColor) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.black));
            } else {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			/*android 4.4-android 5.0，设置透明状态栏*/
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			/*android 6.0以上手机，可以改变状体栏的字体颜色*/
        }
    }



}
