/*
 * Stand-in for Vitamio's CenterLayout (library not served): a layout that holds the video view;
 * its children are placed by their layout_gravity.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CenterLayout extends FrameLayout {
    public CenterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
