/*
 * A plain ListView used as PullToRefreshLayout's content. The layout asks its first child
 * canScrollVertically(-1) to decide whether a downward drag becomes a pull.
 */
package com.soldaria.estudy.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * PullToRefreshLayout里的列表；PullToRefreshLayout只下拉，上拉本就关着
 */
public class PullListView extends ListView {
    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanPullUp(boolean canPullUp) {
    }
}
