/*
 * Runs the user's profile page. The personal information and help rows open activities, the update
 * row asks the server for the newest Android version, and the exit row asks for confirmation and
 * then logs out. onCreateView reads the credentials from SharedPrenfenceUtil once, and both
 * requests reuse them. OkHttp runs the calls on its own threads and posts numbered messages to
 * handler, which parses the JSON, shows toasts or opens the update dialog. The dialog field is
 * shared, so the cancel and confirm buttons act on whichever dialog was created last.
 */
package com.soldaria.estudy.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaria.estudy.Login.LoginActivity;
import com.soldaria.estudy.R;
import com.soldaria.estudy.activity.HelpActivity;
import com.soldaria.estudy.activity.PersonalInformationActivity;
import com.soldaria.estudy.service.DownloadService;
import com.soldaria.estudy.util.PhonePackageUtil;
import com.soldaria.estudy.util.SharedPrenfenceUtil;
import com.soldaria.estudy.util.StringVlue;
import com.soldaria.estudy.util.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class FourPageFragment extends Fragment implements View.OnClickListener{

    /**
     * Request code passed by both startActivityForResult calls below.
     */
    public static final int BACK_FROM_DETAIL = 1;
    private static final String TAG = "FourPageFragment";

    private View mainView;

    private TextView tvUserName;
    private TextView tvUserCode;
    private ImageView ivUserIcon;
    private ImageView ivUpdate;

    private RelativeLayout layoutPersonalInformation;
    private RelativeLayout layoutUpdate;
    private RelativeLayout layoutHelp;
    private RelativeLayout layoutExit;

    private Button btnCancel;
    private Button btnSure;
    private Button btnCancelUpdate;
    private Button btnSureUpdate;

    private AlertDialog dialog;

    private String userName;
    private String userCode;
    private String userId;
    private String loginSignId;
    private String roleType;
    /**
     * Set from the update reply before the update dialog is shown, so the confirm button that
     * passes it to DownloadService never sees the empty default.
     */
    private String versionUrl="";

    private SharedPrenfenceUtil sp;
    private Context cx;

    /**
     * One client serves both requests, so they share its connection pool and dispatcher.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        cx = getActivity().getApplicationContext();

        mainView = inflater.inflate(R.layout.four_page, container, false);
        sp = new SharedPrenfenceUtil(cx);
        // A missing value becomes an empty string, so later requests send empty fields rather than
        // fail.
        userName = sp.getStringValue("userName","");
        userCode = sp.getStringValue("userCode","");
        userId = sp.getStringValue("userId","");
        loginSignId = sp.getStringValue("loginSignId","");
        roleType = sp.getStringValue("roleType","");

        // Must run after the reads above, since it writes userName and userCode into the views,
        // and before the role check, which needs ivUserIcon.
        initView();
        // Only this exact stored value switches the icon to teacher_head; any other value,
        // including an empty one, keeps the layout's icon.
        if (roleType.equals("21579")){
            ivUserIcon.setBackgroundResource(R.mipmap.teacher_head);
        }
        return mainView;

    }

    private void initView(){
        ivUserIcon = mainView.findViewById(R.id.img_user_icon);

        ivUpdate = mainView.findViewById(R.id.iv_update);

        layoutUpdate = mainView.findViewById(R.id.layout_update);
        layoutUpdate.setOnClickListener(this);

        layoutHelp = mainView.findViewById(R.id.layout_help);
        layoutHelp.setOnClickListener(this);

        layoutExit = mainView.findViewById(R.id.layout_exit);
        layoutExit.setOnClickListener(this);

        tvUserName = mainView.findViewById(R.id.tv_user_name);
        tvUserCode = mainView.findViewById(R.id.tv_user_code);

        layoutPersonalInformation = mainView.findViewById(R.id.layout1);
        layoutPersonalInformation.setOnClickListener(this);

        tvUserName.setText(userName);
        tvUserCode.setText(userCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout1:
                Intent intent = new Intent(cx,PersonalInformationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("flag","0");
                intent.putExtras(bundle);
                startActivityForResult(intent, BACK_FROM_DETAIL);
                break;
            case R.id.layout_update:
                getAndroidUpadate();
                break;
            case R.id.layout_help:
                Intent intent1 = new Intent(cx,HelpActivity.class);
                startActivityForResult(intent1, BACK_FROM_DETAIL);
                break;
            case R.id.layout_exit:
                // The exit layout is inflated anew on each click, so its buttons are looked up and
                // wired again each time, and they route back into this same onClick.
                View exitDialog = getActivity().getLayoutInflater().inflate(R.layout.exit_dialog, null);
                dialog = new AlertDialog.Builder(getActivity())
                        .setView(exitDialog).create();
                dialog.show();
                btnCancel = exitDialog.findViewById(R.id.btn_cancel);
                btnSure = exitDialog.findViewById(R.id.btn_sure);
                btnSure.setOnClickListener(this);
                btnCancel.setOnClickListener(this);
                break;
            // Reachable only after dealwithAndroidUpadate has built the update dialog and
            // registered its buttons.
            case R.id.btn_cancel_update:
                dialog.dismiss();
                break;
            case R.id.btn_cancel:
                dialog.dismiss();
                break;
            case R.id.btn_sure:
                // The logout call is only enqueued here, and the activity finishes without
                // waiting, so its reply arrives later as message 4, 5 or 6.
                getUserLoginOut();
                dialog.dismiss();
                Intent intent2 = new Intent(cx,LoginActivity.class);
                startActivity(intent2);
                getActivity().finish();
                break;
            case R.id.btn_sure_update:
                dialog.dismiss();
                Log.d(TAG, versionUrl);
                Intent intent3=new Intent(cx,DownloadService.class);
                Bundle urlBundle = new Bundle();
                urlBundle.putString("versionUrl",versionUrl);
                intent3.putExtras(urlBundle);
                cx.startService(intent3);
                break;
        }
    }

    //调取接口
    public void getUserLoginOut(){
        // Logout posts the stored userId and loginSignId. It reports 4 with the body for a 2xx
        // reply, 5 for any other status and 6 for an I/O failure.
        RequestBody formBody = new FormBody.Builder()
                .add("userId",userId)
                .add("loginSignId",loginSignId)
                .build();
        Request request = new Request.Builder()
                .url(StringVlue.userLoginOut)
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(6,"网络请求失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()){
                        // string() reads the whole body and closes it, so only the error branch
                        // closes the response itself; an exception here is only printed.
                        handler.obtainMessage(4,response.body().string()).sendToTarget();
                    }else {
                        handler.obtainMessage(5,"服务器错误！").sendToTarget();
                        response.close();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    //App版本更新
    public void getAndroidUpadate(){
        // Posts the same credentials. It reports 1 with the body, 2 for a non-2xx status, and 3
        // for an I/O failure or an exception while reading.
        RequestBody formBody = new FormBody.Builder()
                .add("userId",userId)
                .add("loginSignId",loginSignId)
                .build();
        Request request = new Request.Builder()
                .url(StringVlue.getAndroidUpadate)
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(3,"网络请求失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()){
                        handler.obtainMessage(1,response.body().string()).sendToTarget();
                    }else {
                        handler.obtainMessage(2,"服务器错误！").sendToTarget();
                        response.close();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    handler.obtainMessage(3,"网络请求失败！").sendToTarget();
                }
            }
        });
    }

    /**
     * Runs each message on the looper of the thread that built the fragment, so parsing and
     * dialogs stay off OkHttp's threads. msg.obj is a response body for codes 1 and 4 and toast
     * text for 2 and 3. Every code is logged first.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("##############", String.valueOf(msg.what));
            switch (msg.what) {
                case 1:
                    dealwithAndroidUpadate(msg.obj);
                    Log.d(TAG, msg.obj.toString());
                    break;
                case 2:
                    ToastUtil.showLongToast(cx,msg.obj.toString());
                    break;
                case 3:
                    ToastUtil.showLongToast(cx,msg.obj.toString());
                    break;
                case 4:
                    Log.d(TAG, msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * optString gives an empty string for a missing key, so the equals checks never meet null.
     */
    private void dealwithAndroidUpadate(Object obj){
        try {
            JSONObject jsonObject=new JSONObject(obj.toString());
            String requestStatus = jsonObject.optString("requestStatus");
            String loginStatu = jsonObject.optString("loginStatu");
            if(requestStatus.equals("success")){
                JSONArray array = jsonObject.getJSONArray("requestBody");
                // Only the first entry is read. An empty array or a missing field throws
                // JSONException, which the catch prints, and nothing is shown.
                JSONObject j=array.getJSONObject(0);
                int versionCode = PhonePackageUtil.getVersionCode(getActivity());
                // Must parse as an int, or NumberFormatException ends the method in the catch.
                int serviceVersionCode=Integer.parseInt(j.getString("versionCode"));
                String versionUpdateMsg=j.getString("versionUpdateMsg");
                versionUrl = j.getString("versionUrl");
                Log.d(TAG, versionCode+"");

                // For example, installed 5 against server 7 shows the badge and the dialog, while
                // 7 or 8 against server 7 shows the latest-version toast.
                if (versionCode < serviceVersionCode){
                    ivUpdate.setVisibility(View.VISIBLE);
                    View updateDialog = getActivity().getLayoutInflater().inflate(R.layout.update_dialog, null);
                    dialog = new AlertDialog.Builder(getActivity())
                            .setView(updateDialog).create();
                    dialog.show();
                    TextView tvMsg = updateDialog.findViewById(R.id.tv_update);
                    tvMsg.setText(versionUpdateMsg);
                    btnCancelUpdate = updateDialog.findViewById(R.id.btn_cancel_update);
                    btnSureUpdate = updateDialog.findViewById(R.id.btn_sure_update);
                    // this is the fragment, so these clicks reach the btn_cancel_update and
                    // btn_sure_update cases of onClick.
                    btnCancelUpdate.setOnClickListener(this);
                    btnSureUpdate.setOnClickListener(this);
                }else {
                    ToastUtil.showShortToast(cx,"当前是最新版本");
                }
            }else {
                // A loginStatu of 1 shows the shared login hint; any other failure toasts
                // requestBody as the server's message.
                if(loginStatu.equals("1")){
                    ToastUtil.showShortToast(cx,StringVlue.loginHint);
                }else {
                    ToastUtil.showShortToast(cx,jsonObject.optString("requestBody"));
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
