/*
 * Shows a dashboard page with a digital clock in a thin font, plus the Gregorian month, the
 * weekday and the lunar year and month, over a background image whose path comes from
 * launcherService. onResume refreshes the dates and the background. A receiver registered in
 * onAttach and unregistered in onDetach refreshes the dates again at the start of each hour while
 * the page is attached. Time, weather and speed pushed through the BaseDashboardFragment setters
 * are ignored here.
 */
package com.studio.xlauncher.fragment.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.studio.xlauncher.R;
import com.lwkandroid.imagepicker.utils.DateUtils;
import com.studio.xlauncher.utils.LauarUtils;
import com.studio.xlauncher.view.digitalclock.CustomDigitalClock;

import java.io.File;
import java.util.Calendar;

public class DashboardFragment0 extends BaseDashboardFragment {

    private ImageView background;
    private CustomDigitalClock clock;
    private TextView monthV, weekV, lunarV;
    private TimeReceiver timeReceiver;

    private String weatherState;//当前最新的天气状态
    private Typeface tf;
    private static final String fontPath = "fonts/Helvetica_LT_33_Thin_Extended.ttf";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initLayoutResId() {
        setLayoutResId(R.layout.fragment_dashboard_0);
    }

    @Override
    protected void initTypeface() {
        super.initTypeface();
        // This is the only place tf is set, so the clock gets this font only if this runs before
        // initView.
        tf = Typeface.createFromAsset(getContext().getAssets(),fontPath);
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);

        background = (ImageView) rootView.findViewById(R.id.background);
        clock = (CustomDigitalClock) rootView.findViewById(R.id.clock);
        clock.setTypeface(tf);
        monthV = (TextView) rootView.findViewById(R.id.month);
        weekV = (TextView) rootView.findViewById(R.id.week);
        lunarV = (TextView) rootView.findViewById(R.id.lauar);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume covers days or hours that passed while the page was hidden, since
        // the receiver only acts on the hour.
        refreshTime();
        refreshBg();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The receiver is registered here and unregistered in onDetach, so it can fire before
        // initView has found the views; that is why refreshTime null-checks each one.
        registerReceiver();
    }

    private void registerReceiver() {
        timeReceiver = new TimeReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        getContext().registerReceiver(timeReceiver, filter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getContext().unregisterReceiver(timeReceiver);
    }

    /**
     * 刷新日期
     */
    private void refreshTime() {
        LauarUtils.Lunar1();

        String ganZhiYear = LauarUtils.getGanZhiYear();
        String lunarMonth = LauarUtils.getLunarMonth();
        String gregorianMonth = DateUtils.getGregorianMonth();
        String week = DateUtils.getWeek();

        if (monthV != null) {
            monthV.setText(gregorianMonth);
        }
        if (weekV != null) {
            weekV.setText(week);
        }
        if (lunarV != null) {
            lunarV.setText(ganZhiYear + " " + lunarMonth);
        }
    }

    /**
     * 刷新背景图
     */
    private void refreshBg() {
        // The path stays empty when there is no service or the remote call fails, and then the
        // background is left unchanged.
        String screenSaveImgPath = "";
        if (launcherService != null) {
            try {
                screenSaveImgPath = launcherService.getScreenSaveImgPath();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(screenSaveImgPath)) {
            File file = new File(screenSaveImgPath);
            // A missing file is skipped rather than handed to Glide, so the ImageView keeps
            // whatever it showed before.
            if (file.exists()&&background!=null) {
                Glide.with(this).load(file).into(background);
            }
        }
    }

    @Override
    public void setTime(String hour, String minutes, String seconds, String ampm, String week, String date) {

    }

    @Override
    public void setWeather(Bitmap weatherIcon, String temp, String state, String aqi) {

    }

    @Override
    public void setSpeed(int speed) {

    }

    /**
     * 时间接收器，做整点的完全主动刷新
     */
    class TimeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_TICK)) {

                Calendar calendar = Calendar.getInstance();
                // ACTION_TIME_TICK arrives once a minute, and only the tick at minute 0 refreshes:
                // 14:00 refreshes and 14:01 does not, and the midnight tick updates the date.
                int minute = calendar.get(Calendar.MINUTE);
                if (minute == 0)
                    refreshTime();
            }
        }
    }
}
