/*
 * Fetches a server list of users (userId and userName), shows it in a ListView, and returns the
 * tapped row to the screen that opened this one. onCreate reads the stored userId and loginSignId,
 * wires the views, then starts an asynchronous POST. The OkHttp callback runs off the main thread,
 * so it only posts a Message to handler; handler's case 1 parses the JSON into mListData and binds
 * it through Adapter6. A row tap returns that row's values with result code 2 and closes the
 * screen, and tap positions index straight into mListData.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.soldaria.estudy.R;
import com.soldaria.estudy.adapter.Adapter6;
import com.soldaria.estudy.base.RootBaseActivity;
import com.soldaria.estudy.util.SharedPrenfenceUtil;
import com.soldaria.estudy.util.StringVlue;
import com.soldaria.estudy.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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
 * 选择主持人，结果返回给 SCMSendActivity。
 */
public class SCMMasterActivity extends RootBaseActivity implements View.OnClickListener {
    private ImageButton btnBack;
    private ListView mListview;
    private String userId;
    private String loginSignId;
    private SharedPrenfenceUtil sp;
    private static final String TAG = "SCMMasterActivity";
    private OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Row models for the list: each map holds "userId" and "className", the latter filled from the
     * server's userName, and ListView positions index into this list.
     */
    private ArrayList<Map<String, Object>> mListData = new ArrayList<Map<String, Object>>();
    private Map<String, Object> mMap;
    private Adapter6 mAdapter;
    public final static int BACK_FROM_DETAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status and navigation bars exist only from API 19 (KITKAT), so the flags are
        // added only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_scmmaster);
        sp = new SharedPrenfenceUtil(this);
        // Missing preferences fall back to empty strings, which are still sent as form fields.
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");

        initView();
        // Runs after initView so mListview already exists when the reply is bound to it.
        getAddMasterList();
    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        mListview = (ListView) findViewById(R.id.list_view);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SCMMasterActivity.this, SCMSendActivity.class);
                Map<String, Object> map = mListData.get(position);
                // String.valueOf turns a missing key into the text "null" rather than throwing.
                intent.putExtra("id", String.valueOf(map.get("userId")));
                intent.putExtra("name", String.valueOf(map.get("className")));
                // The opener receives result code 2 with extras "id" and "name"; the class picker
                // in this package uses code 1 for its result, so the two results differ by code.
                setResult(2, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views; what 1 carries the raw JSON body, 2 a non-2xx message, 3 a network or
     * read failure message.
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
                    ToastUtil.showShortToast(SCMMasterActivity.this, msg.obj.toString());
                    break;
                case 3:
                    ToastUtil.showShortToast(SCMMasterActivity.this, msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    private void getAddMasterList() {
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .build();
        Request request = new Request.Builder()
                .url(StringVlue.getAddNoticeCompereList)
                .post(formBody)
                .build();
        // enqueue returns at once and the callback runs on an OkHttp worker thread, so results go
        // through handler instead of touching views here.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(3, "访问服务失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // string() reads the whole body and closes it; doing this in the callback
                        // keeps the blocking read off the main thread.
                        handler.obtainMessage(1, response.body().string()).sendToTarget();
                    } else {
                        // The body of an unsuccessful response is never read, so it is closed here
                        // to release the connection.
                        response.close();
                        handler.obtainMessage(2, "服务器错误！").sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure while reading the body, such as an IOException midway, is reported
                    // the same way as a network failure.
                    handler.obtainMessage(3, "访问服务失败！").sendToTarget();
                }
            }
        });
    }

    /**
     * Expects "requestStatus" equal to "success" with "requestBody" as an array of objects holding
     * userId and userName; otherwise "loginStatu" equal to "1" shows the login hint and any other
     * reply shows requestBody as text. A success reply whose requestBody is not an array makes
     * getJSONArray throw, ending in the server-error toast.
     */
    private void dealwithAddClassNoticeNeedClassList(Object obj) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(obj.toString());
            String requestStatus = jsonObject.optString("requestStatus");
            String loginStatu = jsonObject.optString("loginStatu");
            if (requestStatus.equals("success")) {
                JSONArray result = jsonObject.getJSONArray("requestBody");
                // A successful but empty array leaves the list without an adapter and only shows a
                // toast.
                if (result.length() >= 1) {
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject jsonBody = result.getJSONObject(i);
                        mMap = new HashMap<String, Object>();
                        mMap.put("userId", jsonBody.optString("userId"));//賬號ID
                        mMap.put("className", jsonBody.optString("userName"));//用戶名
                        // Inserting at index i keeps server order; while mListData starts empty
                        // this is the same as appending.
                        mListData.add(i, mMap);
                    }
                    // The adapter is built over mListData itself, so tap positions and adapter
                    // rows share one list.
                    mAdapter = new Adapter6(SCMMasterActivity.this, mListview, mListData);
                    mListview.setAdapter(mAdapter);
                } else {
                    ToastUtil.showShortToast(this, "暂时没有更新");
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
}
