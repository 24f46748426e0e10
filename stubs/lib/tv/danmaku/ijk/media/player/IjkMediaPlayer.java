/*
 * Stand-in for ijkplayer's IjkMediaPlayer (a native video player, not served): a device that
 * decodes nothing. It takes the stream URL, reports prepared on the main thread after
 * prepareAsync, and keeps the playing state and the played time that start/pause/stop set.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class IjkMediaPlayer implements IMediaPlayer {
    private String dataSource;
    private OnPreparedListener onPreparedListener;
    private boolean playing;
    private long startedAt, played;

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    @Override
    public void setDataSource(String path) {
        dataSource = path;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void prepareAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (dataSource != null && onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void start() {
        if (!playing) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void pause() {
        played = getCurrentPosition();
        playing = false;
    }

    @Override
    public void stop() {
        pause();
    }

    @Override
    public void release() {
        pause();
        dataSource = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        return playing ? played + SystemClock.uptimeMillis() - startedAt : played;
    }

    @Override
    public long getDuration() {
        return 0;
    }
}
