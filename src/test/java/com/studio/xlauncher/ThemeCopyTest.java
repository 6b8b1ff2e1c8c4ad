/*
 * Checks that a theme file written under external storage ends up copied into the app's private
 * theme.xui, by two routes. One test binds the service through ServiceClient, registers a
 * theme-changed callback, calls setTheme and reads the pre and changed calls in order from a Calls
 * queue. The other runs InitService directly on a copy-theme intent and reads the order of the
 * application's recorded broadcasts. Both compare the bytes read back by installedTheme with the
 * source file's.
 */
package com.studio.xlauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.studio.xlauncher.callback.IThemeChangedCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Job 8: applying a theme file, through the service's setTheme and through InitService.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeCopyTest {

    /**
     * Writes the content as UTF-8 to the given name under XCloudC/xui_plugin on Robolectric's
     * external storage, overwriting any earlier file; the folders are made first so Files.write
     * has a parent to write into.
     */
    private static File themeFile(String name, String content) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "XCloudC/xui_plugin/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Reads the whole installed theme.xui from the app's private files folder; if no copy was ever
     * made, Files.readAllBytes throws and the test fails here rather than at a comparison.
     */
    private static byte[] installedTheme(ServiceClient client) throws Exception {
        return Files.readAllBytes(client.app.getFileStreamPath("theme.xui").toPath());
    }

    @Test
    public void setThemeCopiesTheFileAndTellsBeforeAndAfter() throws Exception {
        ServiceClient client = ServiceClient.start();
        File theme = themeFile("blue.xui", "blue theme");
        // The stubs only queue what they are told; Calls.next idles the main looper while it
        // waits, so callbacks the service posts to the main thread still arrive.
        final ServiceClient.Calls<String> calls = new ServiceClient.Calls<>();
        client.service.registerThemeChangedCallback(new IThemeChangedCallback.Stub() {
            @Override
            public void onPreChanged() {
                calls.add("pre");
            }

            @Override
            public void onThemeChanged() {
                calls.add("changed");
            }
        });

        // Two callbacks must arrive in this order, pre before the copy and changed after it, and
        // the installed bytes must then equal the source file.
        client.service.setTheme(theme.getPath());
        assertEquals("pre", calls.next());
        assertEquals("changed", calls.next());
        assertArrayEquals("blue theme".getBytes(StandardCharsets.UTF_8), installedTheme(client));

        // A file that is not there changes nothing and is not announced as a change.
        client.service.setTheme(new File(theme.getParentFile(), "gone.xui").getPath());
        // next(1000) polls and idles for about a second; a null result means no changed call came
        // after the pre notice.
        assertEquals("pre", calls.next());
        assertNull(calls.next(1000));
        assertArrayEquals("blue theme".getBytes(StandardCharsets.UTF_8), installedTheme(client));
    }

    @Test
    public void initServiceCopiesTheSelectedThemeAndBroadcastsLoadingThenChanged() throws Exception {
        ServiceClient client = ServiceClient.start();
        File theme = themeFile("red.xui", "red theme");
        // As the local theme list starts it.
        Intent intent = new Intent(client.app, InitService.class);
        intent.setAction("com.xui.launcher.SELECTED_THEME_COPY");
        intent.putExtra("filePath", theme.getPath());
        // handleIntent runs the service's onHandleIntent on this thread, so the copy and its
        // broadcasts are finished before the checks below.
        Robolectric.buildIntentService(InitService.class, intent).create().handleIntent();

        assertArrayEquals("red theme".getBytes(StandardCharsets.UTF_8), installedTheme(client));
        // Scans every broadcast the app sent and keeps the last index of each theme action.
        List<Intent> sent = shadowOf(client.app).getBroadcastIntents();
        int loading = -1;
        int changed = -1;
        for (int i = 0; i < sent.size(); i++) {
            if (InitService.ACTION_THEME_LOADING.equals(sent.get(i).getAction())) {
                loading = i;
            } else if (InitService.ACTION_THEME_CHANGED.equals(sent.get(i).getAction())) {
                changed = i;
            }
        }
        // loading >= 0 proves the loading broadcast went out; loading + 1 == changed then proves
        // changed came right after it with nothing in between, e.g. loading at 2 needs changed at
        // 3.
        assertTrue(loading >= 0);
        assertEquals(loading + 1, changed);
    }
}
