/*
 * A vertical LinearLayout that builds four white TextViews in code: a large time line, a row with
 * month-day and weekday, and a lunar line. It refreshes them on each whole second while attached
 * to a window. onAttachedToWindow registers a settings observer and starts a Runnable that reposts
 * itself on a static Handler. onDetachedFromWindow removes the pending tick, unregisters the
 * observer and sets mTickerStopped. The text comes from DateUtils and LauarUtils, and setFormat
 * keeps mFormat in step with the system 12/24-hour setting.
 */
package com.lwkandroid.imagepicker.widget.view;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lwkandroid.imagepicker.R;
import com.lwkandroid.imagepicker.utils.DateUtils;
import com.studio.xlauncher.utils.LauarUtils;

public class DigitalClockWithMore extends LinearLayout
{

    /**
     * In these patterns "hh" counts hours 01-12 and "k" counts 1-24, so midnight reads 24:00 in
     * the 24-hour form.
     */
    private static final String m12 = "hh:mm";
    private static final String m24 = "kk:mm";
    /**
     * createFromAsset throws when an asset is missing, so both font files must ship in assets or
     * construction fails.
     */
    private static final String textFontPath = "fonts/PingFang_Light.ttf";
    private static final String timeFontPath = "fonts/SF_Compact_Display_Ultralight.otf";

    private TextView timeV;
    private TextView monthV;
    private TextView weekV;
    private TextView lunarV;

    private Runnable mTicker;
    /**
     * Static, so one Handler serves every instance. new Handler() binds to the looper of the
     * thread that first loads this class and throws if that thread has none, so the class must
     * first be touched on a looper thread such as the main thread.
     */
    private static Handler mHandler = new Handler();

    private String mFormat;
    private FormatChangeObserver mFormatChangeObserver;
    /**
     * Set on detach so that a tick already running does not post another.
     */
    private boolean mTickerStopped = false;

    public DigitalClockWithMore(Context context)
    {
        super(context);
        initClock();
        initView(context);
    }

    /**
     * Every constructor builds the child views that the ticker writes to.
     */
    public DigitalClockWithMore(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initClock();
        initView(context);
    }

    public DigitalClockWithMore(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initClock();
        initView(context);
    }

    private void initView(Context context)
    {
        // The fonts load again for each instance; nothing caches them here.
        Typeface textFace = Typeface.createFromAsset(getContext().getAssets(), textFontPath);
        Typeface timeFace = Typeface.createFromAsset(getContext().getAssets(), timeFontPath);

        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);

        timeV = new TextView(context);
        timeV.setTypeface(timeFace);
        monthV = new TextView(context);
        monthV.setTypeface(textFace);
        weekV = new TextView(context);
        weekV.setTypeface(textFace);
        lunarV = new TextView(context);
        lunarV.setTypeface(textFace);

        LinearLayout.LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(timeV, params1);

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(HORIZONTAL);
        ll.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams ll_params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The dimension values are already in pixels and are used as margins directly.
        ll_params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_10);
        ll_params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_10);
        ll.setLayoutParams(ll_params);

        LinearLayout.LayoutParams params21 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params21.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_10);
        ll.addView(monthV, params21);

        LinearLayout.LayoutParams params22 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.addView(weekV, params22);

        // addView applies the params passed here, the same object set on ll above.
        addView(ll, ll_params);

        LinearLayout.LayoutParams params3 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params3.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_40);
        addView(lunarV, params3);

        timeV.setTextColor(Color.parseColor("#ffffff"));
        // The size resource is read in pixels and applied with COMPLEX_UNIT_PX, so it is not
        // scaled a second time by density.
        timeV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.sp_80));

        monthV.setTextColor(Color.parseColor("#ffffff"));
        monthV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.sp_20));

        weekV.setTextColor(Color.parseColor("#ffffff"));
        weekV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.sp_20));

        lunarV.setTextColor(Color.parseColor("#ffffff"));
        lunarV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.sp_14));
    }

    private void initClock()
    {
        // The observer is built here because its constructor needs mHandler; it is registered only
        // once the view is attached.
        mFormatChangeObserver = new FormatChangeObserver();

        setFormat();
    }

    @Override
    protected void onAttachedToWindow()
    {
        // Cleared so that a view attached again after a detach starts ticking once more.
        mTickerStopped = false;
        super.onAttachedToWindow();
        // Computes today's lunar date that the ticker's lunar line reads.
        LauarUtils.Lunar1();
        // Watching Settings.System with descendants means 12/24-hour changes re-run setFormat
        // while attached.
        getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mFormatChangeObserver);

        // Each attach makes a new Runnable, so the one removed on detach is the one this attach
        // posted.
        mTicker = new Runnable()
        {
            public void run()
            {
                if (mTickerStopped)
                {
                    return;
                }
                timeV.setText(DateUtils.getTime());
                monthV.setText(DateUtils.getGregorianMonth());
                weekV.setText(DateUtils.getWeek());
                lunarV.setText(LauarUtils.getGanZhiYear() + LauarUtils.getLunarMonth());

                // 在下一个整秒再次刷新
                long now = SystemClock.uptimeMillis();
                // Aligns the next tick to the next whole second of uptime: now = 12345 gives 12345
                // % 1000 = 345 and next = 13000. An exact now = 12000 also gives 13000, so the
                // tick never reposts for the same instant. postAtTime uses the same uptime base.
                long next = now + (1000 - now % 1000);
                mHandler.postAtTime(mTicker, next);
            }
        };
        // The first run draws at once instead of waiting up to a second for the first tick.
        mTicker.run();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Removing this clock's pending tick together with the flag ends the repost chain; the
        // handler is shared, so other clocks keep theirs.
        mHandler.removeCallbacks(mTicker);
        // This undoes the registration made in onAttachedToWindow, so attach and detach must stay
        // paired.
        getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
        mTickerStopped = true;
        mTicker = null;
    }

    private boolean get24HourMode()
    {
        // Reads the user's 12/24-hour system setting for this view's context.
        return DateFormat.is24HourFormat(getContext());
    }

    private void setFormat()
    {
        if (get24HourMode())
        {
            mFormat = m24;
        } else
        {
            mFormat = m12;
        }
    }

    private class FormatChangeObserver extends ContentObserver
    {

        public FormatChangeObserver()
        {
            // Change callbacks are delivered on the shared mHandler's thread.
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange)
        {
            // Fires for any change under Settings.System, not only the time format, and simply
            // reads the setting again.
            setFormat();
        }
    }

}
