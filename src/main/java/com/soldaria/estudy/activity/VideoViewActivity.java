/*
 * Plays a live video stream full screen, with only a back button and a progress bar around it.
 * onCreate reads the stored user identifiers and the stream type and id from the intent extras,
 * builds viewHandler through doHandler, then posts a request; the handler's case 1 passes the
 * reply to dealwithGetVideoStreamUrl, which stores the play address in path and calls playfunction
 * to set up the Vitamio VideoView. onPause and onResume share mPosition so playback resumes at the
 * saved point.
 */
package com.soldaria.estudy.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.soldaria.estudy.R;
import com.soldaria.estudy.base.RootBaseActivity;
import com.soldaria.estudy.http.OkhttpUtil;
import com.soldaria.estudy.util.SharedPrenfenceUtil;
import com.soldaria.estudy.util.StringVlue;
import com.soldaria.estudy.util.ToastUtil;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoViewActivity extends RootBaseActivity implements View.OnClickListener {

    private static final String TAG = "VideoViewActivity";
    private ImageButton btnBack;
    private String path = "";
    /**
     * Position saved by onPause; a value above 0 makes the next onResume seek there once.
     */
    private long mPosition = 0;
    private static final int BACK_FROM_DETAIL = 1;
    private String directSeedingType, paramId;
    private SharedPrenfenceUtil sp;
    private Map<String, String> mMap;
    private String userId, loginSignId;
    private OkhttpUtil okhttpUtil;

    private VideoView mVideoView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        Vitamio.isInitialized(getApplicationContext());
        setContentView(R.layout.activity_video_view);

        sp = new SharedPrenfenceUtil(this);
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        okhttpUtil = new OkhttpUtil(this);

        Bundle bundle = getIntent().getExtras();
        directSeedingType = bundle.getString("directSeedingType");
        paramId = bundle.getString("paramId");
        // Handler and views are set up before the request is posted, so both exist when a reply is
        // handled.
        doHandler();
        initView();

        mMap = new HashMap<String, String>();
        mMap.put("userId", userId);
        mMap.put("loginSignId", loginSignId);
        mMap.put("directSeedingType", directSeedingType);
        mMap.put("paramId", paramId);
        // The trailing 1 matches case 1 of the handler, the branch that parses the stream
        // response.
        okhttpUtil.asynPost(StringVlue.getVideoStreamUrl, mMap, 1);

    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    private void doHandler() {
        viewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Case 1 is the stream response; cases 2 and 3 show and log the message text;
                // other codes are ignored.
                switch (msg.what) {
                    case 1: {
                        Log.d(TAG, msg.obj.toString());
                        dealwithGetVideoStreamUrl(msg.obj);
                        break;
                    }
                    case 2: {
                        ToastUtil.showShortToast(VideoViewActivity.this, msg.obj.toString());
                        Log.d(TAG, msg.obj.toString());
                        break;
                    }
                    case 3: {
                        ToastUtil.showShortToast(VideoViewActivity.this, msg.obj.toString());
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
            // A missing requestStatus or loginStatu reads as "" through optString, so such a reply
            // takes the else branch rather than throwing.
            String requestStatus = jsonObject.optString("requestStatus");
            // In the else branch loginStatu "1" reports the account as logged in on another
            // device, and any other value toasts requestBody as text, e.g. status "fail",
            // loginStatu "0" and requestBody "busy" toast "busy".
            String loginStatu = jsonObject.optString("loginStatu");
            // Only "success" plays the playUrl of the first element of requestBody. An empty array
            // or a missing key throws JSONException, which shows the no-address message.
            if (requestStatus.equals("success")) {
                JSONArray jsonArray = jsonObject.getJSONArray("requestBody");
                JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                path = jsonObject1.getString("playUrl");
                playfunction();
            } else {
                //请求未成功
                if (loginStatu.equals("1")) {
                    ToastUtil.showShortToast(this, "当前账号在其他设备已登录，请重新登录");
                } else {
                    ToastUtil.showShortToast(this, jsonObject.optString("requestBody"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "没有播放地址!", Toast.LENGTH_LONG).show();
        }
    }

    void playfunction() {
        // An empty path only shows the no-address toast; the view is left unconfigured.
        if ("".equals(path)) {
            Toast.makeText(this, "没有播放地址!", Toast.LENGTH_LONG).show();
        } else {
            mVideoView.setVideoPath(path);
            mVideoView.setMediaController(new MediaController(this));
            mVideoView.requestFocus();
            mVideoView.setVideoLayout(2, 1.0f);
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setPlaybackSpeed(1.0f);
                }
            });
            // Buffer size of 100 * 1024, that is 102400, set before playback.
            mVideoView.setBufferSize(100 * 1024);
            mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                }
            });

            mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // The progress bar is hidden on the first info event seen while playing and
                    // stays hidden afterwards.
                    if (mVideoView.isPlaying()) {
                        progressBar.setVisibility(View.GONE);
                    }
                    switch (what) {
                        // Pauses while the player buffers and restarts when buffering ends;
                        // returning true marks each info event as handled.
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            mp.pause();
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            mp.start();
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
        // seeks back to it.
        mPosition = mVideoView.getCurrentPosition();
        mVideoView.stopPlayback();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Seeks only for a saved position above 0 and clears it so a later resume does not seek
        // again; start runs on every resume.
        if (mPosition > 0) {
            mVideoView.seekTo(mPosition);
            mPosition = 0;
        }
        super.onResume();
        mVideoView.start();
    }
}
