/*
 * Builds a temporary file name from the current epoch milliseconds followed by the given extension
 * text.
 */
package com.telmenex.constant;

import java.util.Calendar;

public class FileUtil {
    /**
     * 根据扩展名获取一个临时文件名
     */
    public static String getTempFileName(String extra) {
        extra = Util.nullToDefault(extra);
        return Calendar.getInstance().getTimeInMillis() + extra;
    }
}
