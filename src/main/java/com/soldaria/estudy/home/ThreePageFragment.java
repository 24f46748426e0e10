/*
 * Shows the message home page as a list with one summary row per message group, and opens that
 * group's list screen when its row is tapped. onCreateView reads the session values from shared
 * preferences and wires the list, so getGroupNewsCount must only be called after it, once those
 * values and the list view exist. The request posts the user id and login sign id on an OkHttp
 * background thread, and its callback passes either the body or an error text to the handler as
 * message 1, 2 or 3. The handler parses message 1 into one map per row and installs a new
 * Adapter5, while 2 and 3 only show a toast.
 */
package com.soldaria.estudy.home;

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
import android.widget.AdapterView;
import android.widget.ListView;

import com.soldaria.estudy.R;
import com.soldaria.estudy.activity.CMMListActivity;
import com.soldaria.estudy.activity.MessageListActivity;
import com.soldaria.estudy.activity.PMMListActivity;
import com.soldaria.estudy.activity.SCMListActivity;
import com.soldaria.estudy.adapter.Adapter5;
import com.soldaria.estudy.util.ArrayUtil;
import com.soldaria.estudy.util.IsInternet;
import com.soldaria.estudy.util.SharedPrenfenceUtil;
import com.soldaria.estudy.util.StringVlue;
import com.soldaria.estudy.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreePageFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ThreePageFragment";
    private View mainView;
    private ListView mListview;
    private Adapter5 mAdapter;
    /**
     * Both arrays are the same objects as the static ones in ArrayUtil, not copies; row i takes
     * its icon and title from index i.
     */
    private  int msgImage[] = ArrayUtil.msgImage;
    private  String msgTitle[] = ArrayUtil.msgTitle;
    private Map<String,Object> mMap;
    /**
     * Row maps for the adapter, keyed imageUrl, unRead, type, title, detail and time; cleared on
     * every refresh before the new rows are added.
     */
    private ArrayList<Map<String,Object>> mListData=new ArrayList<>();
    private String userId;
    private String loginSignId;
    private String roleType;
    private String userName;
    private String schoolManager;
    public static final int BACK_FROM_DETAIL = 1;
    private SharedPrenfenceUtil sp;
    private Context cx;


    private OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * fragment; the OkHttp callback runs off that thread, so all view work is routed through here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("##############", String.valueOf(msg.what));
            // 1 carries the response body string, 2 a server-error text for an unsuccessful
            // status, 3 a network-error text; any other code is ignored.
            switch (msg.what) {
                case 1:
                    Log.d(TAG, msg.obj.toString());
                    dealwithGroupNewsCount(msg.obj);
                    break;
                case 2:
                    ToastUtil.showShortToast(cx,msg.obj.toString());
                    break;
                case 3:
                    ToastUtil.showShortToast(cx,msg.obj.toString());
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The application context is used for preferences, toasts, the network check, intents and
        // the adapter.
        cx = getActivity().getApplicationContext();
        mainView=inflater.inflate(R.layout.three_page,container,false);
        sp = new SharedPrenfenceUtil(cx);
        // Each value defaults to the empty string when absent; roleType and schoolManager later
        // choose the row layout and whether one unread count is hidden.
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        roleType = sp.getStringValue("roleType", "");
        userName = sp.getStringValue("userName", "");
        schoolManager = sp.getStringValue("schoolManager", "");
        initView();
        return mainView;

    }

    private void initView() {
        mListview = (ListView) mainView.findViewById(R.id.list_view);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The network is checked before navigating, so no list screen opens while offline;
                // the toast is the only feedback.
                if(IsInternet.isNetworkAvalible(cx)) {
                    inMsgType(position);
                }else{
                    ToastUtil.showShortToast(cx,"网络连接错误,请检查网络!");
                }
            }
        });

    }

    /**
     * Position maps straight to a screen, with 0 to 3 opening the four list activities in that
     * order and any other position doing nothing; with the three-row layout, position 3 never
     * occurs.
     */
    private void inMsgType(int position) {
        switch(position){
            case 0:
                Intent intent = new Intent(cx, PMMListActivity.class);
                startActivity(intent);
                break;
            case 1:
                Intent intent1 = new Intent(cx, CMMListActivity.class);
                startActivity(intent1);
                break;
            case 2:
                Intent intent2 = new Intent(cx, MessageListActivity.class);
                startActivity(intent2);
                break;
            case 3:
                Intent intent3 = new Intent(cx, SCMListActivity.class);
                startActivity(intent3);
                break;
        }
    }


    @Override
    public void onClick(View view) {
        switch(view.getId()){


        }
    }
    /**
     * Clears the old rows and refreshes the current adapter at once, so the list shows empty while
     * the request runs; the rows are rebuilt later on the handler's thread.
     */
    public void getGroupNewsCount() {
        mListData.clear();
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId",loginSignId)
                .build();
        final Request request = new Request.Builder()
                .url(StringVlue.getGroupNewsCount)
                .post(formBody)
                .build();
        /**
         * 异步网络请求数据
         */
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures and timeouts become message 3.
                handler.obtainMessage(3, "网络连接错误，请检查网络！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {

                    if (response.isSuccessful()) {
                        // string() reads the whole body and closes it, so only the error branch
                        // closes the response itself.
                        handler.obtainMessage(1, response.body().string()).sendToTarget();
                    } else {
                        handler.obtainMessage(2,"服务器错误！").sendToTarget();
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while reading the body, including IOException, is turned into
                    // the same network-error message as a connection failure.
                    handler.obtainMessage(3, "网络连接错误，请检查网络！").sendToTarget();
                }
            }
        });
    }
    /**
     * Expects a JSON object with requestStatus, loginStatu and requestBody. On success,
     * requestBody is an array of group entries in row order, each with unRead, type and a lastData
     * field that is itself JSON encoded as a string, which is why it is parsed a second time.
     */
    private void dealwithGroupNewsCount(Object obj) {
        try {
            JSONObject json = new JSONObject(obj.toString());
            String requestStatus = json.optString("requestStatus");
            String loginStatu = json.optString("loginStatu");
            if(requestStatus.equals("success")) {
                JSONArray array = json.getJSONArray("requestBody");
                // This role gets three rows from entries 0 to 2, and any other role gets four from
                // entries 0 to 3; a shorter array throws JSONException, which is caught below.
                if(roleType.equals("26946")) {
                    mMap=new HashMap<>();
                    JSONObject jsonBody = array.getJSONObject(0);
                    mMap.put("imageUrl",msgImage[0]);
                    mMap.put("unRead", jsonBody.optString("unRead"));
                    mMap.put("type", jsonBody.optString("type"));
                    JSONObject jsonLastData = new JSONObject(jsonBody.optString("lastData"));
                    mMap.put("title",msgTitle[0]);
                    mMap.put("detail", jsonLastData.optString("title"));
                    mMap.put("time", jsonLastData.optString("dDate"));
                    mListData.add(0,mMap);
                    mMap=new HashMap<>();
                    jsonBody = array.getJSONObject(1);
                    mMap.put("imageUrl",msgImage[1]);
                    mMap.put("unRead", jsonBody.optString("unRead"));
                    mMap.put("type", jsonBody.optString("type"));
                    jsonLastData = new JSONObject(jsonBody.optString("lastData"));
                    mMap.put("title",msgTitle[1]);
                    mMap.put("detail", jsonLastData.optString("notice_title"));
                    mMap.put("time", jsonLastData.optString("notice_date"));
                    // For a school manager, the second row's unread count is forced to 0, so with
                    // schoolManager "1" and unRead "5" the row shows 0.
                    if(schoolManager.equals("1")) {
                        mMap.put("unRead","0");
                    }
                    mListData.add(1,mMap);
                    mMap=new HashMap<>();
                    jsonBody = array.getJSONObject(2);
                    mMap.put("imageUrl",msgImage[2]);
                    mMap.put("unRead", jsonBody.optString("unRead"));
                    mMap.put("type", jsonBody.optString("type"));
                    jsonLastData = new JSONObject(jsonBody.optString("lastData"));
                    mMap.put("title",msgTitle[2]);
                    mMap.put("detail", jsonLastData.optString("title"));
                    mMap.put("time", jsonLastData.optString("releaseTime"));
                    mListData.add(2,mMap);
                }else {
                    // Row 1 reads notice_title and notice_date, row 2 reads title and releaseTime,
                    // and rows 0 and 3 read title and dDate; for example, i = 2 puts
                    // lastData.title in detail and lastData.releaseTime in time.
                    for(int i = 0;i<4 ;i++) {
                        mMap=new HashMap<>();
                        JSONObject jsonBody = array.getJSONObject(i);
                        mMap.put("imageUrl",msgImage[i]);
                        mMap.put("unRead", jsonBody.optString("unRead"));
                        mMap.put("type", jsonBody.optString("type"));
                        JSONObject jsonLastData = new JSONObject(jsonBody.optString("lastData"));
                        mMap.put("title",msgTitle[i]);
                        if(i==1) {
                            mMap.put("detail", jsonLastData.optString("notice_title"));
                            mMap.put("time", jsonLastData.optString("notice_date"));
                            if(schoolManager.equals("1")) {
                                mMap.put("unRead","0");
                            }
                        }else if(i==2) {
                            mMap.put("detail", jsonLastData.optString("title"));
                            mMap.put("time", jsonLastData.optString("releaseTime"));
                        }else{
                            mMap.put("detail", jsonLastData.optString("title"));
                            mMap.put("time", jsonLastData.optString("dDate"));
                        }

                        // The list was cleared before the request, so add(i) appends the rows in
                        // order; rows built before an exception stay in the list.
                        mListData.add(i,mMap);
                    }
                }
                // A new adapter is created on every successful reply instead of reusing mAdapter.
                mAdapter = new Adapter5(cx,mListview,mListData);
                mListview.setAdapter(mAdapter);

            }else {
                // loginStatu "1" shows the fixed hint that the account is logged in elsewhere;
                // otherwise the requestBody string itself is shown as the error text.
                if(loginStatu.equals("1")) {
                    ToastUtil.showShortToast(cx, StringVlue.loginHint);
                }else {
                    ToastUtil.showShortToast(cx,json.optString("requestBody"));
                }
            }
        } catch (JSONException e) {
            // A malformed reply is only logged, so no toast appears and the list keeps any rows
            // already added.
            e.printStackTrace();
        }



    }

}
