/*
 * Shows live CPU and memory figures in a system overlay window. A single instance is built through
 * getInstance. Its constructor starts Sampler with this view's handler, and Sampler's messages
 * carry a Bundle whose values are written into text views. The text views exist only after display
 * inflates the float_test layout, so messages that arrive before the first display change nothing.
 * display and dismiss add this view to the WindowManager and remove it, guarded by isVisible so
 * that repeat calls do nothing.
 */
package com.studio.xlauncher.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.studio.xlauncher.R;
import com.studio.xlauncher.thread.Sampler;

public class FloatTest extends LinearLayout {
    private static final String tag = "FloatView";
    /**
     * Holds the first Context passed to getInstance; contexts passed later are ignored.
     */
    private static FloatTest instance;

    private TextView cpuPercentV;
    private TextView totalMemoryV;
    private TextView availableMemoryV;
    private TextView thresholdMemoryV;
    private TextView lowMemoryV;

    private WindowManager windowManager;                            // 悬浮窗管理
    private WindowManager.LayoutParams windowManagerParams;         // 悬浮窗布局参数
    private boolean isVisible = false;

    /**
     * Created on the constructing thread, so that thread needs a Looper, and the text updates run
     * on it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj must be a Bundle; missing keys read as 0, null or false.
            Bundle bundle = (Bundle) msg.obj;
            double cpuPercent = bundle.getDouble("cpu");

            String totalMemory = bundle.getString("total_memory");
            String availableMemory = bundle.getString("avail_memory");
            String thresholdMemory = bundle.getString("threshold_memory");
            boolean isLowMemory = bundle.getBoolean("low_memory");

            if (cpuPercentV != null) {
                cpuPercentV.setText("CPU使用率:" + cpuPercent + "%");
            }
            if (totalMemoryV != null) {
                totalMemoryV.setText("总内存:" + totalMemory);
            }
            if (availableMemoryV != null) {
                availableMemoryV.setText("可用内存:" + availableMemory);
            }
            if (thresholdMemoryV != null) {
                thresholdMemoryV.setText("低内存阈值:" + thresholdMemory);
            }
            if (lowMemoryV != null) {
                lowMemoryV.setText("内存告急:" + isLowMemory);
            }
        }
    };

    private FloatTest(Context context) {
        super(context);
        init();
    }

    private FloatTest(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private FloatTest(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public static FloatTest getInstance(Context context) {
        if (instance == null) {
            instance = new FloatTest(context);
        }
        return instance;
    }

    private void init() {
        // Sampling begins at construction, before display, and dismiss does not stop it, so
        // updates keep reaching the text views.
        Sampler.getInstance().init(getContext(), 1000, handler);
        Sampler.getInstance().start();
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // A new LayoutParams is MATCH_PARENT in both sizes, and display does not change that, so
        // the overlay is as large as the screen allows.
        windowManagerParams = new WindowManager.LayoutParams();
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void display() {
        if (!isVisible) {
            // TYPE_PHONE draws over other apps, which needs the overlay permission.
            windowManagerParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            windowManagerParams.format = PixelFormat.RGBA_8888;
            // With FLAG_NOT_TOUCHABLE, every touch passes to the windows beneath, so the full-size
            // overlay does not block input.
            windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE // 不能抢占聚焦点
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
            View anchor = LayoutInflater.from(getContext()).inflate(R.layout.float_test, null);
            cpuPercentV = (TextView) anchor.findViewById(R.id.cpu_percent);
            totalMemoryV = (TextView) anchor.findViewById(R.id.total_memory);
            availableMemoryV = (TextView) anchor.findViewById(R.id.available_memory);
            thresholdMemoryV = (TextView) anchor.findViewById(R.id.threshold_memory);
            lowMemoryV = (TextView) anchor.findViewById(R.id.low_memory);
            // The layout of an earlier display is dropped, so only one copy shows.
            removeAllViews();
            addView(anchor);
            windowManager.addView(this, windowManagerParams);
            isVisible = true;
        }
    }

    public void dismiss() {
        if (isVisible) {
            // removeViewImmediate detaches the window synchronously, so a following display can
            // add it again.
            windowManager.removeViewImmediate(this);
            isVisible = false;
        }
    }
}
