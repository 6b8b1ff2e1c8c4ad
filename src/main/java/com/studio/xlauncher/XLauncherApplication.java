/*
 * Application object that runs in each of the app's processes. In every process, onCreate first
 * sets up FileDownloader and starts logcat capture. It then finds the current process name by
 * matching its own pid against the running processes and runs setup for that process. The ":main"
 * process initialises UMConfigure and starts LauncherService. The ":remote" process only logs. The
 * default process gets nothing further. onTerminate stops the logcat capture started here.
 */
package com.studio.xlauncher;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.liulishuo.filedownloader.FileDownloader;
import com.studio.xlauncher.utils.LogcatHelper;
import com.umeng.commonsdk.UMConfigure;

public class XLauncherApplication extends MultiDexApplication {

    private static final String tag = "Application";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before any class inside them is used.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FileDownloader.setup(this);
        LogcatHelper.getInstance(this).start();

        // If no running process matches the pid, processName stays empty, none of the branches
        // below match, and no per-process setup runs.
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo pi : am.getRunningAppProcesses()) {
            if (pi.pid == pid) {
                processName = pi.processName;
            }
        }

        if ("com.studio.xlauncher".equals(processName)) {
            Log.i(tag, "进程：com.studio.xlauncher");
        } else if ("com.studio.xlauncher:main".equals(processName)) {
            Log.i(tag, "进程：com.studio.xlauncher:main");

            initMainProcess();

            // This runs only in the ":main" process, so LauncherService is started once from that
            // process and not from every process.
            startLauncherService();

        } else if ("com.studio.xlauncher:remote".equals(processName)) {
            Log.i(tag, "进程：com.studio.xlauncher:remote");

            initRemoteProcess();

        }

    }

    private void initMainProcess() {

        UMConfigure.setLogEnabled(Constant.WRITE_LOG_ENABLE);
        // Runs only in ":main", so the other processes never initialise the SDK.
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");

    }

    private void initRemoteProcess() {

        Log.i(tag, "initRemoteProcess");

    }

    private void startLauncherService() {
        startService(new Intent(this, LauncherService.class));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        //stop the log
        LogcatHelper.getInstance(this).stop();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Log.i(tag, "onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        Log.i(tag, "onTrimMemory=" + level);

        // Only asks the VM to collect, and does so at every trim level.
        System.gc();

    }
}
