/*
 * Two small helpers: one turns null into an empty string, the other formats a millisecond time in
 * the device's default locale.
 */
package com.telmenex.constant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {
    /**
     * null 转成空字符串
     */
    public static String nullToDefault(String s) {
        return s == null ? "" : s;
    }

    /**
     * 按 pattern 格式化时间
     */
    public static String formatDate(long millis, String pattern) {
        // A new formatter is built on each call, so no instance is shared between threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
