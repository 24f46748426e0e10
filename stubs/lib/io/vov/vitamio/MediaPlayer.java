/*
 * Stand-in for Vitamio's MediaPlayer (a native video player, not served): a device that decodes
 * nothing. It keeps the playing state, speed and played time that its VideoView and the app's
 * callbacks set; the listener types and info codes are the ones the app registers and reads.
 */
package io.vov.vitamio;

import android.os.SystemClock;

public class MediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    private boolean playing;
    private float speed = 1.0f;
    private long startedAt, played;

    public void setPlaybackSpeed(float speed) {
        this.speed = speed;
    }

    public void start() {
        if (!playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
        }
    }

    public void pause() {
        played = getCurrentPosition();
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        return playing ? played + (long) ((SystemClock.uptimeMillis() - startedAt) * speed) : played;
    }

    public void seekTo(long msec) {
        played = msec;
        startedAt = SystemClock.uptimeMillis();
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }
}
