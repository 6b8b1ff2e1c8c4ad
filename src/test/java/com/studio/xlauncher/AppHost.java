package com.studio.xlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/**
 * Plays Android's part for the start and the tests, and no more: runs the application in the ":main"
 * process, creates the service that the application starts and hands its binder to bindService.
 */
public final class AppHost {

    public static final String MAIN_PROCESS = "com.studio.xlauncher:main";

    private AppHost() {
    }

    /** Runs XLauncherApplication.onCreate as in the app's ":main" process. */
    public static Application startMainProcess() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info =
                new ActivityManager.RunningAppProcessInfo(MAIN_PROCESS, Process.myPid(), null);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
        app.onCreate();
        return app;
    }

    /**
     * Creates the service that the application asked for with startService, as Android would, and makes
     * every later bindService to it receive its binder.
     */
    public static ServiceController<LauncherService> startLauncherService(Application app) {
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            throw new IllegalStateException("LauncherService was not started");
        }
        ServiceController<LauncherService> service =
                Robolectric.buildService(LauncherService.class, started).create().startCommand(0, 1);
        IBinder binder = service.get().onBind(started);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LauncherService.class), binder);
        ShadowLooper.idleMainLooper();
        return service;
    }

    /** The whole start: the ":main" process, then the service it starts; the user grants what the launcher asks. */
    public static ServiceController<LauncherService> start() {
        Application app = startMainProcess();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        return startLauncherService(app);
    }
}
