package com.studio.xlauncher.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.studio.xlauncher.Constant;

import java.io.File;

/**
 * Logging. log() also sends the line to LauncherService's log collector (getLogs) and, with
 * Constant.WRITE_LOG_ENABLE, appends it to /sdcard/XCloudC/log.txt.
 */
public class LogUtils {
    private static final String tag = "LogUtils";

    /**
     * Action of LauncherService.LogReceiver; the line goes in the extra "log".
     */
    public static final String ACTION_LOG_RECEIVER = "com.studio.xlauncher.ACTION_LOG_RECEIVER";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(Context context, String tag, String msg) {
        Log.i(tag, msg);
        if (context == null) {
            return;
        }
        String line = tag + "：" + msg;
        Intent intent = new Intent(ACTION_LOG_RECEIVER);
        // Only this app's own receiver gets the lines.
        intent.setPackage(context.getPackageName());
        intent.putExtra("log", line);
        context.sendBroadcast(intent);
        if (Constant.WRITE_LOG_ENABLE) {
            com.lwkandroid.imagepicker.utils.FileUtils.saveLog2File(line);
        }
    }

    /**
     * Deletes the local log file written by log().
     */
    public static void clear() {
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "XCloudC/", "log.txt");
        if (file.exists() && !file.delete()) {
            Log.w(tag, "日志删除失败");
        }
    }
}
