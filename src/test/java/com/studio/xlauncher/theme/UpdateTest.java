package com.studio.xlauncher.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.studio.xlauncher.Constant;
import com.studio.xlauncher.Launcher;
import com.studio.xlauncher.R;
import com.studio.xlauncher.update.UpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendStub;

/**
 * Job 4: the update check against the packages of the backend stand-in, from the settings' button and
 * (with "skip") from the launcher's own check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class UpdateTest {

    @Rule
    public final TemporaryFolder store = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsPath path;
    private BackendStub backend;

    @Before
    public void start() throws Exception {
        path = new SettingsPath();
        backend = SettingsPath.backend(store.getRoot());
        // A mounted SD card with room for the package.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // A package left by an earlier test would let the byte comparison and the exists() wait
        // pass on a stale file.
        new File(Constant.UPDATE_DIR, "xui_update.apk").delete();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Gives the content view only while the fragment is added, so a dismissed fragment still held
     * under its tag reads as not shown (null).
     */
    private static View dialog(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog == null || !dialog.isAdded() ? null : dialog.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewerPackageIsShownDownloadedAndHandedToTheInstaller() throws Exception {
        SettingsActivity settings = path.openSettings();
        settings.findViewById(R.id.check_update).performClick();
        SettingsPath.await("the update dialog", () -> dialog(settings, "updatedialog") != null);
        View update = dialog(settings, "updatedialog");
        assertEquals("发现新版本：1.1", text(update, R.id.update_title));
        assertEquals("1. 仪表盘新增速度校准\n2. 修复屏保偶尔不启动的问题", text(update, R.id.update_content));

        update.findViewById(R.id.btn_positive).performClick();
        // The download reports its progress to the dialog until the installer is asked to take the file.
        List<String> progress = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
            View shown = dialog(settings, "progressdialog");
            if (shown != null && !progress.contains(text(shown, R.id.progress_text))) {
                progress.add(text(shown, R.id.progress_text));
            }
        }
        ShadowLooper.idleMainLooper();
        // The list holds distinct texts in order of first sight, since contains() drops repeats.
        assertEquals("[0%, 100%]", progress.toString());
        assertNull(dialog(settings, "progressdialog"));
        assertNull(dialog(settings, "updatedialog"));
        Intent install = shadowOf(app).getNextStartedActivity();
        File apk = new File(Constant.UPDATE_DIR, "xui_update.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(new File("target/backend-app/xlauncher-2.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aHostGoneBeforeTheDownloadEndsIsLeftAlone() throws Exception {
        SettingsActivity settings = path.openSettings();
        // Built by the test rather than the screen, so the test holds the manager and can release
        // it mid-download.
        UpdateManager manager = new UpdateManager(app, settings.getSupportFragmentManager(), path.binder);
        manager.checkHandleUpdate();
        SettingsPath.await("the update dialog", () -> dialog(settings, "updatedialog") != null);
        dialog(settings, "updatedialog").findViewById(R.id.btn_positive).performClick();
        // The host releases the manager while the package is still coming; its end is then no one's.
        manager.onDestroy();
        // Once the file exists, 200 ms and an idle give any completion callback time to run before
        // the check that no installer was started.
        SettingsPath.await("the downloaded package", () -> new File(Constant.UPDATE_DIR, "xui_update.apk").exists());
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Counts the manager's logged answers, one per finished check; the log keeps every line from
     * the test's start.
     */
    private static long answers() {
        return ShadowLog.getLogsForTag("UpdateManager").stream().filter(l -> l.msg.startsWith("update=")).count();
    }

    @Test
    public void skippingAVersionKeepsTheLaunchersNextCheckQuiet() throws Exception {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, Launcher.class.getName());
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        // Moves the main looper's clock 90 s on, so work the launcher posts with a delay comes
        // due.
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        SettingsPath.await("the update dialog", () -> dialog(launcher, "updatedialog") != null);
        dialog(launcher, "updatedialog").findViewById(R.id.btn_skip).performClick();
        ShadowLooper.idleMainLooper();
        // Skip stores the offered version code, 2, in the service, read back here through the
        // binder.
        assertEquals(2, path.binder.getSkipVerCode());
        assertNull(dialog(launcher, "updatedialog"));

        // The next start's check gets the same answer (the manager logs it) and stays quiet.
        Launcher next = Robolectric.buildActivity(Launcher.class, home).setup().get();
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        // A second logged answer proves the second launcher's check finished, so the null dialog
        // after it means quiet rather than not yet answered.
        SettingsPath.await("the second answer", () -> answers() == 2);
        assertNull(dialog(next, "updatedialog"));
    }

    @Test
    public void theCheckSaysCurrentOrFailedAndAFailedDownloadOffersARetry() throws Exception {
        SettingsActivity settings = path.openSettings();
        // The installed app is as new as the stand-in's newest package.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        settings.findViewById(R.id.check_update).performClick();
        SettingsPath.await("the check's answer", () -> ShadowToast.showedToast("已是最新版本"));
        assertNull(dialog(settings, "updatedialog"));

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
        // Without the SD card there is no room for the package.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        settings.findViewById(R.id.check_update).performClick();
        SettingsPath.await("the update dialog", () -> dialog(settings, "updatedialog") != null);
        dialog(settings, "updatedialog").findViewById(R.id.btn_positive).performClick();
        // The storage note's fragment is added under an empty tag, hence the "" lookup.
        SettingsPath.await("the disk-full note", () -> dialog(settings, "") != null);
        assertEquals("存储空间不足，请清理后再下载", text(dialog(settings, ""), R.id.content));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        settings.findViewById(R.id.check_update).performClick();
        SettingsPath.await("the update dialog", () -> dialog(settings, "updatedialog") != null);
        backend.stop();
        dialog(settings, "updatedialog").findViewById(R.id.btn_positive).performClick();
        SettingsPath.await("the update error dialog", () -> dialog(settings, "errordialog") != null);
        assertNull(dialog(settings, "progressdialog"));

        settings.findViewById(R.id.check_update).performClick();
        SettingsPath.await("the failed check", () -> ShadowToast.showedToast("检查更新失败，请检查网络"));
    }
}
