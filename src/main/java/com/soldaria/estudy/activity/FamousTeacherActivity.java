/*
 * Shows a course's teacher and detail text and, when the intent flag is "2", plays a live video
 * stream on the same screen. onCreate reads the stored user identifiers and the intent extras,
 * builds viewHandler through doHandler and posts a request; the handler's case 1 passes the reply
 * to dealwithGetVideoStreamUrl, which stores the play address in path and calls playfunction to
 * set up the Vitamio VideoView. onPause and onResume share mPosition so playback resumes at the
 * saved point. switchFlag tracks the orientation chosen with the switch button and is kept across
 * saved instance state. For any other flag the video area and switch button are hidden and only
 * text is shown.
 */
package com.soldaria.estudy.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaria.estudy.R;
import com.soldaria.estudy.base.RootBaseActivity;
import com.soldaria.estudy.http.OkhttpUtil;
import com.soldaria.estudy.util.SharedPrenfenceUtil;
import com.soldaria.estudy.util.StringVlue;
import com.soldaria.estudy.util.ToastUtil;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.CenterLayout;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 针对详情，还有观看视频一并显示
 */
public class FamousTeacherActivity extends RootBaseActivity implements View.OnClickListener {

    private static final String TAG = "FamousTeacherActivity";
    private ImageButton btnBack, btnSwitch;
    private String path = "";
    /**
     * Playback position captured in onPause; a value above 0 makes the next onResume seek there
     * once.
     */
    private long mPosition = 0;
    private static final int BACK_FROM_DETAIL = 1;

    private VideoView mVideoView;
    private TextView tvDetail, tvTitle;
    private FrameLayout frameLayout;
    private CenterLayout centerLayout;

    private String directSeedingType, paramId;
    private SharedPrenfenceUtil sp;
    private Map<String, String> mMap;
    private String userId, loginSignId, flag = "";
    private OkhttpUtil okhttpUtil;
    private TabLayout tabLayout;//显示 详情，目录，相关课程
    /**
     * Order matches tab positions 0, 1 and 2 read by the tab listener, where only position 0 shows
     * the detail text.
     */
    private String[] types = {"详情", "目录", "相关课程"};

    /**
     * True while portrait is requested; the switch button flips it together with its icon, and
     * onSaveInstanceState keeps it across recreation.
     */
    private Boolean switchFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        Vitamio.isInitialized(getApplicationContext());
        setContentView(R.layout.activity_famous_teacher);
        initView();

        sp = new SharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        okhttpUtil = new OkhttpUtil(this);

        Bundle bundle = getIntent().getExtras();
        flag = bundle.getString("flag");
        // The handler is assigned before the stream request is posted, so it exists before any
        // reply can be handled.
        doHandler();
        // Flag "2" means a stream is expected: only the lecturer name is shown and the address is
        // requested with the user and course parameters; the trailing 1 matches case 1 of the
        // handler, the branch that parses the stream response.
        if (flag.equals("2")) {
            tvDetail.setText("授课老师 : " + "\n" + bundle.getString("lecturerName"));
            directSeedingType = bundle.getString("directSeedingType");
            paramId = bundle.getString("paramId");

            mMap = new HashMap<String, String>();
            mMap.put("userId", userId);
            mMap.put("loginSignId", loginSignId);
            mMap.put("directSeedingType", directSeedingType);
            mMap.put("paramId", paramId);
            okhttpUtil.asynPost(StringVlue.getVideoStreamUrl, mMap, 1);
        } else {
            // Without a stream, the video frame, its centering layout and the orientation switch
            // are hidden, and the detail text also carries the teacher introduction and course
            // description.
            frameLayout.setVisibility(View.GONE);
            centerLayout.setVisibility(View.GONE);
            btnSwitch.setVisibility(View.GONE);
            tvDetail.setText("授课老师 : " + "\n" + bundle.getString("lecturerName")
                    + "\n\n老师简介 : " + "\n" + bundle.getString("teachIntroduction")
                    + "\n\n课程详情 : " + "\n" + bundle.getString("describe"));

        }
    }

    private void initView() {
        frameLayout = (FrameLayout) findViewById(R.id.frame);
        centerLayout = (CenterLayout) findViewById(R.id.center_layout);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnSwitch = (ImageButton) findViewById(R.id.btn_switch);
        btnSwitch.setOnClickListener(this);

        tvDetail = (TextView) findViewById(R.id.tv_detail);
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        //相关课程的tablayout
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.addTab(tabLayout.newTab().setText(types[0]));
        tabLayout.addTab(tabLayout.newTab().setText(types[1]));
        tabLayout.addTab(tabLayout.newTab().setText(types[2]));

        // Only the first tab shows tvDetail; selecting either other tab hides it, and unselect or
        // reselect change nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int result = tab.getPosition();
                if (result == 0) {
                    tvDetail.setVisibility(View.VISIBLE);
                } else {
                    tvDetail.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


    }

    //播放课程，以流的形式
    void playfunction() {
        // An empty path shows the no-address toast and leaves the view unconfigured, so nothing
        // plays.
        if ("".equals(path) || path == null) {
            Toast.makeText(this, "没有播放地址!", Toast.LENGTH_LONG).show();
            return;
        } else {
            mVideoView.setVideoPath(path);
            mVideoView.setMediaController(new MediaController(this));
            mVideoView.requestFocus();

            // On a player error the toast reports a bad address and the video view is hidden;
            // returning true marks the error as handled.
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    ToastUtil.showShortToast(FamousTeacherActivity.this, "播放地址错误！");
                    mVideoView.setVisibility(View.GONE);
                    return true;
                }
            });

            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setPlaybackSpeed(1.0f);
                }
            });
            // Buffer size of 100 * 1024, that is 102400, passed to the player before playback.
            mVideoView.setBufferSize(100 * 1024);
            mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                }
            });

            mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // frameLayout stays visible until an info event arrives while the view is
                    // playing, or buffering ends; after either it is hidden.
                    if (mVideoView.isPlaying()) {
                       frameLayout.setVisibility(View.GONE);
                    }
                    switch (what) {
                        // Playback pauses while the player buffers and restarts when buffering
                        // ends; returning true marks each info event as handled.
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            mp.pause();
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            mp.start();
                            frameLayout.setVisibility(View.GONE);
                            break;
                    }
                    return true;
                }
            });
        }
    }

    @Override
    protected void onPause() {
        // The position is read before stopping, because stopPlayback ends the stream and onResume
        // needs the saved point to seek back.
        mPosition = mVideoView.getCurrentPosition();
        mVideoView.stopPlayback();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Seeks only for a saved position above 0 and then clears it, so a later resume without a
        // new pause does not seek again; start runs on every resume.
        if (mPosition > 0) {
            mVideoView.seekTo(mPosition);
            mPosition = 0;
        }
        super.onResume();
        mVideoView.start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_switch:
                // Portrait to landscape sets the screen_fit icon and switchFlag to false; the else
                // branch reverses both. Example: two taps return to portrait with the screen_size
                // icon.
                if (switchFlag) {
                    btnSwitch.setBackgroundResource(R.mipmap.screen_fit);
                    switchFlag = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    btnSwitch.setBackgroundResource(R.mipmap.screen_size);
                    switchFlag = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
        }
    }

    private void doHandler() {
        viewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Case 1 carries the stream response; cases 2 and 3 show and log the message text;
                // other codes are ignored.
                switch (msg.what) {
                    case 1: {
                        Log.d(TAG, msg.obj.toString());
                        dealwithGetVideoStreamUrl(msg.obj);
                        break;
                    }
                    case 2: {
                        ToastUtil.showShortToast(FamousTeacherActivity.this, msg.obj.toString());
                        Log.d(TAG, msg.obj.toString());
                        break;
                    }
                    case 3: {
                        ToastUtil.showShortToast(FamousTeacherActivity.this, msg.obj.toString());
                        Log.d(TAG, msg.obj.toString());
                        break;
                    }
                }
            }
        };
    }

    //直播的视频流处理
    private void dealwithGetVideoStreamUrl(Object obj) {
        try {
            JSONObject jsonObject = new JSONObject(obj.toString());
            // optString gives "" for a missing key, so a reply without requestStatus takes the
            // else branch instead of throwing.
            String requestStatus = jsonObject.optString("requestStatus");
            // In the else branch loginStatu "1" shows the login hint, and any other value shows
            // requestBody as text, e.g.
            // {"requestStatus":"fail","loginStatu":"0","requestBody":"busy"} toasts "busy".
            String loginStatu = jsonObject.optString("loginStatu");
            // Only "success" reads requestBody as an array and plays the playUrl of its first
            // element. An empty array or a missing key throws JSONException, which shows the
            // no-address message, as playfunction does for an empty path.
            if (requestStatus.equals("success")) {
                JSONArray jsonArray = jsonObject.getJSONArray("requestBody");
                JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                path = jsonObject1.getString("playUrl");
                playfunction();
            } else {
                //请求未成功
                if (loginStatu.equals("1")) {
                    ToastUtil.showShortToast(this, StringVlue.loginHint);
                } else {
                    ToastUtil.showShortToast(this, jsonObject.optString("requestBody"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "没有播放地址!", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 手机屏幕方向变化时回调
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }

        super.onConfigurationChanged(newConfig);
        Log.e("TAG", "onConfigurationChanged");

    }

    public static void ss() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the orientation choice across recreation; onRestoreInstanceState reads it back.
        outState.putBoolean("switchFlag", switchFlag);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // getBoolean returns false when the key is absent, which recoverData treats as landscape
        // and shows the screen_fit icon.
        switchFlag = savedInstanceState.getBoolean("switchFlag");
        recoverData();
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Restarts the video and sets the switch icon to match switchFlag: screen_size for portrait,
     * screen_fit for landscape.
     */
    private void recoverData() {
        mVideoView.start();
        if (switchFlag) {
            btnSwitch.setBackgroundResource(R.mipmap.screen_size);
        } else {
            btnSwitch.setBackgroundResource(R.mipmap.screen_fit);
        }
    }
}
