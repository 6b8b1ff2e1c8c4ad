package com.studio.xlauncher.fragment.dashboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.studio.xlauncher.ILauncherService;

/**
 * Base of every screen-saver dashboard. A subclass names its layout in initLayoutResId; the view is
 * then built as initTypeface, inflate, initView. The host activity pushes time, weather, speed and
 * navigation into it, and hands over the service through LauncherServiceHolder when the fragment
 * is attached.
 */
public abstract class BaseDashboardFragment extends Fragment {

    private static final String tag = "BaseDashboardFragment";

    /**
     * The launcher service of the host, or null while detached or when the host has none.
     */
    protected ILauncherService launcherService;

    private int layoutResId;

    /**
     * Implemented by the activity that shows dashboards.
     */
    public interface LauncherServiceHolder {
        ILauncherService getLauncherService();
    }

    /**
     * Must call setLayoutResId.
     */
    public abstract void initLayoutResId();

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /**
     * Loads the fonts; runs before initView.
     */
    protected void initTypeface() {
    }

    /**
     * Looks up the views of the inflated layout.
     */
    public void initView(View rootView) {
    }

    /**
     * Time pushed once a second by the host: hour "HH", minutes "mm", seconds "ss", "AM" or "PM",
     * weekday name and date "yyyy-MM-dd".
     */
    public abstract void setTime(String hour, String minutes, String seconds, String ampm, String week, String date);

    /**
     * Weather pushed by the host: icon, temperature, weather state; the last value is the place
     * the weather was reported for (the service reports no air quality).
     */
    public abstract void setWeather(Bitmap weatherIcon, String temp, String state, String aqi);

    /**
     * Speed in km/h, -1 when there is no GPS fix.
     */
    public abstract void setSpeed(int speed);

    /**
     * Navigation guidance: turn icon code, metres to the next turn, next road name. Dashboards that
     * show no navigation ignore it.
     */
    public void setNavi(int icon, int distance, String roadName) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LauncherServiceHolder) {
            launcherService = ((LauncherServiceHolder) context).getLauncherService();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initLayoutResId();
        initTypeface();
        View rootView = inflater.inflate(layoutResId, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        launcherService = null;
    }
}
