/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView. onTouchEvent tracks a pull
 * only while the list is at its top; it resizes the header and returns true so the list does not
 * scroll. Releasing past headerHeight sets refreshing and calls the refresh listener. Coming to
 * rest on the footer, or tapping it, sets loading and calls the load listener. refreshing and
 * loading block new requests until the page calls the matching complete method, and a running
 * refresh also blocks loading more.
 */
package com.soldaria.estudy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaria.estudy.R;

/**
 * 下拉刷新、上拉加载的列表：第0行是刷新头（数据从第1行起），列表底部是加载更多；
 * 回调后等页面调用onRefreshComplete/onLoadMoreComplete
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {
    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private final TextView header, footer;
    /**
     * headerHeight (50 dp) is the refresh threshold, the height held while refreshing and the
     * footer's minimum height.
     */
    private final int headerHeight, touchSlop;
    private float downY;
    private int pull = -1; // 下拉距离，<0 不在下拉
    private boolean refreshing, loading;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        header = row("下拉刷新");
        LinearLayout top = new LinearLayout(context); // 列表把高0的行当作自适应，故外面套一层
        top.addView(header);
        showHeader(0);
        // The header is not selectable, so it never produces item clicks; it takes adapter
        // position 0.
        addHeaderView(top, null, false);
        footer = row("加载更多");
        footer.setMinHeight(headerHeight);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        // The footer is added after the header, so it is the last position counted by getCount.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    /** 一行提示文字（刷新头、加载更多…） */
    protected TextView row(String text) {
        TextView v = new TextView(getContext());
        v.setGravity(Gravity.CENTER);
        v.setText(text);
        v.setTextColor(getResources().getColor(R.color.support_hint));
        return v;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setText("下拉刷新");
        showHeader(0);
    }

    private void showHeader(int height) {
        header.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    public void onLoadMoreComplete() {
        loading = false;
        footer.setText("加载更多");
    }

    private void loadMore() {
        // Ignores repeat triggers while loading or refreshing, until onLoadMoreComplete resets
        // loading.
        if (loading || refreshing || loadMoreListener == null) return;
        loading = true;
        footer.setText("正在加载…");
        loadMoreListener.onLoadMore();
    }

    /**
     * The footer is the last counted row, so a last visible position of getCount() - 1 means it is
     * on screen. With one header, ten data rows and the footer, getCount is 12 and the check waits
     * for position 11.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滑到底、停下时加载更多
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) loadMore();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pull = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Half the finger distance from the press, so a 250 px drag gives 125.
                int dy = (int) ((ev.getY() - downY) / 2);
                // A pull starts once per gesture. It needs a listener, no refresh running, the
                // finger past the touch slop and the first row fully at the top; otherwise the
                // move scrolls the list normally.
                if (pull < 0 && !refreshing && refreshListener != null && dy * 2 > touchSlop
                        && getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0)) {
                    // Cancels the row press so that lifting the finger later is not taken as a
                    // click.
                    cancelTouch(ev);
                    pull = 0;
                }
                if (pull >= 0) {
                    pull = Math.max(dy, 0);
                    showHeader(pull);
                    // With headerHeight at 100 px (density 2), pull 125 switches to the release
                    // text, while pull 100 keeps the pull-down text.
                    header.setText(pull > headerHeight ? "松开刷新" : "下拉刷新");
                    // Returning here keeps ListView from scrolling while the header follows the
                    // finger.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pull >= 0) {
                    // The pull must be strictly more than headerHeight; the header then stays open
                    // at headerHeight until onRefreshComplete.
                    if (pull > headerHeight) {
                        refreshing = true;
                        header.setText("正在刷新…");
                        showHeader(headerHeight);
                        refreshListener.onRefresh();
                    } else {
                        showHeader(0);
                    }
                    // Reset to -1 so that the next gesture must qualify again.
                    pull = -1;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** 手势另有用处时，让列表放下按下的行（不再算点击） */
    protected void cancelTouch(MotionEvent ev) {
        // A copy of the current event with its action changed is handed to ListView's own handler,
        // not to the override, and then recycled.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
