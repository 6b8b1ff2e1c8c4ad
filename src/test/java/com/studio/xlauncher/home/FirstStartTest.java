/*
 * Robolectric tests for the first-start guide and the not-activated state. The tests start the
 * service, then set the memory class ActivityManager reports before opening the home screen. With
 * 64 MB the launcher shows the paged guide, and with 16 MB it shows the single-page guide.
 * Finishing either guide starts MainSelectActivity, clears first start and detaches the guide.
 * Other tests cover a refused storage permission with an early close, the watermark and activate
 * button, and the re-activation prompt for a stored key that fails.
 */
package com.studio.xlauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.Launcher;
import com.studio.xlauncher.R;
import com.studio.xlauncher.dialog.ServiceTermsDialog;
import com.studio.xlauncher.theme.MainSelectActivity;
import com.studio.xlauncher.theme.UserActivationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Jobs 3 and 4: the first-start guide and what a launcher that is not activated shows. The licence
 * check is in force and no key is issued here, so every run starts not activated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class FirstStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Home.finish();
    }

    /**
     * Sets the value ActivityManager reports as the memory class. Tests call it before openHome,
     * which is when the guide layout is chosen.
     */
    private void memoryClass(int mb) {
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(mb);
    }

    @Test
    public void guidePagerShowsTermsAndItsEndOpensTheHubOnce() throws Exception {
        ILauncherService service = Home.start();
        memoryClass(64);
        Launcher launcher = Home.openHome();
        View guide = launcher.findViewById(R.id.guid_layout);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(View.GONE, launcher.findViewById(R.id.guid_layout_2).getVisibility());

        ViewPager pager = launcher.findViewById(R.id.guidPager);
        // Jumps straight to page index 3 without scrolling, then idles so the pager builds that
        // page.
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        // The last page's set-theme button. Its parent also holds that page's terms button.
        View last = pager.findViewById(R.id.btn_set_theme);
        ((View) last.getParent()).findViewById(R.id.service_terms_btn).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof ServiceTermsDialog && terms.isShowing());
        terms.findViewById(R.id.service_terms_close).performClick();
        assertFalse(terms.isShowing());

        // Pressing the last page's button ends the guide.
        last.performClick();
        assertEquals(MainSelectActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(service.isFirstStart());
        assertNull("the guide is taken out", guide.getParent());

        // Reopening shows the guide hidden, because first start is now cleared.
        Launcher again = Home.openHome();
        assertEquals(View.GONE, again.findViewById(R.id.guid_layout).getVisibility());
    }

    @Test
    public void lowMemoryGuideIsOnePage() throws Exception {
        ILauncherService service = Home.start();
        memoryClass(16);
        Launcher launcher = Home.openHome();
        assertEquals(View.GONE, launcher.findViewById(R.id.guid_layout).getVisibility());
        View guide2 = launcher.findViewById(R.id.guid_layout_2);
        assertEquals(View.VISIBLE, guide2.getVisibility());
        guide2.findViewById(R.id.service_terms_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ServiceTermsDialog);

        guide2.findViewById(R.id.btn_to_set).performClick();
        assertEquals(MainSelectActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(service.isFirstStart());
        assertNull(guide2.getParent());
    }

    @Test
    public void storageRefusedForGoodStillStartsAndAnEarlyCloseIsQuiet() throws Exception {
        Home.start();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Closed while the permission request is pending, before init ran.
        Robolectric.buildActivity(Launcher.class).setup().pause().stop().destroy();

        // Refused with "don't ask again": no rationale is due, and a new request would be refused at once.
        Launcher launcher = Home.open().get();
        // Delivers the refusal for request code 1 straight to the activity.
        launcher.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The last recorded request still has three permissions, the original one, which shows the
        // refusal did not trigger a new request.
        assertEquals("no new request", 3, shadowOf(launcher).getLastRequestedPermission().requestedPermissions.length);
        ViewGroup pages = launcher.findViewById(R.id.pane_content);
        Home.await("home pages bound", () -> pages.getChildCount() > 0);
    }

    @Test
    public void notActivatedShowsWatermarkAndActivateButton() throws Exception {
        Home.start();
        memoryClass(64);
        Launcher launcher = Home.openHome();
        // The built-in theme's id is not among wallpaper_ids: every page carries the watermark.
        ViewGroup pages = launcher.findViewById(R.id.pane_content);
        // The home screen has three pages. Child 1 of each page must be the watermark ImageView,
        // not the view tagged frame_icon_layout.
        assertEquals(3, pages.getChildCount());
        for (int i = 0; i < pages.getChildCount(); i++) {
            View mark = ((ViewGroup) pages.getChildAt(i)).getChildAt(1);
            assertTrue("page " + i, mark instanceof ImageView && !"frame_icon_layout".equals(mark.getTag()));
        }
        View activate = launcher.findViewById(R.id.float_active_btn);
        assertEquals(View.VISIBLE, activate.getVisibility());
        activate.performClick();
        assertEquals(UserActivationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // No stored key means no dialog, so the latest dialog stays null.
        assertNull("no stored key: no re-activation prompt", ShadowDialog.getLatestDialog());
    }

    @Test
    public void storedKeyThatFailsAsksToActivateAgain() throws Exception {
        ILauncherService service = Home.start();
        // A key made of two parts separated by a carriage return, neither of which passes the
        // check, so opening the home screen shows the prompt.
        service.setActiveKey("not-the-server-key\rnot-a-signature");
        Launcher launcher = Home.openHome();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(launcher.getString(R.string.reactive_message), shadowOf(prompt).getMessage().toString());
        // The positive button of the prompt opens the activation screen.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(UserActivationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A success report alone does not pass the licence check: the button stays.
        app.sendBroadcast(new Intent(Launcher.ACTION_ACTIVE_SUCCESS));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.float_active_btn).getVisibility());
    }
}
