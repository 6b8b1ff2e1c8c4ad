package com.studio.xlauncher.theme;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.studio.xlauncher.AppHost;
import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.LauncherService;
import com.studio.xlauncher.R;
import com.studio.xlauncher.manager.GreenDaoManager;
import com.studio.xlauncher.retrofit.ServiceGenerator;
import com.studio.xlauncher.theme.fragment.activation.ActivationLoadingFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.AppEndpoints;
import backend.BackendStub;

/**
 * The home screen's path to the settings as the app joins it: the app and its service start
 * (AppHost), MainSelectActivity opens and its settings entry starts SettingsActivity. Activities that
 * a screen starts are followed with the intent it started them with.
 */
final class SettingsPath {

    final ServiceController<LauncherService> service;
    /** The service's binder, as the screens get it from bindService. */
    final ILauncherService binder;

    SettingsPath() {
        // Statics of the app outlive Robolectric's reset between tests: a database session on the
        // last test's files, a loading dialog of the last test's screen, the last test's server.
        setStatic(GreenDaoManager.class, "instance", null);
        setStatic(ActivationLoadingFragment.class, "instance", null);
        System.clearProperty(ServiceGenerator.PROPERTY_SERVER_URL);
        service = AppHost.start();
        binder = ILauncherService.Stub.asInterface(service.get().onBind(new Intent()));
    }

    SettingsActivity openSettings() {
        MainSelectActivity main = Robolectric.buildActivity(MainSelectActivity.class).setup().get();
        main.findViewById(R.id.main_select_settings).performClick();
        return follow(main, SettingsActivity.class);
    }

    /** Taps a section of the settings list (0 normal, 1 advanced, 2 need help, 3 about). */
    static void section(SettingsActivity settings, int position) {
        ListView list = (ListView) settings.findViewById(R.id.help_list);
        list.getChildAt(position).findViewById(R.id.frame_item).performClick();
        idle();
    }

    /** Opens the activity that {@code from} started last, with its intent. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, started).setup().get();
        idle();
        return next;
    }

    static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Runs the main looper until the condition holds (answers come back from the network threads). */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The backend stand-in on 127.0.0.1, with the app's calls; what they hand in goes to store. */
    static BackendStub backend(File store) throws IOException {
        File data = new File("stubs/backend/data");
        BackendStub stub = BackendStub.start(0, data, new File("target/backend-themes"));
        AppEndpoints.join(stub, data, new File("target/backend-app"), store);
        System.setProperty(ServiceGenerator.PROPERTY_SERVER_URL, stub.baseUrl());
        return stub;
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
