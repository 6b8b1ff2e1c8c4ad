/*
 * Drives the screen-saver list under Robolectric the way a user reaches it, with the app's
 * LauncherService bound directly. Each test first presets the standby screen id and time through
 * the binder. It opens the list with open(), picks rows with choose(), and then checks the
 * service's stored id, each row's selected mark, the tip dialog and the activity started next.
 * start() clears the cached singletons before binding a new service, so every test begins with an
 * empty database. open() must run before row(), choose() or marked(), because they read the select
 * field it sets.
 */
package com.studio.xlauncher.screensave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lwkandroid.imagepicker.ImagePicker;
import com.studio.xlauncher.AppHost;
import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.R;
import com.studio.xlauncher.entity.DreamBean;
import com.studio.xlauncher.manager.GreenDaoManager;
import com.studio.xlauncher.fragment.dashboard.DashboardFragment5;
import com.studio.xlauncher.fragment.dashboard.DashboardFragment7;
import com.studio.xlauncher.theme.MainSelectActivity;
import com.studio.xlauncher.theme.UserActivationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The screen-saver list, reached from the main selection screen with LauncherService bound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class ScreenSaveSelectActivityTest {

    /**
     * The AIDL binder of the running service, used both to preset and to read back the standby
     * screen id and screen-save time.
     */
    private ILauncherService service;
    /**
     * Set only by open() and null until then.
     */
    private ScreenSaveSelectActivity select;

    @Before
    public void start() {
        // Glide keeps a static instance across tests, so it is torn down before each test and
        // again after each one.
        Glide.tearDown();
        // Each test gets a new database and storage: the app's singletons start again.
        ReflectionHelpers.setStaticField(GreenDaoManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ImagePicker.class, "instance", null);
        // onBind's binder is wrapped with Stub.asInterface, the same interface the screens get
        // from bindService.
        service = ILauncherService.Stub.asInterface(AppHost.start().get().onBind(null));
    }

    @After
    public void stopGlide() {
        Glide.tearDown();
    }

    private void open() {
        // The main screen's screensave entry starts the list, and that very intent builds the list
        // activity, so whatever main puts on it reaches the list.
        MainSelectActivity main = Robolectric.buildActivity(MainSelectActivity.class).setup().get();
        main.findViewById(R.id.main_select_screensave).performClick();
        select = Robolectric.buildActivity(ScreenSaveSelectActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs posted work, such as layout and the adapter's reads, so rows exist before
        // findViewByPosition is called.
        ShadowLooper.idleMainLooper();
    }

    private View row(int position) {
        RecyclerView list = select.findViewById(R.id.recyclerView);
        // findViewByPosition returns only rows that are laid out, and null for any other position.
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Taps the picture of a row: its apply and edit-or-preview buttons show. */
    private View choose(int position) {
        row(position).findViewById(R.id.screen_img).performClick();
        ShadowLooper.idleMainLooper();
        // The row is fetched again after idling because the click may rebind the list, so the view
        // from before the click may no longer be the one at that position.
        View row = row(position);
        assertEquals(View.VISIBLE, row.findViewById(R.id.custom_btn).getVisibility());
        return row;
    }

    /** The applied row carries the pic_selected mark; the others an empty bitmap or another mark. */
    private static boolean marked(View row) {
        Drawable mark = ((ImageView) row.findViewById(R.id.selected)).getDrawable();
        // The width check rules out the empty bitmap of unmarked rows, and the resource id tells
        // pic_selected apart from any other mark.
        return mark.getIntrinsicWidth() > 0 && shadowOf(mark).getCreatedFromResId() == R.drawable.pic_selected;
    }

    private static Fragment dashboard(ScreenSaveActivity activity) {
        // Idling first lets the activity's fragment transaction commit, so the lookup can find the
        // fragment.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_container);
    }

    @Test
    public void applyStoresTheChoiceShowsTheTipOnceAndTheScreenSaverShowsIt() throws Exception {
        // Thirty seconds, so the tip text can later be checked for "30".
        service.setScreenSaveTime(30);
        service.setStandbyScreenId(DreamBean.ID_SPACE_TUNNEL);
        open();
        // With ID_SPACE_TUNNEL preset, only row 1 carries the mark, so row 1 stands for that id.
        assertTrue(marked(row(1)));
        assertFalse(marked(row(0)));
        assertFalse(marked(row(2)));

        // Applying row 2 stores ID_SPEED_STORM and moves the mark from row 1 to row 2.
        choose(2).findViewById(R.id.apply).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(DreamBean.ID_SPEED_STORM, service.getStandbyScreenId());
        assertTrue(marked(row(2)));
        assertFalse(marked(row(1)));
        // The first apply shows a tip dialog whose text includes the screen-save time set above.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertTrue(((TextView) tip.findViewById(R.id.tip)).getText().toString().contains("30"));
        tip.findViewById(R.id.i_know).performClick();
        assertFalse(tip.isShowing());

        // The screen saver that the launcher starts next shows the applied one.
        ScreenSaveActivity saver = Robolectric.buildActivity(ScreenSaveActivity.class).setup().get();
        // A screen saver built after the apply shows DashboardFragment7 for the stored speed-storm
        // id.
        assertTrue(dashboard(saver) instanceof DashboardFragment7);

        // The tip is not shown again: the next apply goes home.
        choose(0).findViewById(R.id.apply).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(DreamBean.ID_COLOR_CLOCK, service.getStandbyScreenId());
        // The latest dialog is still the first tip, so no second tip was created, and this apply
        // went straight to the Launcher instead.
        assertSame(tip, ShadowDialog.getLatestDialog());
        assertEquals(com.studio.xlauncher.Launcher.class.getName(),
                shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void previewOpensTheChosenScreenSaverFullScreen() throws Exception {
        open();
        choose(1).findViewById(R.id.edit_or_preview).performClick();
        Intent preview = shadowOf(select).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        // The preview of row 1 shows DashboardFragment5 in a window with FLAG_FULLSCREEN set.
        assertTrue(dashboard(activity) instanceof DashboardFragment5);
        assertTrue((activity.getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Previewing applies nothing.
        assertEquals(DreamBean.ID_COLOR_CLOCK, service.getStandbyScreenId());
    }

    @Test
    public void editingTheCustomPictureWhileNotActivatedLeadsToActivation() throws Exception {
        open();
        // The position comes from DreamBean.getPosition, so the test keeps working if the list
        // order changes.
        choose(DreamBean.getPosition(DreamBean.ID_CUSTOM_DREAM)).findViewById(R.id.edit_or_preview).performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(UserActivationActivity.class.getName(), next.getComponent().getClassName());
        // The list finishes itself when it hands over to activation.
        assertTrue(select.isFinishing());
    }
}
