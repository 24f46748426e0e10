/*
 * Shows the teacher's office notices as a list that grows by one server page per pull-down.
 * getCampusBulletinList posts the user id, login sign and mPage with OkHttp; its background
 * callback hands the body or an error text to handler, and processData then runs
 * dealwithNoticeList or rolls the page back on the main thread. requestBodyAll holds every loaded
 * row, and the adapter is given this same list. Tapping a row greys it, reports it read to the
 * server when it was unread, and opens TMessageDetailActivity; a receipt result coming back marks
 * the tapped row in place.
 */
package com.soldaria.estudy.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.soldaria.estudy.R;
import com.soldaria.estudy.student.base.AppContext;
import com.soldaria.estudy.teacher.adapter.OffceMessageAdapter;
import com.soldaria.estudy.teacher.base.BaseActivity;
import com.soldaria.estudy.teacher.entity.MessageOffceBean;
import com.soldaria.estudy.teacher.utils.Constants;
import com.soldaria.estudy.teacher.utils.TSharedPrenfenceUtil;
import com.soldaria.estudy.teacher.utils.TToastUtil;
import com.soldaria.estudy.teacher.view.PullListView;
import com.soldaria.estudy.teacher.view.PullToRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 功能：老师端消息：办公通知
 */
public class TMessageOffceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Codes for handler messages: MESSAGE_SUCCESS carries the raw response body and MESSAGE_ERROR
     * carries the toast text to show.
     */
    private static final int MESSAGE_SUCCESS = 1;
    private static final int MESSAGE_ERROR = 2;

    private ImageView title_left;

    private TSharedPrenfenceUtil sp;
    private String userId;
    private String loginSignId;
    private OkHttpClient okHttpClient;
    private String roleType;
    private String schoolManager;
    private String userName;
    private ImageView  btnAdd;

    private PullListView mListview;

    /**
     * Set on each tap; resId is sent as the "id" field by updateNoticeReleaseReadSign, and
     * readSign decides whether that call is made at all.
     */
    private String resId;
    private String readSign;
    private String notice_editor;

    private PullToRefreshLayout pull_view;


    /**
     * Starts at 1, and only page 1 clears the list. Every pull-down raises it, so later pages are
     * added on top of the rows already shown; a page that fails to load lowers it again.
     */
    private int mPage = 1;
    /**
     * Index into requestBodyAll of the last tapped row, which onActivityResult marks as receipted.
     */
    private int mSelectPosition;
    /**
     * Rows from every loaded page, with newer pages in front; it is handed to the adapter with
     * upList, so tap positions index into it directly.
     */
    private List<MessageOffceBean.RequestBodyBean> requestBodyAll;
    /**
     * The latest list request, which onDestroy cancels.
     */
    private Call call;
    OffceMessageAdapter adapter;

    @Override
    protected void findId() {
        super.findId();
        title_left = (ImageView) findViewById(R.id.title_left);
        btnAdd= (ImageView) findViewById(R.id.btn_add);

        title_left.setOnClickListener(this);
        btnAdd.setOnClickListener(this);

        pull_view = (PullToRefreshLayout) findViewById(R.id.pull_view);
        mListview = (PullListView) findViewById(R.id.list_view);

        // Loading only happens on pull-down, which is why onLoadMore is left empty.
        mListview.setCanPullUp(false);


        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectPosition = position;
                MessageOffceBean.RequestBodyBean bodyBean=requestBodyAll.get(position);
                resId = String.valueOf(bodyBean.getId());
                // Read before the bean is changed two lines below, so the unread check uses the
                // value the server sent.
                readSign =String.valueOf(bodyBean.getSReadSign());

                //点击消息以后已读置灰
                bodyBean.setSReadSign("1");
                adapter.notifyDataSetChanged();

                // Only a row that was unread ("0") costs a server call; tapping a row already read
                // only reopens the detail page.
                if (readSign .equals("0")) {
                    //用户未读时
                    updateNoticeReleaseReadSign();
                }
                //跳转消息详情页面
                Intent intent = new Intent(TMessageOffceActivity.this, TMessageDetailActivity.class);
                //传value
                Bundle bundle = new Bundle();
                bundle.putString("typeName", "办公通知");
                bundle.putString("title", bodyBean.getNotice_title());//标题
                bundle.putString("releaseContent",bodyBean.getNotice_content());//内容
                bundle.putString("releaseOne", "发布人:" + bodyBean.getNotice_editor());//发布人
                bundle.putString("releaseTime", bodyBean.getNotice_date());//发布时间
                bundle.putString("receipt",String.valueOf( bodyBean.getNotice_receipt()));//是否要回执
                // Fixed for office notices, whichever row is tapped.
                bundle.putString("receiptType", "5");
                bundle.putString("notice_id", String.valueOf(bodyBean.getNotice_id()));//通知Id
                bundle.putString("tableId", String.valueOf( bodyBean.getId()));//消息唯一Id
                bundle.putString("receiptTime", String.valueOf(bodyBean.getReceipt_date()));//回执时间
                bundle.putString("fileUrl", String.valueOf(bodyBean.getNotice_file()));//文件地址
                bundle.putString("fileName", String.valueOf(bodyBean.getNotice_fileName()));//文件名字

                intent.putExtras(bundle);

                // onActivityResult checks only the result code (RESULT_RECEIPT), not this request
                // code.
                startActivityForResult(intent, 1);//返回时更新回执状态
            }
        });
        //下拉刷新
        pull_view.setRefreshText("下拉加载","正在加载","松开加载","加载成功","加载失败");
        pull_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                // The page is raised before the request is sent, so each pull asks for the next
                // page; a failure lowers it again, so the next pull asks for the same page.
                mPage++;
                getCampusBulletinList();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout layout) {
                //上拉以后回调，本处不需要，故空着
            }
        });


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t_activity_message_offce);
        initData();
        // First load runs with mPage still 1, so the list starts empty.
        getCampusBulletinList();
    }
    private void initData() {
        // Missing stored values come back as "", and those are what the requests send.
        okHttpClient = new OkHttpClient();
        sp = new TSharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        roleType = sp.getStringValue("roleType", "");
        schoolManager = sp.getStringValue("schoolManager", "");
        userName = sp.getStringValue("userName", "");
        requestBodyAll=new ArrayList<>();

        adapter =new OffceMessageAdapter(this);
        mListview.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                //返回键
                onBackPressed();
                break;
        }
    }

    @Override
    protected void processData(Message msg) {
        super.processData(msg);

        switch (msg.what){
            case MESSAGE_SUCCESS:
                Log.e("jfy",msg.obj.toString());
                //根据返回值确定
                dealwithNoticeList(msg.obj.toString());
                break;
            case MESSAGE_ERROR:
                mPage--;
                TToastUtil.showShortToast(this,msg.obj.toString());
                // 1 shows the failure state. A parsed response ends the refresh in
                // dealwithNoticeList: 0 for success, 1 otherwise.
                pull_view.refreshFinish(1);
                break;
            default:;
        }
    }



    /**
     * Set in onDestroy; dealwithNoticeList returns at once when it is true, so a response that
     * arrives after the screen closes never touches its views.
     */
    boolean onDestory;
    /**
     * 办公通知消息
     */
    private void getCampusBulletinList() {
        // Kept final so the anonymous callback below can use it.
        final int what = MESSAGE_SUCCESS;
        //加载条目

        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("pageIndex", String.valueOf(mPage))
                .build();

        Request request = new Request.Builder()
                .url(Constants.REQUEST_MESSAGE_OFFCE)// 获取办公通知消息
                .post(formBody)
                .build();
        call=okHttpClient.newCall(request);
        // OkHttp runs these callbacks off the main thread, so results are posted to handler and
        // handled in processData. If reading the body throws, the error is posted.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(MESSAGE_ERROR, "网络连接错误，请检查网络！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    if (response.isSuccessful()){
                        handler.obtainMessage(what,response.body().string()).sendToTarget();
                    }else {
                        // Closes the unread body before the error is posted.
                        response.close();
                        handler.obtainMessage(MESSAGE_ERROR,"服务器错误！").sendToTarget();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(MESSAGE_ERROR, "网络连接错误，请检查网络！").sendToTarget();
                }

            }
        });
    }

    /**
     * //根据返回的值处理
     */
    private void dealwithNoticeList(String jsonString) {
        if (onDestory){
            return;
        }
        try {

            Gson gson = new Gson();
            MessageOffceBean offceBean =  gson.fromJson(jsonString, MessageOffceBean.class);
            String requestStatus = offceBean.getRequestStatus();

            // Every parsed response ends the pull with 0 when requestStatus is "success" and with
            // 1 otherwise, together with a matching toast.
            boolean loaded = requestStatus.equals("success");
            pull_view.refreshFinish(loaded ? 0 : 1);
            TToastUtil.showShortToast(this, loaded ? "加载成功" : "加载失败");




            if (requestStatus.equals("success")) {//获取数据成功
                if(mPage==1){
                    // Page 1 replaces the rows; any later page is added to those already shown.
                    requestBodyAll.clear();
                }
                // Each bean is inserted at index 0, so a page A, B, C ends up as C, B, A above the
                // older rows.
                for(MessageOffceBean.RequestBodyBean bodyBean:offceBean.getRequestBody()){
                    requestBodyAll.add(0,bodyBean);
                }
                adapter.upList(requestBodyAll);
                adapter.notifyDataSetChanged();
                // The new page has size n, so position n is the first row that was already shown;
                // e.g. 10 new rows keep the view on the old top row at position 10.
                mListview.setSelection(offceBean.getRequestBody().size());
            } else {
                // A non-success status with any loginStatu other than "1" leaves the rows
                // unchanged, and the next pull asks for the same page again.
                mPage--;
                if (offceBean.getLoginStatu().equals("1")) {
                    //重新登录
                    ((AppContext) getApplication()).startLogin(this);
                }
            }
        } catch (Exception e) {
            ((AppContext) getApplication()).startLogin(this);
            e.printStackTrace();
        }
    }


    /**
     * 1、更新未读状态
     */
    private void updateNoticeReleaseReadSign() {

        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("id", resId)
                .add("messageType", "2")//消息类型
                .build();
        final Request request = new Request.Builder()
                .url(Constants.UPDATE_READ_STATUS)
                .post(formBody)
                .build();
        // The result is ignored (the response is only closed). The row was already greyed
        // locally, whatever the server answers.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // mSelectPosition still points at the row that opened the detail page, since only a tap
        // changes it.
        if(resultCode==TMessageDetailActivity.RESULT_RECEIPT){
            //更新已回执状态
            requestBodyAll.get(mSelectPosition).setReceipt_date("已回执");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Set before cancelling, so a message already in handler's queue is dropped by
        // dealwithNoticeList.
        onDestory=true;
        call.cancel();
        super.onDestroy();
    }
}
