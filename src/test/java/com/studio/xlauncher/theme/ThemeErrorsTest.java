/*
 * Exercises the theme screens' failure paths under Robolectric: a stopped backend, empty answers,
 * a full SD card and a downloaded package that holds no theme. Each test builds screens through
 * open or fromMainSelect and polls, with the ThemeScreens helpers, view visibility, adapter
 * counts, dialogs or fragments. The backend test restarts the stub on its earlier port, so screens
 * that are already open retry against the base URL they were built with. setUp starts the stub
 * before AppHost.start(), and tearDown stops whichever instance the field holds at the end.
 */
package com.studio.xlauncher.theme;

import static com.studio.xlauncher.theme.ThemeScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.studio.xlauncher.AppHost;
import com.studio.xlauncher.R;
import com.studio.xlauncher.dialog.ConfirmDialogFragment2;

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
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

import backend.BackendStub;

/** Job 6 and the error paths the theme screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class ThemeErrorsTest {

    /**
     * Reassigned when the first test restarts the stub, so tearDown stops the instance that is
     * live.
     */
    private BackendStub backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = backend(0);
        AppHost.start();
        // Used by open to build explicit intents for each screen.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Job 6: with the backend stopped every list shows its loading-error page; once it is back, retry loads it. */
    @Test
    public void backendDownShowsErrorPagesAndRetryLoads() throws Exception {
        // Saved before stopping, so the restarted stub listens where the open screens already
        // point.
        int port = backend.port();
        // Stopped before any screen is built, so every screen's first load fails.
        backend.stop();
        Activity[] screens = {
                fromMainSelect(R.id.main_select_theme, OnlineThemeActivity.class),
                open(ThemeListActivity.class, new Intent().putExtra("cfid", 2).putExtra("cfname", "风景")),
                open(CarBrandListActivity.class, new Intent().putExtra("cfid", 1).putExtra("cfname", "汽车主题")),
                open(ModelThemeListActivity.class, new Intent().putExtra("lv1_id", 10).putExtra("lv1_name", "BrandA")),
                fromMainSelect(R.id.main_select_album, NewAlbumThemeListActivity.class),
                open(AlbumHistoryActivity.class, new Intent()),
        };
        // lists[i] is the content view of screens[i]; the two arrays must stay in the same order.
        int[] lists = {R.id.viewPager, R.id.grideView, R.id.grideView, R.id.themes, R.id.gride, R.id.album_list};
        for (Activity screen : screens) {
            // Each screen must reach its error page, or await throws after its polling runs out.
            awaitShown(screen, R.id.loading_error);
        }

        // The same port keeps the base URL the app already holds valid.
        backend = backend(port);
        for (int i = 0; i < screens.length; i++) {
            final Activity screen = screens[i];
            final View list = screen.findViewById(lists[i]);
            screen.findViewById(R.id.btn_retry).performClick();
            // Loaded means items present and the spinner gone; count reads both AdapterView and
            // ViewPager adapters.
            await(() -> count(list) > 0 && screen.findViewById(R.id.loading).getVisibility() == View.GONE);
            // The screen's class name labels the failure, so the screen that kept its error page
            // is named.
            assertEquals(screen.getClass().getSimpleName(), View.GONE, screen.findViewById(R.id.loading_error).getVisibility());
        }
    }

    /** An empty category shows the no-content page; a brand without models shows the error page. */
    @Test
    public void emptyAnswers() throws Exception {
        // The test treats cfid 3 as a category the stub answers with no themes.
        ThemeListActivity empty = open(ThemeListActivity.class, new Intent().putExtra("cfid", 3).putExtra("cfname", "节日"));
        await(() -> empty.findViewById(R.id.loading).getVisibility() == View.GONE);
        // The no-content text is searched only among visible views, so a hidden copy does not
        // count.
        assertTrue(visibleTexts(empty.getWindow().getDecorView()).contains(empty.getString(R.string.theme_no_content)));
        assertEquals(View.GONE, empty.findViewById(R.id.loading_error).getVisibility());

        ModelThemeListActivity noModels = open(ModelThemeListActivity.class,
                new Intent().putExtra("lv1_id", 11).putExtra("lv1_name", "BrandB"));
        // An empty model answer shows the error page, unlike the empty category above, which
        // showed the no-content page.
        awaitShown(noModels, R.id.loading_error);
        assertEquals(0, ((AdapterView<?>) noModels.findViewById(R.id.models)).getAdapter().getCount());
    }

    /** Without 5 MB free on the SD card the preview's button says the disk is full and downloads nothing. */
    @Test
    public void fullDiskDownloadsNothing() throws Exception {
        // ShadowStatFs reports 100 available blocks of its fixed block size, far below 5 MB, for
        // the mounted card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 100, 100);
        // Clears the plugin folder so the blue.apk check cannot see a file left by another test.
        File plugins = pluginDir();
        ThemeListActivity list = open(ThemeListActivity.class, new Intent().putExtra("cfid", 2).putExtra("cfname", "风景"));
        GridView grid = (GridView) list.findViewById(R.id.grideView);
        awaitItems(grid, 2);
        // Tapping a theme opens its preview dialog; the dialog's state button starts the download.
        tapItem(grid, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_state).performClick();
        // The disk-full dialog is added as a fragment after the click is handled, so the fragment
        // list is polled.
        await(() -> diskFull(list) != null);
        DialogFragment full = diskFull(list);
        assertTrue(visibleTexts(full.getDialog().getWindow().getDecorView()).contains(list.getString(R.string.download_disk_full)));
        // No partial file may exist in the plugin folder after the refusal.
        assertFalse(new File(plugins, "blue.apk").exists());
    }

    /** A downloaded file that holds no theme (an app package) is not applied from the model list, a category or the album. */
    @Test
    public void fileWithoutThemeIsNotApplied() throws Exception {
        // green.apk: no other test loads that path, whose contents the resource loader keeps
        Files.copy(new File("target/backend-app/xlauncher-2.apk").toPath(), new File(pluginDir(), "green.apk").toPath());
        // Only lv1_id is given; the test needs the theme lists, not the brand title.
        ModelThemeListActivity models = open(ModelThemeListActivity.class, new Intent().putExtra("lv1_id", 10));
        ListView themes = (ListView) models.findViewById(R.id.themes);
        awaitItems(themes, 1);
        tapItem((ListView) models.findViewById(R.id.models), 1);
        awaitItems(themes, 2);
        // getView builds a fresh row bound to item 1, and its state button runs the same handler
        // as a row on screen.
        themes.getAdapter().getView(1, null, themes).findViewById(R.id.btn_state).performClick();

        ThemeListActivity list = open(ThemeListActivity.class, new Intent().putExtra("cfid", 2));
        GridView grid = (GridView) list.findViewById(R.id.grideView);
        awaitItems(grid, 2);
        tapItem(grid, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_state).performClick();

        NewAlbumThemeListActivity album = open(NewAlbumThemeListActivity.class, new Intent().putExtra("abid", 7));
        GridView albumGrid = (GridView) album.findViewById(R.id.gride);
        awaitItems(albumGrid, 1);
        tapItem(albumGrid, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_state).performClick();
        // Applying a theme would start an activity; none of the three screens may have started
        // one.
        for (Activity screen : new Activity[]{models, list, album}) {
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent extras) {
        // setup() drives the screen to resumed, so its first load has already been requested when
        // it is returned.
        return Robolectric.buildActivity(type, new Intent(app, type).putExtras(extras)).setup().get();
    }

    private static DialogFragment diskFull(ThemeListActivity list) {
        // Returns the first ConfirmDialogFragment2 among the screen's fragments, or null while
        // none has been added.
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f instanceof ConfirmDialogFragment2) {
                return (DialogFragment) f;
            }
        }
        return null;
    }

    private static int count(View list) {
        if (list instanceof AdapterView) {
            return ((AdapterView<?>) list).getAdapter().getCount();
        }
        // ViewPager is not an AdapterView, so its pager adapter's count is read instead; any other
        // view type fails this cast.
        return ((android.support.v4.view.ViewPager) list).getAdapter().getCount();
    }
}
