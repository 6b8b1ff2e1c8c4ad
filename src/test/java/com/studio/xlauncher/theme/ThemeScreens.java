package com.studio.xlauncher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.studio.xlauncher.Constant;
import com.studio.xlauncher.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendStub;

/** What the theme tests share: the backend stand-in on 127.0.0.1, following the app's intents, waiting. */
final class ThemeScreens {

    static final File DATA = new File("stubs/backend/data");
    static final File THEME_FILES = new File("target/backend-themes");

    private ThemeScreens() {
    }

    /** Starts the stand-in (port 0: any free one; or the port it had) and points the app's base URL at it. */
    static BackendStub backend(int port) throws Exception {
        BackendStub stub = BackendStub.start(port, DATA, THEME_FILES);
        System.setProperty("xlauncher.server.url", stub.baseUrl());
        return stub;
    }

    /** An empty plugin folder, as on a fresh SD card. */
    static File pluginDir() {
        File dir = new File(Constant.PLUGIN_DIR);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.mkdirs();
        return dir;
    }

    /** MainSelectActivity as the home screen opens it, then a tap on one of its entries. */
    static <T extends Activity> T fromMainSelect(int entry, Class<T> expected) {
        MainSelectActivity hub = Robolectric.buildActivity(MainSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainSelectActivity.class)).setup().get();
        hub.findViewById(entry).performClick();
        return follow(hub, expected);
    }

    /** Opens the activity that {@code from} started last, with the intent it used. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            // the main looper's clock goes on with real time: FileDownloader delivers its events with a delay
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static void awaitShown(final Activity activity, final int id) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    static void awaitItems(final AdapterView<?> list, final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
    }

    /** The names the list shows, read through the adapter's own views. */
    static List<String> texts(AdapterView<?> list, int textId) {
        Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            out.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return out;
    }

    static void tapItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Every visible text under the view, depth first. */
    static List<String> visibleTexts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String stateText(View stateButton) {
        return ((TextView) stateButton.findViewById(R.id.state_text)).getText().toString();
    }
}
