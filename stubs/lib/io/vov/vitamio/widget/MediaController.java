/*
 * Stand-in for Vitamio's MediaController (player controls, library not served): a plain view the
 * VideoView is given; the stand-in player has no controls to show.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {
    public MediaController(Context context) {
        super(context);
    }
}
