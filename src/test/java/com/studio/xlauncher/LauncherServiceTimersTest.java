/*
 * Drives the idle timer and the dashboard feeds through the binder and checks what each registered
 * callback receives. Two shadows replace AMap classes that need the network. Weather searches are
 * recorded instead of sent, so a test can read the queried city and answer with a chosen result,
 * and destroyed location clients are recorded too. Location fixes go straight into the service as
 * its AMapLocationListener, and navigation data arrives as broadcasts. Both recorders keep static
 * lists that outlive a test, so clear empties them before each one.
 */
package com.studio.xlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.studio.xlauncher.callback.IDreamCallback;
import com.studio.xlauncher.callback.INaviCallback;
import com.studio.xlauncher.callback.ISpeedCallback;
import com.studio.xlauncher.callback.ITimeCallback;
import com.studio.xlauncher.callback.IWeatherCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Jobs 5 and 6: the screen-saver idle timer, and the dashboard feeds (clock tick, speed, weather,
 * navigation) that the service hands to its callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LauncherServiceTimersTest.WeatherSearchRecorder.class, LauncherServiceTimersTest.LocationClientRecorder.class})
public class LauncherServiceTimersTest {

    /** AMap's weather servers can't be reached: a search only notes its query and listener. */
    @Implements(WeatherSearch.class)
    public static class WeatherSearchRecorder {
        /**
         * Searches in the order they started; index 0 is the first search after a fix.
         */
        static final List<WeatherSearchRecorder> searches = new ArrayList<>();
        @RealObject
        WeatherSearch real;
        /**
         * The listener the service set, kept so that answer can call it back.
         */
        WeatherSearch.OnWeatherSearchListener listener;

        @Implementation
        protected void setOnWeatherSearchListener(WeatherSearch.OnWeatherSearchListener listener) {
            this.listener = listener;
        }

        @Implementation
        protected void searchWeatherAsyn() {
            // Records the search instead of contacting the server, so no answer arrives until a
            // test calls answer.
            searches.add(this);
        }

        String city() {
            return real.getQuery().getCity();
        }

        /** Answers as the SDK does, with a live-weather result. */
        void answer(String weather, String temperature) {
            LocalWeatherLive live = new LocalWeatherLive();
            live.setWeather(weather);
            live.setTemperature(temperature);
            // Builds a one-page result for the search's own query, passes 1000 as the code and
            // calls the service's listener directly on the test thread.
            listener.onWeatherLiveSearched(LocalWeatherLiveResult.createPagedResult(real.getQuery(), live), 1000);
        }
    }

    /** AMap's location client, noting the clients destroyed. */
    @Implements(AMapLocationClient.class)
    public static class LocationClientRecorder {
        static final List<AMapLocationClient> destroyed = new ArrayList<>();
        @RealObject
        AMapLocationClient real;

        @Implementation
        protected void onDestroy() {
            // Notes the destroyed client instead of running the real onDestroy.
            destroyed.add(real);
        }
    }

    @Before
    public void clear() {
        WeatherSearchRecorder.searches.clear();
        LocationClientRecorder.destroyed.clear();
    }

    // A GPS fix at fixed coordinates with a fixed city and district. Speed is in metres per
    // second, as in android.location.Location, and errorCode lets a test send a failed fix.
    private static AMapLocation fix(float speed, int errorCode) {
        AMapLocation location = new AMapLocation("gps");
        location.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        location.setErrorCode(errorCode);
        location.setLatitude(30.25);
        location.setLongitude(120.15);
        location.setSpeed(speed);
        location.setCity("杭州市");
        location.setDistrict("西湖区");
        return location;
    }

    @Test
    public void idleTimerDreamsAfterTheDelayRestartsAndStops() throws Exception {
        ServiceClient client = ServiceClient.start();
        ILauncherService s = client.service;
        final ServiceClient.Calls<Long> dreams = new ServiceClient.Calls<>();
        s.registerDreamCallback(new IDreamCallback.Stub() {
            @Override
            public void onDream() {
                dreams.add(System.currentTimeMillis());
            }
        });
        // A screen-save time of 1 gives a dream after at least 1000 ms, so the value counts as
        // seconds.
        s.setScreenSaveTime(1);
        long start = System.currentTimeMillis();
        s.startTimer();
        // Starting twice must still give a single dream: none follows within 1200 ms of the first.
        s.startTimer();
        long dreamt = dreams.next(3000);
        assertTrue(dreamt - start >= 1000);
        assertNull(dreams.next(1200));

        // A stopped timer does not fire, and a negative screen-save time keeps startTimer from
        // arming it, so no dream comes within 1500 ms.
        s.startTimer();
        s.stopTimer();
        s.setScreenSaveTime(-1);
        s.startTimer();
        assertNull(dreams.next(1500));
    }

    @Test
    public void clockSpeedWeatherAndNavigationReachTheirCallbacks() throws Exception {
        ServiceClient client = ServiceClient.start();
        ILauncherService s = client.service;
        final ServiceClient.Calls<Long> ticks = new ServiceClient.Calls<>();
        s.registerTimeCallback(new ITimeCallback.Stub() {
            @Override
            public void onTimeRefresh() {
                ticks.add(System.currentTimeMillis());
            }
        });
        s.startAllTimers();
        long first = ticks.next();
        // Clock ticks come about once a second: two in a row are at least 900 ms apart.
        assertTrue(ticks.next() - first >= 900);
        s.stopAllTimers();

        final ServiceClient.Calls<String> calls = new ServiceClient.Calls<>();
        s.registerSpeedCallback(new ISpeedCallback.Stub() {
            @Override
            public void onSpeedRefresh(int speed) {
                calls.add("speed " + speed);
            }
        });
        s.registerWeatherCallback(new IWeatherCallback.Stub() {
            @Override
            public void onWeatherRefresh(String city, String state, String temperature) {
                calls.add(city + " " + state + " " + temperature);
            }
        });
        s.setSpeedOffsetPos(80);
        AMapLocationListener gps = client.controller.get();
        // 10 m/s = 36 km/h, +4 %, +10 % for offset 80.
        gps.onLocationChanged(fix(10f, 0));
        // The first good fix starts one weather search for the fix's city.
        WeatherSearchRecorder search = WeatherSearchRecorder.searches.get(0);
        assertEquals("杭州市", search.city());
        assertEquals("speed 41", calls.next());
        // A fix at 0.5 m/s is reported as 0, and a fix with a nonzero error code as -1. Neither of
        // these later fixes starts another search.
        gps.onLocationChanged(fix(0.5f, 0));
        assertEquals("speed 0", calls.next());
        gps.onLocationChanged(fix(10f, 12));
        assertEquals("speed -1", calls.next());
        assertEquals(1, WeatherSearchRecorder.searches.size());

        // Answering the recorded search delivers the city, weather and temperature to the weather
        // callback.
        search.answer("晴", "20");
        assertEquals("杭州市 晴 20", calls.next());

        // Both navigation broadcasts go out before the navi callback is registered, yet the test
        // expects both once the main looper runs: first the turn icon, remaining distance and next
        // road, then the state.
        client.app.sendBroadcast(new Intent("AUTONAVI_STANDARD_BROADCAST_SEND")
                .putExtra("KEY_TYPE", 10001).putExtra("ICON", 2)
                .putExtra("SEG_REMAIN_DIS", 300).putExtra("NEXT_ROAD_NAME", "文三路"));
        client.app.sendBroadcast(new Intent("AUTONAVI_STANDARD_BROADCAST_SEND")
                .putExtra("KEY_TYPE", 10019).putExtra("EXTRA_STATE", 8));
        s.registerNaviCallback(new INaviCallback.Stub() {
            @Override
            public void onNaviIconRefresh(int icon, int remainDistance, String nextRoadName) {
                calls.add("icon " + icon + " " + remainDistance + " " + nextRoadName);
            }

            @Override
            public void onNaviStateChanged(int state) {
                calls.add("state " + state);
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals("icon 2 300 文三路", calls.next());
        assertEquals("state 8", calls.next());
    }

    @Test
    public void timersStartedAgainDestroyTheOldLocationClient() throws Exception {
        ServiceClient client = ServiceClient.start();
        client.service.startAllTimers();
        // Reads the service's private location client to compare it with the destroyed list.
        Object first = ReflectionHelpers.getField(client.controller.get(), "mLocationClient");
        client.service.stopAllTimers();
        client.service.startAllTimers();
        client.service.stopAllTimers();
        // Only the first client is destroyed. Starting the timers again replaced and destroyed it,
        // while the last stopAllTimers left the second client alone.
        assertEquals(Collections.singletonList(first), LocationClientRecorder.destroyed);
    }

    @Test
    public void emptyCityWeatherAsksAgainByDistrict() throws Exception {
        ServiceClient client = ServiceClient.start();
        final ServiceClient.Calls<String> calls = new ServiceClient.Calls<>();
        client.service.registerWeatherCallback(new IWeatherCallback.Stub() {
            @Override
            public void onWeatherRefresh(String city, String state, String temperature) {
                calls.add(city + "|" + state + "|" + temperature);
            }
        });
        client.controller.get().onLocationChanged(fix(10f, 0));
        // An empty weather answer still reaches the callback with empty fields, and then a second
        // search starts, this time by district.
        WeatherSearchRecorder.searches.get(0).answer("", "");
        assertEquals("杭州市||", calls.next());
        WeatherSearchRecorder district = WeatherSearchRecorder.searches.get(1);
        assertEquals("西湖区", district.city());
        district.answer("多云", "18");
        assertEquals("西湖区|多云|18", calls.next());
    }

    @Test
    public void speedMockReplacesTheGps() throws Exception {
        ServiceClient client = ServiceClient.start();
        ILauncherService s = client.service;
        final ServiceClient.Calls<Integer> speeds = new ServiceClient.Calls<>();
        s.enableSpeedMock(true);
        s.registerSpeedCallback(new ISpeedCallback.Stub() {
            @Override
            public void onSpeedRefresh(int speed) {
                speeds.add(speed);
            }
        });
        s.startAllTimers();
        // With the mock on, the callback sees 25 and then 17, whatever the GPS reports.
        assertEquals(25, (int) speeds.next());
        assertEquals(17, (int) speeds.next());
        // A real fix in between is ignored.
        client.controller.get().onLocationChanged(fix(10f, 0));
        // The value after the real fix is still the next mock value, not a speed taken from the
        // fix.
        assertEquals(8, (int) speeds.next());
        s.stopAllTimers();
    }
}
