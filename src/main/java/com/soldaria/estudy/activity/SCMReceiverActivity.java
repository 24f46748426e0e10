/*
 * Lets the user tick classes from a server list and returns the ticked ones as comma-joined codes
 * and names. onCreate reads the stored userId and loginSignId and starts an asynchronous POST. The
 * OkHttp callback posts the reply to handler, which on the main thread parses it into mListData
 * with every row unchecked and binds it via Adapter7. checkGroup, the Adapter7.CheckInterface
 * method registered on that adapter, records a row's checked state in its "check" entry. Tapping
 * tv_sure runs getAttendantUserIdClass, which gathers checked rows in list order and finishes with
 * result code 1.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.estudy.R;
import com.soldaria.estudy.adapter.Adapter7;
import com.soldaria.estudy.base.RootBaseActivity;
import com.soldaria.estudy.util.SharedPrenfenceUtil;
import com.soldaria.estudy.util.StringVlue;
import com.soldaria.estudy.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择接收班级，结果返回给 SCMSendActivity。
 */
public class SCMReceiverActivity extends RootBaseActivity implements View.OnClickListener, Adapter7.CheckInterface {
    private ImageButton btnBack;
    private TextView tvSure;
    private ListView mListview;
    private String userId;
    private String loginSignId;
    private SharedPrenfenceUtil sp;
    /**
     * Comma-joined names of checked classes, built only by getAttendantUserIdClass just before the
     * result is set.
     */
    private String ClassName;
    /**
     * Comma-joined codes of checked classes, in the same order as ClassName.
     */
    private String attendantUserIdClass;
    private static final String TAG = "SCMReceiverActivity";
    private OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Row models keyed "classCode", "classType", "className" and a Boolean "check"; positions
     * passed to checkGroup index into this list.
     */
    private ArrayList<Map<String, Object>> mListData = new ArrayList<Map<String, Object>>();
    private Map<String, Object> mMap;
    private Adapter7 mAdapter;
    public final static int BACK_FROM_DETAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_scmreceiver);
        sp = new SharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");

        initView();
        getAddNoticeNeedClassList();
    }

    /**
     * The list gets its adapter only when the reply arrives, so tapping tv_sure before then loops
     * over an empty mListData and returns two empty strings.
     */
    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        tvSure = (TextView) findViewById(R.id.tv_sure);
        tvSure.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        mListview = (ListView) findViewById(R.id.list_view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_sure:
                getAttendantUserIdClass();
                break;
            default:
                break;
        }
    }

    /**
     * Bound to the main thread's looper at construction; what 1 is the JSON body, 2 an HTTP error
     * and 3 a network or read failure, the last two only toasted.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Log.d(TAG, msg.obj.toString());
                    dealwithAddClassNoticeNeedClassList(msg.obj);
                    break;
                case 2:
                    ToastUtil.showShortToast(SCMReceiverActivity.this, msg.obj.toString());
                    break;
                case 3:
                    ToastUtil.showShortToast(SCMReceiverActivity.this, msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Besides the fixed messageType field, the form sends userId and loginSignId as read from
     * preferences, empty if unset.
     */
    private void getAddNoticeNeedClassList() {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("messageType", "4")
                .build();
        Request request = new Request.Builder()
                .url(StringVlue.getAddClassNoticeNeedClassList)
                .post(formBody)
                .build();
        // The callback runs on an OkHttp worker thread; string() reads and closes the body there,
        // and a non-2xx response is closed unread before handler reports it.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(3, "访问服务失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        handler.obtainMessage(1, response.body().string()).sendToTarget();
                    } else {
                        response.close();
                        handler.obtainMessage(2, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(3, "访问服务失败！").sendToTarget();
                }
            }
        });
    }

    /**
     * Unlike the user list, a successful but empty array falls through to the loginStatu check and
     * otherwise toasts requestBody, which here is the array's JSON text, e.g. "[]". A success
     * reply without an array in requestBody ends in the server-error toast.
     */
    private void dealwithAddClassNoticeNeedClassList(Object obj) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(obj.toString());
            String requestStatus = jsonObject.optString("requestStatus");
            String loginStatu = jsonObject.optString("loginStatu");
            if (requestStatus.equals("success")) {
                JSONArray result = jsonObject.getJSONArray("requestBody");
                if (result.length() >= 1) {
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject jsonBody = result.getJSONObject(i);
                        mMap = new HashMap<String, Object>();
                        mMap.put("classCode", jsonBody.optString("classCode"));
                        mMap.put("classType", jsonBody.optString("classType"));
                        mMap.put("className", jsonBody.optString("className"));
                        // Every row starts unchecked, so the cast in getAttendantUserIdClass
                        // always finds a Boolean for parsed rows.
                        mMap.put("check", false);
                        mListData.add(i, mMap);
                    }
                    mAdapter = new Adapter7(SCMReceiverActivity.this, mListview, mListData);
                    mListview.setAdapter(mAdapter);
                    // Registered right after setAdapter; from here on mAdapter is non-null, which
                    // checkGroup relies on when it redraws.
                    mAdapter.setCheckInterface(this);
                } else if (loginStatu.equals("1")) {
                    ToastUtil.showShortToast(this, StringVlue.loginHint);
                } else {
                    ToastUtil.showShortToast(this, jsonObject.optString("requestBody"));
                }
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

    @Override
    public void checkGroup(int position, boolean isChecked) {
        Map<String, Object> map = mListData.get(position);
        map.put("check", isChecked);
        map.put("classCode", String.valueOf(map.get("classCode")));
        map.put("className", String.valueOf(map.get("className")));
        mListData.set(position, map);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Walks mListData in order and keeps the code and name of each row whose check is true, then
     * joins both lists with a comma before every item but the first. Example: rows 11/A checked,
     * 12/B unchecked and 13/C checked give "11,13" and "A,C". With nothing checked both extras are
     * empty strings, yet result 1 is still set.
     */
    public void getAttendantUserIdClass() {
        List<String> mListId = new ArrayList<>();
        List<String> mListName = new ArrayList<>();
        StringBuffer strName = new StringBuffer();
        StringBuffer strId = new StringBuffer();

        for (int i = 0; i < mListData.size(); i++) {
            Map<String, Object> map = mListData.get(i);
            // The cast unboxes the stored Boolean; a row without "check" would throw here, but
            // every row from the parser has one.
            if ((boolean) map.get("check") == true) {
                mListId.add(String.valueOf(map.get("classCode")));
                mListName.add(String.valueOf(map.get("className")));
            }
        }
        Log.d(TAG, mListName.toString());

        for (int j = 0; j < mListId.size(); j++) {
            if (j > 0) {
                strName.append(",");
                strId.append(",");
            }
            strName.append(mListName.get(j));
            strId.append(mListId.get(j));
        }
        attendantUserIdClass = strId.toString();
        ClassName = strName.toString();
        Intent intent = new Intent(this, SCMSendActivity.class);
        intent.putExtra("attendantUserIdClass", attendantUserIdClass);
        intent.putExtra("className", ClassName);
        // The opener receives result code 1 with extras "attendantUserIdClass" and "className".
        setResult(1, intent);
        finish();
    }

}
