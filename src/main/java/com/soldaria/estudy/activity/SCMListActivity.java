/*
 * Lists school council notices page by page in a MultiListView, fetched with the stored userId and
 * loginSignId. The flag field tells dealwithNoticeList whether a reply is the first load, a
 * pull-to-refresh or a load-more. That decides whether the list is cleared, where new rows go and
 * whether a new Adapter2 is built. Tapping a row marks it read locally and on the server, then
 * opens SCMDetailActivity. A delete through Adapter2's callback removes the row locally and posts
 * a delete request. A result with sendState 1 from a launched screen reloads from page 1.
 */
package com.soldaria.estudy.activity;

import android.content.Context;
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

import com.soldaria.estudy.R;
import com.soldaria.estudy.adapter.Adapter2;
import com.soldaria.estudy.base.RootBaseActivity;
import com.soldaria.estudy.http.OkhttpUtil;
import com.soldaria.estudy.util.SharedPrenfenceUtil;
import com.soldaria.estudy.util.StringVlue;
import com.soldaria.estudy.util.ToastUtil;
import com.soldaria.estudy.view.MultiListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCMListActivity extends RootBaseActivity implements View.OnClickListener,Adapter2.DeleteInterface {
    private final static String TAG = "SCMListActivity";
    public static final int BACK_FROM_DETAIL = 1;
    private ImageButton btnBack;
    private ImageButton btnAdd;
    private MultiListView mListview;
    private OkhttpUtil okhttpUtil;
    private SharedPrenfenceUtil sp;
    private String userId;
    private String loginSignId;
    private String roleType;
    private String schoolManager;
    private Map<String, String> map;
    /**
     * Each row is a map with the keys filled in dealwithNoticeList, and the adapter and click
     * handlers index into this same list.
     */
    private ArrayList<Map<String, Object>> mListData = new ArrayList<>();
    private Map<String, Object> mMap;
    private Adapter2 mAdapter;
    /**
     * Page number sent as pageIndex: reset to 1 on refresh and increased by one on each load-more.
     */
    private int mPage = 1;
    /**
     * Request mode read by dealwithNoticeList: 0 for the first load, 1 for refresh, 2 for
     * load-more. It is not reset after a reply, so a later reload keeps the last mode.
     */
    private int flag = 0;
    private Context cx;
    /**
     * Filled from the result extras in onActivityResult, where a value of 1 asks for a reload.
     */
    private int sendState = -1;
    /**
     * Author userId of the row being deleted, compared with userId to set isCreator.
     */
    private String sendId = "";
    private String noticeId;
    private String readSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {   //透明状态栏
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        setContentView(R.layout.activity_scmlist);
        okhttpUtil = new OkhttpUtil(this);
        // viewHandler is built before getSchoolCouncilList sends the first request at the end of
        // onCreate.
        doHandler();
        sp = new SharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        roleType = sp.getStringValue("roleType", "");
        schoolManager = sp.getStringValue("schoolManager", "");
        initView();
        // The add button is shown only when roleType is 21579 and schoolManager is 1 together;
        // otherwise it keeps its layout visibility.
        if (roleType.equals("21579") && schoolManager.equals("1")) {
            btnAdd.setVisibility(View.VISIBLE);
        }
        getSchoolCouncilList();
    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnAdd = (ImageButton) findViewById(R.id.btn_add);
        btnBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        mListview = (MultiListView) findViewById(R.id.list_view);


        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions are shifted by two before indexing mListData, so list position 2
                // maps to the first row at index 0.
                Map<String, Object> map = mListData.get(position - 2);
                noticeId = String.valueOf(map.get("noticeId"));
                readSign = String.valueOf(map.get("sReadSign"));
                // The row is marked read locally before the server is told. The request is sent
                // only if the row was unread ("0"), so reopening a read notice sends nothing.
                map.put("sReadSign", "1");
                mListData.set(position - 2, map);
                mAdapter.notifyDataSetChanged();
                if (readSign.equals("0")) {
                    updateNoticeReleaseReadSign();
                }
                Intent intent = new Intent(SCMListActivity.this, SCMDetailActivity.class);
                Bundle bundle= new Bundle();
                bundle.putString("flag","0");
                bundle.putInt("type", 3);
                bundle.putString("userName", String.valueOf(map.get("userName")));
                bundle.putString("compereName", String.valueOf(map.get("compereName")));
                bundle.putString("title", String.valueOf(map.get("title")));
                bundle.putString("releaseContent", String.valueOf(map.get("releaseContent")));
                // The detail screen's releaseTime receives the beginTime field, not the row's
                // releaseTime.
                bundle.putString("releaseTime", String.valueOf(map.get("beginTime")));
                intent.putExtras(bundle);
                // Launched with BACK_FROM_DETAIL as the request code, but onActivityResult checks
                // the result code instead.
                startActivityForResult(intent, BACK_FROM_DETAIL);
            }
        });
        mListview.setOnRefreshListener(new MultiListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 with flag 1, so the reply replaces the list.
                mPage = 1;
                flag = 1;
                getSchoolCouncilList();
            }
        });
        mListview.setOnLoadListener(new MultiListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more asks for the next page with flag 2, so the reply is appended.
                mPage = mPage + 1;
                flag = 2;
                getSchoolCouncilList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_add:
                Intent intent = new Intent(SCMListActivity.this, SCMSendActivity.class);
                Bundle bundle= new Bundle();
                bundle.putInt("type", 0);
                intent.putExtras(bundle);
                startActivityForResult(intent, BACK_FROM_DETAIL);
                break;
        }
    }

    private void doHandler() {
        viewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Case 1 is the notice list reply. Cases 2 and 3 show the message and end both the
                // refresh and load-more indicators, so neither spinner stays on. Case 4 only logs
                // the read-sign reply, and 5 and 6 show a toast.
                switch (msg.what) {
                    case 1:
                        Log.d(TAG, msg.obj.toString());
                        dealwithNoticeList(msg.obj);
                        break;
                    case 2:
                        ToastUtil.showShortToast(SCMListActivity.this, msg.obj.toString());
                        mListview.onRefreshComplete();
                        mListview.onLoadMoreComplete();
                        break;
                    case 3:
                        ToastUtil.showShortToast(SCMListActivity.this, msg.obj.toString());
                        mListview.onRefreshComplete();
                        mListview.onLoadMoreComplete();
                        break;
                    case 4:
                        Log.d(TAG, msg.obj.toString());
                        break;
                    case 5:
                        ToastUtil.showShortToast(SCMListActivity.this, msg.obj.toString());
                        break;
                    case 6:
                        ToastUtil.showShortToast(SCMListActivity.this, msg.obj.toString());
                        break;
                }
            }
        };
    }

    private void getSchoolCouncilList() {
        map = new HashMap<>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("pageIndex", String.valueOf(mPage));
        okhttpUtil.asynPost(StringVlue.getSchoolCouncilList, map, 1);
    }

    private void dealwithNoticeList(Object obj) {
        try {
            JSONObject json = new JSONObject(obj.toString());
            String requestStatus = json.optString("requestStatus");
            String loginStatu = json.optString("loginStatu");
            int mark = 0;
            // For a refresh the list is cleared before requestStatus is checked, so a failed
            // refresh leaves it empty. For load-more, mark is the current size, so new rows go
            // after the existing ones: with 10 rows and 5 returned, they fill indices 10 to 14.
            if (flag == 1) {
                mListData.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                mListview.onRefreshComplete();
                ToastUtil.showShortToast(SCMListActivity.this, "刷新成功");
            } else if (flag == 2) {
                mark = mListData.size();
                mListview.onLoadMoreComplete();
            }
            if (requestStatus.equals("success")) {
                JSONArray jsonArray = json.getJSONArray("requestBody");
                // An empty requestBody adds nothing and leaves the adapter as it is.
                if (jsonArray.length() >= 1) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        mMap = new HashMap<>();
                        mMap.put("userName", jsonObject.optString("userName"));
                        mMap.put("compereName", jsonObject.optString("compereName"));
                        mMap.put("title", jsonObject.optString("title"));
                        mMap.put("releaseContent", jsonObject.optString("content"));
                        mMap.put("releaseTime", jsonObject.optString("dDate"));
                        mMap.put("beginTime", jsonObject.optString("beginTime"));
                        mMap.put("noticeId", jsonObject.optString("id"));
                        mMap.put("sReadSign", jsonObject.optString("sReadSign"));
                        mMap.put("userId", jsonObject.optString("userId"));
                        mListData.add(mark + i, mMap);
                    }
                    // Load-more only notifies the current adapter. The first load and a refresh
                    // build a new Adapter2 over the same list and register this activity for
                    // deletes.
                    if (flag == 2) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter = new Adapter2(this,mListview, mListData);
                        mListview.setAdapter(mAdapter);
                        mAdapter.setDeleteInterface(this);
                    }

                }
            } else {
                // loginStatu "1" shows the shared login hint; any other failure shows requestBody
                // as text.
                if (loginStatu.equals("1")) {
                    ToastUtil.showShortToast(SCMListActivity.this, StringVlue.loginHint);
                } else {
                    ToastUtil.showShortToast(SCMListActivity.this, json.optString("requestBody"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateNoticeReleaseReadSign() {
        map = new HashMap<>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("id", noticeId);
        // messageType 4 is sent with both the read-sign update and the delete; reply code 4 is
        // only logged by doHandler.
        map.put("messageType", "4");
        okhttpUtil.asynPost(StringVlue.updateClassNoticeReleaseReadSign, map, 4);
    }

    private void deleteNoticeList() {
        map = new HashMap<>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("id", noticeId);
        map.put("messageType", "4");
        // isCreator is 1 when the current user wrote the notice, compared through the sendId set
        // in deleteItem.
        if (userId.equals(sendId)) {
            map.put("isCreator", "1");
        } else {
            map.put("isCreator", "0");
        }
        okhttpUtil.asynPost(StringVlue.delClassNoticeReleaseReadSign, map, 7);
    }

    private void dealwithUpdateNoticeReleaseReadSign(Object obj) {
        try {
            JSONObject json = new JSONObject(obj.toString());
            String requestStatus = json.optString("requestStatus");
            if (requestStatus.equals("success")) {
            } else {
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Compares resultCode, not requestCode, with BACK_FROM_DETAIL, and the returned Intent
        // must then carry extras with sendState.
        if (resultCode == BACK_FROM_DETAIL) {
            sendState = data.getExtras().getInt("sendState");
            // A sendState of 1 empties the list and reloads from page 1 using whatever flag was
            // last set.
            if (sendState == 1) {
                mListData.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                mPage = 1;
                getSchoolCouncilList();
            }
        }
    }

    @Override
    public void deleteItem(int position) {
        // noticeId and sendId are set from the row first because deleteNoticeList reads those
        // fields.
        Map<String, Object> map = mListData.get(position);
        noticeId = String.valueOf(map.get("noticeId"));
        sendId = String.valueOf(map.get("userId"));
        deleteNoticeList();
        // The row is removed right after the request is posted, without waiting for the server
        // reply, and turnToNormal is then called on the list.
        mListData.remove(position);
        mAdapter.notifyDataSetChanged();
        mListview.turnToNormal();
    }
}
