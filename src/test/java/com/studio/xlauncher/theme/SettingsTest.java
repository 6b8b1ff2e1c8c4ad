/*
 * Walks the settings pages opened through SettingsPath and checks several behaviours. Each control
 * reads and writes through the LauncherService binder. The about page counts quick logo taps. The
 * tools screens report device figures set up through Robolectric's shadows. Logs are listed and
 * uploaded to a local BackendStub, and the help center retries its picture load. The text()
 * helpers read a TextView by id, either from a given view or from the activity's window. Tests
 * that need the backend start it after SettingsPath and stop it in a finally block.
 */
package com.studio.xlauncher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendStub;

/**
 * The settings pages reached from the home screen: normal, advanced, need help, about.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class SettingsTest {

    /**
     * The backend writes uploaded logs here, so listFiles shows exactly what it received.
     */
    @Rule
    public final TemporaryFolder store = new TemporaryFolder();

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Job 1: each control shows the service's value and a change is stored through the service. */
    @Test
    public void settingsShowAndStoreTheServiceValues() throws Exception {
        // What an older version cached before the settings moved into the service.
        SharedPreferences cache = RuntimeEnvironment.getApplication()
                .getSharedPreferences("xlancher_cache", Context.MODE_PRIVATE);
        // commit() writes at once, so the old cache entries exist before the service starts and
        // the settings open.
        cache.edit().putInt("speed_offset", 80).putBoolean("is_lock_home", true).commit();
        SettingsPath path = new SettingsPath();
        ILauncherService service = path.binder;
        SettingsActivity settings = path.openSettings();
        // Opening the settings moved the cached 80 and true into the service.
        assertEquals(80, service.getSpeedOffsetPos());
        assertTrue(service.getEnableLockHome());
        // After the move, the cache's speed_offset reads 70 rather than the 80 put in.
        assertEquals(70, cache.getInt("speed_offset", -1));

        // Normal settings.
        View normal = settings.findViewById(R.id.fragment_content);
        // A fresh service shows 15 s and "+10%" at position 80. Both checked pairs, 80 giving +10%
        // and 55 giving -15%, fit position minus 70 shown as a percent.
        assertEquals("15秒", text(normal, R.id.screen_save_time));
        assertEquals("+10%", text(normal, R.id.result));
        normal.findViewById(R.id.screen_save_time_setting).performClick();
        SettingsPath.idle();
        assertEquals(View.VISIBLE, normal.findViewById(R.id.screen_save_time_list).getVisibility());
        ListView times = (ListView) normal.findViewById(R.id.screen_save_list_view);
        // Item 2 of the time list stores 60 s; performItemClick gets the view, its position and an
        // id of 2.
        times.performItemClick(times.getChildAt(2), 2, 2);
        assertEquals(60, service.getScreenSaveTime());
        assertEquals("60秒", text(normal, R.id.screen_save_time));
        SeekBar seekBar = (SeekBar) normal.findViewById(R.id.seek_bar);
        assertEquals(80, seekBar.getProgress());
        seekBar.setProgress(55);
        // setProgress alone does not call onStopTrackingTouch, so the test calls it as the end of
        // a drag would, and only then reads the service.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(55, service.getSpeedOffsetPos());
        assertEquals("-15%", text(normal, R.id.result));

        // Advanced settings: each box shows the service's value, a tap flips it there.
        service.enableAutoStart(true);
        service.enableMultiSample(true);
        service.setEnableMockClickHome2(true);
        service.setMockClickHome1(2);
        SettingsPath.section(settings, 1);
        View advanced = settings.findViewById(R.id.fragment_content);
        int[] boxes = {R.id.enable_floatview, R.id.enable_auto_start, R.id.ppt_speed, R.id.lock_home_key,
                R.id.multi_sample, R.id.mock_home_2};
        // The expected starting states are: float ball off, auto start on, speed mock off, lock
        // home on (taken from the cache), multi sample on and mock home 2 on.
        boolean[] values = {false, true, false, true, true, true};
        for (int i = 0; i < boxes.length; i++) {
            assertEquals(values[i], ((CheckBox) advanced.findViewById(boxes[i])).isChecked());
            // Each click flips its box, so each getter below returns the opposite of its entry in
            // values.
            advanced.findViewById(boxes[i]).performClick();
        }
        assertTrue(service.getEnableFloatBall());
        assertFalse(service.getEnableAutoStart());
        assertTrue(service.getEnableSpeedMock());
        assertFalse(service.getEnableLockHome());
        assertFalse(service.getEnableMultiSample());
        assertFalse(service.getEnableMockClickHome2());
        Spinner delay = (Spinner) advanced.findViewById(R.id.time_choice_1);
        // Position 2 matches the 2 stored with setMockClickHome1, and selecting position 3 stores
        // 3.
        assertEquals(2, delay.getSelectedItemPosition());
        delay.setSelection(3);
        // Spinner selection callbacks are posted, so the looper must run before the service is
        // read.
        SettingsPath.idle();
        assertEquals(3, service.getMockClickHome1());

        // The cached values were pushed once: a second visit leaves the user's choice alone.
        settings.finish();
        // A second visit leaves the values changed above untouched, so the cache was pushed only
        // once.
        path.openSettings();
        assertFalse(service.getEnableLockHome());
        assertEquals(55, service.getSpeedOffsetPos());
    }

    /** Job 2: About shows the version and "not activated"; five quick logo taps open the tools. */
    @Test
    public void aboutShowsVersionAndStateAndFiveLogoTapsOpenTheTools() {
        SettingsActivity settings = new SettingsPath().openSettings();
        SettingsPath.section(settings, 3);
        View about = settings.findViewById(R.id.fragment_content);
        // The about page shows version name 1.0 and the not-activated state.
        assertEquals("版本：1.0", text(about, R.id.version_name));
        assertEquals("未激活", text(about, R.id.is_active));

        // Taps more than five seconds apart do not count together.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        View logo = about.findViewById(R.id.logo);
        for (int i = 0; i < 4; i++) {
            logo.performClick();
        }
        // After 4 taps, 6 s pass. The next 4 taps fall in a new window, so no window reaches five
        // and nothing starts.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        for (int i = 0; i < 4; i++) {
            logo.performClick();
        }
        assertNull(shadowOf(settings).peekNextStartedActivity());
        // The fifth tap within the window opens ToolsActivity.
        logo.performClick();
        ToolsActivity tools = SettingsPath.follow(settings, ToolsActivity.class);

        // The device: its memory and storage.
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The memory figures are 2 GiB in total and 1 GiB available, written as shifts by 30.
        memory.totalMem = 2L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Stats are given in blocks (total, free, available), and the shadow's block size is 4096
        // bytes. For example, 300 available internal blocks make 1,228,800 bytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 500, 250);

        tools.findViewById(R.id.screen_property).performClick();
        String screen = text(SettingsPath.follow(tools, ScreenActivity.class), R.id.content);
        // The qualifier gives 1024x600 at mdpi, which is 160 dpi, so dp equal px and the smallest
        // width is 600 dp.
        assertTrue(screen, screen.startsWith("widthPx=1024\nheightPx=600\nwidthDp=1024\n"));
        assertTrue(screen, screen.contains("densityDpi=160\nsmallestScreenWidthDp=600"));

        tools.findViewById(R.id.memory_property).performClick();
        String mem = text(SettingsPath.follow(tools, MemoryActivity.class), R.id.content);
        assertTrue(mem, mem.startsWith("TOTAL_MEMORY=" + Formatter.formatFileSize(app, 2L << 30)
                + "\nAVAILABLE_MEMORY=" + Formatter.formatFileSize(app, 1L << 30) + "\n"));
        // APP_MAX_MEMORY is the test JVM's own Runtime.maxMemory, formatted the same way.
        assertTrue(mem, mem.contains("APP_MAX_MEMORY=" + Formatter.formatFileSize(app, Runtime.getRuntime().maxMemory())));

        tools.findViewById(R.id.os_property).performClick();
        String os = text(SettingsPath.follow(tools, OsActivity.class), R.id.content);
        assertTrue(os, os.contains("MODEL=" + Build.MODEL + "\n"));
        assertTrue(os, os.contains("SDK_INT=35\n"));
        // Each figure is blocks times 4096, formatted by Formatter; for example, the external
        // total is 2000 × 4096 = 8,192,000 bytes.
        assertTrue(os, os.contains("AVAILABLE_INTERNAL_MEMORY=" + Formatter.formatFileSize(app, 300 * 4096L)
                + "\nTOTAL_INTERNAL_MEMORY=" + Formatter.formatFileSize(app, 1000 * 4096L)
                + "\nAVAILABLE_EXTERNAL_MEMORY=" + Formatter.formatFileSize(app, 250 * 4096L)
                + "\nTOTAL_EXTERNAL_MEMORY=" + Formatter.formatFileSize(app, 2000 * 4096L) + "\n"));

        tools.findViewById(R.id.back).performClick();
        // The back button finishes the tools screen.
        assertTrue(tools.isFinishing());
    }

    /** Job 3: the service's logs show in the log list; need help uploads them; factory activation is offered. */
    @Test
    public void needHelpUploadsTheServiceLogsAndOffersFactoryActivation() throws Exception {
        SettingsPath path = new SettingsPath();
        // The backend starts after SettingsPath, because SettingsPath's constructor clears the
        // server URL.
        BackendStub backend = SettingsPath.backend(store.getRoot());
        try {
            SettingsActivity settings = path.openSettings();
            // Opening the advanced page makes it log the states it read, and the service collects
            // those lines.
            SettingsPath.section(settings, 1);
            // The advanced page logs what it read; the service collects the lines.
            List<String> logs = new ArrayList<>(path.binder.getLogs());
            assertTrue(logs.toString(), String.join("\n", logs).contains("悬浮球，从数据库获取状态=false"));

            SettingsPath.section(settings, 3);
            settings.findViewById(R.id.log_list).performClick();
            ListView shown = (ListView) SettingsPath.follow(settings, LoglistActivity.class).findViewById(R.id.log_list_view);
            // The rows are built with getView directly, because the ListView lays out only the
            // rows that fit on screen.
            assertEquals(logs.size(), shown.getAdapter().getCount());
            for (int i = 0; i < logs.size(); i++) {
                assertEquals(logs.get(i), text(shown.getAdapter().getView(i, null, shown), R.id.log));
            }

            // The local log file must exist, since its removal is the sign that the upload was
            // answered.
            File localLog = new File(Environment.getExternalStorageDirectory(), "XCloudC/log.txt");
            localLog.getParentFile().mkdirs();
            assertTrue(localLog.createNewFile());
            SettingsPath.section(settings, 2);
            View needHelp = settings.findViewById(R.id.fragment_content);
            assertEquals(View.VISIBLE, needHelp.findViewById(R.id.factory_active).getVisibility());
            needHelp.findViewById(R.id.up_log).performClick();
            // Once the server has taken them, the local log file is cleared.
            SettingsPath.await("the upload's answer", () -> !localLog.exists());
            File[] uploads = store.getRoot().listFiles();
            // Exactly one file means the upload was the only request the backend kept.
            assertEquals(1, uploads.length);
            // The uploaded body is the service's current log lines, each followed by a newline.
            assertEquals(String.join("\n", path.binder.getLogs()) + "\n",
                    new String(Files.readAllBytes(uploads[0].toPath()), StandardCharsets.UTF_8));

            needHelp.findViewById(R.id.factory_active).performClick();
            assertEquals(FactoryActivationActivity.class.getName(),
                    shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
            // Settings finishes itself when it starts factory activation.
            assertTrue(settings.isFinishing());
        } finally {
            backend.stop();
        }
    }

    /** Job 6: the help center loads its contact picture (retry when it can't); Back returns to settings. */
    @Test
    public void helpCenterOpensFromNeedHelpAndGoesBackToSettings() throws Exception {
        SettingsActivity settings = new SettingsPath().openSettings();
        SettingsPath.section(settings, 2);
        settings.findViewById(R.id.help_center).performClick();
        // Settings finishes as soon as it opens the help center.
        assertTrue(settings.isFinishing());
        HelpCenterActivity help = SettingsPath.follow(settings, HelpCenterActivity.class);
        // The contact picture is on a host that can't be reached here: the page offers a retry.
        View retry = help.findViewById(R.id.network_error);
        // The load fails on a network thread, so await polls until the retry view shows.
        SettingsPath.await("the picture's load", () -> retry.getVisibility() == View.VISIBLE);
        retry.performClick();
        // Tapping retry hides the error view at once, and it shows again when the new load fails.
        assertEquals(View.GONE, retry.getVisibility());
        SettingsPath.await("the retried load", () -> retry.getVisibility() == View.VISIBLE);

        help.onBackPressed();
        assertTrue(help.isFinishing());
        // Back from the help center starts SettingsActivity again, and follow asserts that class.
        SettingsPath.follow(help, SettingsActivity.class);
    }
}
