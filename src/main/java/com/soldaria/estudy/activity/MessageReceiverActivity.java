/*
 * Lets the user pick a class as the receiver of a notice: it loads the available classes from the
 * server and, on a row tap, returns that class's code, type and name to the caller with result
 * code 1 and closes. The request runs on OkHttp's background thread, and its callback hands either
 * the response body or an error text to the handler with what 1, 2 or 3. The handler runs on the
 * main thread, where it parses the body into mListData or shows a toast. The row tap then reads
 * back the map at the tapped position.
 */
package com.soldaria.estudy.activity;

import android.app.Activity;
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
import android.widget.TextView;

import com.soldaria.estudy.R;
import com.soldaria.estudy.adapter.Adapter6;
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

public class MessageReceiverActivity extends Activity implements
        View.OnClickListener {

    private String userId = null;
    private String loginSignId = null;
    private String messageType = null;
    private ImageButton btnBack;
    private TextView tvCancel;
    private ListView mListview;
    private Adapter6 mAdapter;
    private SharedPrenfenceUtil sp;
    private Map<String, Object> mMap;
    /**
     * One client per activity; every request from this screen goes through it.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();
    private ArrayList<Map<String, Object>> mListData = new ArrayList<Map<String, Object>>();

    private static final String TAG = "MessageReceiverActivity";
    public static final int BACK_FROM_DETAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_message_receiver);
        sp = new SharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        initView();
        getAddClassNoticeNeedClassList();

    }


    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        mListview = (ListView) findViewById(R.id.list_view);
        // The adapter starts on the empty list and is replaced once the server reply is parsed.
        mAdapter = new Adapter6(this, mListview, mListData);
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The Intent only carries the chosen class back through setResult; naming
                // MessageSendActivity here does not start it.
                Intent intent = new Intent(MessageReceiverActivity.this, MessageSendActivity.class);
                Map<String, Object> map = mListData.get(position);
                intent.putExtra("classCode", String.valueOf(map.get("classCode")));
                intent.putExtra("classType", String.valueOf(map.get("classType")));
                intent.putExtra("className", String.valueOf(map.get("className")));
                setResult(1, intent);
                finish();
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_cancel:
                finish();
                break;
            default:
        }

    }

    /**
     * Built during activity construction on the main thread, so handleMessage runs there and may
     * update views even though the OkHttp callbacks run elsewhere.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Log.d(TAG, msg.obj.toString());
                    dealwithAddClassNoticeNeedClassList(msg.obj);
                    break;
                case 2:
                    ToastUtil.showShortToast(MessageReceiverActivity.this, msg.obj.toString());
                    break;
                case 3:
                    ToastUtil.showShortToast(MessageReceiverActivity.this, msg.obj.toString());
                    break;

            }
        }
    };

    private void getAddClassNoticeNeedClassList() {
        // Sends the session values with messageType "3", the same type MessageListActivity uses
        // for its notice requests.
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("messageType", "3")
                .build();
        final Request request = new Request.Builder()
                .url(StringVlue.getAddClassNoticeNeedClassList)
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures map to what 3, the same code used when reading the response
                // throws.
                handler.obtainMessage(3, "访问服务失败！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // string() reads the whole body here on the background thread; only the
                        // resulting text crosses to the handler.
                        handler.obtainMessage(1, response.body().string()).sendToTarget();
                    } else {
                        // A non-success response is closed without reading its body, then reported
                        // as what 2.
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

    private void dealwithAddClassNoticeNeedClassList(Object object) {
        try {
            JSONObject jsonObject = new JSONObject(object.toString());
            String requestStatus = jsonObject.optString("requestStatus");
            String loginStatu = jsonObject.optString("loginStatu");
            if (requestStatus.equals("success")) {
                JSONArray array = jsonObject.getJSONArray("requestBody");
                // An empty array leaves mListData untouched and only shows a toast.
                if (array.length() >= 1) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject2 = array.getJSONObject(i);
                        mMap = new HashMap<String, Object>();
                        mMap.put("classCode", jsonObject2.optString("classCode"));
                        mMap.put("classType", jsonObject2.optString("classType"));
                        mMap.put("className", jsonObject2.optString("className"));
                        // Inserting at i appends in server order because the list is empty on this
                        // screen's single load.
                        mListData.add(i, mMap);
                    }
                    // A new Adapter6 replaces the one created in initView so the list shows the
                    // filled data.
                    mAdapter = new Adapter6(this, mListview, mListData);
                    mListview.setAdapter(mAdapter);
                } else {
                    ToastUtil.showShortToast(MessageReceiverActivity.this, "暂时没有更新");
                }
            } else {
                // A loginStatu of "1" shows the login hint; otherwise requestBody carries the
                // server's failure message.
                if (loginStatu.equals("1")) {
                    ToastUtil.showShortToast(this, StringVlue.loginHint);
                } else {
                    ToastUtil.showShortToast(this,
                            jsonObject.optString("requestBody"));
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is reported to the user with the same text as a server error.
            e.printStackTrace();
            ToastUtil.showShortToast(this, "服务器错误！");
        }
    }
}
