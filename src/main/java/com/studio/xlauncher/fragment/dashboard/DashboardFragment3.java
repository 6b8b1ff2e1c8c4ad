/*
 * Passes pushed time, weather and speed straight to a DashboardView3, with no background or
 * receiver of its own.
 */
package com.studio.xlauncher.fragment.dashboard;

import android.graphics.Bitmap;
import android.view.View;

import com.studio.xlauncher.R;
import com.studio.xlauncher.view.dashboardview.DashboardView3;

public class DashboardFragment3 extends BaseDashboardFragment {
    private DashboardView3 dashboardView;
    @Override
    public void initLayoutResId() {
        setLayoutResId(R.layout.fragment_dashboard_3);
    }
    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        dashboardView = (DashboardView3) rootView.findViewById(R.id.dashboardView);
    }
    @Override
    public void setTime(String hour, String minutes, String seconds, String ampm, String week, String date) {
        if (dashboardView != null) {
            // Uses the same split as DashboardFragment2: the first four characters of date, then
            // everything from index 5, so date needs at least five characters.
            dashboardView.setTime(date.substring(0, 4), date.substring(5), week, hour, minutes, seconds);
        }
    }
    @Override
    public void setWeather(Bitmap bmp, String temp, String state, String aqi) {
        if (dashboardView != null) {
            // The argument order aqi, state, temp differs from this method's parameter order.
            dashboardView.setWeather(bmp, aqi, state, temp);
        }
    }
    @Override
    public void setSpeed(int speed) {
        if (dashboardView != null) {
            dashboardView.setSpeed(speed);
        }
    }
}
