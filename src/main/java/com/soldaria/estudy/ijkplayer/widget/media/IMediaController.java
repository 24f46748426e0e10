/*
 * Declares what a media controller overlay offers a player: showing it, optionally with a timeout,
 * hiding it, binding the player and anchor view, and enabling it.
 */
package com.soldaria.estudy.ijkplayer.widget.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {

	void show();

	void show(int timeout);

	void hide();

	boolean isShowing();

	void setMediaPlayer(MediaController.MediaPlayerControl player);

	void setAnchorView(View view);

	void setEnabled(boolean enabled);

	void showOnce(View view);
}
