/*
 * Wraps one IjkMediaPlayer for a stream path and keeps two flags: mPrepared, set when asynchronous
 * preparation finishes, and mTargetPlaying, which records whether playback is wanted. start and
 * pause record the wish and act on the player only once it is prepared. The prepared listener then
 * wires up the controller and starts playback if it was requested earlier. release and
 * stopPlayback drop the player, while the seeking, buffering and audio session queries return
 * fixed values.
 */
package com.soldaria.estudy.ijkplayer.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 直播视频窗口：用IjkMediaPlayer打开流地址，准备好后交给控制条，并按start()的请求开始播放
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private static final String TAG = "IjkVideoView";
    private String mPath;
    private IMediaPlayer mMediaPlayer;
    private IMediaController mMediaController;
    /**
     * True only between the prepared callback and the next release; the player calls in start,
     * pause and the query methods depend on it.
     */
    private boolean mPrepared;
    /**
     * Playback wish that survives until preparation finishes, so a start() called early still
     * takes effect.
     */
    private boolean mTargetPlaying;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaController(IMediaController controller) {
        mMediaController = controller;
    }

    public void setVideoPath(String path) {
        mPath = path;
        // Releases any earlier player but keeps mTargetPlaying, so a new path starts playing if
        // start() was already requested.
        release(false);
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mPrepared = true;
                if (mMediaController != null) {
                    // Attaches the controller here, once the player can answer duration and
                    // position queries.
                    mMediaController.setMediaPlayer(IjkVideoView.this);
                    mMediaController.setAnchorView(IjkVideoView.this);
                    mMediaController.setEnabled(true);
                }
                if (mTargetPlaying) {
                    mp.start();
                }
            }
        });
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e(TAG, "打开失败:" + path, e);
        }
    }

    @Override
    public void start() {
        mTargetPlaying = true;
        if (mPrepared) {
            mMediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        mTargetPlaying = false;
        if (mPrepared) {
            mMediaPlayer.pause();
        }
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }
        // Also clears the playback wish, unlike the release done when switching to a new path.
        release(true);
    }

    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        if (clearTargetState) {
            mTargetPlaying = false;
        }
    }

    //后台播放未开启：离开页面即停止播放
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    public void enterBackground() {
        pause();
    }

    public void stopBackgroundPlay() {
        // Only clears the wish; the player keeps its current state.
        mTargetPlaying = false;
    }

    @Override
    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        return mPrepared ? (int) mMediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mPrepared ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    //直播流不能跳转
    @Override
    public void seekTo(int pos) {
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
