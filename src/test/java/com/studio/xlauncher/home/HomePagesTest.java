/*
 * Drives the launcher end to end in a 1024x600 landscape configuration: each test starts the
 * service through Home, installs a fake app, then opens the launcher and waits until the shortcuts
 * are bound. The first test taps and long-presses a shortcut cell, edits its row through the
 * service binder and checks that the same cell redraws, then swipes the pages and waits for the
 * blurred backdrop. The second sends the theme-changed broadcast and checks that the pages are
 * rebuilt.
 */
package com.studio.xlauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.InitService;
import com.studio.xlauncher.Launcher;
import com.studio.xlauncher.R;
import com.studio.xlauncher.activity.AppSettingActivity;
import com.studio.xlauncher.entity.AppInfo;
import com.studio.xlauncher.view.IndicatorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 1: the theme pages with the shortcuts the service scanned, their taps and long-presses, an edit
 * from the service, and page scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePagesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Must run after every test, since the app's singletons and the service's threads outlive
     * Robolectric's reset and would carry one test's database and theme into the next.
     */
    @After
    public void tearDown() {
        Home.finish();
    }

    @Test
    public void shortcutsLaunchEditAndRedrawAndPagesScroll() throws Exception {
        // The service must run before the launcher opens, because the shortcuts come from its
        // scan; the binder is kept so the test can edit rows the way the settings screen does.
        ILauncherService service = Home.start();
        // Enough memory for three theme pages and the blurred backdrop.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(64);
        // Installed before opening so that the service's scan finds the app.
        Home.installApp("com.example.music", "com.example.music.MusicActivity", "音乐");
        Launcher launcher = Home.openHome();
        // Home.text only descends into visible views, so labels on pages that are not showing are
        // not found.
        View root = launcher.findViewById(R.id.pane_content);

        // The cell is the ancestor tagged frame_icon_layout above the label, or null if the label
        // is not on screen.
        View music = Home.cell(root, "音乐");
        assertNotNull("the music app takes the music slot", music);
        assertNotNull(Home.cell(root, "主题设置"));
        assertNull("the launcher itself is shielded", Home.text(root, "XLau"));

        music.performClick();
        // getNextStartedActivity consumes one recorded start, so each check sees only the start
        // caused by the line above it.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.music.MusicActivity", started.getComponent().getClassName());

        music.performLongClick();
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppSettingActivity.class.getName(), started.getComponent().getClassName());
        // The long-press passes the AppInfo parcelled as "appinfo" inside the "bundle" extra.
        AppInfo edited = started.getBundleExtra("bundle").getParcelable("appinfo");
        assertEquals("com.example.music", edited.getPackageName());

        // AppSettingActivity saves an edit through the service, which tells the launcher.
        for (AppInfo row : service.getAllAppinfo()) {
            if ("com.example.music".equals(row.getPackageName())) {
                row.setDisplayName("电台");
                // Clearing the edit flag is what makes the later long-press get refused.
                row.setIsCanEdit(false);
                service.updteAppInfo(row);
            }
        }
        // The service's notice reaches the launcher through the main looper, so it is idled before
        // checking the labels.
        ShadowLooper.idleMainLooper();
        assertNull(Home.text(root, "音乐"));
        View radio = Home.cell(root, "电台");
        // Same instance: the cell is relabelled in place, not replaced.
        assertTrue(radio == music);
        radio.performLongClick();
        assertEquals("此应用不能编辑", ShadowToast.getTextOfLatestToast());
        // Null because the refused long-press starts nothing and both earlier starts were already
        // consumed.
        assertNull(shadowOf(app).getNextStartedActivity());

        IndicatorView indicator = launcher.findViewById(R.id.indicator);
        View pages = launcher.findViewById(R.id.pane_content);
        assertEquals(0f, indicator.getPosition(), 0f);
        // Drags 800 px to the left, from x 900 to x 100.
        swipe(pages, 900, 100);
        assertEquals(0.5f, indicator.getPosition(), 0.01f);
        final ImageView backdrop = launcher.findViewById(R.id.blurred_image);
        // Polled rather than checked once because the backdrop is made off the main thread; the
        // expected colour is a fixed opaque value for page 2.
        Home.await("page 2's backdrop", () -> backdrop.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) backdrop.getDrawable()).getBitmap().getPixel(0, 0) == 0xFF3A2B55);
    }

    @Test
    public void localThemeAppliedThroughInitServiceRebuildsThePages() throws Exception {
        Home.start();
        Home.installApp("com.example.music", "com.example.music.MusicActivity", "音乐");
        Launcher launcher = Home.openHome();
        ViewGroup pages = launcher.findViewById(R.id.pane_content);
        View before = pages.getChildAt(0);
        // The broadcast's receiver runs once the main looper is idled on the next line.
        app.sendBroadcast(new Intent(InitService.ACTION_THEME_CHANGED));
        ShadowLooper.idleMainLooper();
        // The first child is compared by identity: a rebuilt page is a new view, whereas a page
        // only refreshed in place would keep the old one.
        assertTrue("pages built again from the theme", pages.getChildAt(0) != before);
        assertNotNull(Home.cell(pages, "音乐"));
    }

    /**
     * Sends DOWN at fromX, ten MOVEs 10 ms apart in equal steps and UP at 120 ms, all at y 300;
     * from 900 to 100 the moves land at 820, 740, and so on down to 100.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 300, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, 300, 0));
        // One second of virtual time lets the scroll that follows the UP run to its end.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }
}
