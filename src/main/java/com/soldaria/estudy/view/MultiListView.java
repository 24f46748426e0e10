/*
 * Layers horizontal row swiping on top of CustomListView's pull handling. On press it records
 * which SliteDelete row is under the finger and closes any other open row. A mostly horizontal
 * move past the slop then drives that row's scroll and stops the event there, and on release the
 * row settles open or closed. opened remembers the single open row between gestures. Moves that
 * are not swipes fall through to the pull and scroll logic.
 */
package com.soldaria.estudy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 消息列表：在CustomListView（刷新头）之下再有一行左滑提示，数据从第2行起；
 * 行是SliteDelete时左滑露出删除按钮，同时只开一行
 */
public class MultiListView extends CustomListView {
    private final int touchSlop;
    private float downX, downY, startX;
    private SliteDelete touched, opened;
    private boolean sliding;

    public MultiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Added after the refresh header, so this hint sits at position 1.
        addHeaderView(row("← 左滑可删除"), null, false);
    }

    /** 收回打开的行 */
    public void turnToNormal() {
        if (opened != null) opened.slideTo(0);
        opened = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // pointToPosition gives an adapter position, and subtracting the first visible
                // position turns it into a child index. A press outside any row gives no child and
                // so no SliteDelete.
                View row = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touched = row instanceof SliteDelete ? (SliteDelete) row : null;
                // Pressing the row that is already open keeps it open, so it can be dragged shut.
                if (opened != touched) turnToNormal();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!sliding && touched != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    cancelTouch(ev);
                    sliding = true;
                    // Starting from the row's current scroll lets an open row be dragged back: a
                    // row open at 120, dragged 50 px to the right, slides to 70.
                    startX = touched.getScrollX();
                }
                if (sliding) {
                    touched.slideTo(startX - dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    // Only a row that settles open is remembered.
                    opened = touched.settle() ? touched : null;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
