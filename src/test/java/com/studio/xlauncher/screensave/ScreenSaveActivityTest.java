/*
 * Robolectric tests that drive the screen saver through ScreenSaveHost, which starts the service
 * and stores the standby screen id in it before building ScreenSaveActivity. They check which
 * dashboard fragment each id shows, the clock screen's texts and background picture, lunar dates
 * computed by LauarUtils, guidance broadcasts reaching the tunnel dashboard, and leaving on touch
 * or key. Each test that needs the service keeps its host in a field, so the @After method can
 * tear down the activity and the service.
 */
package com.studio.xlauncher.screensave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lwkandroid.imagepicker.utils.DateUtils;
import com.studio.xlauncher.R;
import com.studio.xlauncher.entity.DreamBean;
import com.studio.xlauncher.fragment.dashboard.DashboardFragment0;
import com.studio.xlauncher.fragment.dashboard.DashboardFragment1;
import com.studio.xlauncher.fragment.dashboard.DashboardFragment2;
import com.studio.xlauncher.fragment.dashboard.DashboardFragment3;
import com.studio.xlauncher.fragment.dashboard.DashboardFragment4;
import com.studio.xlauncher.fragment.dashboard.DashboardFragment5;
import com.studio.xlauncher.fragment.dashboard.DashboardFragment6;
import com.studio.xlauncher.fragment.dashboard.DashboardFragment7;
import com.studio.xlauncher.utils.LauarUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 1, 4 and 5: the screen saver opened as the launcher opens it shows the dashboard of the
 * chosen standby screen (the clock screen with its texts and picture), passes navigation guidance
 * on, and leaves on a touch or key, restarting the service's idle timer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi", shadows = ScreenSaveHost.ShadowWeatherSearch.class,
        instrumentedPackages = "com.amap.api.services.weather")
public class ScreenSaveActivityTest {

    /**
     * Stays null in lunarDatesOfKnownDays, which needs no service, so close checks it before use.
     */
    private ScreenSaveHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void eachStandbyScreenIdShowsItsDashboard() throws Exception {
        host = new ScreenSaveHost();
        // This array and dashboards run in parallel: the id at index i must show the fragment at
        // index i, so a new screen needs an entry in both, in the same position.
        int[] ids = {DreamBean.ID_CUSTOM_DREAM, DreamBean.ID_COLOR_CLOCK, DreamBean.ID_DYNAMIC_WEATHER,
                DreamBean.ID_PHANTOM_POWER, DreamBean.ID_BLUE_ENGINE, DreamBean.ID_SPACE_TUNNEL,
                DreamBean.ID_OBSIDIAN_CLOCK, DreamBean.ID_SPEED_STORM};
        Class<?>[] dashboards = {DashboardFragment0.class, DashboardFragment1.class, DashboardFragment2.class,
                DashboardFragment3.class, DashboardFragment4.class, DashboardFragment5.class,
                DashboardFragment6.class, DashboardFragment7.class};
        for (int i = 0; i < ids.length; i++) {
            host.open(ids[i]);
            assertEquals(dashboards[i], host.dashboard().getClass());
            assertTrue(host.dashboard().getView().isShown());
            // Each open replaces the host's controller, so the previous activity is destroyed
            // here; close only ends the last one.
            host.controller.pause().stop().destroy();
        }
    }

    @Test
    public void clockScreenShowsTimeDatesLunarAndThePictureChosen() throws Exception {
        host = new ScreenSaveHost();
        // The image is written to external storage and only its absolute path reaches the service
        // through the binder.
        File picture = new File(Environment.getExternalStorageDirectory(), "XCloudC/screensave.png");
        picture.getParentFile().mkdirs();
        Bitmap red = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.binder.setScreenSaveImgPath(picture.getAbsolutePath());

        // Sets the 12/24-hour setting before the screen opens, so the clock view and
        // DateUtils.getTime are compared under the same setting.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
        // Read before opening because the minute can turn while the screen opens; the check below
        // accepts this value or a fresh one.
        String before = DateUtils.getTime();
        View root = host.open(DreamBean.ID_CUSTOM_DREAM).getWindow().getDecorView();
        ImageView background = (ImageView) root.findViewById(R.id.background);
        // The picture loads off the main thread, so this polls up to 200 times, sleeping 10 ms and
        // then running 20 ms of main-looper work, until the drawable arrives.
        for (int i = 0; i < 200 && background.getDrawable() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        String clock = ((TextView) root.findViewById(R.id.clock)).getText().toString();
        assertTrue(clock, clock.equals(before) || clock.equals(DateUtils.getTime()));
        assertEquals(DateUtils.getGregorianMonth(), ((TextView) root.findViewById(R.id.month)).getText().toString());
        assertEquals(DateUtils.getWeek(), ((TextView) root.findViewById(R.id.week)).getText().toString());
        String lunar = ((TextView) root.findViewById(R.id.lauar)).getText().toString();
        // Expects a stem-and-branch year, a space, an optional leap mark, one character for the
        // month name, the month sign and a two-character day.
        assertTrue(lunar, lunar.matches("[甲乙丙丁戊己庚辛壬癸][子丑寅卯辰巳午未申酉戌亥]年 闰?.月.."));

        assertNotNull(background.getDrawable());
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // A point near the bottom-left of the 1024x600 screen must show the red picture, not
        // something drawn over it.
        assertEquals(Color.RED, screen.getPixel(10, 590));
    }

    @Test
    public void lunarDatesOfKnownDays() {
        // Rows are the Gregorian date, the expected year and the expected month and day. They
        // cover a lunar new year's day, the day before it (still the old year), the first day of a
        // leap month and the first day of the month after it.
        String[][] days = {
                {"2026-02-17", "丙午年", "正月初一"},
                {"2026-02-16", "乙巳年", "腊月廿九"},
                {"2025-07-25", "乙巳年", "闰六月初一"},
                {"2025-08-23", "乙巳年", "七月初一"},
                {"2000-02-05", "庚辰年", "正月初一"},
        };
        for (String[] day : days) {
            String[] ymd = day[0].split("-");
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, hence the minus one; the time of day stays as it is
            // now.
            calendar.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
            LauarUtils.Lunar1(calendar);
            assertEquals(day[0], day[1], LauarUtils.getGanZhiYear());
            assertEquals(day[0], day[2], LauarUtils.getLunarMonth());
        }
    }

    @Test
    public void naviGuidanceReachesTheTunnelDashboard() throws Exception {
        host = new ScreenSaveHost();
        View root = host.open(DreamBean.ID_SPACE_TUNNEL).getWindow().getDecorView();
        assertFalse(root.findViewById(R.id.navi_layout).isShown());

        // The icon value must become the drawable's level. A distance of 1234 m shows as
        // kilometres with one decimal, while 850 m stays in metres.
        host.navi(2, 1234, "建国路");
        assertTrue(root.findViewById(R.id.navi_layout).isShown());
        assertEquals(2, ((ImageView) root.findViewById(R.id.navi_icon)).getDrawable().getLevel());
        assertEquals("1.2公里", ((TextView) root.findViewById(R.id.navi_distance)).getText().toString());
        assertEquals("建国路", ((TextView) root.findViewById(R.id.navi_road)).getText().toString());

        host.navi(3, 850, "长安街");
        assertEquals("850米", ((TextView) root.findViewById(R.id.navi_distance)).getText().toString());
        assertEquals("长安街", ((TextView) root.findViewById(R.id.navi_road)).getText().toString());
    }

    /**
     * Idles the main looper first so posted work reaches the log. The count is cumulative over the
     * service's life, so callers compare it against a baseline.
     */
    private static int idleTimerStarts(ScreenSaveHost host) throws Exception {
        ShadowLooper.idleMainLooper();
        int starts = 0;
        for (String line : host.binder.getLogs()) {
            if (line.endsWith("startDreamTimer")) {
                starts++;
            }
        }
        return starts;
    }

    @Test
    public void touchOrKeyLeavesAndRestartsTheIdleTimer() throws Exception {
        host = new ScreenSaveHost();
        ScreenSaveActivity activity = host.open(DreamBean.ID_DYNAMIC_WEATHER);
        // The baseline is taken after opening, so any timer start made while the screen opens is
        // not counted as a restart.
        int starts = idleTimerStarts(host);
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 300, 0));
        assertTrue(activity.isFinishing());
        assertEquals(starts + 1, idleTimerStarts(host));
        // Destroyed before the second open so only one screen saver activity exists at a time.
        host.controller.pause().stop().destroy();

        activity = host.open(DreamBean.ID_COLOR_CLOCK);
        // The key is sent to the activity directly, not through the view tree, and must still
        // finish it and start the timer once more.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(activity.isFinishing());
        assertEquals(starts + 2, idleTimerStarts(host));
    }
}
