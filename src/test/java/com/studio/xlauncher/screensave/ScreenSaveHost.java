package com.studio.xlauncher.screensave;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.studio.xlauncher.AppHost;
import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.LauncherService;
import com.studio.xlauncher.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimerTask;

/**
 * Plays the device for the screen-saver tests: starts the app and its service (AppHost), picks the
 * standby screen in the service and opens ScreenSaveActivity as the launcher does; hands the
 * service's listeners what the GPS, the AMap weather server and the navigation app would send.
 */
final class ScreenSaveHost {

    final ServiceController<LauncherService> service;
    final ILauncherService binder;
    ActivityController<ScreenSaveActivity> controller;

    ScreenSaveHost() {
        service = AppHost.start();
        binder = ILauncherService.Stub.asInterface(service.get().onBind(new Intent()));
    }

    /** Chooses the standby screen in the service, then opens the screen saver as Launcher.onDream does. */
    ScreenSaveActivity open(int standbyScreenId) throws Exception {
        binder.setStandbyScreenId(standbyScreenId);
        Application app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(ScreenSaveActivity.class, new Intent(app, ScreenSaveActivity.class)).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Ends the screen saver and the service, whose timer threads would outlive the test. */
    void close() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        service.destroy();
    }

    Fragment dashboard() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.dashboard_container);
    }

    /** A GPS fix with a speed in m/s, handed to the service's location listener. */
    void location(float metresPerSecond, String city) {
        AMapLocation location = new AMapLocation(LocationManager.GPS_PROVIDER);
        location.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        location.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        location.setSpeed(metresPerSecond);
        location.setCity(city);
        location.setDistrict(city);
        service.get().onLocationChanged(location);
        ShadowLooper.idleMainLooper();
    }

    /** The service's once-a-second time tick. */
    void timeTick() throws Exception {
        Class<?> type = Class.forName(LauncherService.class.getName() + "$TimeTask");
        java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor(LauncherService.class);
        constructor.setAccessible(true);
        ((TimerTask) constructor.newInstance(service.get())).run();
        ShadowLooper.idleMainLooper();
    }

    /** The AMap weather server's live answer for the last query the service made. */
    void weather(String state, String temperature) {
        LocalWeatherLive live = new LocalWeatherLive();
        live.setCity(ShadowWeatherSearch.query.getCity());
        live.setWeather(state);
        live.setTemperature(temperature);
        ShadowWeatherSearch.listener.onWeatherLiveSearched(
                LocalWeatherLiveResult.createPagedResult(ShadowWeatherSearch.query, live), 1000);
        ShadowLooper.idleMainLooper();
    }

    /** A guidance broadcast of the navigation app (key 10001). */
    void navi(int icon, int distance, String road) {
        Intent intent = new Intent("AUTONAVI_STANDARD_BROADCAST_SEND");
        intent.putExtra("KEY_TYPE", 10001);
        intent.putExtra("ICON", icon);
        intent.putExtra("SEG_REMAIN_DIS", distance);
        intent.putExtra("NEXT_ROAD_NAME", road);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The AMap weather search without its server: keeps the service's query and listener, sends
     * nothing until a test answers with {@link #weather}.
     */
    @Implements(WeatherSearch.class)
    public static class ShadowWeatherSearch {
        static WeatherSearchQuery query;
        static WeatherSearch.OnWeatherSearchListener listener;

        @Implementation
        protected void __constructor__(Context context) {
        }

        @Implementation
        protected void setQuery(WeatherSearchQuery weatherQuery) {
            query = weatherQuery;
        }

        @Implementation
        protected void setOnWeatherSearchListener(WeatherSearch.OnWeatherSearchListener weatherListener) {
            listener = weatherListener;
        }

        @Implementation
        protected void searchWeatherAsyn() {
        }
    }
}
