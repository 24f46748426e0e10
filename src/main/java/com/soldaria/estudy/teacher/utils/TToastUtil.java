package com.soldaria.estudy.teacher.utils;

import com.soldaria.estudy.util.ToastUtil;

/**
 * 教师端提示：同ToastUtil
 */
public class TToastUtil extends ToastUtil {
}
