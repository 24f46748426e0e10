/*
 * Lists notices fetched page by page from getSchoolNoticeList, marks them read when opened, and
 * deletes them through Adapter2's delete callback. Requests go through OkhttpUtil with a message
 * code, and viewHandler passes code 1 replies to dealwithNoticeList. mPage and flag carry state
 * from the pull-to-refresh and load-more listeners to that parser, which uses flag to decide
 * whether to replace, append or rebuild the list. noticeId and sendId are set by the click or
 * delete handler just before the request that reads them. Users with roleType "21579" and
 * schoolManager "1" also get an add button that opens CMMSendActivity.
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

public class CMMListActivity extends RootBaseActivity implements View.OnClickListener, Adapter2.DeleteInterface {
    private static final String TAG = "CMMListActivity";
    /**
     * Used both as the request code for child screens and as the result code checked in
     * onActivityResult.
     */
    public static final int BACK_FROM_DETAIL = 1;
    private MultiListView mListview;
    private ImageButton btnBack, btnAdd;
    private Context cx;
    /**
     * Backing list for Adapter2. Each notice is one map with keys title, releaseContent,
     * releaseTime, noticeId, sReadSign, notice_editor and userId, where userId holds the editor's
     * id.
     */
    private ArrayList<Map<String, Object>> mListData = new ArrayList<Map<String, Object>>();
    private Adapter2 mAdapter;
    private SharedPrenfenceUtil sp;
    private String userId, loginSignId, roleType, schoolManager, userName;
    private OkhttpUtil okhttpUtil;
    private Map<String, String> map;
    private Map<String, Object> mMap;
    /**
     * Page number sent as pageIndex. It is reset to 1 on refresh and incremented before each
     * load-more.
     */
    private int mPage = 1;
    /**
     * 0 marks the first load from onCreate. No code sets it back to 0 after the first pull or
     * load-more.
     */
    private int flag = 0;  //用于刷新和加载更多的判断，==1刷新，==2加载更多

    private String readSign, noticeId;
    /**
     * Stays -1 until a child screen returns. A value of 1 makes onActivityResult reload the list.
     */
    private int sendState = -1;
    /**
     * sendId is the editor id of the notice being deleted. It is compared with userId to tell the
     * server whether the caller created it.
     */
    private String notice_editor, sendId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        cx = this;
        setContentView(R.layout.activity_cmmlist);
        okhttpUtil = new OkhttpUtil(this);
        doHandler();
        sp = new SharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        roleType = sp.getStringValue("roleType", "");
        schoolManager = sp.getStringValue("schoolManager", "");
        userName = sp.getStringValue("userName", "");
        initView();
        // The add button is made visible only for this role and manager combination.
        if (roleType.equals("21579") && schoolManager.equals("1")) {
            btnAdd.setVisibility(View.VISIBLE);
        }
        // The first load asks for page 1 with flag 0.
        getCampusBulletinList();
    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnAdd = (ImageButton) findViewById(R.id.btn_add);
        btnBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        mListview = (MultiListView) findViewById(R.id.list_view);
        mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Consuming the long press stops it from also firing the item click.
                return true;
            }
        });
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list view's positions run two ahead of mListData, so a click at position 2
                // reads index 0.
                final Map<String, Object> mMap = mListData.get(i - 2);
                noticeId = String.valueOf(mMap.get("noticeId"));
                readSign = String.valueOf(mMap.get("sReadSign"));
                // The row is marked read locally before any reply arrives. Only a notice that was
                // unread ("0") triggers the server update, and that update's reply (code 4) is
                // only logged.
                mMap.put("sReadSign", "1");
                mListData.set(i - 2, mMap);
                mAdapter.notifyDataSetChanged();
                if (readSign.equals("0")) {
                    updateNoticeReleaseReadSign();
                }
                Intent intent = new Intent(CMMListActivity.this, CMMDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen gets flag "0", type 1 and the notice's text fields. Its result
                // returns to onActivityResult.
                bundle.putString("flag", "0");
                bundle.putInt("type", 1);
                bundle.putString("notice_editor", String.valueOf(mMap.get("notice_editor")));
                bundle.putString("title", String.valueOf(mMap.get("title")));
                bundle.putString("releaseContent", String.valueOf(mMap.get("releaseContent")));
                bundle.putString("releaseTime", String.valueOf(mMap.get("releaseTime")));
                intent.putExtras(bundle);
                startActivityForResult(intent, BACK_FROM_DETAIL);
            }
        });
        mListview.setOnRefreshListener(new MultiListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1. flag 1 makes the parser empty the list before adding
                // rows.
                mPage = 1;
                flag = 1;
                getCampusBulletinList();
            }
        });
        mListview.setOnLoadListener(new MultiListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more asks for the next page. flag 2 makes the parser append after the
                // current rows.
                mPage++;
                flag = 2;
                getCampusBulletinList();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_add:
                Intent intent = new Intent(CMMListActivity.this, CMMSendActivity.class);
                Bundle bundle = new Bundle();
                // type 0 opens the send screen. If it returns sendState 1, onActivityResult
                // reloads the list.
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
                // Code 1 carries the list reply. Codes 2 and 3 show their text and end both the
                // refresh and load-more indicators, so the list does not stay in a loading state.
                // Code 4 is the read-mark reply and is only logged. Codes 5 and 6 show their text.
                switch (msg.what) {
                    case 1:
                        Log.d(TAG, msg.obj.toString());
                        dealwithNoticeList(msg.obj);
                        break;
                    case 2:
                        ToastUtil.showShortToast(CMMListActivity.this, msg.obj.toString());
                        mListview.onRefreshComplete();
                        mListview.onLoadMoreComplete();
                        break;
                    case 3:
                        ToastUtil.showShortToast(CMMListActivity.this, msg.obj.toString());
                        mListview.onRefreshComplete();
                        mListview.onLoadMoreComplete();
                        break;
                    case 4:
                        Log.d(TAG, msg.obj.toString());
                        break;
                    case 5:
                        ToastUtil.showShortToast(CMMListActivity.this, msg.obj.toString());
                        break;
                    case 6:
                        ToastUtil.showShortToast(CMMListActivity.this, msg.obj.toString());
                        break;
                }
            }
        };
    }

    private void getCampusBulletinList() {
        map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("pageIndex", String.valueOf(mPage));
        // Uses the current mPage. The reply arrives as message code 1.
        okhttpUtil.asynPost(StringVlue.getSchoolNoticeList, map, 1);
    }

    private void deleteNoticeList() {
        map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("id", noticeId);
        map.put("messageType", "2");
        // isCreator is "1" when the editor id copied into sendId by deleteItem equals this user's
        // id. For example, userId "7" with sendId "7" gives "1", and sendId "8" gives "0".
        if (userId.equals(sendId)) {
            map.put("isCreator", "1");
        } else {
            map.put("isCreator", "0");
        }
        Log.d(TAG, "isCreator");
        okhttpUtil.asynPost(StringVlue.delClassNoticeReleaseReadSign, map, 7);
    }

    private void dealwithNoticeList(Object obj) {
        try {
            JSONObject json = new JSONObject(obj.toString());
            String requestStatus = json.optString("requestStatus");
            String loginStatu = json.optString("loginStatu");
            int index;
            // With 10 rows and flag 2, three returned notices go to indices 10, 11 and 12. With
            // flag 1 the list is emptied first and they go to 0, 1 and 2. With flag 0 they are
            // inserted from index 0, ahead of any rows already present.
            if (flag == 1) {
                mListData.clear();
                // The cleared list is shown at once, before the new rows are parsed.
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                mListview.onRefreshComplete();
                ToastUtil.showShortToast(this, "刷新成功");
                index = 0;
            } else if (flag == 2) {
                mListview.onLoadMoreComplete();
                index = mListData.size();

            } else {
                index = 0;
            }
            if (requestStatus.equals("success")) {
                JSONArray array = json.getJSONArray("requestBody");
                // An empty page adds nothing and leaves the adapter unchanged.
                if (array.length() >= 1) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonBody = array.getJSONObject(i);
                        mMap = new HashMap<String, Object>();

                        mMap.put("title", jsonBody.optString("notice_title"));
                        mMap.put("releaseContent", jsonBody.optString("notice_content"));
                        mMap.put("releaseTime", jsonBody.optString("notice_date"));
                        mMap.put("noticeId", jsonBody.optString("id"));
                        mMap.put("sReadSign", jsonBody.optString("sReadSign"));
                        mMap.put("notice_editor", jsonBody.optString("notice_editor"));
                        mMap.put("userId", jsonBody.optString("notice_editorid"));
                        mListData.add(i + index, mMap);
                    }
                    // Load-more reuses the existing adapter. Every other case builds a new
                    // Adapter2 and registers this activity as its delete callback.
                    if (flag == 2) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter = new Adapter2(this, mListview, mListData);
                        mListview.setAdapter(mAdapter);
                        mAdapter.setDeleteInterface(this);

                    }

                }
            } else {
                // loginStatu "1" shows the shared login hint. Otherwise the server's requestBody
                // text is shown.
                if (loginStatu.equals("1")) {
                    ToastUtil.showShortToast(cx, StringVlue.loginHint);
                } else {
                    ToastUtil.showShortToast(cx, json.optString("requestBody"));
                }
            }
        } catch (Exception e) {
            // Any failure while parsing or filling the list ends both indicators and shows a
            // server error.
            e.printStackTrace();
            mListview.onRefreshComplete();
            mListview.onLoadMoreComplete();
            ToastUtil.showShortToast(this, "服务器错误！");
        }
    }

    private void updateNoticeReleaseReadSign() {
        // 登录标识不写入日志
        Log.d(TAG, userId + "\t" + noticeId);
        // Sent only for notices that were unread when clicked. The reply arrives as code 4.
        map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("id", noticeId);
        map.put("messageType", "2");
        okhttpUtil.asynPost(StringVlue.updateClassNoticeReleaseReadSign, map, 4);
    }

    private void dealwithUpdateNoticeReleaseReadSign(Object obj) {
        try {
            JSONObject json = new JSONObject(obj.toString());
            json.optString("requestStatus").equals("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check uses resultCode, not requestCode. Any child that returns result 1 with
        // sendState 1 makes this screen clear the list and reload page 1.
        if (resultCode == BACK_FROM_DETAIL) {
            sendState = data.getExtras().getInt("sendState");
            if (sendState == 1) {
                mListData.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                mPage = 1;
                getCampusBulletinList();
            }
        }
    }

    @Override
    public void deleteItem(int position) {
        // Here position indexes mListData directly, without the two-row shift used by the item
        // click. The fields must be set before deleteNoticeList, which reads noticeId and sendId.
        // The row is removed locally right after the request is sent, without waiting for the
        // reply.
        Map<String, Object> mMap = mListData.get(position);
        noticeId = String.valueOf(mMap.get("noticeId"));
        notice_editor = String.valueOf(mMap.get("notice_editor"));
        sendId = String.valueOf(mMap.get("userId"));
        deleteNoticeList();
        mListData.remove(position);
        mAdapter.notifyDataSetChanged();
        mListview.turnToNormal();
    }
}
