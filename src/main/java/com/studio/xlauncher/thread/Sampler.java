/*
 * Samples this process's CPU share and the device's memory state on a fixed period and posts each
 * sample to a Handler as a Bundle in message.obj. getInstance returns one shared instance. init
 * must run before start, since start reads freq and run uses the handler, context and
 * ActivityManager that init sets. start schedules run on one background thread from time zero.
 * stop shuts that scheduler down and closes the /proc files that sampleCPU keeps open between
 * samples.
 */
package com.studio.xlauncher.thread;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;

import java.io.RandomAccessFile;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Sampler implements Runnable
{
    /**
     * Volatile so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private volatile static Sampler instance;

    private Context mContext;
    private Handler handler;

    private ActivityManager activityManager;

    /**
     * Opened lazily by sampleCPU and rewound, not reopened, on later samples.
     */
    private RandomAccessFile procStatFile;
    private RandomAccessFile appStatFile;

    /* cpu */
    private Long lastCpuTime;
    /**
     * Together with lastCpuTime, holds the tick totals from the previous sample; both are null
     * until the first sample, which only records a baseline.
     */
    private Long lastAppCpuTime;

    private ScheduledExecutorService scheduler;

    /**
     * Sampling period in milliseconds, passed to scheduleAtFixedRate.
     */
    private long freq;

    private Sampler()
    {
    }

    public static Sampler getInstance()
    {
        if (instance == null)
        {
            synchronized (Sampler.class)
            {
                if (instance == null)
                {
                    instance = new Sampler();
                }
            }
        }
        return instance;
    }

    public void init(Context context, long freq, Handler handler)
    {
        mContext = context;

        activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        this.freq = freq;
        this.handler = handler;
    }

    public void start()
    {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The initial delay is 0, so the first sample runs at once. If init has not set a positive
        // freq, scheduleAtFixedRate throws IllegalArgumentException.
        scheduler.scheduleAtFixedRate(this, 0, this.freq, TimeUnit.MILLISECONDS);
    }

    public void stop()
    {
        if (!scheduler.isShutdown())
        {
            scheduler.shutdown();
            scheduler = null;
        }
        // Closed here; sampleCPU opens them again on the next start.
        try
        {
            procStatFile.close();
            appStatFile.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        procStatFile = null;
        appStatFile = null;
    }

    /**
     * Runs on the scheduler thread; the handler delivers the Bundle on its own Looper's thread. As
     * with any periodic task, an exception escaping here cancels all later runs.
     */
    @Override
    public void run()
    {
        double cpu = sampleCPU();
        String total_memory = getTotalMemory();
        String avail_memroy = getAvailMemory();
        String threshold_memory = getThresholdMemory();
        boolean low_memory = getLowMemoryState();

        Message message = handler.obtainMessage();

        Bundle bundle = new Bundle();
        bundle.putDouble("cpu", cpu);
        bundle.putString("total_memory", total_memory);
        bundle.putString("avail_memory", avail_memroy);
        bundle.putString("threshold_memory", threshold_memory);
        bundle.putBoolean("low_memory", low_memory);

        message.obj = bundle;

        handler.sendMessage(message);
    }

    private double sampleCPU()
    {
        double cpuUsage = 0.0;
        try
        {
            // If either file is missing, both are opened; otherwise seek(0) rereads them, because
            // /proc files produce current values when read from the start.
            if (procStatFile == null || appStatFile == null)
            {
                procStatFile = new RandomAccessFile("/proc/stat", "r");
                appStatFile = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/stat", "r");
            }
            else
            {
                procStatFile.seek(0L);
                appStatFile.seek(0L);
            }

            String procStatString = procStatFile.readLine();
            String appStatString = appStatFile.readLine();

            // The first /proc/stat line begins with "cpu" and two spaces, so splitting on single
            // spaces leaves an empty string at index 1 and puts the user, nice, system, idle,
            // iowait, irq and softirq ticks at indices 2 to 8.
            String[] procStats = procStatString.split(" ");
            String[] appStats = appStatString.split(" ");

            long cpuTime = Long.parseLong(procStats[2]) + Long.parseLong(procStats[3]) + Long.parseLong(procStats[4]) + Long.parseLong(procStats[5]) + Long.parseLong(procStats[6]) + Long.parseLong(procStats[7]) + Long.parseLong(procStats[8]);
            // Indices 13 and 14 of the process stat line are its user and system ticks, utime and
            // stime.
            long appTime = Long.parseLong(appStats[13]) + Long.parseLong(appStats[14]);

            // On the first sample after creation, this only stores the baseline and reports 0.
            if (lastCpuTime == null && lastAppCpuTime == null)
            {
                lastCpuTime = cpuTime;
                lastAppCpuTime = appTime;
                return cpuUsage;
            }

            // Gives this process's share of all CPU ticks since the last sample. Example: a total
            // of 10000 rising to 10200 and a process count of 500 rising to 510 gives 10 / 200 *
            // 100 = 5.0. If the total did not advance, the double division yields NaN or Infinity
            // rather than throwing.
            cpuUsage = (double) (appTime - lastAppCpuTime) / (double) (cpuTime - lastCpuTime) * 100.0;

            lastCpuTime = cpuTime;
            lastAppCpuTime = appTime;

        } catch (Exception e)
        {
            // On any read or parse failure, the sample reports 0.0 and the baseline is kept.
            e.printStackTrace();
        }
        return cpuUsage;
    }

    /**
     * Each memory getter fills its own MemoryInfo, so the four memory values in one sample come
     * from separate queries.
     */
    private String getTotalMemory()
    {
        ActivityManager.MemoryInfo mMemoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mMemoryInfo);
        // formatFileSize turns the byte count into a short readable string for the context's
        // locale.
        return Formatter.formatFileSize(mContext, mMemoryInfo.totalMem);
    }

    private String getAvailMemory()
    {
        ActivityManager.MemoryInfo mMemoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mMemoryInfo);
        return Formatter.formatFileSize(mContext, mMemoryInfo.availMem);
    }

    private String getThresholdMemory()
    {
        ActivityManager.MemoryInfo mMemoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mMemoryInfo);
        // threshold is the available-memory level at which the system starts treating memory as
        // low.
        return Formatter.formatFileSize(mContext, mMemoryInfo.threshold);
    }

    private boolean getLowMemoryState()
    {
        ActivityManager.MemoryInfo mMemoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mMemoryInfo);
        return mMemoryInfo.lowMemory;
    }
}
