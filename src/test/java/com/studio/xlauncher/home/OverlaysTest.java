/*
 * Tests the operator overlay and the notice for an unsupported screen size. Overlay tests write
 * their own tasklist.xml into Constant.XML_DIR, but only after the service has finished copying
 * the shipped list; placeTasks does this, and task builds each timetask element with times
 * formatted by at. The checks cover which task wins by priority and time window, the yearly rules,
 * and an empty or missing list. The notice tests run with a 1000dp-wide qualifier and with the
 * default 1024dp width, and check that ticking the box stops the notice from coming back.
 */
package com.studio.xlauncher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.studio.xlauncher.Constant;
import com.studio.xlauncher.Launcher;
import com.studio.xlauncher.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Job 5, the operator overlay read from the tasks folder, and job 6, the notice for a screen size the
 * themes are not made for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class OverlaysTest {

    /**
     * A day in milliseconds, 86,400,000; because it is a long, expressions such as now - 3 * DAY
     * are computed in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @After
    public void tearDown() {
        Home.finish();
    }

    private static String at(long time) {
        // Minute precision in the default time zone, so each window bound is cut to its minute.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    /**
     * The loop value goes into time_loop_type and type into show/type, and each text becomes its
     * own content element; maxcount and the single image are the same for every task.
     */
    private static String task(int id, int loop, int priority, long begin, long end, int type, String... texts) {
        StringBuilder contents = new StringBuilder();
        for (String text : texts) {
            contents.append("<content>").append(text).append("</content>");
        }
        return "<timetask><id>" + id + "</id><name>t" + id + "</name><maxcount>1</maxcount>"
                + "<time_loop_type>" + loop + "</time_loop_type><priority>" + priority + "</priority>"
                + "<begin>" + at(begin) + "</begin><end>" + at(end) + "</end>"
                + "<show><type>" + type + "</type><imgs><img>none.png</img></imgs><texts>" + contents
                + "</texts></show></timetask>";
    }

    /**
     * Writes tasklist.xml once the service has copied the shipped one, which it does
     * on its own thread at every start of a new version.
     */
    private static void placeTasks(String tasks) throws Exception {
        final File file = new File(Constant.XML_DIR, "tasklist.xml");
        final long shipped;
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("tasklist/tasklist.xml")) {
            // The shipped asset's size, as reported by available(), is the file length that marks
            // the copy as complete.
            shipped = in.available();
        }
        // Writing before the copy ends would let the service's copy overwrite the test's list.
        Home.await("shipped task list copied", () -> file.length() == shipped);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as UTF-8 to match the XML declaration, since the texts contain Chinese
            // characters.
            out.write(tasks.getBytes("UTF-8"));
        }
    }

    @Test
    public void highestPriorityTaskInItsWindowShowsUntilTouched() throws Exception {
        // Not the first start: no guide over the overlay.
        Home.start().setFirstStart(false);
        long now = System.currentTimeMillis();
        // Task 1 has the highest priority but its window ended two days ago, and task 3 is in its
        // window with priority 1, so task 2 (priority 5, type 2) is the one expected.
        placeTasks("<?xml version=\"1.0\" encoding=\"UTF-8\"?><tasklist>"
                + task(1, 0, 9, now - 3 * DAY, now - 2 * DAY, 1, "past")
                + task(2, 0, 5, now - DAY, now + DAY, 2, "20℃", "车险即将到期")
                + task(3, 0, 1, now - DAY, now + DAY, 1, "low")
                + "</tasklist>");
        Launcher launcher = Home.openHome();
        ViewGroup operate = launcher.findViewById(R.id.operate);
        assertEquals(View.VISIBLE, operate.getVisibility());
        // The type 2 layout puts the first content in layout_2_text_1 and the second in
        // layout_2_text_2.
        TextView text = operate.findViewById(R.id.layout_2_text_2);
        assertNotNull("type 2 of the priority-5 task", text);
        assertEquals("车险即将到期", text.getText().toString());
        assertEquals("20℃", ((TextView) operate.findViewById(R.id.layout_2_text_1)).getText().toString());

        long t = SystemClock.uptimeMillis();
        // Any touch-down on the launcher should hide the overlay and empty it.
        launcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
        assertEquals(View.GONE, operate.getVisibility());
        assertEquals(0, operate.getChildCount());
    }

    @Test
    public void yearlyWindowsFollowTheirYearRules() throws Exception {
        Home.start();
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        long a = lastYear.getTimeInMillis();
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        long b = nextYear.getTimeInMillis();
        // The task expected to show has the lowest priority (7), so the check only passes if the
        // year rules rule out both higher-priority tasks.
        placeTasks("<?xml version=\"1.0\" encoding=\"UTF-8\"?><tasklist>"
                // yearly up to an end year already past: never again
                + task(1, 1, 9, a - DAY, a + DAY, 2, "x", "ended")
                // yearly from a begin year still to come: not yet
                + task(2, 2, 8, b - DAY, b + DAY, 2, "x", "not yet")
                // yearly from last year's window: today is in this year's copy of it
                + task(3, 2, 7, a - DAY, a + DAY, 1, "every year")
                + "</tasklist>");
        Launcher launcher = Home.openHome();
        // Type 1 tasks show their single text in layout_1_text.
        TextView text = launcher.findViewById(R.id.layout_1_text);
        assertEquals("every year", text.getText().toString());
    }

    @Test
    public void emptyOrMissingTaskListShowsNothing() throws Exception {
        Home.start();
        // A file with no content at all.
        placeTasks("");
        assertEquals(View.GONE, Home.openHome().findViewById(R.id.operate).getVisibility());
        // The delete must succeed, which also proves the file existed; the second launcher then
        // opens with no list present.
        assertTrue(new File(Constant.XML_DIR, "tasklist.xml").delete());
        assertEquals(View.GONE, Home.openHome().findViewById(R.id.operate).getVisibility());
    }

    @Test
    @Config(qualifiers = "w1000dp-h600dp-land-mdpi")
    public void unsupportedScreenNoticeCanBeTurnedOff() throws Exception {
        Home.start();
        Launcher launcher = Home.openHome();
        View notice = launcher.findViewById(R.id.screen_info);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // At mdpi the density is 160, so pixels equal dp, giving 1000x600; sw is the smallest
        // width, 600.
        assertEquals("1000x600  dpi:160  sw:600", ((TextView) notice.findViewById(R.id.px_info)).getText().toString());
        // Continuing without ticking the box hides the notice for this launcher only.
        notice.findViewById(R.id.continue_use).performClick();
        assertEquals(View.GONE, notice.getVisibility());

        notice = Home.openHome().findViewById(R.id.screen_info);
        assertEquals("not ticked: shown again", View.VISIBLE, notice.getVisibility());
        ((CheckBox) notice.findViewById(R.id.enable_display)).setChecked(true);
        // Continuing with the box ticked is what keeps the third launcher from showing the notice.
        notice.findViewById(R.id.continue_use).performClick();
        assertEquals(View.GONE, notice.getVisibility());

        assertEquals(View.GONE, Home.openHome().findViewById(R.id.screen_info).getVisibility());
    }

    @Test
    public void supportedScreenHasNoNotice() throws Exception {
        Home.start();
        // The class-level 1024dp width is a supported size.
        assertEquals(View.GONE, Home.openHome().findViewById(R.id.screen_info).getVisibility());
    }
}
