/*
 * Builds a one-screen text report of the device's build fields, CPU name, core count and internal
 * and external storage figures, with a back control that closes the screen. onCreate inflates the
 * layout and calls initView. initView gathers every value through the helper methods below and
 * writes them as KEY=value lines into the content view. The CPU helpers read kernel files under
 * /proc and /sys, and the storage helpers query StatFs and format byte counts for display. No
 * state is kept beyond the two view references.
 */
package com.studio.xlauncher.theme;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.studio.xlauncher.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

public class OsActivity extends Activity implements View.OnClickListener {
    private View backV;
    private TextView contentV;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView adds content; the
        // platform rejects the request after that point.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_os);
        initView();
    }

    private void initView() {
        backV = findViewById(R.id.back);
        backV.setOnClickListener(this);
        contentV = (TextView) findViewById(R.id.content);

        // Every value is computed before the single setText call. If any helper throws, the catch
        // logs it and the content view keeps the text the layout gave it, so no partial report is
        // shown.
        try {
            StringBuffer sb = new StringBuffer();
            String manufacturer = "MANUFACTURER=" + Build.MANUFACTURER + "\n";
            String model = "MODEL=" + Build.MODEL + "\n";
            String device = "DEVICE=" + Build.DEVICE + "\n";
            String sdk = "SDK=" + Build.VERSION.SDK + "\n";
            String sdkInt = "SDK_INT=" + Build.VERSION.SDK_INT + "\n";
            String versionName = "VERSION_NAME=" + Build.DISPLAY + "\n";
            String codename = "CODENAME=" + Build.VERSION.CODENAME + "\n";
            String release = "RELEASE=" + Build.VERSION.RELEASE + "\n";
            String cpuName = "CPU_NAME=" + getCpuName() + "\n";
            String cpuCount = "CPU_COUNT=" + getNumCores() + "\n";
            String availableInternal = "AVAILABLE_INTERNAL_MEMORY=" + getAvailableInternalMemroy() + "\n";
            String totalInternal = "TOTAL_INTERNAL_MEMORY=" + getTotalInternalMemorySize() + "\n";
            String availableExternal = "AVAILABLE_EXTERNAL_MEMORY=" + getAvailableExternalMemroy() + "\n";
            String totalExternal = "TOTAL_EXTERNAL_MEMORY=" + getTotalExternalMemorySize() + "\n";

            sb.append(manufacturer).append(model).append(device).append(sdk).append(sdkInt).append(versionName)
                    .append(codename).append(release).append(cpuName).append(cpuCount).append(availableInternal)
                    .append(totalInternal).append(availableExternal).append(totalExternal);
            contentV.setText(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    // get cpu type name
    public String getCpuName() {
        // Reads only the first line of /proc/cpuinfo and returns the text after the first
        // colon-plus-whitespace, so a line "Processor : ARMv7" gives "ARMv7". The reader is closed
        // by try-with-resources. On an I/O failure null is returned, which initView prints as
        // "null".
        try (FileReader fr = new FileReader("/proc/cpuinfo")) {
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            // The limit of 2 keeps any later colons inside the value. If the line has no such
            // separator, the array has one element and indexing it throws; that exception is not
            // caught here and reaches initView's handler.
            String[] array = text.split(":\\s+", 2);
            return array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private int getNumCores() {
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // Counts only entries named "cpu" followed by digits, so cpu0 to cpu7 gives 8,
                // while siblings such as cpufreq or cpuidle are skipped.
                if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }
        try {
            File dir = new File("/sys/devices/system/cpu/");
            // If the directory cannot be listed, listFiles returns null and reading its length
            // throws; the catch then reports a single core.
            File[] files = dir.listFiles(new CpuFilter());
            return files.length;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }
    /**
     * get internal storage space
     */
    public String getAvailableInternalMemroy() {
        // Free bytes on the data partition are block size times available blocks, computed as a
        // long. For example, 4096-byte blocks with 1,000,000 available give 4,096,000,000 bytes,
        // which formatFileSize turns into a short human-readable size string.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return Formatter.formatFileSize(getApplicationContext(), blockSize * availableBlocks);
    }

    public String getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return Formatter.formatFileSize(getApplicationContext(), blockSize * totalBlocks);
    }

    /**
     * get extern storage space
     */
    public String getAvailableExternalMemroy() {
        // Same calculation against the external storage directory. An exception from StatFs here
        // is not caught locally and reaches initView's handler.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return Formatter.formatFileSize(getApplicationContext(), blockSize * availableBlocks);
    }

    public String getTotalExternalMemorySize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return Formatter.formatFileSize(getApplicationContext(), blockSize * totalBlocks);
    }
}
