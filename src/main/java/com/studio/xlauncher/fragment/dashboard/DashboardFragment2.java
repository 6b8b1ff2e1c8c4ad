/*
 * Drives a DashboardView2 gauge with pushed time, weather and speed, and shows a background image
 * that WeatherUtils picks from the weather state and the hour of day. setWeather stores the latest
 * state and cross-fades to a new background when it differs from the current one. A receiver
 * registered in onAttach and removed in onDetach picks the background again at the start of each
 * hour from that stored state. Both fades start from currentBackground, so repeated transitions
 * never nest.
 */
package com.studio.xlauncher.fragment.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.studio.xlauncher.R;
import com.studio.xlauncher.utils.WeatherUtils;
import com.studio.xlauncher.view.dashboardview.DashboardView2;

import java.util.Calendar;

public class DashboardFragment2 extends BaseDashboardFragment {
    private DashboardView2 dashboardView;
    private ImageView background;
    private TimeReceiver timeReceiver;

    /**
     * Holds the last state from setWeather and is read by the hourly receiver, which turns an
     * empty value into the no-data string.
     */
    private String weatherState;

    @Override
    public void initLayoutResId() {
        setLayoutResId(R.layout.fragment_dashboard_2);
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);

        dashboardView = (DashboardView2) rootView.findViewById(R.id.dashboardView);
        background = (ImageView) rootView.findViewById(R.id.background);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    @Override
    public void setTime(String hour, String minutes, String seconds, String ampm, String week, String date) {
        if (dashboardView != null) {
            // Splits date into its first four characters and everything from index 5, skipping
            // index 4, so a yyyy-MM-dd string gives yyyy and MM-dd; date must have at least five
            // characters.
            dashboardView.setTime(date.substring(0, 4), date.substring(5), week, hour, minutes, seconds);
        }
    }

    @Override
    public void setWeather(Bitmap bmp, String temp, String state, String aqi) {
        weatherState = state;
        if (dashboardView != null) {
            // The view takes aqi, state and temp in a different order from this method's
            // parameters.
            dashboardView.setWeather(bmp, aqi, state, temp);
        }

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // An empty or null state is replaced by the no-data string before the lookup.
        String s = TextUtils.isEmpty(state) ? "无数据" : state;
        Drawable weatherBg = WeatherUtils.getWeatherBg(getContext(), s, hour);
        if (weatherBg != null) {
            Drawable drawable = currentBackground();
            if (drawable != null) {
                Drawable.ConstantState currConstantState = drawable.getConstantState();
                // Comparing constant states skips the fade when the chosen image is already shown,
                // so a repeated weather report does not restart it.
                if (!weatherBg.getConstantState().equals(currConstantState)) {
                    Drawable[] arrayDrawable = new Drawable[]{drawable, weatherBg};
                    TransitionDrawable transitionDrawable = new TransitionDrawable(arrayDrawable);

                    // With cross-fade on, the old layer fades out as the new one fades in over
                    // 2000 ms, instead of the new one being drawn over it.
                    transitionDrawable.setCrossFadeEnabled(true);
                    transitionDrawable.startTransition(2000);
                    background.setImageDrawable(transitionDrawable);
                }
            }
        }

    }

    /**
     * The image shown, or fading in: after a fade the ImageView holds the transition, whose layer 1
     * is that image, so each new fade starts from it instead of nesting the old transition.
     */
    private Drawable currentBackground() {
        Drawable drawable = background.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            return ((TransitionDrawable) drawable).getDrawable(1);
        }
        return drawable;
    }

    @Override
    public void setSpeed(int speed) {
        if (dashboardView != null) {
            dashboardView.setSpeed(speed);
        }
    }

    class TimeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_TICK)) {

                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minutes = calendar.get(Calendar.MINUTE);
                // Runs only on the tick at minute 0, when the hour, and so the background, may
                // change.
                if (minutes == 0) {
                    if (TextUtils.isEmpty(weatherState)) {
                        weatherState = "无数据";
                    }
                    Drawable weatherBg = WeatherUtils.getWeatherBg(getContext(), weatherState, hour);
                    if (weatherBg != null) {

                        // Unlike setWeather, this fades without comparing images, so it runs every
                        // hour even when the hour maps to the same background.
                        Drawable[] arrayDrawable = new Drawable[]{currentBackground(), weatherBg};
                        TransitionDrawable transitionDrawable = new TransitionDrawable(arrayDrawable);

                        transitionDrawable.setCrossFadeEnabled(true);
                        transitionDrawable.startTransition(2000);
                        background.setImageDrawable(transitionDrawable);
                    }
                }
            }
        }
    }
}
