package com.studio.xlauncher.view.digitalclock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Digital clock as a TextView: shows the time as "HH:mm" (24-hour setting) or "hh:mm" (12-hour)
 * and refreshes on every whole second while attached to a window. Font and size are those of the
 * TextView, so setTypeface and the layout's textSize apply.
 */
public class CustomDigitalClock extends TextView {

    private static final String tag = "CustomDigitalClock";
    private static final String m12 = "hh:mm";
    private static final String m24 = "HH:mm";

    /**
     * One handler per clock, so detaching one clock never stops another.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mTickerStopped = true;

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            if (mTickerStopped) {
                return;
            }
            updateTime();
            // Next tick on the next whole second of the uptime clock.
            long now = SystemClock.uptimeMillis();
            long next = now + (1000 - now % 1000);
            mHandler.postAtTime(mTicker, next);
        }
    };

    public CustomDigitalClock(Context context) {
        super(context);
        updateTime();
    }

    public CustomDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateTime();
    }

    public CustomDigitalClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateTime();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mTickerStopped = false;
        mHandler.removeCallbacks(mTicker);
        mTicker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mTickerStopped = true;
        mHandler.removeCallbacks(mTicker);
    }

    /**
     * Shows the current time in the format the system's 12/24-hour setting asks for.
     */
    private void updateTime() {
        String format = DateFormat.is24HourFormat(getContext()) ? m24 : m12;
        setText(DateFormat.format(format, Calendar.getInstance()));
    }
}
