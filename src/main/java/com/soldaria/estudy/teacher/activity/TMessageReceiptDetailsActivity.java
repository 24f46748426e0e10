/*
 * Shows one receipt's attachment details and, when the file label is tapped, fetches and displays
 * its receipt image. initData fills the name, time and content views from the intent extras; a tap
 * on annex_file sends a POST keyed by the "annexFile" extra. The OkHttp callback posts the body to
 * handler, detailsMsg parses it and posts the image path as GILDEIMAGE, and processData then loads
 * that path with Glide into huizhi_image. While the progress bar or the image is showing, back
 * hides them and stops loading instead of leaving the screen.
 */
package com.soldaria.estudy.teacher.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.soldaria.estudy.R;
import com.soldaria.estudy.student.base.AppContext;
import com.soldaria.estudy.teacher.base.BaseActivity;
import com.soldaria.estudy.teacher.entity.ClassRecepitMsgBean;
import com.soldaria.estudy.teacher.utils.Constants;
import com.soldaria.estudy.teacher.utils.TSharedPrenfenceUtil;
import com.soldaria.estudy.teacher.utils.TToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TMessageReceiptDetailsActivity extends BaseActivity {

    private static final String TAG = "TMessageReceiptDetailsActivity";

    ImageView title_left;

    private TSharedPrenfenceUtil sp;
    private String userId;
    private String loginSignId;
    private OkHttpClient okHttpClient;
    /**
     * The first three are filled once in initData; annex_file only serves as the tap target that
     * starts the image fetch.
     */
    TextView annex_name, annex_time, annex_content,annex_file;//标题
    ImageView  huizhi_image;
    ProgressBar progressbar;
    /**
     * Values from the intent extras; annexFileId is sent as wbId on every tap.
     */
    String annexName,annexTime,annexContent,annexFileId;

    /**
     * Message codes for handler: DETAILS_SUCCESS carries the response body, DETAILS_ERROR a toast
     * text, GILDEIMAGE the image path to load.
     */
    private static final int DETAILS_SUCCESS = 3;
    private static final int DETAILS_ERROR = 4;
    private static final int GILDEIMAGE=5;

    /**
     * Last detail request, cancelled by back while loading or while the image shows.
     */
    private Call call;



    @Override
    protected void findId() {
        super.findId();
        title_left = (ImageView) findViewById(R.id.title_left);
        annex_name= (TextView) findViewById(R.id.annexname);
        annex_time= (TextView) findViewById(R.id.annextime);
        annex_content= (TextView) findViewById(R.id.annexcontent);
        annex_file= (TextView) findViewById(R.id.annexfile);
        huizhi_image= (ImageView) findViewById(R.id.huizhi_image);
        progressbar= (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("jfy","成功进入新创建页面");
        setContentView(R.layout.t_activity_message_receipt_details);
        initData();
        initListener();
    }

    private void initData() {
        okHttpClient = new OkHttpClient();
        sp = new TSharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");

        //接收传过来的信息
        Bundle bundle = getIntent().getExtras();
        // Bundle.getString gives null for any key the caller left out.
        annexName = bundle.getString("annexName");
        annexTime= bundle.getString("annexTime");
        annexContent= bundle.getString("annexContent");
        //用bundle返回的
        annexFileId=bundle.getString("annexFile");


        //赋得值
        annex_name.setText(annexName);
        annex_time.setText(annexTime);
        annex_content.setText(annexContent);

    }
    private void initListener() {
            // One shared listener tells the two views apart by id.
            title_left.setOnClickListener(onClickListener);
            annex_file.setOnClickListener(onClickListener);
    }

    /**
     * 监听事件，监听是否是回退按钮以及是否是返回键
     */
    @Override
    public void onBackPressed() {
        //判断进度条是否正在加载
        if (progressbar.getVisibility() == View.VISIBLE){
            // Cancelling stops an unfinished detail request, and pausing Glide halts any image
            // load in progress; hiding both views means the next back press leaves.
            call.cancel();
            Glide.with(this).pauseRequests();
            progressbar.setVisibility(View.GONE);
            huizhi_image.setVisibility(View.INVISIBLE);
        }else {//非正在加载的情况下
            // Once the image is showing, back hides it like a cancelled load rather than closing
            // the screen.
            if (huizhi_image.getVisibility() == View.VISIBLE) {//如果图片正在显示
                call.cancel();
                Glide.with(this).pauseRequests();
                progressbar.setVisibility(View.GONE);
                huizhi_image.setVisibility(View.INVISIBLE);
            } else {//如果就是正常情况
                super.onBackPressed();
            }
        }
    }
    @Override
    protected void processData(Message msg) {
        super.processData(msg);
        // Every message this screen posts carries a String as obj, so toString on it holds for
        // each case.
        Log.e("jfy","附件详情回调成功"+msg.what+msg.obj.toString());
        switch (msg.what){
            case DETAILS_SUCCESS:
                Log.e("jfy",msg.obj.toString());
                detailsMsg(msg.obj.toString());
                break;
            case DETAILS_ERROR:
                TToastUtil.showShortToast(this,msg.obj.toString());
                progressbar.setVisibility(View.GONE);
                huizhi_image.setVisibility(View.INVISIBLE);
                break;
            case GILDEIMAGE:
                // Undoes the pause set by back, or a later tap would queue a load that never runs.
                Glide.with(this).resumeRequests();
                Log.e("jfy","loadimage="+msg.obj.toString());

                //加载回执图片
                Glide.with(this).load(msg.obj.toString())
                        .listener(new RequestListener<String, GlideDrawable>() {
                            // Returning false lets Glide carry on with its default handling after
                            // the views are updated.
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                progressbar.setVisibility(View.GONE); //隐藏加载进度
                                huizhi_image.setVisibility(View.INVISIBLE);
                                Log.e("jfy","loadimagefail" );
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                progressbar.setVisibility(View.GONE); //隐藏加载进度
                                huizhi_image.setVisibility(View.VISIBLE);
                                Log.e("jfy","loadimagesuccess" );
                                return false;
                            }
                        })
                        .into(huizhi_image);
                break;
        }
    }

    /**
     * 获取回执附件详情
     */
    private void getReceiptMess(String wbId) {
        Log.e("jfy","获取附件详情"+userId+loginSignId);
        // Kept final so the anonymous callback below can use it.
        final int what=DETAILS_SUCCESS;

        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("wbId", wbId)
                .add("wbType", "3")
                .build();

        Request request = new Request.Builder()
                .url(Constants.CLASS_MESSAGE_RECEIPT_LIST_MSG)//回执消息详情
                .post(formBody)
                .build();
        call=okHttpClient.newCall(request);
        // OkHttp calls back off the main thread, so results go through handler. If reading the
        // body throws, the error is posted and the loading views are hidden.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                handler.obtainMessage(DETAILS_ERROR, "网络连接错误，请检查网络！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()){
                        handler.obtainMessage(what,response.body().string()).sendToTarget();
                    }else {
                        // Any non-2xx status counts as a server error, whatever the body says.
                        handler.obtainMessage(DETAILS_ERROR,"服务器错误！").sendToTarget();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(DETAILS_ERROR, "网络连接错误，请检查网络！").sendToTarget();
                }

            }
        });
    }

    private void detailsMsg(String jsonString){
        // onDestory is checked first so a response arriving after the screen closes does nothing.
        if (onDestory){
            return;
        }
        try {
            Gson gson = new Gson();
            //用实体类接收附件详情
            ClassRecepitMsgBean classBean =  gson.fromJson(jsonString,ClassRecepitMsgBean.class);
            if (classBean.getRequestStatus().equals("success")){//获取数据成功
                Log.e("jfy","获取附件详情成功");
                // The path goes back through handler to the GILDEIMAGE case, which does the Glide
                // load.
                handler.obtainMessage(GILDEIMAGE,classBean.getRequestBody().getImgPath()).sendToTarget();
            }else {
                Log.e("jfy","获取附件详情失败");
                progressbar.setVisibility(View.GONE);
                huizhi_image.setVisibility(View.INVISIBLE);
                // A non-success status shows nothing; only loginStatu "1" also opens login.
                if(classBean.getLoginStatu().equals("1")) {
                    //重新登录
                    ((AppContext) getApplication()).startLogin(this);
                }
            }
        } catch (Exception e) {
            // A parse failure, such as JSON not matching ClassRecepitMsgBean, opens login and
            // hides the loading views.
            e.printStackTrace();
            ((AppContext) getApplication()).startLogin(this);
            progressbar.setVisibility(View.GONE);
            huizhi_image.setVisibility(View.INVISIBLE);
        }
    }


    /***
     * 监听事件
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.title_left://返回图标
                    onBackPressed();
                    break;
                case R.id.annexfile:
                    // Each tap sends a new request and overwrites call, so back only cancels the
                    // latest one.
                    getReceiptMess(annexFileId);//点击获取文件详情
                    break;
            }
        }
    };
}
