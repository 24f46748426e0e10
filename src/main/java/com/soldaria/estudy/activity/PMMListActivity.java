/*
 * Lists parent meeting messages, fetched page by page from StringVlue.getParentsMettingList into
 * mListData and shown through Adapter2 in a MultiListView with pull-to-refresh and load-more. Each
 * request records its purpose in flag and its page in mPage, and the single reply path (message 1)
 * uses flag to decide whether to clear the list or append to it. Tapping a row marks it read, both
 * locally and on the server, and opens SCMDetailActivity with type 0. Deleting a row through
 * Adapter2's callback removes it locally and sends a delete with messageType 1.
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

/**
 * 家长会消息列表：下拉刷新、上拉加载、打开（标记已读，进入会议详情）、删除，消息类型 1
 */
public class PMMListActivity extends RootBaseActivity implements View.OnClickListener, Adapter2.DeleteInterface {
    private static final String TAG = "PMMListActivity";
    public static final int BACK_FROM_DETAIL = 1;
    private MultiListView mListview;
    private OkhttpUtil okhttpUtil;
    private String userId, loginSignId;
    private Map<String, String> map;
    /**
     * Shared with Adapter2, which is handed this same list, so any change here must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Map<String, Object>> mListData = new ArrayList<>();
    private Adapter2 mAdapter;
    /**
     * Page numbers start at 1; a refresh resets mPage to 1 and load-more increments it before
     * posting.
     */
    private int mPage = 1;
    private int flag = 0;  //0首次加载，1刷新，2加载更多
    /**
     * Holds the id of the row last tapped, which updateNoticeReleaseReadSign reads.
     */
    private String noticeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_pmmlist);
        okhttpUtil = new OkhttpUtil(this);
        doHandler();
        SharedPrenfenceUtil sp = new SharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        findViewById(R.id.btn_back).setOnClickListener(this);
        mListview = (MultiListView) findViewById(R.id.list_view);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is shifted by 2 to index mListData, so the first data row
                // must sit at list position 2.
                Map<String, Object> map = mListData.get(position - 2);
                noticeId = String.valueOf(map.get("noticeId"));
                // An unread row is marked read locally and redrawn before the server call, so the
                // list updates without waiting for the reply.
                if (String.valueOf(map.get("sReadSign")).equals("0")) {
                    map.put("sReadSign", "1");
                    mAdapter.notifyDataSetChanged();
                    updateNoticeReleaseReadSign();
                }
                Intent intent = new Intent(PMMListActivity.this, SCMDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("flag", "0");
                // Type 0 selects msgTitle[0] as the detail header. The detail's time shows
                // beginTime, not the release date dDate.
                bundle.putInt("type", 0);
                bundle.putString("userName", String.valueOf(map.get("userName")));
                bundle.putString("compereName", String.valueOf(map.get("compereName")));
                bundle.putString("title", String.valueOf(map.get("title")));
                bundle.putString("releaseContent", String.valueOf(map.get("releaseContent")));
                bundle.putString("releaseTime", String.valueOf(map.get("beginTime")));
                intent.putExtras(bundle);
                startActivityForResult(intent, BACK_FROM_DETAIL);
            }
        });
        mListview.setOnRefreshListener(new MultiListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPage = 1;
                flag = 1;
                getParentsMettingList();
            }
        });
        mListview.setOnLoadListener(new MultiListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mPage++;
                flag = 2;
                getParentsMettingList();
            }
        });
        // The first load runs with flag 0, so the reply appends to the empty list and creates the
        // adapter.
        getParentsMettingList();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    private void doHandler() {
        viewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Tag 1 carries list pages, 2 and 3 carry error text, and 4 is the read-sign
                // reply, which is only logged.
                switch (msg.what) {
                    case 1:
                        Log.d(TAG, msg.obj.toString());
                        dealwithNoticeList(msg.obj);
                        break;
                    case 2:
                    case 3:
                        ToastUtil.showShortToast(PMMListActivity.this, msg.obj.toString());
                        // Both indicators are cleared on error, since the failed request may have
                        // been a refresh or a load-more.
                        mListview.onRefreshComplete();
                        mListview.onLoadMoreComplete();
                        break;
                    case 4:
                        Log.d(TAG, msg.obj.toString());
                        break;
                }
            }
        };
    }

    /**
     * Every request reuses the shared map field, which is replaced by a new map each time.
     */
    private void getParentsMettingList() {
        map = new HashMap<>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("pageIndex", String.valueOf(mPage));
        okhttpUtil.asynPost(StringVlue.getParentsMettingList, map, 1);
    }

    private void dealwithNoticeList(Object obj) {
        try {
            JSONObject json = new JSONObject(obj.toString());
            // mark is the index where new rows are inserted. For example, with 10 rows loaded and
            // flag 2, mark is 10, and the next page's rows land at indexes 10, 11 and so on. With
            // flag 0 or 1 the list is empty, so 0 also appends.
            int mark = 0;
            if (flag == 1) {
                // On refresh the old rows are dropped and the adapter is notified at once, before
                // the new page is parsed.
                mListData.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                mListview.onRefreshComplete();
                ToastUtil.showShortToast(this, "刷新成功");
            } else if (flag == 2) {
                mark = mListData.size();
                mListview.onLoadMoreComplete();
            }
            if (json.optString("requestStatus").equals("success")) {
                JSONArray jsonArray = json.getJSONArray("requestBody");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Map<String, Object> mMap = new HashMap<>();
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
                // The adapter and the delete callback are created on the first successful reply;
                // later replies only refresh it.
                if (mAdapter == null) {
                    mAdapter = new Adapter2(this, mListview, mListData);
                    mListview.setAdapter(mAdapter);
                    mAdapter.setDeleteInterface(this);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            } else if (json.optString("loginStatu").equals("1")) {
                ToastUtil.showShortToast(this, StringVlue.loginHint);
            } else {
                ToastUtil.showShortToast(this, json.optString("requestBody"));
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
        map.put("messageType", "1");
        // Tag 4 routes the reply to the handler's logging case.
        okhttpUtil.asynPost(StringVlue.updateClassNoticeReleaseReadSign, map, 4);
    }

    @Override
    public void deleteItem(int position) {
        // Here position is an index into mListData itself, not a list-view position.
        Map<String, Object> item = mListData.get(position);
        map = new HashMap<>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("id", String.valueOf(item.get("noticeId")));
        map.put("messageType", "1");
        // isCreator is 1 when the row's userId matches the signed-in user's id, otherwise 0.
        map.put("isCreator", userId.equals(String.valueOf(item.get("userId"))) ? "1" : "0");
        okhttpUtil.asynPost(StringVlue.delClassNoticeReleaseReadSign, map, 7);
        // The row is removed locally right away, without waiting for the server's reply.
        mListData.remove(position);
        mAdapter.notifyDataSetChanged();
        // Called after the removal so the list view's row state is reset after the delete.
        mListview.turnToNormal();
    }
}
