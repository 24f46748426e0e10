/*
 * Wraps android.util.Base64 for the URL-safe alphabet. Encoding turns the UTF-8 bytes of the text
 * into one unwrapped line; decoding only swaps the alphabet back.
 */
package com.soldaria.estudy.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 聊天内容和画笔文字在课堂通道里用URL安全的Base64传输
 */
public class Base64Util {
    public static String base64UrlEncode(String text) {
        try {
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * URL安全的Base64文本转回标准Base64文本，由调用方再用Base64.DEFAULT解码
     */
    public static String base64UrlDecode(String text) {
        // For example "ab-_" becomes "ab+/".
        return text.replace('-', '+').replace('_', '/');
    }
}
