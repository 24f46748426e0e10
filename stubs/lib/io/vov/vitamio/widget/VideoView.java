/*
 * Stand-in for Vitamio's VideoView (a video surface, library not served): shows no picture. It
 * takes the stream path, reports prepared to the registered listener on the main thread, then
 * plays once start() has been asked for, reporting buffering start and end to the info listener.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

/**
 * Keeps listeners and settings but acts on few of them. The error listener is never called, and
 * the controller, buffer size and layout are only stored. Vitamio's VideoView instead reports
 * failures to the error listener, shows the controller and applies these settings.
 */
public class VideoView extends View {
    private String path;
    private MediaPlayer mediaPlayer;
    private MediaController mediaController;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private boolean prepared, startAsked;
    private int bufferSize, videoLayout;
    private float aspectRatio;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        this.path = path;
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        prepared = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != player) {
                    return;
                }
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(player);
                }
                if (startAsked) {
                    play();
                }
            }
        });
    }

    private void play() {
        mediaPlayer.start();
        if (onInfoListener != null) {
            onInfoListener.onInfo(mediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        }
        // Buffering is reported as complete, at 100 percent, at once between its start and end.
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(mediaPlayer, 100);
        }
        if (onInfoListener != null) {
            onInfoListener.onInfo(mediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        }
    }

    public void start() {
        startAsked = true;
        if (prepared) {
            play();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public void seekTo(long msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        mediaPlayer = null;
        prepared = false;
        startAsked = false;
    }

    public void setMediaController(MediaController controller) {
        mediaController = controller;
    }

    public void setVideoLayout(int layout, float aspectRatio) {
        videoLayout = layout;
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        onInfoListener = l;
    }
}
