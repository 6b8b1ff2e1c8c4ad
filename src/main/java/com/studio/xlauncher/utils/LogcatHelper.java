/*
 * Runs "logcat -v time" as a child process on its own thread and appends every output line
 * containing this process's pid to a per-day file. A lazily created singleton holds the target
 * directory and the pid. start() creates and launches one LogDumper, and stop() signals it and
 * drops the reference, so a later start() builds a fresh thread and a fresh logcat process. Both
 * methods are synchronized on the singleton, and a null logDumper is what marks the collector as
 * stopped.
 */
package com.studio.xlauncher.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Collects this process's logcat lines into /sdcard/XCloudC/logcat/logcat-yyyy-MM-dd.log on a
 * background thread, from start() until stop().
 */
public class LogcatHelper {
    private static final String tag = "LogcatHelper";

    /**
     * Volatile, so a thread that sees a non-null instance in the unlocked check of getInstance
     * also sees its final fields set.
     */
    private static volatile LogcatHelper instance;

    private final String logDir;
    private final int pid;
    private LogDumper logDumper;

    private LogcatHelper(Context context) {
        logDir = Environment.getExternalStorageDirectory().getPath() + "/XCloudC/logcat/";
        pid = android.os.Process.myPid();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing first calls from building two instances.
     */
    public static LogcatHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LogcatHelper.class) {
                if (instance == null) {
                    instance = new LogcatHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Starts collecting; a second call while running does nothing.
     */
    public synchronized void start() {
        if (logDumper == null) {
            logDumper = new LogDumper(String.valueOf(pid), logDir);
            logDumper.start();
        }
    }

    public synchronized void stop() {
        if (logDumper != null) {
            logDumper.stopLogs();
            logDumper = null;
        }
    }

    private static class LogDumper extends Thread {
        private final String pidStr;
        private final String dir;
        private volatile boolean running = true;
        private java.lang.Process logcatProc;

        LogDumper(String pidStr, String dir) {
            super("LogcatHelper");
            this.pidStr = pidStr;
            this.dir = dir;
        }

        /**
         * Runs on the caller's thread. The flag ends the loop only when the next line arrives.
         * Destroying the process closes its output, so a readLine() blocked in run() returns null
         * or throws an IOException, which run() catches and logs.
         */
        void stopLogs() {
            running = false;
            if (logcatProc != null) {
                logcatProc.destroy();
            }
        }

        @Override
        public void run() {
            BufferedReader reader = null;
            FileOutputStream out = null;
            try {
                File folder = new File(dir);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // The day is fixed once, when the thread starts, so a run that passes midnight
                // keeps appending to the starting day's file. Append mode adds to an existing file
                // of the same day instead of truncating it.
                String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                out = new FileOutputStream(new File(folder, "logcat-" + day + ".log"), true);
                logcatProc = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
                reader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
                String line;
                while (running && (line = reader.readLine()) != null) {
                    // Lines of other processes are left out.
                    if (line.length() > 0 && line.contains(pidStr)) {
                        out.write((line + "\n").getBytes("UTF-8"));
                    }
                }
            } catch (IOException e) {
                Log.w(tag, "logcat 采集失败：" + e.getMessage());
            } finally {
                // This also runs when the loop exits through an IOException, so the logcat child
                // does not outlive the thread.
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
