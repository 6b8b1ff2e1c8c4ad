package com.studio.xlauncher.theme;

import static com.studio.xlauncher.theme.ThemeScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.studio.xlauncher.AppHost;
import com.studio.xlauncher.InitService;
import com.studio.xlauncher.Launcher;
import com.studio.xlauncher.R;
import com.studio.xlauncher.entity.LocalTheme;
import com.studio.xlauncher.wallpaper.ThemeConfigManager;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import backend.BackendStub;

/** Jobs 4 and 5: a theme downloaded from the backend and applied; the local themes applied and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class ThemeApplyTest {

    private BackendStub backend;
    private File plugins;
    private Launcher home;

    @Before
    public void setUp() throws Exception {
        backend = backend(0);
        // the launcher's theme manager keeps the context of its first caller: a new test, a new app
        Field kept = ThemeConfigManager.class.getDeclaredField("sInstance");
        kept.setAccessible(true);
        kept.set(null, null);
        AppHost.start();
        plugins = pluginDir();
        // as Android would: the download service that FileDownloader binds gets created and its binder handed on
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        // an SD card with room for the downloads; the plugin folder stays where the first test to load Constant had its card
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        ShadowStatFs.registerStats(plugins, 100000, 50000, 50000);
    }

    @After
    public void tearDown() throws IOException {
        FileDownloader.getImpl().unBindService();
        backend.stop();
        if (line != null) {
            line.close();
        }
    }

    /** The home screen the user comes from, with its built-in theme. */
    private void openHome() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), Launcher.class.getName());
        home = Robolectric.buildActivity(Launcher.class, main).setup().get();
        await(() -> ((ViewGroup) home.findViewById(R.id.pane_content)).getChildCount() > 0);
    }

    private boolean homeShows(String text) {
        return visibleTexts(home.findViewById(R.id.pane_content)).contains(text);
    }

    /** Pages that carry the not-activated watermark, the only ImageView a theme page gets as its own child. */
    private int watermarkedPages() {
        ViewGroup pages = (ViewGroup) home.findViewById(R.id.pane_content);
        int marked = 0;
        for (int i = 0; i < pages.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pages.getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                if (page.getChildAt(j) instanceof ImageView) {
                    marked++;
                    break;
                }
            }
        }
        return marked;
    }

    /** Job 4: the preview's button downloads the theme file from the backend, then applies it through the service. */
    @Test
    public void downloadAndApply() throws Exception {
        System.setProperty("xlauncher.server.url", slowLine());
        openHome();
        OnlineThemeActivity online = fromMainSelect(R.id.main_select_theme, OnlineThemeActivity.class);
        final ViewPager pager = (ViewPager) online.findViewById(R.id.viewPager);
        await(() -> ThemeCatalogueTest.cards(pager).size() == 5);
        ThemeCatalogueTest.cards(pager).get(1).performClick();
        ThemeListActivity list = follow(online, ThemeListActivity.class);
        GridView grid = (GridView) list.findViewById(R.id.grideView);
        awaitItems(grid, 2);

        tapItem(grid, 0);
        Dialog preview = ShadowDialog.getLatestDialog();
        final View button = preview.findViewById(R.id.btn_state);
        assertEquals("下载", stateText(button));
        button.performClick();
        // The theme file (3 MB) comes over the slow line in many pieces: the downloader reports progress at most
        // every 10 ms of the clock, which moves on 10 ms a turn here, and each report shows on the bar.
        ProgressBar bar = (ProgressBar) button.findViewById(R.id.progress);
        Set<Integer> shown = new TreeSet<>();
        for (int i = 0; i < 10000 && !"应用".equals(stateText(button)); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            if (bar.getVisibility() == View.VISIBLE) {
                shown.add(bar.getProgress());
            }
            Thread.sleep(1);
        }
        assertEquals("应用", stateText(button));
        assertTrue("progress shown: " + shown, shown.stream().filter(p -> p > 0 && p < 100).count() >= 2);
        File file = new File(plugins, "blue.apk");
        assertArrayEquals(Files.readAllBytes(new File(THEME_FILES, "blue.apk").toPath()), Files.readAllBytes(file.toPath()));

        button.performClick();
        assertEquals(Launcher.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        await(() -> homeShows("Blue Sky 1"));
        // Not activated, and Blue Sky's id is not among wallpaper_ids: every page is watermarked.
        assertEquals(((ViewGroup) home.findViewById(R.id.pane_content)).getChildCount(), watermarkedPages());
    }

    /** Job 5: the downloaded themes are listed; deleting one drops its file and its row in every group; applying one goes through InitService. */
    @Test
    public void localThemesDeleteAndApply() throws Exception {
        place("blue", 1000L);
        place("red", 2000L);
        openHome();
        OnlineThemeActivity online = fromMainSelect(R.id.main_select_theme, OnlineThemeActivity.class);
        online.findViewById(R.id.to_local_theme).performClick();
        LocalThemeActivity local = follow(online, LocalThemeActivity.class);
        GridView themes = (GridView) local.findViewById(R.id.theme_list);
        awaitItems(themes, 3);
        assertEquals(Arrays.asList(local.getString(R.string.local_theme_default), "Red Line", "Blue Sky"), names(themes));
        assertEquals(Arrays.asList(local.getString(R.string.local_theme_all), "BrandA ModelA2", "BrandA ModelA1"),
                texts((ListView) local.findViewById(R.id.group_list), R.id.title));

        tapItem(themes, 2);
        confirm(local).findViewById(R.id.btn_delete).performClick();
        assertFalse(new File(plugins, "blue.apk").exists());
        final List<String> rest = Arrays.asList(local.getString(R.string.local_theme_default), "Red Line");
        await(() -> rest.equals(names(themes)));
        ListView groups = (ListView) local.findViewById(R.id.group_list);
        assertEquals(Arrays.asList(local.getString(R.string.local_theme_all), "BrandA ModelA2"), texts(groups, R.id.title));
        // a car group, then all themes again: the deleted theme stays gone
        groups.getAdapter().getView(1, null, groups).findViewById(R.id.frame_item).performClick();
        assertEquals(Arrays.asList("Red Line"), names(themes));
        groups.getAdapter().getView(0, null, groups).findViewById(R.id.frame_item).performClick();
        assertEquals(rest, names(themes));

        tapItem(themes, 1);
        confirm(local).findViewById(R.id.btn_apply).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent copy = shadowOf(app).getNextStartedService();
        while (copy != null && !InitService.class.getName().equals(copy.getComponent().getClassName())) {
            copy = shadowOf(app).getNextStartedService();
        }
        assertNotNull("InitService not started", copy);
        Robolectric.buildService(InitService.class, copy).create().startCommand(0, 1);
        await(() -> homeShows("Red Line 1"));
        // Red Line's id is among wallpaper_ids: no watermark even though the app is not activated.
        assertEquals(0, watermarkedPages());
    }

    /** The app's calls reach the stand-in over this line; set by downloadAndApply. */
    private ServerSocket line;

    /**
     * A slow line to the stand-in, as a car's mobile network is: what the stand-in answers comes on in
     * 16 KB pieces, 2 ms apart. Returns the base URL that the app takes to reach the stand-in through it.
     */
    private String slowLine() throws IOException {
        line = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                Socket app = line.accept();
                Socket stub = new Socket(InetAddress.getLoopbackAddress(), backend.port());
                daemon(() -> relay(app, stub, 0));
                daemon(() -> relay(stub, app, 2));
            }
        });
        return "http://127.0.0.1:" + line.getLocalPort() + BackendStub.ROOT;
    }

    private interface Task {
        void run() throws Exception;
    }

    private static void daemon(Task task) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (Exception closed) {
                // the line or one of its ends is closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Copies until one end closes, then closes both. */
    private static void relay(Socket from, Socket to, int pauseMillis) throws Exception {
        byte[] piece = new byte[16384];
        try (Socket in = from; Socket out = to) {
            for (int n; (n = in.getInputStream().read(piece)) > 0; ) {
                out.getOutputStream().write(piece, 0, n);
                Thread.sleep(pauseMillis);
            }
        }
    }

    private void place(String name, long modified) throws Exception {
        File file = new File(plugins, name + ".apk");
        Files.copy(new File(THEME_FILES, name + ".apk").toPath(), file.toPath());
        file.setLastModified(modified);
    }

    private static List<String> names(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.add(((LocalTheme) grid.getAdapter().getItem(i)).getTheme_name());
        }
        return out;
    }

    /** The apply/delete dialog that a tap on a local theme opens. */
    private static Dialog confirm(LocalThemeActivity local) {
        Fragment list = local.getSupportFragmentManager().findFragmentById(R.id.local_theme_content);
        DialogFragment dialog = (DialogFragment) list.getChildFragmentManager().findFragmentByTag("local_theme");
        assertNotNull("no dialog", dialog);
        return dialog.getDialog();
    }
}
