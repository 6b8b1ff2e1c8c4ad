/*
 * Plays each process of the app by making Robolectric's ActivityManager report a single running
 * process with this pid and a chosen name, then running the application's onCreate again. A shadow
 * on UMConfigure.init sets a flag and then forwards to the real static method through a
 * Robolectric reflector, so the SDK still initialises. After each run the test reads that flag and
 * the application's queue of started services.
 */
package com.studio.xlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.Collections;

/**
 * The app's start: each process of the app runs its own branch of XLauncherApplication.onCreate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = XLauncherApplicationTest.UmengInitRecorder.class)
public class XLauncherApplicationTest {

    /** Notes that Umeng was initialised, then lets the real SDK do it (it stays idle without an app key). */
    @Implements(UMConfigure.class)
    public static class UmengInitRecorder {
        /**
         * Static because the shadowed method is static; the test clears it first, since it keeps
         * its value across runs in the same JVM.
         */
        static boolean initialised;

        @Implementation
        protected static void init(Context context, int deviceType, String pushSecret) {
            initialised = true;
            // The reflector's @Direct call reaches the real UMConfigure.init past this shadow; a
            // plain call would land back in this method.
            reflector(UMConfigureReflector.class).init(context, deviceType, pushSecret);
        }
    }

    @ForType(UMConfigure.class)
    interface UMConfigureReflector {
        @Static
        @Direct
        void init(Context context, int deviceType, String pushSecret);
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Replaces the process list with one entry carrying this process's pid, so a lookup of the
     * current process name by pid yields processName; onCreate then runs again on the same
     * application object.
     */
    private void runIn(String processName) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(processName, Process.myPid(), null)));
        app.onCreate();
    }

    @Test
    public void onlyTheMainProcessStartsAnalyticsAndTheService() {
        UmengInitRecorder.initialised = false;
        assertTrue(app instanceof XLauncherApplication);
        // Robolectric has run the default process already: it only sets up the downloader.
        assertSame(app, FileDownloadHelper.getAppContext());
        // The default process's run started nothing, so the queue is empty and any later entry
        // comes from the runs below.
        assertNull(shadowOf(app).getNextStartedService());

        // A process name other than the main one must neither start a service nor initialise
        // Umeng.
        runIn("com.studio.xlauncher:remote");
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(UmengInitRecorder.initialised);

        runIn(AppHost.MAIN_PROCESS);
        assertTrue(UmengInitRecorder.initialised);
        // getNextStartedService takes the entry off the queue; it must name LauncherService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LauncherService.class.getName(), started.getComponent().getClassName());
    }
}
