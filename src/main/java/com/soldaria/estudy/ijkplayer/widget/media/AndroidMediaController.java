/*
 * Adapts the platform MediaController to the IMediaController interface; showOnce ignores its view
 * argument and shows the bar with its default timeout.
 */
package com.soldaria.estudy.ijkplayer.widget.media;

import android.content.Context;
import android.view.View;
import android.widget.MediaController;

/**
 * 系统MediaController作为IjkVideoView的播放控制条
 */
public class AndroidMediaController extends MediaController implements IMediaController {

    public AndroidMediaController(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    @Override
    public void showOnce(View view) {
        show();
    }
}
