/*
 * Shows a paged list of class notices for the logged-in user and lets the user open, mark as read,
 * delete or add notices. Each request goes out through OkhttpUtil.asynPost with a numeric tag, and
 * the handler built in doHandler branches on msg.what: case 1 feeds dealwithClassNoticeList, case
 * 4 feeds the read-sign reply handler, and the other cases show a toast. The fields mPage and flag
 * carry paging state from the list view's refresh and load-more callbacks to the parser, so both
 * are set before getClassNoticeList is called. Row taps, deletion and the parser all change
 * mListData, which the adapter displays.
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

public class MessageListActivity extends RootBaseActivity implements
        View.OnClickListener,Adapter2.DeleteInterface {

    /**
     * Session values read from shared preferences in onCreate with an empty-string default, so the
     * later equals calls on them see "" rather than null when a key is missing.
     */
    private String userId = null;
    /**
     * Holds the id of the row last tapped or deleted; the read-sign and delete request builders
     * send it as "id", so it must be set before they run.
     */
    private String classNoticeId = null;
    private String readSign = null;
    private String loginSignId = null;
    private String roleType = null;
    /**
     * Poster id of the row being deleted, compared with userId to choose the isCreator value.
     */
    private String sendId = "";
    private ImageButton btnBack;
    private ImageButton btnAdd;
    private MultiListView mListview;
    private Adapter2 mAdapter;
    private SharedPrenfenceUtil sp;
    private OkhttpUtil okhttpUtil;
    private Map<String, Object> mMap;
    /**
     * Rows shown by the adapter, each a map keyed userName, title, releaseContent, releaseTime,
     * classNoticeId, sReadSign and userId.
     */
    private ArrayList<Map<String, Object>> mListData = new ArrayList<Map<String, Object>>();
    /**
     * Request parameter map, replaced with a fresh map by every request method.
     */
    private Map<String, String> map;
    private Context cx;
    /**
     * Page requested next, starting at 1; refresh resets it to 1 and load-more increments it
     * before the request.
     */
    private int mPage = 1;
    /**
     * Which action started the current list request: 0 for the first load, 1 for pull-to-refresh,
     * 2 for load-more.
     */
    private int flag = 0;
    private int sendState = -1;

    private static final String TAG = "MessageListActivity";
    /**
     * Used both as the request code when starting other screens and as the result code checked in
     * onActivityResult.
     */
    public static final int BACK_FROM_DETAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        cx = this;
        setContentView(R.layout.activity_message_list);
        okhttpUtil = new OkhttpUtil(this);
        doHandler();

        sp = new SharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        roleType = sp.getStringValue("roleType", "");
        initView();
        // The add button stays hidden unless roleType equals this exact value.
        if (roleType.equals("21579")) {
            btnAdd.setVisibility(View.VISIBLE);
        }
        getClassNoticeList();

    }


    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnAdd = (ImageButton) findViewById(R.id.btn_add);
        btnBack.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        mListview = (MultiListView) findViewById(R.id.list_view);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List positions run two ahead of mListData, so tapping position 2 reads index 0
                // and position 5 reads index 3.
                Map<String, Object> map = mListData.get(position - 2);
                classNoticeId = String.valueOf(map.get("classNoticeId"));
                readSign = String.valueOf(map.get("sReadSign"));
                // The row is marked read locally before the server is told, and the earlier value
                // kept in readSign means the update request goes out only when the notice was
                // still unread ("0").
                map.put("sReadSign", "1");
                mListData.set(position - 2, map);
                mAdapter.notifyDataSetChanged();
                if (readSign.equals("0")) {
                    updateClassNoticeReleaseReadSign();
                }
                Intent intent = new Intent(MessageListActivity.this, MessageDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("flag", "0");
                bundle.putInt("type", 2);
                bundle.putString("userName", String.valueOf(map.get("userName")));
                bundle.putString("title", String.valueOf(map.get("title")));
                bundle.putString("releaseContent", String.valueOf(map.get("releaseContent")));
                bundle.putString("releaseTime", String.valueOf(map.get("releaseTime")));
                intent.putExtras(bundle);
                startActivityForResult(intent, BACK_FROM_DETAIL);
            }
        });
        mListview.setOnRefreshListener(new MultiListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 and sets flag 1 so the parser clears the old rows
                // before adding the new ones.
                mPage = 1;
                flag = 1;
                getClassNoticeList();
            }
        });
        mListview.setOnLoadListener(new MultiListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Load-more asks for the next page and sets flag 2 so the parser appends after the
                // existing rows.
                mPage++;
                flag = 2;
                getClassNoticeList();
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
                Intent intent = new Intent(this, MessageSendActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                intent.putExtras(bundle);
                startActivityForResult(intent, BACK_FROM_DETAIL);
                break;
            default:
        }

    }

    private void doHandler() {
        // Cases 2 and 3 also end the refresh and load-more indicators, so a failed list request
        // does not leave them running; cases 5 and 6 only show the text.
        viewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        Log.d(TAG, msg.obj.toString());
                        dealwithClassNoticeList(msg.obj);
                        break;
                    case 2:
                        ToastUtil.showShortToast(MessageListActivity.this, msg.obj.toString());
                        mListview.onRefreshComplete();
                        mListview.onLoadMoreComplete();
                        break;
                    case 3:
                        ToastUtil.showShortToast(MessageListActivity.this, msg.obj.toString());
                        mListview.onRefreshComplete();
                        mListview.onLoadMoreComplete();
                        break;
                    case 4:
                        Log.d(TAG, msg.obj.toString());
                        dealwithUpdateClassNoticeReleaseReadSign(msg.obj);
                        break;
                    case 5:
                        ToastUtil.showShortToast(MessageListActivity.this, msg.obj.toString());
                        break;
                    case 6:
                        ToastUtil.showShortToast(MessageListActivity.this,msg.obj.toString());
                        break;

                }
            }
        };
    }

    private void getClassNoticeList() {
        // The tag 1 passed to asynPost matches the handler's case 1, which routes the reply to
        // dealwithClassNoticeList.
        map = new HashMap<String, String>();

        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("pageIndex", String.valueOf(mPage));

        okhttpUtil.asynPost(StringVlue.getClassNoticeList, map,
                1);
    }

    private void deleteNoticeList() {
        map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("id", classNoticeId);
        map.put("messageType", "3");
        // isCreator is "1" only when the deleted notice's poster id equals the logged-in user's
        // id.
        if (userId.equals(sendId)) {
            map.put("isCreator", "1");
        } else {
            map.put("isCreator", "0");
        }
        okhttpUtil.asynPost(StringVlue.delClassNoticeReleaseReadSign, map, 7);
    }

    private void dealwithClassNoticeList(Object object) {
        try {
            JSONObject jsonObject = new JSONObject(object.toString());
            String requestStatus = jsonObject.optString("requestStatus");
            String loginStatu = jsonObject.optString("loginStatu");
            int index = 0;
            // Refresh clears the rows first, while load-more sets the insert index to the current
            // size, so with 10 rows loaded the new page lands at indexes 10, 11 and on; a first
            // load inserts from index 0.
            if (flag == 1) {
                mListData.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                mListview.onRefreshComplete();
                ToastUtil.showShortToast(cx, "刷新成功");
            } else if (flag == 2) {
                mListview.onLoadMoreComplete();
                index = mListData.size();
            }
            if (requestStatus.equals("success")) {
                JSONArray array = jsonObject.getJSONArray("requestBody");
                if (array.length() >= 1) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject2 = array.getJSONObject(i);
                        mMap = new HashMap<String, Object>();
                        mMap.put("userName", jsonObject2.optString("userName"));
                        mMap.put("title", jsonObject2.optString("title"));
                        mMap.put("releaseContent", jsonObject2.optString("releaseContent"));
                        mMap.put("releaseTime", jsonObject2.optString("releaseTime"));
                        mMap.put("classNoticeId", jsonObject2.optString("id"));
                        mMap.put("sReadSign", jsonObject2.optString("sReadSign"));
                        mMap.put("userId",jsonObject2.optString("userId"));
                        mListData.add(index + i, mMap);
                    }
                    // Load-more only notifies the existing adapter; the first load and refresh
                    // build a new Adapter2 and register this activity again for delete callbacks.
                    // An empty array leaves the adapter as it was.
                    if (flag == 2) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mAdapter = new Adapter2(cx, mListview, mListData);
                        mListview.setAdapter(mAdapter);
                        mAdapter.setDeleteInterface(this);

                    }
                }
            } else {
                // A loginStatu of "1" shows the login hint; any other failure shows the server's
                // requestBody text.
                if (loginStatu.equals("1")) {
                    ToastUtil.showShortToast(this, StringVlue.loginHint);
                } else {

                    ToastUtil.showShortToast(this,
                            jsonObject.optString("requestBody"));

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void updateClassNoticeReleaseReadSign() {
        map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("loginSignId", loginSignId);
        map.put("id", classNoticeId);
        map.put("messageType", "3");

        okhttpUtil.asynPost(StringVlue.updateClassNoticeReleaseReadSign, map,
                4);
    }

    private void dealwithUpdateClassNoticeReleaseReadSign(Object object) {
        try {
            JSONObject jsonObject = new JSONObject(object.toString());
            String requestStatus = jsonObject.optString("requestStatus");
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
        // The result code, not the request code, is checked; only a returning screen that sets
        // result 1 with sendState 1 triggers a reload from page 1.
        if (resultCode == BACK_FROM_DETAIL) {
            sendState = data.getExtras().getInt("sendState");
            if (sendState == 1) {
                mListData.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                mPage = 1;
                getClassNoticeList();
            }
        }
    }

    @Override
    public void deleteItem(int position) {
        // Unlike the tap handler, position here indexes mListData directly; the row is removed
        // locally right after the delete request is sent, without waiting for its reply.
        Map<String,Object> map = mListData.get(position);
        classNoticeId = String.valueOf(map.get("classNoticeId"));
        sendId = String.valueOf(map.get("userId"));
        deleteNoticeList();
        mListData.remove(position);
        mAdapter.notifyDataSetChanged();
        mListview.turnToNormal();
    }
}
