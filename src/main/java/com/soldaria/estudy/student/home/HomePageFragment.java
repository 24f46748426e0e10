/*
 * Builds the student home screen: a banner carousel, up to three teacher cards in a three-column
 * grid, and a list of live lessons that open a streaming screen when tapped. onCreateView reads
 * the login values from shared preferences, then fires three asynchronous OkHttp POSTs for the
 * banner, the teacher list and the lessons. Each callback runs off the UI thread, so it only posts
 * the raw JSON or an error text to the shared handler under a code (1 lessons, 4 teachers, 7
 * banner, 2 server error, 3 network error). The handler then parses the reply and updates the
 * views. Pull-to-refresh repeats the teacher and lesson requests, and onDestory keeps late teacher
 * and lesson replies from building new adapters.
 */
package com.soldaria.estudy.student.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.soldaria.estudy.R;
import com.soldaria.estudy.student.activity.LiveStreamingActivity;
import com.soldaria.estudy.student.activity.MyCoursesActivity;
import com.soldaria.estudy.student.activity.MyteacherActivity;
import com.soldaria.estudy.student.activity.OldCouresActivity;
import com.soldaria.estudy.student.activity.ZuowenActivity;
import com.soldaria.estudy.student.adapter.Adapter1;
import com.soldaria.estudy.student.adapter.MyRecyclerAdapter;
import com.soldaria.estudy.student.base.AppContext;
import com.soldaria.estudy.student.util.GlideRoundTransform;
import com.soldaria.estudy.student.util.NetWorkUtil;
import com.soldaria.estudy.student.util.SharedPrenfenceUtil;
import com.soldaria.estudy.student.util.StringVlue;
import com.soldaria.estudy.student.util.ToastUtil;
import com.soldaria.estudy.student.view.CustomListView;
import com.soldaria.estudy.student.view.SetmListeViewHeight;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

/**
 * Serves as its own click listener for the three shortcut tiles, as the swipe layout's refresh
 * listener and as the Test callback that Adapter1 calls.
 */
public class HomePageFragment extends Fragment implements View.OnClickListener, Adapter1.Test, SwipeRefreshLayout.OnRefreshListener {

    private View mainView;// 主页View

    private MyRecyclerAdapter adapter;
    FrameLayout my_teacher;
    private LinearLayout schedule, old_coures;
    private final static String TAG = "HomePageFragment";

    private SharedPrenfenceUtil sp;

    private int mCount = 0; // 总条数
    private int totalCount = 0; // 总页数
    /**
     * Sent as pageIndex by getMyLiveBroadcast; set back to 1 in onCreateView and in clearData.
     */
    private int mPage = 1;// 页数

    private SwipeRefreshLayout swipe;

    private CustomListView mListview;
    /**
     * Rows for the lesson list, each a map of string fields copied from one JSON entry plus a
     * drawable id; cleared before every load that does not append.
     */
    private ArrayList<Map<String, Object>> mListData;
    private Adapter1 mAdapter;
    /**
     * Scratch references: each loop pass assigns a new HashMap before filling it, so every row
     * added to a list is its own map.
     */
    private Map<String, Object> mMap;
    private Map<String, Object> mMapBanner;
    private Map<String, Object> mMapTeacher;

    /**
     * Holds at most three teachers, because initTeacherList stops after the third entry.
     */
    private ArrayList<Map<String, Object>> teacherListData;
    private Context cx;

    /**
     * Only the lesson request is kept here, so that onDestroy can cancel it; the banner and
     * teacher calls are not stored.
     */
    private Call call;

    ImageView my_course_null;
    public static final int BACK_FROM_DETAIL = 1;

    private CustomListView.OnLoadMoreListener pLoadMoreListener = null;

    /**
     * dealwithMyLiveBroadcast also treats 2 as load-more, which appends after the existing rows
     * instead of clearing them.
     */
    private int flag = 0;// flag==0为默认，flag==1为刷新

    private OkHttpClient okHttpClient;

    /**
     * Login values from shared preferences; getMyLiveBroadcast re-reads them before each lesson
     * request, while the banner and teacher requests use whatever is held when they are built.
     */
    private String userId, loginSignId, accountId, roleType, userCode, passWord;

    private RecyclerView teacher_recyc;

    /**
     * Details of the last tapped lesson, filled by the list's item click listener just before it
     * decides whether to open the stream.
     */
    private String classState = "", lessonType = "", lessonId = "", lessonCode = "";//任务类型（区分自学微课） 任务ID, 包含小节ID 课程ID
    private String teacherId = "", strId = "", classCode = "";

    /**
     * Defaults to "1" when nothing is stored, so the proxy-only checks in the item click listener
     * run only when "0" was saved.
     */
    private String isSelfAccount;

    BGABanner bgabanner;
    /**
     * Kept parallel to the URL list handed to the banner: entry i holds the link for slide i,
     * which the delegate looks up by position.
     */
    private ArrayList<Map<String, Object>> bannerData;
    private View mFakeStatusBar;

    /**
     * Order matters: preferences are read and the three lists are created before initView, because
     * initView already starts the teacher request and installs a click listener that reads
     * mListData. The banner and lesson requests follow.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Application context, used for preferences, toasts and the stream Intent.
        this.cx = getActivity().getApplicationContext();

        mainView = inflater.inflate(R.layout.home_page, container, false);
        okHttpClient = new OkHttpClient();
        sp = new SharedPrenfenceUtil(cx);

        mPage = 1;
        userId = sp.getStringValue("userId", "");
        accountId = sp.getStringValue("accountId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        isSelfAccount = sp.getStringValue("isSelfAccount", "1");//0：代理   1:自己的
        roleType = sp.getStringValue("roleType", "");
        userCode = sp.getStringValue("userCode", "");
        passWord = sp.getStringValue("passWord", "");
        mListData = new ArrayList<Map<String, Object>>();
        teacherListData = new ArrayList<Map<String, Object>>();
        bannerData = new ArrayList<Map<String, Object>>();

        initView();
        initZuowen();
        getMyLiveBroadcast();

        return mainView;
    }

    /**
     * 轮播图片
     */
    private void initZuowen() {
        // Posts the login values to the banner endpoint. A failure or a non-2xx reply is dropped
        // without a message, so the banner stays as it was and the swipe spinner is not touched.
        if (userId != null) {
            RequestBody formBody = new FormBody.Builder().add("userId",
                    userId).add("loginSignId", loginSignId).add("accountId",
                    accountId).build();
            Request request = new Request.Builder().url(StringVlue.getBanner)
                    .post(formBody).build();
            Log.e("jfyrebanner","userId="+userId+",accountId="+accountId);
            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    if (response.isSuccessful()) {
                        // string() reads the whole body and closes it, so only the failure branch
                        // closes the response itself.
                        String s = response.body().string();
                        Log.e("list", s);
                        // Code 7 hands the JSON to initBanner on the handler's thread, since views
                        // must not be changed from OkHttp's callback thread.
                        handler.obtainMessage(7, s).sendToTarget();
                    } else {
                        response.close();
                    }
                }
            });

        }
    }

    /**
     * 改变假状态栏的颜色
     *
     * @param color 颜色
     */
    public void setTvTitleBackgroundColor(@ColorInt int color) {
        // Requires initView to have run first, because that is where mFakeStatusBar is looked up.
        mFakeStatusBar.setBackgroundColor(color);
    }

    private void initView() {
        mFakeStatusBar = mainView.findViewById(R.id.fake_status_bar);
        // Light grey starting colour; setTvTitleBackgroundColor can replace it later.
        mFakeStatusBar.setBackgroundColor(Color.parseColor("#F7F8FB"));

        swipe = (SwipeRefreshLayout) mainView.findViewById(R.id.swipe);
        swipe.setOnRefreshListener(this);
        // Shows the spinner at once because the lesson request starts right after initView;
        // dealwithMyLiveBroadcast or handler codes 2 and 3 turn it off.
        swipe.setRefreshing(true);

        mListview = (CustomListView) mainView
                .findViewById(R.id.list_view_mskt);

        my_course_null = (ImageView) mainView.findViewById(R.id.my_course_null);
        teacher_recyc = (RecyclerView) mainView.findViewById(R.id.teacher_recyc);
        schedule = (LinearLayout) mainView.findViewById(R.id.schedule);
        old_coures = (LinearLayout) mainView.findViewById(R.id.old_coures);
        my_teacher = (FrameLayout) mainView.findViewById(R.id.my_teacher);

        bgabanner = (BGABanner) mainView.findViewById(R.id.bgabanner);
        bgabanner.setAutoPlayAble(true);
        bgabanner.setDelegate(delegate);

        schedule.setOnClickListener(this);
        my_teacher.setOnClickListener(this);
        old_coures.setOnClickListener(this);

        // The list's own pull-to-refresh and load-more are switched off; refreshing goes through
        // the SwipeRefreshLayout and onRefresh instead.
        mListview.setCanRefresh(false);

        mListview.setCanLoadMore(false);

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 第 0 项是列表头部，不对应数据
                if (position >= 1 && mListData.size() > position - 1) {
                    // Example: tapping position 3 reads mListData.get(2); the size check ignores
                    // taps past the last row.
                    Map<String, Object> itemInfo = mListData.get(position - 1);
                    // String.valueOf turns a missing key into the text "null" rather than null, so
                    // the comparisons below never see null.
                    classState = String.valueOf(itemInfo.get("classState"));
                    classCode = String.valueOf(itemInfo.get("classCode"));
                    lessonType = String.valueOf(itemInfo.get("lessonType"));// 任务类型（区分自学微课）
                    lessonId = String.valueOf(itemInfo.get("lessonId"));
                    lessonCode = String.valueOf(itemInfo.get("lessonCode"));
                    teacherId = String.valueOf(itemInfo.get("teacherId"));
                    // A classState of "1" means not started: only a toast appears and nothing
                    // opens.
                    if (TextUtils.equals(classState, "1")) {
                        ToastUtil.showShortToast(getActivity(), "未开始");
                    } else {

                        // Proxy accounts must pass two more checks, each of which returns early
                        // with a toast: the student must be online and must be a member. Own
                        // accounts skip both checks.
                        if (TextUtils.equals(isSelfAccount, "0")) {//代理账号
                            if (TextUtils.equals(String.valueOf(itemInfo.get("stuIsOnLine")),
                                    "0")) {
                                ToastUtil.showShortToast(getActivity(), "学生不在课堂");
                                return;
                            }
                            if (TextUtils.equals("0", String.valueOf(itemInfo.get("isMember")))) {
                                ToastUtil.showShortToast(getActivity(), "非会员不支持此功能");
                                return;
                            }
                        }
                        // The network is checked last, after the state and proxy checks, so their
                        // toasts take precedence.
                        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
                            ToastUtil.showShortToast(getActivity(), "进入课堂失败,请检查网络");
                        } else {
                            Intent it = new Intent(cx, LiveStreamingActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("userId", userId);
                            bundle.putString("loginSignId", loginSignId);
                            bundle.putString("userCode", userCode);
                            bundle.putString("passWord", passWord);
                            bundle.putString("directSeedingType", lessonType);
                            // The stream screen receives classCode under both paramId and
                            // classCode; lessonType travels as directSeedingType and classState as
                            // stateType.
                            bundle.putString("paramId", classCode);
                            bundle.putString("classCode", classCode);
                            bundle.putString("stateType", classState);
                            bundle.putString("teacherId", teacherId);
                            it.putExtras(bundle);

                            startActivity(it);

                        }
                    }
                }
            }
        });

        // The teacher request starts before the grid layout manager is set; its reply is parsed
        // later from the handler's queue, after this method has returned.
        requestMyTeacher();
        // Three columns match initTeacherList keeping at most three teachers, so the cards fit in
        // one row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        teacher_recyc.setLayoutManager(layoutManager);
    }

    /**
     * Parses the banner reply. Only a requestStatus of "success" with a non-empty data array
     * changes anything; otherwise the banner and bannerData keep their earlier content. A JSON
     * error is printed and ignored.
     */
    private void initBanner(Object obj) {
        try {
            JSONObject jsonObject = new JSONObject(obj.toString());
            String requestStatus = jsonObject.optString("requestStatus");
            if (TextUtils.equals(requestStatus, "success")) {
                JSONArray array = jsonObject.getJSONArray("data");
                List<String> banners = new ArrayList<>();
                if (array.length() >= 1) {
                    // Cleared before refilling so that add(i, ...) lands at index i and the
                    // positions match the banner slides.
                    bannerData.clear();
                    for (int i = 0; i < array.length(); i++) {

                        JSONObject obj_tmp = array.getJSONObject(i);

                        mMapBanner = new HashMap<String, Object>();

                        mMapBanner.put("mobileImgUrl", obj_tmp.optString("mobileImgUrl"));

                        mMapBanner.put("mobileUrl", obj_tmp.optString("mobileUrl"));

                        bannerData.add(i, mMapBanner);

                        banners.add(obj_tmp.optString("mobileImgUrl"));
                    }
                    // A new adapter is set on every successful reply. Glide loads each slide from
                    // its URL with rounded corners (argument 10) and 20 px padding, and shows the
                    // banner mipmap until the image arrives.
                    bgabanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
                        @Override
                        public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                            itemView.setScaleType(ImageView.ScaleType.FIT_XY);
                            itemView.setPadding(20, 20, 20, 20);
                            Glide.with(getActivity()).load(model)
                                    .transform(new GlideRoundTransform(getActivity(), 10))
                                    .placeholder(R.mipmap.banner)
                                    .dontAnimate()
                                    .into(itemView);
                        }
                    });
                    bgabanner.setData(banners, null);
                    // With one slide or none there is nothing to rotate, so auto-play and swiping
                    // are turned off.
                    if (banners.size() <= 1) {
                        bgabanner.setAutoPlayAble(false);
                        bgabanner.setAllowUserScrollable(false);//禁止滑动
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens ZuowenActivity with the tapped slide's mobileUrl, read from bannerData at the same
     * position as the slide.
     */
    BGABanner.Delegate<View, String> delegate = new BGABanner.Delegate<View, String>() {
        @Override
        public void onBannerItemClick(BGABanner banner, View itemView, @Nullable String model, int position) {
            startActivity(new Intent(getActivity(), ZuowenActivity.class).putExtra("url", (String) bannerData.get(position).get("mobileUrl")));
        }
    };

    /**
     * Unlike the banner request, both failure paths report back: an IOException posts code 3 and a
     * non-2xx reply posts code 2, and either one also stops the swipe spinner. A success posts
     * code 4.
     */
    public void requestMyTeacher() {
        if (userId != null) {
            RequestBody formBody = new FormBody.Builder().add("userId",
                    userId).add("loginSignId", loginSignId).add("accountId",
                    accountId).build();
            Request request = new Request.Builder().url(StringVlue.requestTeacherList)
                    .post(formBody).build();
            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    handler.obtainMessage(3, "网络连接错误，请检查网络！").sendToTarget();
                }

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    if (response.isSuccessful()) {
                        String s = response.body().string();
                        Log.e("laoshi", s);
                        handler.obtainMessage(4, s).sendToTarget();
                    } else {
                        response.close();
                        handler.obtainMessage(2, "服务器错误！").sendToTarget();
                    }
                }
            });

        }
    }

    /**
     * Keeps only the first three teachers; for example, a reply with five entries fills indices 0
     * to 2. An empty array or a status other than success leaves the previous grid in place.
     * teacherId is filled from the same userId field as userId.
     */
    private void initTeacherList(Object obj) {
        try {

            JSONObject jsonObject = new JSONObject(obj.toString());

            String requestStatus = jsonObject.optString("requestStatus");

            if (TextUtils.equals(requestStatus, "success")) {

                JSONArray array = jsonObject.getJSONArray("requestBody");
                if (array.length() >= 1) {
                    teacherListData.clear();
                    for (int i = 0; i < array.length() && i < 3; i++) {
                        JSONObject obj_tmp = array.getJSONObject(i);

                        mMapTeacher = new HashMap<String, Object>();

                        mMapTeacher.put("userId", obj_tmp.optString("userId"));
                        mMapTeacher.put("userName", obj_tmp.optString("userName"));
                        mMapTeacher.put("phoneNumber", obj_tmp.optString("phoneNumber"));
                        mMapTeacher.put("classCode", obj_tmp.optString("classCode"));
                        mMapTeacher.put("schoolName", obj_tmp.optString("schoolName"));
                        mMapTeacher.put("gradeName", obj_tmp.optString("gradeName"));
                        mMapTeacher.put("className", obj_tmp.optString("className"));
                        mMapTeacher.put("subjectName", obj_tmp.optString("subjectName"));
                        mMapTeacher.put("classState", obj_tmp.optString("classState"));
                        mMapTeacher.put("lessonType", obj_tmp.optString("lessonType"));
                        mMapTeacher.put("userPhoto", obj_tmp.optString("userPhoto"));
                        mMapTeacher.put("teacherId", obj_tmp.optString("userId"));

                        teacherListData.add(i, mMapTeacher);

                    }

                    // After onDestroy the activity may be gone, so no adapter is built, although
                    // the parsed data is still stored.
                    if (!onDestory) {
                        adapter = new MyRecyclerAdapter(getActivity(), teacherListData);
                        teacher_recyc.setAdapter(adapter);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onClick(View v) {
        // Each shortcut tile starts its own screen with no extras; other ids are ignored.
        switch (v.getId()) {
            case R.id.my_teacher:
                startActivity(new Intent(getActivity(), MyteacherActivity.class));
                break;
            case R.id.old_coures:
                startActivity(new Intent(getActivity(), OldCouresActivity.class));
                break;
            case R.id.schedule:
                startActivity(new Intent(getActivity(), MyCoursesActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Resets paging and mode so the next getMyLiveBroadcast asks for page 1 and replaces the list
     * instead of appending to it.
     */
    public void clearData() {
        mPage = 1;
        flag = 0;
    }

    public void getMyLiveBroadcast() {
        // sp is only created in onCreateView, so a call made earlier does nothing. The login
        // values are re-read each time, so a refresh uses whatever is currently stored.
        if (sp != null) {
            userId = sp.getStringValue("userId", "");
            loginSignId = sp.getStringValue("loginSignId", "");
            accountId = sp.getStringValue("accountId", "");
            roleType = sp.getStringValue("roleType", "");
            userCode = sp.getStringValue("userCode", "");
            passWord = sp.getStringValue("passWord", "");

            RequestBody formBody = new FormBody.Builder().add("userId",
                    userId).add("loginSignId", loginSignId).add("accountId",
                    accountId).add("pageIndex", String.valueOf(mPage)).build();
            Request request = new Request.Builder().url(StringVlue.getMyLiveBroadcast)
                    .post(formBody).build();
            // Kept in the field so that onDestroy can cancel this request.
            call = okHttpClient.newCall(request);
            call.enqueue(new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    handler.obtainMessage(3, "网络连接错误，请检查网络！").sendToTarget();
                }

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    // The try also catches errors while reading the body and reports them as a
                    // network error (code 3), the same as onFailure.
                    try {
                        if (response.isSuccessful()) {
                            String s = response.body().string();
                            Log.e("zhu", s);
                            handler.obtainMessage(1, s).sendToTarget();
                        } else {
                            response.close();
                            handler.obtainMessage(2, "服务器错误！").sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.obtainMessage(3, "网络连接错误，请检查网络！").sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Runs on the handler after code 1: stops the spinner, clears or keeps rows according to flag,
     * then adds at most the first three entries of requestBody. With flag 2 the rows are appended:
     * if five rows exist, index is 5 and the new rows go to 5, 6 and 7.
     */
    private void dealwithMyLiveBroadcast(Object obj) {
        try {
            swipe.setRefreshing(false);
            JSONObject jsonObject = new JSONObject(obj.toString());

            String requestStatus = jsonObject.optString("requestStatus");
            String loginStatu = jsonObject.optString("loginStatu");
            int index = 0;
            if (flag == 0) {
                mListData.clear();
            }
            if (flag == 1) {
                mListData.clear();
                mListview.onRefreshComplete();

                ToastUtil.showShortToast(cx, "刷新成功");
            } else if (flag == 2) {
                mListview.onLoadMoreComplete();

                index = mListData.size();
            }
            // The rows shown must follow a cleared list, also when no new rows come.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            // optString returns an empty string for a missing key, never null, so this equals
            // cannot throw when requestStatus is absent.
            if (requestStatus.equals("success")) {
                JSONArray array = jsonObject.getJSONArray("requestBody");
                if (array.length() >= 1) {
                    for (int i = 0; i < array.length() && i < 3; i++) {
                        JSONObject obj_tmp = array.getJSONObject(i);

                        mMap = new HashMap<String, Object>();
                        // imageUrl holds a drawable resource id, not a URL, and every row gets the
                        // same one.
                        mMap.put("imageUrl", R.mipmap.mskt);

                        mMap.put("beginTime", obj_tmp.optString("beginTime"));

                        mMap.put("classState", obj_tmp.optString("classState"));

                        mMap.put("lessonId", obj_tmp.optString("lessonId"));

                        mMap.put("lessonType", obj_tmp.optString("lessonType"));


                        mMap.put("lessonName", obj_tmp.optString("lessonName"));// 标题
                        mMap.put("lessonDescribe", obj_tmp.optString("lessonDescribe"));// 系列课介绍

                        mMap.put("lessonSubject", obj_tmp.optString("lessonSubject"));

                        mMap.put("teacherName", obj_tmp.optString("teacherName"));

                        mMap.put("classCode", obj_tmp.optString("classCode"));

                        mMap.put("teacherId", obj_tmp.optString("teacherId"));

                        mMap.put("stuIsOnLine", obj_tmp.optString("stuIsOnLine"));

                        mMap.put("isMember", obj_tmp.optString("isMember"));

                        // With flag 0 or 1 the list was cleared above, so index is 0 and the rows
                        // go to positions 0, 1 and 2.
                        mListData.add(index + i, mMap);

                    }

                    // Load-more reuses the existing adapter; the other modes build a new Adapter1
                    // and recompute the list height.
                    if (flag == 2) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Returns here after onDestroy so no adapter is bound to a destroyed view;
                        // the empty-state image is then not updated either.
                        if (onDestory) {
                            return;
                        }
                        mAdapter = new Adapter1(getActivity(), mListview,
                                mListData);

                        mListview.setAdapter(mAdapter);
                        // ListView 不能自行测量全部 item 的高度
                        SetmListeViewHeight sli = new SetmListeViewHeight();
                        sli.setHegiht(mListview);
                    }
                } else {
                    Log.e("HomePageFragment", "title:meiyou");
                }

                // The empty image follows the final row count, including a reply with no entries
                // after the list was just cleared.
                if (mListData.size() == 0) {
                    my_course_null.setVisibility(View.VISIBLE);
                } else {
                    my_course_null.setVisibility(View.GONE);
                }

            } else {
                // A failed request with loginStatu "1" sends the user to the login flow; any other
                // failure status shows nothing.
                if (loginStatu.equals("1")) {
                    ((AppContext) getActivity().getApplication())
                            .startLogin(getActivity());
                }
            }

        } catch (Exception e) {
            // Any parsing or view exception is logged and dropped; the spinner was already stopped
            // at the top of the method.
            e.printStackTrace();
            Log.e("homeexception", e.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the result code; no request code is handled.
        Log.e("onActivityResult", "3==" + resultCode);
    }

    /**
     * Set in onDestroy and read by both list parsers before they create adapters.
     */
    boolean onDestory;

    @Override
    public void onDestroy() {
        if (call != null) {
            call.cancel();
        }
        // Set before super.onDestroy so that any handler message processed afterwards sees it.
        onDestory = true;
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Lesson reply JSON.
                case 1:
                    Log.e("HomePageFragment", msg.obj.toString());
                    dealwithMyLiveBroadcast(msg.obj);
                    break;
                // Non-2xx reply from the lesson or teacher endpoint: shows a toast and stops the
                // spinner.
                case 2:
                    ToastUtil.showShortToast(cx, msg.obj.toString());
                    swipe.setRefreshing(false);
                    break;
                // IOException from the lesson or teacher request: also ends the list's own refresh
                // and load-more states.
                case 3:
                    ToastUtil.showShortToast(cx, msg.obj.toString());
                    swipe.setRefreshing(false);
                    mListview.onRefreshComplete();
                    mListview.onLoadMoreComplete();

                    break;
                // Teacher JSON; code 7 carries the banner JSON, whose failures never reach this
                // handler.
                case 4:
                    initTeacherList(msg.obj);
                    break;
                case 7:
                    initBanner(msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void doTest(int position, View v) {
        // Shows the position number passed in by Adapter1 as a long toast.
        ToastUtil.showLongToast(cx, position + "");
    }

    @Override
    public void onRefresh() {
        Log.i(TAG, "onRefresh: 下拉刷新数据数据");
        requestMyTeacher();
        getMyLiveBroadcast();

    }
}
