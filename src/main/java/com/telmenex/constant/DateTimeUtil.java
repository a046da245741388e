/*
 * Formats the current time through Util.formatDate, either to the minute as yyyy-MM-dd HH:mm or to
 * the day as yyyy-MM-dd.
 */
package com.telmenex.constant;

import java.util.Calendar;

public class DateTimeUtil {
    /**
     * 获取当前时间以分钟为精度的字符串格式
     */
    public static String getNowMinuteString() {
        return Util.formatDate(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd HH:mm");
    }

    /**
     * 获取当前时间到日期为精度的格式是 yyyy-MM-dd
     */
    public static String getNowDateString() {
        return Util.formatDate(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
    }


}
