/*
 * Shows a month calendar that marks the days with published lessons, and lists the lessons on the
 * selected day. Both come from one lesson endpoint: a month-wide range fills markDays for
 * MonthDateView, and a single-day range fills mListData for Adapter4. Selection state lives in
 * mYear, mMonth, mDay and the four range strings. These must be refreshed from monthDateView
 * before each request, because the form is built when the request is made. Replies arrive on
 * OkHttp threads and reach handler as codes 1 to 3 for the month and 4 to 6 for the day.
 */
package com.soldaria.estudy.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.estudy.R;
import com.soldaria.estudy.adapter.Adapter4;
import com.soldaria.estudy.datepicker.MonthDateView;
import com.soldaria.estudy.util.SharedPrenfenceUtil;
import com.soldaria.estudy.util.StringVlue;
import com.soldaria.estudy.util.TimeUtils;
import com.soldaria.estudy.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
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
import org.json.JSONObject;

public class SecondPageFragment extends Fragment implements View.OnClickListener{

    public static final int BACK_FROM_DETAIL = 1;
    private static final String TAG = "SecondPageFragment";

    private Context cx;
    private View mainView;
    private ListView mListView;

    private SharedPrenfenceUtil sp;
    private int mCount=0;
    private int totalCount=0;
    private int mPage=1;
    /**
     * Month-wide range, sent by the marks request.
     */
    private String beginTime;
    private String endTime;
    private String userId;
    private String loginSignId;
    /**
     * Range of the selected day, sent by the list request.
     */
    private String beginTimeDay;
    private String endTimeDay;

    private Map<String, Object> mMap;
    private Adapter4 mAdapter;
    /**
     * Handed to each new Adapter4, so clearing it and notifying mAdapter empties the list on
     * screen.
     */
    private ArrayList<Map<String, Object>> mListData = new ArrayList<>();
    private OkHttpClient okHttpClient = new OkHttpClient();

    private ImageButton btnFrontMonth;
    private ImageButton btnNextMonth;
    private TextView tvToday;
    /**
     * Scratch value, reused for each lesson while the mark days are collected.
     */
    private Calendar calendar;
    /**
     * One day-of-month number per lesson, so a day with two lessons appears twice.
     */
    private List<Integer> markDays= new ArrayList<>();

    private MonthDateView monthDateView;
    private int mYear;
    private int mMonth;
    private int mDay;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Application context, used for toasts, SharedPrenfenceUtil and the adapter.
        cx = getActivity().getApplicationContext();
        mainView = inflater.inflate(R.layout.second_page, container, false);
        sp = new SharedPrenfenceUtil(cx);
        // A missing value becomes an empty string and is sent as such.
        userId = sp.getStringValue("userId","");
        loginSignId = sp.getStringValue("loginSignId","");
        initView();
        return mainView;
    }

    private void initView(){
        mListView = mainView.findViewById(R.id.list_view);

        btnFrontMonth = mainView.findViewById(R.id.btn_front);
        btnNextMonth = mainView.findViewById(R.id.btn_next);
        tvToday = mainView.findViewById(R.id.tv_today);
        btnFrontMonth.setOnClickListener(this);
        btnNextMonth.setOnClickListener(this);

        monthDateView = mainView.findViewById(R.id.monthDateView);
        // Hands tv_today to the calendar view; this fragment never writes to it itself.
        monthDateView.setTextView(tvToday);

        // No request is made during setup; the marks and the list load when HomeActivity's 课表
        // tab is clicked (the only way to this page) or the month switches; a date tap loads the list.
        mYear = monthDateView.getmSelYear();
        // The +1 turns the view's selected month into the value given to TimeUtils; for example, a
        // view month of 4 is passed as 5.
        mMonth = monthDateView.getmSelMonth()+1;
        mDay = monthDateView.getmSelDay();
        beginTime= TimeUtils.getMonthFirstDay(mYear, mMonth);
        endTime=TimeUtils.getMonthLastDay(mYear, mMonth);
        beginTimeDay=TimeUtils.getDayFirstDate(mYear, mMonth, mDay);
        endTimeDay=TimeUtils.getDayLastDate(mYear, mMonth, mDay);

        // A date tap only recomputes the day range and requests the list; the month range and the
        // marks stay as they are.
        monthDateView.setDateClick(new MonthDateView.DateClick() {
            @Override
            public void onClickOnDate() {
                mYear = monthDateView.getmSelYear();
                mMonth = monthDateView.getmSelMonth()+1;
                mDay = monthDateView.getmSelDay();
                beginTimeDay=TimeUtils.getDayFirstDate(mYear, mMonth, mDay);
                endTimeDay=TimeUtils.getDayLastDate(mYear, mMonth, mDay);
                getLessonPublishListDay();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:
                // onRightClick moves the view's selection first. The fields are read back
                // afterwards, so the new month's ranges go into the requests and not the old ones.
                monthDateView.onRightClick();
                mYear = monthDateView.getmSelYear();
                mMonth = monthDateView.getmSelMonth()+1;
                mDay = monthDateView.getmSelDay();
                beginTime= TimeUtils.getMonthFirstDay(mYear, mMonth);
                endTime=TimeUtils.getMonthLastDay(mYear, mMonth);
                // Each request builds its form when called, so beginTime and endTime must be set
                // before this call and the day range before the next. The two replies may come in
                // either order, since they update separate state.
                getLessonPublishList();
                beginTimeDay=TimeUtils.getDayFirstDate(mYear, mMonth, mDay);
                endTimeDay=TimeUtils.getDayLastDate(mYear, mMonth, mDay);
                getLessonPublishListDay();
                break;
            case R.id.btn_front:
                // Same steps as btn_next, for the previous month.
                monthDateView.onLeftClick();
                mYear = monthDateView.getmSelYear();
                mMonth = monthDateView.getmSelMonth()+1;
                mDay = monthDateView.getmSelDay();
                beginTime= TimeUtils.getMonthFirstDay(mYear, mMonth);
                endTime=TimeUtils.getMonthLastDay(mYear, mMonth);
                getLessonPublishList();
                beginTimeDay=TimeUtils.getDayFirstDate(mYear, mMonth, mDay);
                endTimeDay=TimeUtils.getDayLastDate(mYear, mMonth, mDay);
                getLessonPublishListDay();
                break;
        }
    }

    public void clearData(){
        // mAdapter stays null until the first day reply builds it, hence the check.
        mListData.clear();
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    //调取接口
    public void getLessonPublishList(){
        // Posts the month range. It reports 1 with the body, 2 for a non-2xx status, and 3 for an
        // I/O failure or an exception while reading.
        RequestBody formBody = new FormBody.Builder()
                .add("userId",userId)
                .add("loginSignId",loginSignId)
                .add("beginTime",beginTime)
                .add("endTime",endTime)
                .build();
        Request request = new Request.Builder()
                .url(StringVlue.getLessonPublishList)
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(3,"网络连接错误，请检查网络！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()){
                        // string() reads and closes the body; only the error branch closes the
                        // response directly.
                        handler.obtainMessage(1,response.body().string()).sendToTarget();
                    }else {
                        handler.obtainMessage(2,"服务器错误！").sendToTarget();
                        response.close();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    handler.obtainMessage(3,"网络连接错误，请检查网络！").sendToTarget();
                }
            }
        });
    }

    /**
     * Runs on the looper of the thread that built the fragment, so the parsing and view updates
     * below happen there. Codes 1 and 4 carry a response body, while 2, 3, 5 and 6 carry toast
     * text.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("##############", String.valueOf(msg.what));
            switch (msg.what) {
                case 1:
                    Log.d(TAG, msg.obj.toString());
                    dealwithLessonPublishList(msg.obj);
                    break;
                case 2:
                    ToastUtil.showShortToast(cx,msg.obj.toString());
                    break;
                case 3:
                    ToastUtil.showShortToast(cx,msg.obj.toString());
                    break;
                case 4:
                    Log.d(TAG, msg.obj.toString());
                    dealwithLessonPublishListDay(msg.obj);
                    break;
                case 5:
                    ToastUtil.showShortToast(cx,msg.obj.toString());
                    break;
                case 6:
                    ToastUtil.showShortToast(cx,msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * optString gives empty strings for missing status keys, so the equals checks never meet null.
     * A missing requestBody array throws, and the catch only prints it.
     */
    private void dealwithLessonPublishList(Object obj){
        try {
            JSONObject jsonObject=new JSONObject(obj.toString());
            String requestStatus = jsonObject.optString("requestStatus");
            String loginStatu = jsonObject.optString("loginStatu");
            if(requestStatus.equals("success")){
                JSONArray array = jsonObject.getJSONArray("requestBody");
                // Cleared first so the previous month's marks never survive; after the clear,
                // add(i, …) is a plain append.
                markDays.clear();
                for (int i = 0 ; i < array.length(); i++){
                    JSONObject j=array.getJSONObject(i);
                    calendar=TimeUtils.getCalendar(j.optString("beginTimeStr"));
                    // For example, two items whose parsed times fall on the 3rd and the 17th give
                    // [3, 17].
                    markDays.add(i,calendar.get(Calendar.DAY_OF_MONTH));
                }
                Log.d(TAG, markDays+"");
                monthDateView.setDaysHasThingList(markDays);
                // invalidate makes the view redraw with the new marks.
                monthDateView.invalidate();
            }else {
                // A loginStatu of 1 shows the shared login hint; other failures toast requestBody
                // as the server's message.
                if(loginStatu.equals("1")){
                    ToastUtil.showShortToast(cx,StringVlue.loginHint);
                }else {
                    ToastUtil.showShortToast(cx,jsonObject.optString("requestBody"));
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //调取接口
    public void getLessonPublishListDay(){
        // Same endpoint as the month request, narrowed to the selected day, with replies coded 4,
        // 5 and 6.
        RequestBody formBody = new FormBody.Builder()
                .add("userId",userId)
                .add("loginSignId",loginSignId)
                .add("beginTime",beginTimeDay)
                .add("endTime",endTimeDay)
                .build();
        Request request = new Request.Builder()
                .url(StringVlue.getLessonPublishList)
                .post(formBody)
                .build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(6,"网络连接错误，请检查网络！").sendToTarget();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()){
                        handler.obtainMessage(4,response.body().string()).sendToTarget();
                    }else {
                        handler.obtainMessage(5,"服务器错误！").sendToTarget();
                        response.close();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    handler.obtainMessage(6,"网络连接错误，请检查网络！").sendToTarget();
                }
            }
        });
    }

    private void dealwithLessonPublishListDay(Object obj){
        try {
            JSONObject jsonObject=new JSONObject(obj.toString());
            String requestStatus = jsonObject.optString("requestStatus");
            String loginStatu = jsonObject.optString("loginStatu");
            if(requestStatus.equals("success")){
                JSONArray array = jsonObject.getJSONArray("requestBody");
                // Emptied before filling, so a day with no lessons ends with an empty list.
                mListData.clear();
                for (int i = 0 ; i < array.length(); i++){
                    JSONObject j=array.getJSONObject(i);
                    mMap = new HashMap<>();
                    mMap.put("course_detail",j.optString("subjectName")+"　　"+j.optString("gradeName")+"\n"+j.optString("title")+
                                    "　　"+j.optString("timeSlot"));
                    // The separate fields are also stored, under their JSON names.
                    mMap.put("subjectName",j.optString("subjectName"));
                    mMap.put("title",j.optString("title"));
                    mMap.put("gradeName",j.optString("gradeName"));
                    mMap.put("timeSlot",j.optString("timeSlot"));
                    mListData.add(i, mMap);
                }
                // A new Adapter4 replaces the old one on every reply, always over the same
                // mListData list.
                mAdapter = new Adapter4(cx, mListView, mListData);
                mListView.setAdapter(mAdapter);

            }else {
                if(loginStatu.equals("1")){
                    ToastUtil.showShortToast(cx,StringVlue.loginHint);
                }else {
                    ToastUtil.showShortToast(cx,jsonObject.optString("requestBody"));
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
