package com.studio.xlauncher.fragment.dashboard;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.studio.xlauncher.R;
import com.studio.xlauncher.view.dashboardview.BaseDashboardView;

/**
 * Base of the OpenGL dashboards. The layout holds a BaseDashboardView (id dashboardView) and, as
 * it needs them, text views for time (time, time_unit), speed (speed, speed_unit), date (month,
 * week) and a navigation row (navi_layout with navi_icon, navi_distance, navi_road). The render
 * style comes from the argument ARG_STYLE (see RenderFactory). The dials sweep in over 800 ms each
 * time the view is shown, and a new speed is reached over one second; progressSpeed gets each
 * step of that animation.
 */
public abstract class BaseFragment extends BaseDashboardFragment implements BaseDashboardView.OnDisplayListener {

    private static final String tag = "BaseFragment";

    /**
     * Render style passed in the arguments: 0 and 3 to 6 (RenderFactory).
     */
    public static final String ARG_STYLE = "style";

    /**
     * Highest speed the dials show; the renders map 260 km/h to their full sweep.
     */
    protected static final int DIAL_SPEED_MAX = 260;
    private static final long INIT_DURATION = 800;
    private static final long SPEED_DURATION = 1000;

    protected BaseDashboardView dashboardView;
    protected TextView timeV, timeUnitV, speedV, speedUnitV, monthV, weekV;
    protected View naviLayout;
    protected ImageView naviIconV;
    protected TextView naviDistanceV, naviRoadV;

    private boolean isRenderReady = false;
    private ValueAnimator initAnimator;
    private ValueAnimator speedAnimator;
    /**
     * Speed the dials show right now (it trails the reported speed during the animation).
     */
    private float currentSpeed = 0;

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        timeV = (TextView) rootView.findViewById(R.id.time);
        timeUnitV = (TextView) rootView.findViewById(R.id.time_unit);
        speedV = (TextView) rootView.findViewById(R.id.speed);
        speedUnitV = (TextView) rootView.findViewById(R.id.speed_unit);
        monthV = (TextView) rootView.findViewById(R.id.month);
        weekV = (TextView) rootView.findViewById(R.id.week);
        naviLayout = rootView.findViewById(R.id.navi_layout);
        naviIconV = (ImageView) rootView.findViewById(R.id.navi_icon);
        naviDistanceV = (TextView) rootView.findViewById(R.id.navi_distance);
        naviRoadV = (TextView) rootView.findViewById(R.id.navi_road);

        dashboardView = (BaseDashboardView) rootView.findViewById(R.id.dashboardView);
        if (dashboardView != null) {
            int style = getArguments() != null ? getArguments().getInt(ARG_STYLE, -1) : -1;
            if (isRenderStyle(style)) {
                dashboardView.init(isMultiSample(), style, this);
                isRenderReady = true;
            } else {
                // Without a render the surface must never be created.
                Log.e(tag, "无效的仪表盘样式:" + style);
                dashboardView.setVisibility(View.GONE);
            }
        }
    }

    private static boolean isRenderStyle(int style) {
        return style == 0 || (style >= 3 && style <= 6);
    }

    /**
     * Multisampling (the 4x config chooser) as set in the service.
     */
    private boolean isMultiSample() {
        if (launcherService != null) {
            try {
                return launcherService.getEnableMultiSample();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isRenderReady) {
            dashboardView.onResume();
        }
        startInitAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isRenderReady) {
            dashboardView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelAnimations();
    }

    @Override
    public void onDisplay() {
        startInitAnimation();
    }

    @Override
    public void onDismiss() {
        cancelAnimations();
        currentSpeed = 0;
        if (isRenderReady) {
            dashboardView.initProgress(0);
            dashboardView.setSpeed(0);
        }
    }

    @Override
    public void setTime(String hour, String minutes, String seconds, String ampm, String week, String date) {
        if (timeV != null) {
            timeV.setText(hour + ":" + minutes);
        }
        if (timeUnitV != null) {
            timeUnitV.setText(ampm);
        }
        if (monthV != null) {
            monthV.setText(date);
        }
        if (weekV != null) {
            weekV.setText(week);
        }
        if (isRenderReady) {
            dashboardView.setTime(toInt(hour), toInt(minutes), toInt(seconds));
        }
    }

    /**
     * The OpenGL dashboards show no weather.
     */
    @Override
    public void setWeather(Bitmap weatherIcon, String temp, String state, String aqi) {
    }

    /**
     * -1 (no GPS fix) shows "--" and takes the dials back to 0; speeds above DIAL_SPEED_MAX keep
     * their number but the dials stop at the maximum.
     */
    @Override
    public void setSpeed(int speed) {
        boolean hasSignal = speed >= 0;
        if (speedV != null) {
            speedV.setText(hasSignal ? String.valueOf(speed) : getString(R.string.dash_no_speed));
        }
        float target = hasSignal ? Math.min(speed, DIAL_SPEED_MAX) : 0;
        startSpeedAnimation(currentSpeed, target);
    }

    /**
     * Each step of the speed animation: the speed the dials show now.
     */
    protected void progressSpeed(float speed) {
        if (isRenderReady) {
            dashboardView.setSpeed(speed);
        }
    }

    @Override
    public void setNavi(int icon, int distance, String roadName) {
        if (naviLayout != null) {
            naviLayout.setVisibility(View.VISIBLE);
        }
        if (naviIconV != null) {
            naviIconV.setImageLevel(icon);
        }
        if (naviDistanceV != null) {
            naviDistanceV.setText(formatDistance(distance));
        }
        if (naviRoadV != null) {
            naviRoadV.setText(roadName == null ? "" : roadName);
        }
    }

    /**
     * Metres below 1 km ("850米"), kilometres with one decimal above ("1.2公里"); a negative
     * distance (unknown) gives an empty text.
     */
    private String formatDistance(int distance) {
        if (distance < 0) {
            return "";
        }
        if (distance < 1000) {
            return getString(R.string.dash_navi_distance_m, distance);
        }
        return getString(R.string.dash_navi_distance_km, distance / 1000f);
    }

    private void startInitAnimation() {
        if (!isRenderReady || (initAnimator != null && initAnimator.isRunning())) {
            return;
        }
        initAnimator = ValueAnimator.ofFloat(0, 1);
        initAnimator.setDuration(INIT_DURATION);
        initAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        initAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (isRenderReady) {
                    dashboardView.initProgress((Float) animation.getAnimatedValue());
                }
            }
        });
        initAnimator.start();
    }

    private void startSpeedAnimation(float from, float to) {
        if (speedAnimator != null) {
            speedAnimator.cancel();
        }
        speedAnimator = ValueAnimator.ofFloat(from, to);
        speedAnimator.setDuration(SPEED_DURATION);
        speedAnimator.setInterpolator(new LinearInterpolator());
        speedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentSpeed = (Float) animation.getAnimatedValue();
                progressSpeed(currentSpeed);
            }
        });
        speedAnimator.start();
    }

    private void cancelAnimations() {
        if (initAnimator != null) {
            initAnimator.cancel();
        }
        if (speedAnimator != null) {
            speedAnimator.cancel();
        }
    }

    private static int toInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
