/*
 * Starts the service as the app would and checks its side effects against Robolectric's shadows.
 * These are the files under the asset folders, the posted notification, views added to the window
 * manager, started and preferred activities, and the log list read back through the binder.
 * Helpers delete folder trees, read the views the window manager holds, and poll for a file that
 * may appear after start returns. Tests that broadcast or toggle a feature idle the main looper
 * before checking, so that queued work has run.
 */
package com.studio.xlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.studio.xlauncher.view.FloatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 9: what the service does from its first start on: asset folders, the foreground notification,
 * the floating ball, the home-key guard and the log collector.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherServiceStartTest {

    /**
     * Depth-first delete. listFiles returns null for a plain file or a missing path, so the
     * recursion stops there and delete removes the file or the emptied folder.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    private static List<View> views(WindowManager wm) {
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * Tries up to 100 times, 50 ms apart, so about five seconds in all, then returns whether the
     * file exists.
     */
    private static boolean appears(File file) throws InterruptedException {
        for (int i = 0; i < 100 && !file.isFile(); i++) {
            Thread.sleep(50);
        }
        return file.isFile();
    }

    @Test
    public void firstStartCopiesTheAssetFoldersAndLaterStartsCopyNothing() throws Exception {
        String[] dirs = {Constant.PLUGIN_DIR, Constant.XML_DIR, Constant.ICONFIG_DIR};
        for (String dir : dirs) {
            deleteTree(new File(dir));
        }
        ServiceClient client = ServiceClient.start();
        // Each folder is checked by one file it must hold after the first start copies the assets.
        assertTrue(appears(new File(Constant.PLUGIN_DIR, "README.txt")));
        assertTrue(appears(new File(Constant.XML_DIR, "tasklist.xml")));
        assertTrue(appears(new File(Constant.XML_DIR, "birthday.png")));
        assertTrue(appears(new File(Constant.ICONFIG_FILE_PATH)));

        // Marking the first start as done makes the next start skip the copy. The half-second
        // sleep gives any copy time to happen before the folders are checked to be absent.
        client.service.setFirstStart(false);
        for (String dir : dirs) {
            deleteTree(new File(dir));
        }
        client.restart();
        Thread.sleep(500);
        for (String dir : dirs) {
            assertFalse(dir, new File(dir).exists());
        }
    }

    @Test
    public void foregroundNotificationShowsTheLauncher() throws Exception {
        ServiceClient client = ServiceClient.start();
        LauncherService service = client.controller.get();
        NotificationManager nm = (NotificationManager) client.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id R.string.app_name, and it must be the one the
        // service put in the foreground.
        Notification notification = shadowOf(nm).getNotification(R.string.app_name);
        assertNotNull(notification);
        assertEquals(notification, shadowOf(service).getLastForegroundNotification());
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Inflating the remote views into a real layout shows whether the big icon actually
        // received a drawable.
        View content = notification.contentView.apply(client.app, new FrameLayout(client.app));
        assertNotNull(((ImageView) content.findViewById(R.id.big_icon)).getDrawable());
    }

    @Test
    public void floatBallShowsOnceOverlaysAreAllowedAndOpensTheLauncher() throws Exception {
        ServiceClient client = ServiceClient.start();
        ILauncherService s = client.service;
        WindowManager wm = (WindowManager) client.app.getSystemService(Context.WINDOW_SERVICE);

        // Without the overlay permission, enabling the ball opens the overlay settings screen and
        // adds no view.
        ShadowSettings.setCanDrawOverlays(false);
        s.enableFloatBall(true);
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(client.app).getNextStartedActivity().getAction());
        assertTrue(views(wm).isEmpty());

        ShadowSettings.setCanDrawOverlays(true);
        // Turning the ball off and on again makes the service try once more, now that overlays are
        // allowed.
        s.enableFloatBall(false);
        s.enableFloatBall(true);
        ShadowLooper.idleMainLooper();
        List<View> views = views(wm);
        assertEquals(1, views.size());
        FloatView ball = (FloatView) views.get(0);
        // A down and an up at the same point 50 ms apart make a tap, which must start the Launcher
        // activity.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent started = shadowOf(client.app).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), started.getComponent().getClassName());

        s.enableFloatBall(false);
        ShadowLooper.idleMainLooper();
        assertTrue(views(wm).isEmpty());
    }

    @Test
    public void homeKeyMakesTheLauncherTheDefaultHomeAgainWhenLocked() throws Exception {
        ServiceClient client = ServiceClient.start();
        PackageManager pm = client.app.getPackageManager();
        ComponentName other = new ComponentName("com.example.home", "com.example.home.Home");
        shadowOf(pm).addActivityIfNotPresent(other);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(other, home);
        // A second home activity is registered so that the launcher is not the only home. The
        // broadcast carries the reason extra homekey.
        Intent homeKey = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");

        client.app.sendBroadcast(homeKey);
        ShadowLooper.idleMainLooper();
        // With lock home off, the home key starts nothing.
        assertNull(shadowOf(client.app).getNextStartedActivity());

        client.service.enableLockHome(true);
        client.app.sendBroadcast(homeKey);
        ShadowLooper.idleMainLooper();
        // With lock home on, the service starts a home intent and records Launcher as the
        // preferred home activity.
        assertTrue(shadowOf(client.app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        List<IntentFilter> filters = new ArrayList<>();
        List<ComponentName> preferred = new ArrayList<>();
        pm.getPreferredActivities(filters, preferred, client.app.getPackageName());
        assertEquals(new ComponentName(client.app, Launcher.class), preferred.get(0));
    }

    @Test
    public void logCollectorKeepsTheLatestLines() throws Exception {
        ServiceClient client = ServiceClient.start();
        ILauncherService s = client.service;
        s.startTimer();
        ShadowLooper.idleMainLooper();
        List<String> logs = s.getLogs();
        assertTrue(logs.get(0).endsWith("Log=LauncherService：startDreamTimer"));

        for (int i = 0; i < 502; i++) {
            client.app.sendBroadcast(new Intent(LauncherService.LogReceiver.ACTION_LOG_RECEIVER).putExtra("log", "line " + i));
        }
        ShadowLooper.idleMainLooper();
        logs = s.getLogs();
        assertEquals(501, logs.size());
        assertTrue(logs.get(0).startsWith("PID="));
        assertTrue(logs.get(500).endsWith("Log=line 501"));
    }
}
