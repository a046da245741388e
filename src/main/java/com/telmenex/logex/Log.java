/*
 * Sends each log call both to a log4j file logger and to Android's logcat, with the tag used as
 * the log4j logger name. Every logging method first calls initLogConfigurator, which configures
 * log4j only on a call made while external storage is mounted and sets a static flag so later
 * calls skip it. Exceptions thrown while logging are dropped, so a logging call never throws to
 * its caller. deleteAllLogFiles empties the same folder that getLogFilePath writes into.
 */
package com.telmenex.logex;

import android.os.Environment;

import com.telmenex.constant.Util;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 日志类
 * 1.将日志以文件的形式存储
 * 2.不影响原生日志的打印
 * 3.添加deleteAllLogFiles()，删除所有日志文件
 */
public class Log {
    //是否已经初始化log配置
    private static boolean isLogConfiguratorInited = false;

    /**
     * 写入debug类型的日志
     * @param tag tag标记（用于区分模块，可以为空）
     * @param msg 消息内容
     */
    public static void d(String tag, String msg) {
        try {
            // Runs on every call; the configuration itself is done only once, see
            // initLogConfigurator.
            initLogConfigurator();
            tag = Util.nullToDefault(tag);
            msg = Util.nullToDefault(msg);
            // The root level is set to INFO, so debug entries reach logcat but not the log file.
            Logger.getLogger(tag).debug(msg);
            android.util.Log.d(tag, msg);
        } catch (Exception e) {}
    }

    /**
     * 写入info类型的日志
     * @param tag tag标记（用于区分模块，可以为空）
     * @param msg 消息内容
     */
    public static void i(String tag, String msg) {
        try {
            initLogConfigurator();
            tag = Util.nullToDefault(tag);
            msg = Util.nullToDefault(msg);
            Logger.getLogger(tag).info(msg);
            android.util.Log.i(tag, msg);
        } catch (Exception e) {}
    }

    /**
     * 写入error类型的日志
     * @param tag tag标记（用于区分模块，可以为空）
     * @param msg 消息内容
     */
    public static void e(String tag, String msg) {
        try {
            initLogConfigurator();
            tag = Util.nullToDefault(tag);
            msg = Util.nullToDefault(msg);
            Logger.getLogger(tag).error(msg);
            android.util.Log.e(tag, msg);
        } catch (Exception e) {}
    }

    /**
     * 写入error类型的日志
     * @param tag tag标记（用于区分模块，可以为空）
     * @param msg 消息内容
     * @param tr  异常信息
     */
    public static void e(String tag, String msg, Throwable tr) {
        try {
            initLogConfigurator();
            tag = Util.nullToDefault(tag);
            msg = Util.nullToDefault(msg);
            // A null throwable falls back to the plain message form for both outputs.
            if (tr == null) {
                Logger.getLogger(tag).error(msg);
                android.util.Log.e(tag, msg);
            } else {
                Logger.getLogger(tag).error(msg, tr);
                android.util.Log.e(tag, msg, tr);
            }
        } catch (Exception e) {}
    }

    /**
     * 删除所有日志文件
     * 删除失败：文件占用、权限不足等。
     * @return true表示删除成功；false表示删除失败
     */
    public static boolean deleteAllLogFiles() {
        boolean result = false;
        try {
            String logFileFolder = getLogFileFolder();
            // With no mounted external storage there is no folder, and the result stays false.
            if (logFileFolder != null) {
                result = true;
                File folder = new File(logFileFolder);
                File[] files = folder.listFiles();
                // listFiles returns null when the folder does not exist, which leaves the result
                // true because there was nothing to delete.
                if (files != null) {
                    for(File f : files) {
                        // The non-short-circuit & still attempts every file after a failure: for
                        // three files where the second delete fails, result goes true, false,
                        // false, and all three are tried.
                        result = result & f.delete();
                    }
                }
            }
        } catch (Exception e) {
            result =  false;
        }
        return result;
    }

    //***********下面是相关工具函数***********
    //获取日志全路径
    private static String getLogFilePath() {
        String folder = getLogFileFolder();
        if (folder == null) {
            return null;
        }else {
            // The log file is log.txt inside the folder from getLogFileFolder.
            return folder + File.separator + "log.txt";
        }
    }

    //获取日志存放路径
    private static String getLogFileFolder() {
        boolean isExternalStorageAvailable = false;
        //检查是否有外部存储空间
        if (Environment.getExternalStorageState().contentEquals(Environment.MEDIA_MOUNTED)) {
            isExternalStorageAvailable = true;
        }
        if (isExternalStorageAvailable) {
            return Environment.getExternalStorageDirectory() + File.separator + "appvendor" + File.separator + "logs";
        }else {
            return null;
        }
    }

    //获取日志文件最大容量
    private static long getLogFileMaxSize() {
        // 102400 bytes, that is 100 KB, passed to LogConfigurator as the file size limit.
        return 102400;
    }

    //初始化log4j配置
    private static void initLogConfigurator() {
        // The flag is set only after a successful configure, so while storage is unmounted each
        // log call retries and writes to logcat only.
        if (!isLogConfiguratorInited) {
            String logFilePath = getLogFilePath();
            if (logFilePath != null) {
                LogConfigurator logConfigurator = new LogConfigurator();
                logConfigurator.setFileName(logFilePath);
                logConfigurator.setRootLevel(Level.INFO);
                // Each entry is the date, the level padded to five characters, the last two parts
                // of the logger name, then the message on its own line.
                logConfigurator.setFilePattern("%d %-5p [%c{2}] %n%m%n");
                logConfigurator.setMaxFileSize(getLogFileMaxSize());
                // Flushing after each entry keeps the file current even if the process dies.
                logConfigurator.setImmediateFlush(true);
                logConfigurator.configure();
                isLogConfiguratorInited = true;
            }
        }
    }
}
