/*
 * Teacher pages read the same "userInfo" login store as the login page; this subclass adds nothing
 * to SharedPrenfenceUtil.
 */
package com.soldaria.estudy.teacher.utils;

import android.content.Context;

import com.soldaria.estudy.util.SharedPrenfenceUtil;

/**
 * 教师端读取登录用户信息：与登录页同一份存储
 */
public class TSharedPrenfenceUtil extends SharedPrenfenceUtil {
    public TSharedPrenfenceUtil(Context context) {
        super(context);
    }
}
