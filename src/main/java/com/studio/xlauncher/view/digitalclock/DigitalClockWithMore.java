/*
 * Builds a vertical stack of white text views, with a large time line on top, a centred row
 * holding month and weekday, and a lunar line below, then refreshes their text once per second
 * while attached to a window. Attaching registers a settings observer, computes lunar data once
 * and starts a self-rescheduling Runnable on the view's Handler. Detaching removes every pending
 * callback, unregisters the observer and raises a stop flag. The 12/24-hour pattern is picked at
 * construction and again whenever the observer fires.
 */
package com.studio.xlauncher.view.digitalclock;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.studio.xlauncher.R;
import com.lwkandroid.imagepicker.utils.DateUtils;
import com.studio.xlauncher.utils.LauarUtils;

public class DigitalClockWithMore extends LinearLayout {

	/**
	 * Patterns that setFormat chooses between: m12 when the system is not in 24-hour mode, m24
	 * otherwise.
	 */
	private static final String m12 = "hh:mm";
	private static final String m24 = "kk:mm";
	private static final String textFontPath = "fonts/PingFang_Light.ttf";
	private static final String timeFontPath = "fonts/SF_Compact_Display_Ultralight.otf";
	/**
	 * Created anew on each attach and set to null on detach, so a re-attached view gets a fresh
	 * ticker.
	 */
	private Runnable mTicker;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so ticks and observer
	 * callbacks both run on that thread.
	 */
	private Handler mHandler = new Handler();

	private TextView timeV, monthV, weekV, lunarV;
	/**
	 * Checked at the start of each tick, so a tick that still runs after detach returns without
	 * touching views or re-posting.
	 */
	private boolean mTickerStopped = false;
	private String mFormat;
	/**
	 * Static, so every instance shares them; they only hold temporaries within a single tick.
	 */
	private static long now, next;

	public DigitalClockWithMore(Context context) {
		super(context);
		initClock();
		initView(context);
	}

	public DigitalClockWithMore(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClock();
		initView(context);
	}

	public DigitalClockWithMore(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initClock();
		initView(context);
	}

	private void initView(Context context) {

		Typeface textFace = Typeface.createFromAsset(getContext().getAssets(), textFontPath);
		Typeface timeFace = Typeface.createFromAsset(getContext().getAssets(), timeFontPath);

		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);

		timeV = new TextView(context);
		timeV.setTypeface(timeFace);
		monthV = new TextView(context);
		monthV.setTypeface(textFace);
		weekV = new TextView(context);
		weekV.setTypeface(textFace);
		lunarV = new TextView(context);
		lunarV.setTypeface(textFace);

		// `params` is reused for three children, and each use creates a fresh object, so margins
		// set for one child do not leak to another.
		LinearLayout.LayoutParams params, params1;
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(timeV, params);		

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_10);
		params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_10);
		row.setLayoutParams(params);

		// Only the month gets a right margin to separate it from the weekday; the weekday gets new
		// params without one.
		params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params1.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_10);
		row.addView(monthV, params1);
		params1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		row.addView(weekV, params1);
		addView(row, params);
		
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.dp_60);
		addView(lunarV, params);

		timeV.setTextColor(Color.parseColor("#ffffff"));
		// Sizes are resolved to pixels and passed with COMPLEX_UNIT_PX, so TextView applies no
		// further scaling.
		timeV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimensionPixelSize(R.dimen.sp_130));
		monthV.setTextColor(Color.parseColor("#ffffff"));
		monthV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimensionPixelSize(R.dimen.sp_30));
		weekV.setTextColor(Color.parseColor("#ffffff"));
		weekV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimensionPixelSize(R.dimen.sp_30));
		lunarV.setTextColor(Color.parseColor("#ffffff"));
		lunarV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimensionPixelSize(R.dimen.sp_20));
	}

	private FormatChangeObserver mFormatChangeObserver;

	private void initClock() {
		mFormatChangeObserver = new FormatChangeObserver();
		setFormat();
	}

	@Override
	protected void onAttachedToWindow() {
		// Cleared before ticking, so a view detached earlier can tick again once re-attached.
		mTickerStopped = false;
		super.onAttachedToWindow();
		// Watches while attached: notifyForDescendants is true, so a change to any system setting
		// re-runs setFormat.
		getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true,
				mFormatChangeObserver);
		// Runs once per attach, before the first tick reads the lunar year and month.
		LauarUtils.Lunar1();
		mTicker = new Runnable() {
			public void run() {
				if (mTickerStopped)
					return;
				timeV.setText(DateUtils.getTime());
				monthV.setText(DateUtils.getGregorianMonth());
				weekV.setText(DateUtils.getWeek());
				lunarV.setText(LauarUtils.getGanZhiYear() + LauarUtils.getLunarMonth());
				invalidate();
				// schedule the next tick on the next full second
				now = SystemClock.uptimeMillis();
				// Rounds up to the next whole second: now=12345 gives 12345 % 1000 = 345, so next
				// = 12345 + 655 = 13000; a value already on a boundary waits a full 1000.
				next = now + (1000 - now % 1000);
				// postAtTime uses the uptimeMillis clock, the same clock that `now` comes from.
				mHandler.postAtTime(mTicker, next);
			}
		};
		// The first tick runs at once, so the text is filled in before the first scheduled post.
		mTicker.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A null token removes all pending callbacks and messages on this handler, including the
		// scheduled tick.
		mHandler.removeCallbacksAndMessages(null);
		getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
		mTickerStopped = true;
		mTicker = null;
	}

	private class FormatChangeObserver extends ContentObserver {
		public FormatChangeObserver() {
			super(mHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			setFormat();
		}
	}

	/**
	 * Reads the user's system-wide 12/24-hour preference.
	 */
	private boolean get24HourMode() {
		return DateFormat.is24HourFormat(getContext());
	}

	private void setFormat() {
		if (get24HourMode()) {
			mFormat = m24;
		} else {
			mFormat = m12;
		}
	}

}
