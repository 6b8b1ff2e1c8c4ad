package com.studio.xlauncher.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.studio.xlauncher.AppHost;
import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.Launcher;
import com.studio.xlauncher.LauncherService;
import com.studio.xlauncher.R;
import com.studio.xlauncher.dialog.ReactiveManager;
import com.studio.xlauncher.manager.GreenDaoManager;
import com.studio.xlauncher.wallpaper.ThemeConfigManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The home-screen tests' part of the host: apps installed in the package manager, the launcher opened
 * by its launcher intent, and waiting for the service's scan threads.
 */
final class Home {

    private Home() {
    }

    /** Installs a launchable app: one exported activity answering MAIN/LAUNCHER. */
    static void installApp(String pkg, String cls, String label) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ActivityInfo activity = shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, cls));
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        activity.enabled = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, cls), filter);
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();
    private static ServiceController<LauncherService> service;

    /** AppHost's start; the service's binder is kept for the test's part of the settings. */
    static ILauncherService start() {
        service = AppHost.start();
        return ILauncherService.Stub.asInterface(service.get().onBind(new Intent()));
    }

    /**
     * Ends what a test started and drops the app's singletons, which outlive Robolectric's reset
     * (the database and theme of the last test, the re-activation dialog).
     */
    static void finish() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
        if (service != null) {
            // The app watcher thread outlives the service: let it watch nothing.
            service.get().setMonitoredApp(null, null);
            service.destroy();
            service = null;
        }
        Glide.tearDown();
        ReflectionHelpers.setStaticField(GreenDaoManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ThemeConfigManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ReactiveManager.class, "instance", null);
    }

    static ActivityController<Launcher> open() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.studio.xlauncher", Launcher.class.getName());
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** Opens the launcher and waits until the top-app scan has been bound (loading cover gone). */
    static Launcher openHome() {
        final Launcher launcher = open().get();
        await("shortcuts bound", () -> launcher.findViewById(R.id.assistant).getVisibility() == View.GONE);
        return launcher;
    }

    /** Runs the main looper until the condition holds; the service answers on its own threads. */
    static void await(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 30_000_000_000L;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for: " + what, System.nanoTime() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first visible TextView under root showing exactly text, or null. */
    static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = text(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shortcut cell (tagged frame_icon_layout) whose label is text. */
    static View cell(View root, String text) {
        View view = text(root, text);
        while (view != null && !"frame_icon_layout".equals(view.getTag())) {
            view = (View) view.getParent();
        }
        return view;
    }
}
