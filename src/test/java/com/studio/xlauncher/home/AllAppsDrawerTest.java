/*
 * Robolectric tests for the all-apps drawer. Before each test the service gets three installed
 * apps and has first start cleared, the home screen opens, and an upward swipe opens the slide
 * layout once the grid lists every app. Helpers find an app's slot by climbing from its label to
 * the view tagged with an ApplicationInfo. They feed DragEvents straight into the grid's onDrag in
 * the order started, entered, location when hovering, drop and ended, and tap icons in the move
 * strip. assertPage checks page 0 both on screen and in the list the service saves, so each
 * reorder, move, install or removal is verified in both places.
 */
package com.studio.xlauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.Launcher;
import com.studio.xlauncher.R;
import com.studio.xlauncher.entity.ApplicationInfo;
import com.studio.xlauncher.receive.XLauncherAppReceive;
import com.studio.xlauncher.view.SlideDetailsLayout;
import com.studio.xlauncher.view.TopOperationLayout;
import com.studio.xlauncher.view.pageview.AllAppPagedView;
import com.studio.xlauncher.view.pageview.CellLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Job 2: the all-apps drawer pulled up from the home screen. Android's drag-and-drop delivery is the
 * host's part: the drag events go to the views' listeners as the system would send them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class AllAppsDrawerTest {

    /**
     * Its shadow records every activity the launcher starts, and the tests read those starts with
     * getNextStartedActivity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ILauncherService service;
    private Launcher launcher;
    private AllAppPagedView grid;

    @Before
    public void openDrawer() throws Exception {
        service = Home.start();
        // With first start cleared the launcher opens without the guide that FirstStartTest
        // exercises, so touches and drags reach the home screen.
        service.setFirstStart(false);
        Home.installApp("com.example.alpha", "com.example.alpha.Main", "Alpha");
        Home.installApp("com.example.beta", "com.example.beta.Main", "Beta");
        Home.installApp("com.example.gamma", "com.example.gamma.Main", "Gamma");
        launcher = Home.openHome();
        grid = launcher.findViewById(R.id.all_app);
        // The grid fills after the home screen opens, so setup waits for the last installed label
        // before any test touches it.
        Home.await("apps in the grid", () -> Home.text(grid, "Gamma") != null);

        final SlideDetailsLayout slide = launcher.findViewById(R.id.slide_bottom_layout);
        long t = SystemClock.uptimeMillis();
        // The swipe starts at (500,560) and makes ten moves, each 50 px higher and 10 ms later,
        // reaching y=60 at t+110. It then lifts at (500,60) at t+120, a 500 px upward swipe in 120
        // ms.
        launcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 560, 0));
        for (int i = 1; i <= 10; i++) {
            launcher.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 500, 560 - i * 50, 0));
        }
        launcher.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 500, 60, 0));
        // Runs main-thread work due within one second of looper time, so the opening animation can
        // settle before the status is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(SlideDetailsLayout.Status.OPEN, slide.getmStatus());
    }

    @After
    public void tearDown() {
        Home.finish();
    }

    /**
     * Every assertion reads page 0 only, so all the test apps are expected to fit on the first
     * page.
     */
    private CellLayout page() {
        return (CellLayout) grid.getPageAt(0);
    }

    /** Labels of page 0's slots, and the same order as saved through the service. */
    private void assertPage(String... labels) throws Exception {
        List<String> shown = new ArrayList<>();
        // Reads the title of slot i for each expected label, in slot order.
        for (int i = 0; i < labels.length; i++) {
            shown.add(((TextView) page().getChildOnPageAt(i).findViewById(R.id.app_title)).getText().toString());
        }
        assertEquals(Arrays.asList(labels), shown);
        List<String> saved = new ArrayList<>();
        // The saved order for page 0 must match as well, so a reorder that only moved views
        // without storing them fails here.
        for (ApplicationInfo info : service.getAllAppPageItems(0)) {
            saved.add(info.getLabel());
        }
        assertEquals(Arrays.asList(labels), saved);
    }

    private View slot(String label) {
        View view = Home.text(grid, label);
        // Home.text finds the label view. Climbing its parents stops at the slot tagged with an
        // ApplicationInfo, and the result is null when the label is not in the grid, which tests
        // use to check an app is gone.
        while (view != null && !(view.getTag() instanceof ApplicationInfo)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The system hands each drag event to the listener of the view it concerns. */
    private void drag(View target, int action) {
        // The event carries only its action, with default coordinates and no clip data, so the
        // grid can tell events apart only by the view passed with them.
        grid.onDrag(target, DragEventBuilder.newBuilder().setAction(action).build());
    }

    /** Long-press an app and drop it on target, as the system delivers the drag. */
    private void dragAndDrop(String label, View target) {
        // The long press starts the drag. STARTED and ENDED are addressed to the grid itself,
        // while ENTERED and DROP go to the target view.
        slot(label).performLongClick();
        drag(grid, DragEvent.ACTION_DRAG_STARTED);
        drag(target, DragEvent.ACTION_DRAG_ENTERED);
        drag(target, DragEvent.ACTION_DROP);
        drag(grid, DragEvent.ACTION_DRAG_ENDED);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Long-press an app and hold it over another's slot long enough to reorder, then drop it there. */
    private void hoverAndDrop(String label, String over) throws InterruptedException {
        View target = slot(over);
        slot(label).performLongClick();
        drag(grid, DragEvent.ACTION_DRAG_STARTED);
        drag(target, DragEvent.ACTION_DRAG_ENTERED);
        // Real time passes, not looper time, between entering the slot and the LOCATION event that
        // follows, so the hold counts as long enough to reorder.
        Thread.sleep(310);
        drag(target, DragEvent.ACTION_DRAG_LOCATION);
        drag(target, DragEvent.ACTION_DROP);
        drag(grid, DragEvent.ACTION_DRAG_ENDED);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void tapInStrip(String packageName) throws InterruptedException {
        RecyclerView strip = launcher.findViewById(R.id.move_app_container_main);
        // The strip is measured and laid out by hand at 1024 by 80 so the RecyclerView creates its
        // child views. Otherwise getChildCount would be 0 and every lookup would end in the
        // AssertionError.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1024, 80);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View icon = strip.getChildAt(i).findViewById(R.id.app_icon);
            // Each strip icon is tagged with its ApplicationInfo and is matched by package name.
            if (packageName.equals(((ApplicationInfo) icon.getTag()).getAppPackageName())) {
                Thread.sleep(510); // the strip ignores taps closer than 500 ms
                icon.performClick();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return;
            }
        }
        throw new AssertionError(packageName + " not in the strip");
    }

    /** The system's package broadcast, delivered to the receiver the manifest declares for it. */
    private void packageBroadcast(Intent intent) {
        new XLauncherAppReceive().onReceive(app, intent);
    }

    @Test
    public void gridLaunchesReordersByDragAndUninstalls() throws Exception {
        // The starting order is the order the apps were installed in setup.
        assertPage("Alpha", "Beta", "Gamma");
        slot("Alpha").performClick();
        // Tapping a slot starts that app's main activity.
        assertEquals("com.example.alpha.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Gamma held over Alpha's slot long enough moves there; the others shift on.
        hoverAndDrop("Gamma", "Alpha");
        // Gamma takes slot 0, and Alpha and Beta each shift one slot on, from 0 and 1 to 1 and 2.
        assertPage("Gamma", "Alpha", "Beta");

        // Dropping on the delete target starts the system uninstall screen with an ACTION_DELETE
        // intent for the app's package URI.
        dragAndDrop("Alpha", launcher.findViewById(R.id.tv_delete_app_main));
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals(Uri.parse("package:com.example.alpha"), delete.getData());
        // The watcher finds the app's data folder gone and reports it.
        Home.await("Alpha's row goes", () -> slot("Alpha") == null);
        assertPage("Gamma", "Beta");
    }

    @Test
    public void movedAppsParkInTheStripAndArePlacedByTapOrBack() throws Exception {
        TopOperationLayout top = launcher.findViewById(R.id.top_operation_relative_layout);
        // Dropping on the move target starts a move, parks Alpha in the strip and takes its slot
        // out of the grid.
        dragAndDrop("Alpha", launcher.findViewById(R.id.tv_move_app_main));
        assertTrue(top.isMovingApp());
        assertNull(slot("Alpha"));
        // While the move is under way, dropping Beta on the drawer's container parks it as well,
        // giving two apps in the strip.
        dragAndDrop("Beta", launcher.findViewById(R.id.linear_all_container));
        assertEquals(2, top.getMoveAppCount());

        // Tap order decides placement: Beta is placed first into slot 0, then Alpha into slot 1,
        // and Gamma follows, giving Beta, Alpha, Gamma.
        tapInStrip("com.example.beta");
        tapInStrip("com.example.alpha");
        assertFalse("strip empty: the move is over", top.isMovingApp());
        assertPage("Beta", "Alpha", "Gamma");

        dragAndDrop("Gamma", launcher.findViewById(R.id.tv_move_app_main));
        // Back during a move is consumed and ends the move with Gamma in its old slot, so the page
        // is unchanged.
        assertTrue(launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(top.isMovingApp());
        assertPage("Beta", "Alpha", "Gamma");
    }

    @Test
    public void aLaterMoveSavesOnlyTheAppsItPlaced() throws Exception {
        dragAndDrop("Alpha", launcher.findViewById(R.id.tv_move_app_main));
        // Parking and placing Alpha alone leaves the order as it was.
        tapInStrip("com.example.alpha");
        assertPage("Alpha", "Beta", "Gamma");

        hoverAndDrop("Gamma", "Alpha");
        assertPage("Gamma", "Alpha", "Beta");

        // The second move places Beta alone; Alpha keeps the slot it was dragged to since.
        dragAndDrop("Beta", launcher.findViewById(R.id.tv_move_app_main));
        tapInStrip("com.example.beta");
        assertPage("Gamma", "Alpha", "Beta");
    }

    @Test
    public void installsAndRemovalsUpdateTheGrid() throws Exception {
        Home.installApp("com.example.delta", "com.example.delta.Main", "Delta");
        // The package is installed before its broadcast, as the system would do, and the new app
        // is added after the existing ones.
        packageBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.delta")));
        // Running the main-thread work that is already due is enough for the add to show.
        ShadowLooper.idleMainLooper();
        assertPage("Alpha", "Beta", "Gamma", "Delta");

        // The package leaves the package manager before the removal broadcast, matching the
        // system's order, and the remaining apps close up.
        shadowOf(app.getPackageManager()).removePackage("com.example.beta");
        packageBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.beta")));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertPage("Alpha", "Gamma", "Delta");
    }
}
