/*
 * Shows the home tab: an auto-playing image banner and three tab-switched lists, each filled page
 * by page from a POST request, whose rows open LiveStreamingActivity when tapped. onCreateView
 * reads the stored credentials and role, wires the views and fires the first request for each
 * list; for role value 26946 the second list is hidden and not requested. Each request finishes on
 * OkHttp's background thread and posts a numbered Message to handler, which passes the body to the
 * matching dealwith method or, on failure, closes that list's indicators. Per list, a page counter
 * and a flag (0 first load, 1 refresh, 2 load more) are set by the list's listeners before the
 * request and read again when the reply is parsed, so the two must stay paired with the call in
 * flight.
 */
package com.soldaria.estudy.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.soldaria.estudy.R;
import com.soldaria.estudy.activity.LiveStreamingActivity;
import com.soldaria.estudy.adapter.Adapter1;
import com.soldaria.estudy.adapter.Adapter3;
import com.soldaria.estudy.base.GlideImageLoader;
import com.soldaria.estudy.util.PermissionUtils;
import com.soldaria.estudy.util.SharedPrenfenceUtil;
import com.soldaria.estudy.util.StringVlue;
import com.soldaria.estudy.util.ToastUtil;
import com.soldaria.estudy.view.CustomListView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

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
 * Also receives Adapter1's doTest callback, which only toasts the row position it is given.
 */
public class HomePageFragment extends Fragment implements View.OnClickListener, Adapter1.Test {
    /**
     * Request code passed to every startActivityForResult call that opens LiveStreamingActivity.
     */
    public final static int BACK_FROM_DETAIL = 1;

    private static final String TAG = "HomePageFragment";

    private Banner banner;
    private Button btnMSKT, btnXWHY, btnJXHD;
    private CustomListView mListviewMSKT, mListviewXWHY, mListviewJXHD;
    private Context cx;
    private View mainView;
    private SharedPrenfenceUtil sp;
    private Adapter1 mAdapter1;
    private Adapter3 mAdapter2, mAdapter3;
    /**
     * Read once from shared preferences in onCreateView. userId and loginSignId go into every
     * request form; all four are copied into the launch Bundle.
     */
    private String userId, passWord, loginSignId, userCode;
    private String roleType;//角色

    /**
     * Scratch reference for the row being built in a dealwith loop. A fresh HashMap is made for
     * each row, so stored rows never share a map.
     */
    private Map<String, Object> mMap;
    private List<Object> images = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Row lists for the three lists, in tab order. Each backs its list's adapter and is changed in
     * place; adapters are only rebuilt or notified after a change.
     */
    private ArrayList<Map<String, Object>> mListData1 = new ArrayList<Map<String, Object>>();
    private ArrayList<Map<String, Object>> mListData2 = new ArrayList<Map<String, Object>>();
    private ArrayList<Map<String, Object>> mListData3 = new ArrayList<Map<String, Object>>();

    private int mCount = 0;//获取的所有信息条数
    private int totalCount = 0;//网络请求所有

    /**
     * One-based page index sent as pageIndex; mPage2 and mPage3 do the same for the other two
     * lists.
     */
    private int mPage = 1;//获取条目的下标
    private int mPage2 = 1;
    private int mPage3 = 1;

    private CustomListView.OnLoadMoreListener pLoadMoreListener = null;
    /**
     * One client shared by all three list requests.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Set to 1 by a refresh or 2 by a load more before the request goes out, and read when the
     * reply arrives to choose between clearing the list and appending to it. Only clearData puts
     * them back to 0; otherwise a flag keeps its last value after the reply.
     */
    private int flag = 0, flag2 = 0, flag3 = 0;//下拉刷新 和加载更多的标识

    /**
     * Overwritten on each row tap and only used inside that tap's handler.
     */
    private String classState = "";
    private String lessonType = "";
    private String lessonId = "";
    private String lessonCode = "";
    private String strId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The application context is used for preferences, toasts, adapters and the launch Intent,
        // so none of them keep a reference to the hosting Activity.
        cx = getActivity().getApplicationContext();
        mainView = inflater.inflate(R.layout.home_page, container, false);
        // Preferences are read before any request is built, because each request posts userId and
        // loginSignId.
        sp = new SharedPrenfenceUtil(cx);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        roleType = sp.getStringValue("roleType", "");
        userCode = sp.getStringValue("userCode", "");
        passWord = sp.getStringValue("passWord", "");

        // Views and listeners must exist before the requests, since each reply ends up calling
        // methods on these list views.
        initView();
        // Here the second tab button and its list are removed from layout and its first request is
        // skipped. The other two lists are always requested.
        if (roleType.equals("26946")) {
            btnXWHY.setVisibility(View.GONE);
            mListviewXWHY.setVisibility(View.GONE);
        } else {
            getSchoolCouncilList();//准备数据
        }
        getFamousTroopsList();//准备数据
        getParentsMettingList();//准备数据

        // The banner only uses local drawables, so it is set up after the requests are queued and
        // does not wait for them.
        initBanner();
        return mainView;
    }

    /**
     * Looks up the three tab buttons and three lists. For each list it sets a tap handler, a
     * refresh handler that resets the page to 1, and a load-more handler that moves to the next
     * page.
     */
    private void initView() {
        btnMSKT = (Button) mainView.findViewById(R.id.btn_mskt);
        btnXWHY = (Button) mainView.findViewById(R.id.btn_xwhy);
        btnJXHD = (Button) mainView.findViewById(R.id.btn_jxhd);
        btnMSKT.setOnClickListener(this);
        btnXWHY.setOnClickListener(this);
        btnJXHD.setOnClickListener(this);

        mListviewMSKT = (CustomListView) mainView.findViewById(R.id.list_view_mskt);
        mListviewXWHY = (CustomListView) mainView.findViewById(R.id.list_view_xwhy);
        mListviewJXHD = (CustomListView) mainView.findViewById(R.id.list_view_jxhd);

        //名师课堂
        mListviewMSKT.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one ahead of the data index, so row position 1 reads
                // mListData1 index 0.
                Map<String, Object> map = mListData1.get(position - 1);
                classState = String.valueOf(map.get("classState"));
                // State "2" launches with stateType "2" and an empty classCode. State "3" launches
                // with stateType "3" and the row's own classCode. State "1" and any other value
                // only show a toast.
                if (classState.equals("2")) {//开始
                    Intent intent = new Intent(cx, LiveStreamingActivity.class);
                    Bundle bundle = new Bundle();
                    lessonType = String.valueOf(map.get("lessonType"));
                    lessonId = String.valueOf(map.get("lessonId"));
                    lessonCode = String.valueOf(map.get("lessonCode"));
                    String classCode = String.valueOf(map.get("classCode"));
                    strId = String.valueOf(map.get("id"));
                    bundle.putString("userId", userId);
                    bundle.putString("loginSignId", loginSignId);
                    bundle.putString("userCode", userCode);
                    bundle.putString("passWord", passWord);
                    // paramId depends on lessonType: "4" sends the row id, "3" sends lessonId, and
                    // anything else sends lessonCode. For example, a row with lessonType "3" and
                    // lessonId "57" launches with directSeedingType "3" and paramId "57".
                    if (lessonType.equals("4")) {
                        bundle.putString("directSeedingType", lessonType);
                        bundle.putString("paramId", strId);
                    } else if (lessonType.equals("3")) {
                        bundle.putString("directSeedingType", lessonType);
                        bundle.putString("paramId", lessonId);
                    } else {
                        bundle.putString("directSeedingType", lessonType);
                        bundle.putString("paramId", lessonCode);
                    }
                    bundle.putString("stateType", "2");
                    bundle.putString("classCode", "");
                    intent.putExtras(bundle);
                    // The screen opens only when the external-storage write permission is already
                    // held. Otherwise the user is told to reinstall and grant it, and no
                    // permission request is made here.
                    if (PermissionUtils.hasPermission(cx, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        startActivityForResult(intent, BACK_FROM_DETAIL);
                    } else {
                        ToastUtil.showShortToast(cx, "请卸载后重新安装,并按提示允许存储权限!");
                    }
                } else if (classState.equals("1")) {
                    ToastUtil.showShortToast(cx, "课程未开始");
                } else if (classState.equals("3")) {
                    // For state "3" the lessonId is always the paramId, whatever the lessonType.
                    String classCode = String.valueOf(map.get("classCode"));
                    String paramId = String.valueOf(map.get("lessonId"));
                    lessonType = String.valueOf(map.get("lessonType"));
                    Intent intent = new Intent(cx, LiveStreamingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", userId);
                    bundle.putString("loginSignId", loginSignId);
                    bundle.putString("userCode", userCode);
                    bundle.putString("passWord", passWord);
                    bundle.putString("directSeedingType", lessonType);
                    bundle.putString("paramId", paramId);
                    bundle.putString("classCode", classCode);
                    bundle.putString("stateType", "3");
                    intent.putExtras(bundle);
                    if (PermissionUtils.hasPermission(cx, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        startActivityForResult(intent, BACK_FROM_DETAIL);
                    } else {
                        ToastUtil.showShortToast(cx, "请卸载后重新安装,并按提示允许存储权限!");
                    }
                } else {
                    ToastUtil.showShortToast(cx, "课程已过期");
                }
            }
        });
        mListviewMSKT.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page goes back to 1 with flag 1, so the reply clears the old rows. The rows stay
                // on screen until that reply is parsed.
                mPage = 1;
                flag = 1;
                getFamousTroopsList();
            }
        });
        mListviewMSKT.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request. If the request fails, handler lowers it
                // again while flag is 2, so a failed load from page 2 to 3 leaves mPage at 2.
                mPage++;
                flag = 2;
                getFamousTroopsList();
            }
        });

        //校务会议
        mListviewXWHY.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Meeting rows always launch with directSeedingType "5" and send the row id as
                // paramId, whatever the row's state.
                Map<String, Object> map = mListData2.get(position - 1);
                classState = String.valueOf(map.get("classState"));
                if (classState.equals("2")) {//开始
                    String paramId = String.valueOf(map.get("id"));
                    Intent intent = new Intent(cx, LiveStreamingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("directSeedingType", "5");
                    bundle.putString("paramId", paramId);
                    bundle.putString("userId", userId);
                    bundle.putString("userCode", userCode);
                    bundle.putString("passWord", passWord);
                    bundle.putString("loginSignId", loginSignId);
                    bundle.putString("stateType", "2");
                    bundle.putString("classCode", "");
                    intent.putExtras(bundle);
                    if (PermissionUtils.hasPermission(cx, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        startActivityForResult(intent, BACK_FROM_DETAIL);
                    } else {
                        ToastUtil.showShortToast(cx, "请卸载后重新安装,按提示允许存储权限!");
                    }
                } else if (classState.equals("1")) {
                    ToastUtil.showShortToast(cx, "会议未开始");
                } else if (classState.equals("3")) {
                    String classCode = String.valueOf(map.get("classCode"));
                    String paramId = String.valueOf(map.get("id"));
                    Intent intent = new Intent(cx, LiveStreamingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("directSeedingType", "5");
                    bundle.putString("paramId", paramId);
                    bundle.putString("userId", userId);
                    bundle.putString("userCode", userCode);
                    bundle.putString("passWord", passWord);
                    bundle.putString("loginSignId", loginSignId);
                    bundle.putString("stateType", "3");
                    bundle.putString("classCode", classCode);
                    intent.putExtras(bundle);
                    if (PermissionUtils.hasPermission(cx, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        startActivityForResult(intent, BACK_FROM_DETAIL);
                    } else {
                        ToastUtil.showShortToast(cx, "请卸载后重新安装,按提示允许存储权限!");
                    }
                } else {
                    ToastUtil.showShortToast(cx, "会议已过期");
                }
            }
        });
        // Same refresh and load-more scheme as the first list, using mPage2 and flag2.
        mListviewXWHY.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPage2 = 1;
                flag2 = 1;
                getSchoolCouncilList();
            }
        });
        mListviewXWHY.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mPage2++;
                flag2 = 2;
                getSchoolCouncilList();
            }
        });

        //家长会议
        mListviewJXHD.setAdapter(mAdapter2);
        mListviewJXHD.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same as the second list's tap handler, with directSeedingType "6" and rows from
                // mListData3.
                Map<String, Object> map = mListData3.get(position - 1);
                classState = String.valueOf(map.get("classState"));
                if (classState.equals("2")) {//开始
                    String paramId = String.valueOf(map.get("id"));
                    Intent intent = new Intent(cx, LiveStreamingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("directSeedingType", "6");
                    bundle.putString("paramId", paramId);
                    bundle.putString("userId", userId);
                    bundle.putString("userCode", userCode);
                    bundle.putString("passWord", passWord);
                    bundle.putString("loginSignId", loginSignId);
                    bundle.putString("stateType", "2");
                    bundle.putString("classCode", "");
                    intent.putExtras(bundle);
                    if (PermissionUtils.hasPermission(cx, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        startActivityForResult(intent, BACK_FROM_DETAIL);
                    } else {
                        ToastUtil.showShortToast(cx, "请卸载后重新安装,按提示允许存储权限!");
                    }
                } else if (classState.equals("1")) {
                    ToastUtil.showShortToast(cx, "会议未开始");
                } else if (classState.equals("3")) {
                    String classCode = String.valueOf(map.get("classCode"));
                    String paramId = String.valueOf(map.get("id"));
                    Intent intent = new Intent(cx, LiveStreamingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("directSeedingType", "6");
                    bundle.putString("paramId", paramId);
                    bundle.putString("userId", userId);
                    bundle.putString("userCode", userCode);
                    bundle.putString("passWord", passWord);
                    bundle.putString("loginSignId", loginSignId);
                    bundle.putString("stateType", "3");
                    bundle.putString("classCode", classCode);
                    intent.putExtras(bundle);
                    if (PermissionUtils.hasPermission(cx, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        startActivityForResult(intent, BACK_FROM_DETAIL);
                    } else {
                        ToastUtil.showShortToast(cx, "请卸载后重新安装,按提示允许存储权限!");
                    }
                } else {
                    ToastUtil.showShortToast(cx, "会议已过期");
                }
            }
        });

        // Same refresh and load-more scheme, using mPage3 and flag3.
        mListviewJXHD.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPage3 = 1;
                flag3 = 1;
                getParentsMettingList();
            }
        });
        mListviewJXHD.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mPage3++;
                flag3 = 2;
                getParentsMettingList();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Acts as a tab switch. The pressed button gets btn_border1 and white text, the other two
        // get btn_border2 and grey text, and only the matching list is made visible. No data is
        // reloaded.
        switch (v.getId()) {
            case R.id.btn_mskt://名师课堂
                btnMSKT.setBackgroundResource(R.drawable.btn_border1);
                btnMSKT.setTextColor(Color.parseColor("#ffffff"));
                btnXWHY.setBackgroundResource(R.drawable.btn_border2);
                btnXWHY.setTextColor(Color.parseColor("#555555"));
                btnJXHD.setBackgroundResource(R.drawable.btn_border2);
                btnJXHD.setTextColor(Color.parseColor("#555555"));

                mListviewMSKT.setVisibility(View.VISIBLE);
                mListviewXWHY.setVisibility(View.GONE);
                mListviewJXHD.setVisibility(View.GONE);
                break;
            case R.id.btn_xwhy://校务会议
                btnMSKT.setBackgroundResource(R.drawable.btn_border2);
                btnMSKT.setTextColor(Color.parseColor("#555555"));
                btnXWHY.setBackgroundResource(R.drawable.btn_border1);
                btnXWHY.setTextColor(Color.parseColor("#ffffff"));
                btnJXHD.setBackgroundResource(R.drawable.btn_border2);
                btnJXHD.setTextColor(Color.parseColor("#555555"));

                mListviewMSKT.setVisibility(View.GONE);
                mListviewXWHY.setVisibility(View.VISIBLE);
                mListviewJXHD.setVisibility(View.GONE);
                break;
            case R.id.btn_jxhd://家长会议
                btnMSKT.setBackgroundResource(R.drawable.btn_border2);
                btnMSKT.setTextColor(Color.parseColor("#555555"));
                btnXWHY.setBackgroundResource(R.drawable.btn_border2);
                btnXWHY.setTextColor(Color.parseColor("#555555"));
                btnJXHD.setBackgroundResource(R.drawable.btn_border1);
                btnJXHD.setTextColor(Color.parseColor("#ffffff"));

                mListviewMSKT.setVisibility(View.GONE);
                mListviewXWHY.setVisibility(View.GONE);
                mListviewJXHD.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 清除数据
     */
    public void clearData() {
        // Sets every list back to page 1 and flag 0 and empties the rows, notifying any adapter
        // that exists. It does not send a new request, so the lists stay empty until a refresh or
        // another fetch.
        mPage = 1;
        mPage2 = 1;
        mPage3 = 1;

        flag = 0;
        flag2 = 0;
        flag3 = 0;

        mListData1.clear();
        mListData2.clear();
        mListData3.clear();
        if (mAdapter1 != null) mAdapter1.notifyDataSetChanged();
        if (mAdapter2 != null) mAdapter2.notifyDataSetChanged();
        if (mAdapter3 != null) mAdapter3.notifyDataSetChanged();
    }

    /**
     * 名师课堂
     */
    public void getFamousTroopsList() {
        // The form carries the current mPage, so a listener must set mPage and flag before
        // calling. The reply comes back through handler as code 1 on success, 2 on an HTTP error
        // status, or 3 on an I/O failure or an exception while reading the body.
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("pageIndex", String.valueOf(mPage))
                .build();
        Request request = new Request.Builder()
                .url(StringVlue.getFamousTroopsList)
                .post(formBody)
                .build();

        Call callPass = okHttpClient.newCall(request);
        callPass.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(3, "网络连接错误，请检查网络！").sendToTarget() ;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // The body is read to a String here on the background thread, and only
                        // that String crosses to handler.
                        handler.obtainMessage(1, response.body().string()).sendToTarget() ;
                    } else {
                        handler.obtainMessage(2, "服务器错误！").sendToTarget() ;
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(3, "网络连接错误，请检查网络！").sendToTarget() ;
                }
            }
        });
    }

    /**
     * 校务会议
     */
    public void getSchoolCouncilList() {
        // Same flow as the first list, with reqType "curriculum" added and codes 4, 5 and 6.
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("reqType", "curriculum")
                .add("pageIndex", String.valueOf(mPage2))
                .build();
        Request request = new Request.Builder()
                .url(StringVlue.getSchoolCouncilList)
                .post(formBody)
                .build();

        Call callPass = okHttpClient.newCall(request);
        callPass.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(6, "网络连接错误，请检查网络！").sendToTarget() ;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        handler.obtainMessage(4, response.body().string()).sendToTarget() ;
                    } else {
                        handler.obtainMessage(5, "服务器错误！").sendToTarget() ;
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(6, "网络连接错误，请检查网络！").sendToTarget() ;
                }
            }
        });
    }

    /**
     * 家长会议
     */
    public void getParentsMettingList() {
        // Same flow again, with codes 7, 8 and 9 and page mPage3.
        RequestBody formBody = new FormBody.Builder()
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("reqType", "curriculum")
                .add("pageIndex", String.valueOf(mPage3))
                .build();
        Request request = new Request.Builder()
                .url(StringVlue.getParentsMettingList)
                .post(formBody)
                .build();

        Call callPass = okHttpClient.newCall(request);
        callPass.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(9, "网络连接错误，请检查网络！").sendToTarget() ;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        handler.obtainMessage(7, response.body().string()).sendToTarget() ;
                    } else {
                        handler.obtainMessage(8, "服务器错误！").sendToTarget() ;
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(9, "网络连接错误，请检查网络！").sendToTarget() ;
                }
            }
        });
    }

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs the
     * fragment. The OkHttp callbacks post here so that list, adapter and toast work is done on
     * that thread rather than on the network thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Success codes 1, 4 and 7 log the raw body and pass it on to the matching
                // dealwith method.
                case 1:
                    Log.d(TAG, msg.obj.toString());
                    dealwithFamousTroopsList(msg.obj);
                    break;
                // The failure codes (2, 3, 5, 6, 8, 9) end the refresh and load-more indicators
                // here and take back the page a failed load more asked for. On success the
                // dealwith methods end them.
                case 2:
                case 3:
                    ToastUtil.showShortToast(cx, msg.obj.toString());
                    mListviewMSKT.onRefreshComplete();
                    mListviewMSKT.onLoadMoreComplete();
                    if (flag == 2) mPage--;
                    break;
                case 4:
                    Log.d(TAG, msg.obj.toString());
                    dealwithSchoolCouncilList(msg.obj);
                    break;
                case 5:
                case 6:
                    ToastUtil.showShortToast(cx, msg.obj.toString());
                    mListviewXWHY.onRefreshComplete();
                    mListviewXWHY.onLoadMoreComplete();
                    if (flag2 == 2) mPage2--;
                    break;
                case 7:
                    Log.d(TAG, msg.obj.toString());
                    dealwithParentsMettingList(msg.obj);
                    break;
                case 8:
                case 9:
                    ToastUtil.showShortToast(cx, msg.obj.toString());
                    mListviewJXHD.onRefreshComplete();
                    mListviewJXHD.onLoadMoreComplete();
                    if (flag3 == 2) mPage3--;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 处理-名师课堂 数据
     */
    private void dealwithFamousTroopsList(Object obj) {
        try {
            // The indicator is closed and the flag applied before requestStatus is checked. A
            // refresh therefore empties the list even when the server reports a failure.
            JSONObject json = new JSONObject(obj.toString());
            String requestStatus = json.optString("requestStatus");
            String loginStatu = json.optString("loginStatu");
            int index = 0;
            if (flag == 1) {//刷新
                mListData1.clear();
                if (mAdapter1 != null) mAdapter1.notifyDataSetChanged();
                mListviewMSKT.onRefreshComplete();
                ToastUtil.showShortToast(cx, "刷新成功");
            } else if (flag == 2) {//加载更多
                mListviewMSKT.onLoadMoreComplete();
                // On load more, new rows start at the current size. With 10 rows loaded and a page
                // of 10 returned, they land at indexes 10 to 19, which is the same as appending.
                index = mListData1.size();
            }

            // On a non-success status, a loginStatu of "1" shows the login hint. Unlike the other
            // two lists, no other server message is shown here.
            if (requestStatus.equals("success")) {
                JSONArray array = json.getJSONArray("requestBody");
                // An empty page adds nothing. The adapter is neither rebuilt nor notified here (a
                // refresh has told it of the clear above), and on a first load no adapter is set.
                if (array.length() >= 1) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonBody = array.getJSONObject(i);
                        mMap = new HashMap<String, Object>();
                        // Every row uses the same local drawable as its image; no image field is
                        // read from the reply.
                        mMap.put("imageUrl", R.mipmap.a);
                        mMap.put("course_name", jsonBody.optString("title"));
                        mMap.put("teacher_name", jsonBody.optString("lecturerName"));
                        mMap.put("time", jsonBody.optString("beginTimeStr"));
                        mMap.put("describe", jsonBody.optString("describe"));
                        mMap.put("teachIntroduction", jsonBody.optString("teachIntroduction"));
                        mMap.put("classState", jsonBody.optString("classState"));//1：未开始，2:开始 3:过期
                        mMap.put("id", jsonBody.optString("id"));
                        mMap.put("lessonCode", jsonBody.optString("lessonCode"));
                        mMap.put("lessonId", jsonBody.optString("lessonId"));
                        mMap.put("lessonType", jsonBody.optString("lessonType"));
                        mMap.put("lessonName", jsonBody.optString("lessonName"));
                        mMap.put("teacherName", jsonBody.optString("teacherName"));
                        mMap.put("classCode", jsonBody.optString("classCode"));
                        mListData1.add(index + i, mMap);
                        Log.d(TAG, "lessonName:" + jsonBody.optString("lessonName"));
                    }
                    // A load more notifies the existing adapter. A first load or a refresh builds
                    // a new Adapter1 over the same mListData1 and sets it on the list.
                    if (flag == 2) {
                        mAdapter1.notifyDataSetChanged();
                    } else {
                        mAdapter1 = new Adapter1(cx, mListviewMSKT, mListData1);
                        mListviewMSKT.setAdapter(mAdapter1);
                    }
                }
            } else {
                if (loginStatu.equals("1")) {
                    ToastUtil.showShortToast(cx, StringVlue.loginHint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(2, "服务器错误！").sendToTarget() ;
        }
    }

    /**
     * 处理-校务会议 数据
     */
    private void dealwithSchoolCouncilList(Object obj) {
        try {
            JSONObject json = new JSONObject(obj.toString());
            String requestStatus = json.optString("requestStatus");
            String loginStatu = json.optString("loginStatu");
            int index = 0;
            // Same clear-or-append logic as the first list, driven by flag2.
            if (flag2 == 1) {//刷新
                mListData2.clear();
                if (mAdapter2 != null) mAdapter2.notifyDataSetChanged();
                mListviewXWHY.onRefreshComplete();
                ToastUtil.showShortToast(cx, "刷新成功");
            } else if (flag2 == 2) {//加载更多
                mListviewXWHY.onLoadMoreComplete();
                index = mListData2.size();
            }

            if (requestStatus.equals("success")) {
                JSONArray array = json.getJSONArray("requestBody");
                if (array.length() >= 1) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonBody = array.getJSONObject(i);
                        mMap = new HashMap<String, Object>();
                        mMap.put("beginTime", jsonBody.optString("beginTime"));
                        mMap.put("title", jsonBody.optString("title"));
                        mMap.put("content", jsonBody.optString("content"));
                        mMap.put("id", jsonBody.optString("id"));
                        mMap.put("classState", jsonBody.optString("classState"));
                        mMap.put("classCode", jsonBody.optString("classCode"));
                        mMap.put("lessonId", jsonBody.optString("lessonId"));
                        mListData2.add(index + i, mMap);
                        Log.d(TAG, jsonBody.optString("title") + "--" + jsonBody.optString("classState"));
                    }
                    // The null check means that a load more arriving before any adapter exists
                    // builds one instead of notifying.
                    if (flag2 == 2 && mAdapter2 != null) {
                        mAdapter2.notifyDataSetChanged();
                    } else {
                        mAdapter2 = new Adapter3(cx, mListviewXWHY, mListData2);
                        mListviewXWHY.setAdapter(mAdapter2);
                    }
                }
            } else {
                // Besides the login hint, any other failure shows the requestBody field as a
                // toast.
                if (loginStatu.equals("1")) {
                    ToastUtil.showShortToast(cx, StringVlue.loginHint);
                } else {
                    ToastUtil.showShortToast(cx, json.optString("requestBody"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.obtainMessage(5, "服务器错误！").sendToTarget() ;
        }
    }

    /**
     * 处理-家长会议 数据
     */
    private void dealwithParentsMettingList(Object obj) {
        try {
            JSONObject json = new JSONObject(obj.toString());
            String requestStatus = json.optString("requestStatus");
            String loginStatu = json.optString("loginStatu");
            int index = 0;
            // Same clear-or-append logic, driven by flag3. The rows have the same keys as in the
            // second list.
            if (flag3 == 1) {//刷新
                mListData3.clear();
                if (mAdapter3 != null) mAdapter3.notifyDataSetChanged();
                mListviewJXHD.onRefreshComplete();
                ToastUtil.showShortToast(cx, "刷新成功");
            } else if (flag3 == 2) {//加载更多
                mListviewJXHD.onLoadMoreComplete();
                index = mListData3.size();
            }

            if (requestStatus.equals("success")) {
                JSONArray array = json.getJSONArray("requestBody");
                if (array.length() >= 1) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonBody = array.getJSONObject(i);
                        mMap = new HashMap<String, Object>();
                        mMap.put("beginTime", jsonBody.optString("beginTime"));
                        mMap.put("title", jsonBody.optString("title"));
                        mMap.put("content", jsonBody.optString("content"));
                        mMap.put("id", jsonBody.optString("id"));
                        mMap.put("classState", jsonBody.optString("classState"));
                        mMap.put("classCode", jsonBody.optString("classCode"));
                        mMap.put("lessonId", jsonBody.optString("lessonId"));
                        mListData3.add(index + i, mMap);
                    }
                    if (flag3 == 2 && mAdapter3 != null) {
                        mAdapter3.notifyDataSetChanged();
                    } else {
                        mAdapter3 = new Adapter3(cx, mListviewJXHD, mListData3);
                        mListviewJXHD.setAdapter(mAdapter3);
                    }
                }
            } else {
                if (loginStatu.equals("1")) {
                    ToastUtil.showShortToast(cx, StringVlue.loginHint);
                } else {
                    ToastUtil.showShortToast(cx, json.optString("requestBody"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.obtainMessage(8, "服务器错误！").sendToTarget() ;
        }
    }

    /**
     * banner
     */
    private void initBanner() {
        // The slides are drawable resource ids that GlideImageLoader loads. Each title is added at
        // the same index as its image, so the two lists stay the same length.
        images.add(0, R.mipmap.a);
        images.add(1, R.mipmap.b);
        images.add(2, R.mipmap.c);

        titles.add(0, "");
        titles.add(1, "");
        titles.add(2, "");

        banner = (Banner) mainView.findViewById(R.id.banner);
        //设置banner样式
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        banner.setImages(images);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.DepthPage);
        //设置标题集合（当banner样式有显示title时）
        banner.setBannerTitles(titles);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(2000);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6);
        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }

    @Override
    public void doTest(int pos, View view) {
        // Implements Adapter1.Test by showing the reported position as a long toast.
        ToastUtil.showLongToast(cx, "" + pos);
    }

}
