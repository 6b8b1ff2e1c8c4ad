package com.studio.xlauncher.screensave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lwkandroid.imagepicker.utils.DateUtils;
import com.studio.xlauncher.R;
import com.studio.xlauncher.entity.DreamBean;
import com.studio.xlauncher.utils.WeatherUtils;
import com.studio.xlauncher.view.dashboardview.AbstractDashboardView;
import com.studio.xlauncher.view.dashboardview.DashboardView2;
import com.studio.xlauncher.view.dashboardview.DashboardView3;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Job 2: the Canvas dashboards (DashboardView2 of "dynamic weather", DashboardView3 of "phantom
 * power") draw the time of the service's tick, the speed of a GPS fix (and "--" without one) and
 * the weather of an AMap answer, each in its place.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi", shadows = ScreenSaveHost.ShadowWeatherSearch.class,
        instrumentedPackages = "com.amap.api.services.weather")
public class CanvasDashboardTest {

    /** The texts a view draws, with where it draws them. */
    private static final class TextCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<float[]> places = new ArrayList<>();

        TextCanvas() {
            super(Bitmap.createBitmap(1024, 600, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            places.add(new float[]{x, y});
            super.drawText(text, x, y, paint);
        }

        float[] place(String text) {
            int index = texts.indexOf(text);
            assertTrue(text + " not drawn in " + texts, index >= 0);
            return places.get(index);
        }
    }

    private ScreenSaveHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    /** Opens the dashboard with a fix in 北京, lets the intro end, then feeds 30 m/s and sunny 25°. */
    private View show(int standbyScreenId) throws Exception {
        host = new ScreenSaveHost();
        host.location(0f, "北京");
        host.open(standbyScreenId);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        host.location(30f, "北京");
        host.weather("晴", "25");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return host.dashboard().getView().findViewById(R.id.dashboardView);
    }

    /** A time tick, and "HH:mm", "MM-dd", weekday of it (ticked again should the minute turn meanwhile). */
    private String[] tick() throws Exception {
        String[] clock;
        String[] values;
        do {
            values = DateUtils.getValuesOfDate();
            clock = new String[]{values[3] + ":" + values[4], values[1], values[2]};
            host.timeTick();
        } while (!values[4].equals(DateUtils.getValuesOfDate()[4]));
        return clock;
    }

    private Bitmap save(String name) throws Exception {
        View root = host.controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    @Test
    public void dynamicWeatherDrawsTimeTopRightSpeedInTheDialWeatherTopLeft() throws Exception {
        View view = show(DreamBean.ID_DYNAMIC_WEATHER);
        // a frame starts the background's cross-fade, a frame two seconds later shows its end
        save("dashboard-2.png");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Bitmap screen = save("dashboard-2.png");
        // the same weather again: the faded-in picture stays, no new fade over it
        ImageView image = host.dashboard().getView().findViewById(R.id.background);
        Drawable shown = image.getDrawable();
        host.weather("晴", "25");
        assertSame(shown, image.getDrawable());
        String[] clock = tick();
        TextCanvas canvas = new TextCanvas();
        view.draw(canvas);
        // the background of sunny weather at this hour
        Bitmap sunny = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Drawable background = WeatherUtils.getWeatherBg(view.getContext(), "晴",
                Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        background.setBounds(0, 0, 1, 1);
        background.draw(new Canvas(sunny));
        assertEquals(Integer.toHexString(sunny.getPixel(0, 0)), Integer.toHexString(screen.getPixel(1000, 590)));

        // 30 m/s * 3.6 * 1.04 = 112 km/h, centred in the arc
        float[] speed = canvas.place("112");
        assertEquals(512, speed[0], 1);
        assertTrue(canvas.place("km/h")[1] > speed[1]);
        float[] time = canvas.place(clock[0]);
        assertTrue(time[0] > 700 && time[1] < 200);
        float[] month = canvas.place(clock[1]);
        assertTrue(month[1] > time[1]);
        assertTrue(canvas.place(clock[2])[0] > 700);
        float[] temperature = canvas.place("25");
        assertTrue(temperature[0] < 300 && temperature[1] < 200);
        assertTrue(canvas.place("北京")[0] > temperature[0]);
        assertTrue(canvas.place("晴")[0] > temperature[0]);

        // The GPS loses its fix: the service sends -1
        host.service.get().onLocationChanged(null);
        canvas = new TextCanvas();
        view.draw(canvas);
        assertEquals(512, canvas.place("--")[0], 1);
        assertFalse(canvas.texts.contains("112"));
    }

    @Test
    public void phantomPowerDrawsSpeedLeftTimeRightDateBetweenWeatherOnTop() throws Exception {
        View view = show(DreamBean.ID_PHANTOM_POWER);
        String[] clock = tick();
        save("dashboard-3.png");
        TextCanvas canvas = new TextCanvas();
        view.draw(canvas);

        float[] speed = canvas.place("112");
        assertEquals(225, speed[0], 1);
        float[] time = canvas.place(clock[0]);
        assertEquals(799, time[0], 1);
        float[] year = canvas.place(DateUtils.getValuesOfDate()[0]);
        float[] month = canvas.place(clock[1]);
        float[] week = canvas.place(clock[2]);
        assertEquals(512, month[0], 1);
        assertTrue(year[1] < month[1] && month[1] < week[1]);
        float[] temperature = canvas.place("25");
        assertTrue(temperature[1] < 150);
        assertTrue(canvas.place("北京")[0] > temperature[0]);
        assertTrue(canvas.place("晴")[0] > temperature[0]);

        host.service.get().onLocationChanged(null);
        canvas = new TextCanvas();
        view.draw(canvas);
        assertEquals(225, canvas.place("--")[0], 1);
    }

    /** Made in code or with a default style, the dials set up paint, fonts and sizes as inflated ones do. */
    @Test
    public void dialsMadeInCodeOrWithAStyleDrawAsInflatedOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // DashboardView3 with its art but no time background
        AbstractDashboardView[] views = {new DashboardView2(context), new DashboardView2(context, null, 0),
                new DashboardView3(context, Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.dashboard1_mark_left, "@drawable/dashboard1_mark_left")
                        .addAttribute(R.attr.dashboard1_mark_right, "@drawable/dashboard1_mark_right")
                        .addAttribute(R.attr.dashboard1_pointer, "@drawable/dashboard1_pointer").build(), 0)};
        for (AbstractDashboardView view : views) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1024, 600);
            view.setTime("2024", "05-06", "星期一", "10", "30", "15");
            TextCanvas canvas = new TextCanvas();
            view.draw(canvas);
            canvas.place("10:30");
            canvas.place("05-06");
            // the speed sits in its dial: below the arc's top (150) in DashboardView2
            assertTrue(canvas.place("--")[1] > 200);
        }
    }
}
