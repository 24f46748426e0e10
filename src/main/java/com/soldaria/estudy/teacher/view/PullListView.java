package com.soldaria.estudy.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * PullToRefreshLayout里的列表：可以关掉上拉
 */
public class PullListView extends ListView {
    private boolean canPullUp = true;

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    public boolean canPullUp() {
        return canPullUp;
    }
}
