/*
 * Both touch hooks return false, so the pager neither takes touches from its pages nor reacts to
 * swipes. Pages change only when code selects them, for example through setCurrentItem.
 */
package com.soldaria.estudy.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 首页的ViewPager：只由底部四个标签切换页面（标签的选中状态只在点击时改），不跟手滑动
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
