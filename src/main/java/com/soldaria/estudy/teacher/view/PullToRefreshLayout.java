/*
 * Turns a downward drag on its first child into a refresh gesture. onInterceptTouchEvent takes the
 * gesture over only when the child is already at its top. onTouchEvent then grows a text header
 * with the drag, and releasing past the trigger calls onRefresh and sets busy. Until the page
 * calls refreshFinish and its delayed reset has run, busy stays true and every touch is swallowed.
 * head, pull and busy are shared by the touch handlers, show and that delayed reset.
 */
package com.soldaria.estudy.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新的容器：列表在顶部时下拉，拉过一定距离松开即回调onRefresh（onLoadMore留给上拉，本容器不上拉）
 */
public class PullToRefreshLayout extends LinearLayout {
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout layout);

        void onLoadMore(PullToRefreshLayout layout);
    }

    /**
     * Indices into texts, so setRefreshText must keep the same order of five strings.
     */
    private static final int PULL = 0, REFRESHING = 1, RELEASE = 2, SUCCEED = 3, FAIL = 4;
    private String[] texts = {"下拉刷新", "正在刷新", "释放立即刷新", "刷新成功", "刷新失败"};
    private OnRefreshListener listener;
    private TextView head;
    private View content;
    private float downY;
    private int pull; // 下拉的距离
    private boolean busy;
    private final int touchSlop, trigger;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Pull distance that arms a refresh: 60 dp, e.g. 120 px at density 2.
        trigger = (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child must be taken before head is inserted at index 0, or content would point
        // at the header.
        content = getChildAt(0);
        head = new TextView(getContext());
        head.setGravity(Gravity.CENTER);
        // The header starts at height 0 and grows only through show().
        addView(head, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setRefreshText(String pull, String refreshing, String release, String succeed, String fail) {
        texts = new String[]{pull, refreshing, release, succeed, fail};
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * 结束刷新：0成功，其它失败；提示停留片刻后收起
     */
    public void refreshFinish(int result) {
        show(result == 0 ? SUCCEED : FAIL);
        // The result text stays at the refresh height for 800 ms, and only then is busy cleared,
        // so a pull inside that window is ignored.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                pull = 0;
                busy = false;
                show(PULL);
            }
        }, 800);
    }

    private void show(int state) {
        head.setText(texts[state]);
        // The layout params are changed in place, so requestLayout is needed for the new height to
        // take effect.
        head.getLayoutParams().height = pull;
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !busy) {
            // Takes over only a downward move beyond the touch slop while the child cannot scroll
            // further up; upward moves and scrolls inside the list stay with the child.
            return ev.getY() - downY > touchSlop && !content.canScrollVertically(-1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (busy) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Half the finger distance and never negative: a 300 px drag gives pull 150, which
                // reaches a 120 px trigger and shows the release text.
                pull = Math.max((int) (ev.getY() - downY) / 2, 0);
                show(pull >= trigger ? RELEASE : PULL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // CANCEL is handled like UP, so a cancelled pull past the trigger still refreshes;
                // without a listener the pull just collapses.
                if (pull < trigger || listener == null) {
                    pull = 0;
                    show(PULL);
                    break;
                }
                busy = true;
                // The header snaps to the trigger height while refreshing.
                pull = trigger;
                show(REFRESHING);
                listener.onRefresh(this);
                break;
        }
        return true;
    }
}
