/*
 * Adds two small helpers to TabLayout: one adds a tab from plain text, and the other selects a tab
 * by index, ignoring an index that has no tab.
 */
package com.soldaria.estudy.student.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * 登录页的角色选择栏
 */
public class EnhanceTabLayout extends TabLayout {

    public EnhanceTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addTab(String text) {
        addTab(newTab().setText(text));
    }

    public void setTanSelect(int position) {
        Tab tab = getTabAt(position);
        if (tab != null) {
            tab.select();
        }
    }
}
