/*
 * Builds one text block of memory figures when the screen is created and shows it in a single
 * TextView; the values are a snapshot and are not refreshed. System values come from
 * ActivityManager.MemoryInfo and app heap values from the Java Runtime, with byte counts passed
 * through format.
 */
package com.studio.xlauncher.theme;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.studio.xlauncher.R;

/**
 * Shows system and app memory as KEY=value lines, one per line, with a back control that closes
 * the screen.
 */
public class MemoryActivity extends Activity implements View.OnClickListener {
    private static final String tag = "MemoryActivity";
    private View backV;
    private TextView contentV;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_memory);
        initView();
    }

    private void initView() {
        backV = findViewById(R.id.back);
        backV.setOnClickListener(this);
        contentV = (TextView) findViewById(R.id.content);

        // Any exception while gathering values leaves the text view empty instead of closing the
        // screen.
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            // getMemoryInfo fills mi in place, so its fields are only read after this call.
            am.getMemoryInfo(mi);
            Runtime rt = Runtime.getRuntime();

            StringBuffer sb = new StringBuffer();
            sb.append("TOTAL_MEMORY=").append(format(mi.totalMem)).append("\n");
            sb.append("AVAILABLE_MEMORY=").append(format(mi.availMem)).append("\n");
            // THRESHOLD is the available-memory level below which the system counts as low on
            // memory, and LOW_MEMORY reports that state as true or false.
            sb.append("THRESHOLD=").append(format(mi.threshold)).append("\n");
            sb.append("LOW_MEMORY=").append(mi.lowMemory).append("\n");
            // Memory classes are already whole megabytes, so they get a literal MB suffix instead
            // of going through format; for example, 192 prints as MEMORY_CLASS=192MB.
            sb.append("MEMORY_CLASS=").append(am.getMemoryClass()).append("MB\n");
            sb.append("LARGE_MEMORY_CLASS=").append(am.getLargeMemoryClass()).append("MB\n");
            // These three describe this process's Java heap: its ceiling, the amount reserved so
            // far, and the free part of that reserve.
            sb.append("APP_MAX_MEMORY=").append(format(rt.maxMemory())).append("\n");
            sb.append("APP_TOTAL_MEMORY=").append(format(rt.totalMemory())).append("\n");
            // The last entry has no trailing newline, as in ScreenActivity.
            sb.append("APP_FREE_MEMORY=").append(format(rt.freeMemory()));
            contentV.setText(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String format(long bytes) {
        // Turns a byte count into a short size text with its unit, formatted for the app's locale.
        return Formatter.formatFileSize(getApplicationContext(), bytes);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
