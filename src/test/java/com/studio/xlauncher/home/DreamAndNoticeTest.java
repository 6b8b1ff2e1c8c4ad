/*
 * Robolectric tests for the service's idle screen saver and the online notice dialog. The screen
 * saver tests set a 1 second idle time and fake the front task through the ActivityManager shadow.
 * They check whether ScreenSaveActivity is the next started activity while a touch is held, after
 * it ends, and while another activity is in front. The notice tests serve a chosen status and body
 * from a local JDK HttpServer, pass its address to OnlineDialog.show, join the "OnlineDialog"
 * threads and drain the main looper, then inspect the latest dialog. tearDown stops any server
 * before Home.finish.
 */
package com.studio.xlauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.Launcher;
import com.studio.xlauncher.R;
import com.studio.xlauncher.screensave.ScreenSaveActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;

import mutil.OnlineDialog;

/**
 * Job 7, the screen saver started by the service's idle timer, and job 8, the online notice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class DreamAndNoticeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by serve and stopped in tearDown. A second serve overwrites it, so a test that serves
     * twice stops the first server itself.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        Home.finish();
    }

    /** The task in front, as ActivityManager reports it. */
    private void inFront(Class<?> activity) {
        // A single task whose top activity is the given class. Tests swap it to make the launcher,
        // or another screen, the one in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    private boolean screenSaverStarted() {
        // Reading the next started activity also consumes it, so each call checks for one new
        // start and returns false when none is pending.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next != null && next.getComponent() != null
                && ScreenSaveActivity.class.getName().equals(next.getComponent().getClassName());
    }

    private static void touch(Launcher launcher, int action) {
        long t = SystemClock.uptimeMillis();
        // A single event at (10,10) whose down time equals its event time. Callers send DOWN and
        // UP as separate calls.
        launcher.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    @Test
    public void idleTimerOpensScreenSaverAndTouchesRestartIt() throws Exception {
        ILauncherService service = Home.start();
        // With 1 as the idle time, the await message below counts it as one second.
        service.setScreenSaveTime(1);
        inFront(Launcher.class);
        Launcher launcher = Home.openHome();
        Home.await("screen saver after 1 s idle", this::screenSaverStarted);

        touch(launcher, MotionEvent.ACTION_DOWN);
        // The touch is held for 1.5 s, longer than the 1 s idle time. The null check then shows
        // the timer did not fire while the finger was down.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertTrue("held down: no screen saver", shadowOf(app).getNextStartedActivity() == null);
        touch(launcher, MotionEvent.ACTION_UP);
        Home.await("screen saver after the touch ends", this::screenSaverStarted);

        // Another screen in front: the timer fires but the launcher starts nothing.
        inFront(ScreenSaveActivity.class);
        // The timer is restarted by hand with ScreenSaveActivity in front, so no further start may
        // follow.
        service.startTimer();
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private String serve(int status, String body) throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/notice", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            // For HttpServer a length of -1 means no body, while 0 would mean a chunked body. An
            // empty string therefore sends headers only.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/notice";
    }

    /** Waits for the notice readers the app started. */
    private static void noticeReadersDone() throws InterruptedException {
        // Joins each live thread named OnlineDialog, waiting up to 30 s for each. Idling the main
        // looper then runs whatever those threads posted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("OnlineDialog".equals(thread.getName())) {
                thread.join(30_000);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void homeScreenOpensWithoutItsNoticeAndShowsAServedOne() throws Exception {
        Home.start();
        Launcher launcher = Home.openHome();
        noticeReadersDone();
        assertNull("the home screen's notice address does not answer here", ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.pane_content).getVisibility());

        // The served message has leading spaces and a trailing newline, and the dialog is expected
        // to show it trimmed.
        OnlineDialog.show(launcher, serve(200, "  今晚 22:00 系统维护\n"));
        noticeReadersDone();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("今晚 22:00 系统维护", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void noticeErrorsOrEmptyBodiesShowNothing() throws Exception {
        Home.start();
        Launcher launcher = Home.openHome();
        noticeReadersDone();
        // Neither a 404 nor an empty 200 body may produce a dialog. The first server is stopped
        // before serve replaces it.
        OnlineDialog.show(launcher, serve(404, "not found"));
        noticeReadersDone();
        server.stop(0);
        OnlineDialog.show(launcher, serve(200, ""));
        noticeReadersDone();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
