/*
 * Lays out two children side by side: the first at full row width, the second just past the row's
 * right edge. Scrolling the row left reveals the second child; slideTo clamps that scroll and
 * settle snaps it fully open or shut. The row needs at least two children.
 */
package com.soldaria.estudy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 可左滑删除的行：第一个子View占满整行，第二个（删除按钮）排在它右边，
 * 行左滑时露出；滑动由MultiListView带动
 */
public class SliteDelete extends ViewGroup {

    public SliteDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0), delete = getChildAt(1);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        measureChild(delete, widthMeasureSpec, heightMeasureSpec);
        // The button is measured again at its own width but exactly the content's height, so it
        // fills the row height.
        delete.measure(MeasureSpec.makeMeasureSpec(delete.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The row is only as wide as its content, which leaves the button outside until the row is
        // scrolled.
        setMeasuredDimension(content.getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getChildAt(0).getMeasuredWidth();
        getChildAt(0).layout(0, 0, width, b - t);
        getChildAt(1).layout(width, 0, width + getChildAt(1).getMeasuredWidth(), b - t);
    }

    /** 删除按钮露出x像素（限在0到按钮宽之间） */
    void slideTo(float x) {
        // With a 120 px button, slideTo(150) stops at 120 and slideTo(-10) at 0.
        scrollTo((int) Math.max(0, Math.min(x, getChildAt(1).getWidth())), 0);
    }

    /** 松手：露出过半就整个打开，否则收回；返回是否打开 */
    boolean settle() {
        // The row opens only past half: with a 120 px button, scroll 61 opens it and 60 closes it.
        boolean open = getScrollX() * 2 > getChildAt(1).getWidth();
        slideTo(open ? getChildAt(1).getWidth() : 0);
        return open;
    }
}
