/*
 * Runs the full-screen screen saver. It binds LauncherService and, only once the binder arrives,
 * builds the dashboard fragment for the chosen standby id, registers four remote callbacks and
 * starts the service timers. Each callback arrives on a binder thread, moves to the UI thread and
 * feeds the dashboard if it is still attached. The first touch-down or key-down ends the saver
 * through leave, which restarts the service's idle timer. onDestroy then removes the callbacks,
 * stops the timers and releases the binding.
 */
package com.studio.xlauncher.screensave;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.lwkandroid.imagepicker.utils.DateUtils;
import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.LauncherService;
import com.studio.xlauncher.R;
import com.studio.xlauncher.base.BaseActivity;
import com.studio.xlauncher.callback.INaviCallback;
import com.studio.xlauncher.callback.ISpeedCallback;
import com.studio.xlauncher.callback.ITimeCallback;
import com.studio.xlauncher.callback.IWeatherCallback;
import com.studio.xlauncher.entity.DreamBean;
import com.studio.xlauncher.fragment.dashboard.BaseDashboardFragment;
import com.studio.xlauncher.fragment.dashboard.BaseFragment;
import com.studio.xlauncher.fragment.dashboard.DashboardFragment0;
import com.studio.xlauncher.fragment.dashboard.DashboardFragment1;
import com.studio.xlauncher.fragment.dashboard.DashboardFragment2;
import com.studio.xlauncher.fragment.dashboard.DashboardFragment3;
import com.studio.xlauncher.fragment.dashboard.DashboardFragment4;
import com.studio.xlauncher.fragment.dashboard.DashboardFragment5;
import com.studio.xlauncher.fragment.dashboard.DashboardFragment6;
import com.studio.xlauncher.fragment.dashboard.DashboardFragment7;
import com.studio.xlauncher.utils.WeatherUtils;

/**
 * 屏保：启动器空闲时由 onDream 打开。绑定 LauncherService，显示 getStandbyScreenId 选中的仪表盘，
 * 并把服务每秒推送的时间、车速、天气和导航信息交给它。任何触摸或按键都退出屏保并重新开始空闲计时。
 */
public class ScreenSaveActivity extends BaseActivity implements BaseDashboardFragment.LauncherServiceHolder {

    private static final String tag = "ScreenSaveActivity";

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; leave and onDestroy
     * check it before any remote call, while getDreamId relies on it already being set.
     */
    private ILauncherService launcherService;
    private ServiceConnection connection;
    /**
     * Set by showDashboard; it stays null if the activity was already finishing when the service
     * connected, which isDashboardShown treats as nothing to update.
     */
    private BaseDashboardFragment dashboardFragment;
    /**
     * Guards leave so that a burst of down events before finish takes effect restarts the idle
     * timer only once.
     */
    private boolean isLeaving = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar and keeps the display on while the saver is up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_screensave);
        // Nothing is shown until the binding completes, because the dashboard to show depends on
        // the service.
        bindService();
    }

    private void bindService() {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The dashboard is created only now, so it finds the service when it is attached.
                launcherService = ILauncherService.Stub.asInterface(service);
                // Built before the callbacks are registered, so values pushed after startAllTimers
                // and requestWeather land on an attached fragment.
                showDashboard();
                try {
                    launcherService.registerTimeCallback(timeCallback);
                    launcherService.registerSpeedCallback(speedCallback);
                    launcherService.registerWeatherCallback(weatherCallback);
                    launcherService.registerNaviCallback(naviCallback);
                    // Starts the service's tickers for this screen; onDestroy stops them again
                    // with stopAllTimers.
                    launcherService.startAllTimers();
                    launcherService.requestWeather();
                } catch (RemoteException e) {
                    // A remote failure skips the remaining calls in this block; the registrations
                    // made before it stay in place.
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                launcherService = null;
            }
        };
        // BIND_AUTO_CREATE starts LauncherService if it is not running; the connection is kept so
        // onDestroy can unbind it.
        bindService(new Intent(getApplicationContext(), LauncherService.class), connection, BIND_AUTO_CREATE);
    }

    /**
     * Shows the dashboard of the standby screen chosen in the service.
     */
    private void showDashboard() {
        // The binding can complete after a touch has already called finish; in that case no
        // fragment is added.
        if (isFinishing()) {
            return;
        }
        // Fallback if the remote call throws, so a failing service still shows the colour
        // dashboard.
        int dreamId = DreamBean.ID_COLOR_CLOCK;
        try {
            dreamId = getDreamId();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.i(tag, "显示屏保 dreamId=" + dreamId);
        dashboardFragment = createDashboardFragment(dreamId);
        // commitNow adds the fragment synchronously, so isDashboardShown is already true for
        // refreshTime below; allowing state loss lets the commit run even if the connection
        // arrives after the state was saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.dashboard_container, dashboardFragment)
                .commitNowAllowingStateLoss();
        // The service ticks once a second; the first values are pushed at once.
        refreshTime();
    }

    /**
     * The standby screen to show: the one chosen in the service (PreviewActivity shows another).
     */
    protected int getDreamId() throws RemoteException {
        // Only called from showDashboard, after launcherService has been set.
        return launcherService.getStandbyScreenId();
    }

    /**
     * The dashboard of a standby screen id (DreamBean): the custom picture is DashboardFragment0,
     * the others DashboardFragment(id + 1); an unknown id shows the colour dashboard, as the
     * selection list does. The OpenGL dashboards get their render style, which is the id.
     */
    public static BaseDashboardFragment createDashboardFragment(int dreamId) {
        BaseDashboardFragment fragment;
        // Worked case: ID_SPACE_TUNNEL gives DashboardFragment5 with style ID_SPACE_TUNNEL, while
        // an id matching no case gives DashboardFragment1 with style reset to ID_COLOR_CLOCK.
        int style = dreamId;
        switch (dreamId) {
            case DreamBean.ID_CUSTOM_DREAM:
                fragment = new DashboardFragment0();
                break;
            case DreamBean.ID_DYNAMIC_WEATHER:
                fragment = new DashboardFragment2();
                break;
            case DreamBean.ID_PHANTOM_POWER:
                fragment = new DashboardFragment3();
                break;
            case DreamBean.ID_BLUE_ENGINE:
                fragment = new DashboardFragment4();
                break;
            case DreamBean.ID_SPACE_TUNNEL:
                fragment = new DashboardFragment5();
                break;
            case DreamBean.ID_OBSIDIAN_CLOCK:
                fragment = new DashboardFragment6();
                break;
            case DreamBean.ID_SPEED_STORM:
                fragment = new DashboardFragment7();
                break;
            case DreamBean.ID_COLOR_CLOCK:
            default:
                fragment = new DashboardFragment1();
                style = DreamBean.ID_COLOR_CLOCK;
                break;
        }
        // Only dashboards that are BaseFragment instances receive the ARG_STYLE argument; the
        // others get no arguments at all.
        if (fragment instanceof BaseFragment) {
            Bundle args = new Bundle();
            args.putInt(BaseFragment.ARG_STYLE, style);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public ILauncherService getLauncherService() {
        // Dashboards reach the service through this holder method; it returns null before the
        // connection and after a disconnect.
        return launcherService;
    }

    private boolean isDashboardShown() {
        // Every push goes through this check: the fragment must exist and be attached, and the
        // activity must not be finishing.
        return dashboardFragment != null && dashboardFragment.isAdded() && !isFinishing();
    }

    /**
     * Pushes the current time: hour, minutes, seconds, AM/PM, weekday and date "yyyy-MM-dd".
     */
    private void refreshTime() {
        if (!isDashboardShown()) {
            return;
        }
        // year, MM-dd, weekday, HH, mm, ss
        String[] values = DateUtils.getValuesOfDate();
        // The hour is in 24-hour form: "09" gives AM, while "12" and later give PM; the hour
        // string itself is passed on unchanged.
        String ampm = Integer.parseInt(values[3]) < 12 ? "AM" : "PM";
        // The date string is assembled here from the year and the MM-dd value, joined with a dash.
        dashboardFragment.setTime(values[3], values[4], values[5], ampm, values[2], values[0] + "-" + values[1]);
    }

    /**
     * Binder callbacks arrive off the main thread, so each one posts its work with runOnUiThread
     * and rechecks the dashboard there, because the activity may be finishing by the time the work
     * runs.
     */
    private ITimeCallback timeCallback = new ITimeCallback.Stub() {
        @Override
        public void onTimeRefresh() throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshTime();
                }
            });
        }
    };

    private ISpeedCallback speedCallback = new ISpeedCallback.Stub() {
        @Override
        public void onSpeedRefresh(final int speed) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isDashboardShown()) {
                        dashboardFragment.setSpeed(speed);
                    }
                }
            });
        }
    };

    private IWeatherCallback weatherCallback = new IWeatherCallback.Stub() {
        @Override
        public void onWeatherRefresh(final String city, final String state, final String temperature) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isDashboardShown()) {
                        // The icon is chosen from the weather state text that the service sends.
                        Bitmap icon = WeatherUtils.getWeatherIcon(getApplicationContext(), state);
                        // No air quality comes from the service; the last slot carries the city.
                        dashboardFragment.setWeather(icon, temperature, state, city);
                    }
                }
            });
        }
    };

    private INaviCallback naviCallback = new INaviCallback.Stub() {
        @Override
        public void onNaviIconRefresh(final int icon, final int remainDistance, final String nextRoadName) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isDashboardShown()) {
                        dashboardFragment.setNavi(icon, remainDistance, nextRoadName);
                    }
                }
            });
        }

        @Override
        public void onNaviStateChanged(int state) throws RemoteException {
            // Navigation state changes are only logged; nothing on the dashboard changes.
            Log.i(tag, "导航状态:" + state);
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down action leaves, but every event, including the rest of the gesture, is
        // consumed, so the dashboard never receives touches.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            leave();
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event is consumed too, so Back or any other key only ends the saver and never
        // reaches the fragment.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            leave();
        }
        return true;
    }

    /**
     * Leaves the screen saver and restarts the idle timer.
     */
    private void leave() {
        if (isLeaving) {
            return;
        }
        isLeaving = true;
        Log.i(tag, "退出屏保");
        // If the service has not connected yet, the saver just closes without restarting the idle
        // timer.
        if (launcherService != null) {
            try {
                launcherService.startTimer();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Callbacks are removed while the binding still exists, before unbindService drops the
        // connection.
        if (launcherService != null) {
            try {
                launcherService.unregisterTimeCallback(timeCallback);
                launcherService.unregisterSpeedCallback(speedCallback);
                launcherService.unregisterWeatherCallback(weatherCallback);
                launcherService.unregisterNaviCallback(naviCallback);
                launcherService.stopAllTimers();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (connection != null) {
            unbindService(connection);
        }
        super.onDestroy();
    }
}
