package com.studio.xlauncher.screensave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.View;
import android.widget.TextView;

import com.lwkandroid.imagepicker.utils.DateUtils;
import com.studio.xlauncher.R;
import com.studio.xlauncher.entity.DreamBean;
import com.studio.xlauncher.view.dashboardview.BaseDashboardView;
import com.studio.xlauncher.view.dashboardview.ContinuDashboardView;
import com.studio.xlauncher.view.dashboardview.render.BaseRender;
import com.studio.xlauncher.view.dashboardview.render.DashboardRender1;
import com.studio.xlauncher.view.dashboardview.render.DashboardRender4;
import com.studio.xlauncher.view.dashboardview.render.DashboardRender5;
import com.studio.xlauncher.view.dashboardview.render.DashboardRender6;
import com.studio.xlauncher.view.dashboardview.render.DashboardRender7;
import com.studio.xlauncher.view.dashboardview.shape.Arc;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Job 3: each OpenGL standby screen gets the render of its style, fed the time of the service's
 * tick and the speed of a GPS fix. Robolectric draws no OpenGL: the render's surface callbacks are
 * run as the GL thread would run them, and the GL calls of a frame are recorded, so the angles of
 * the hands and needles, the vertex count of the swept arcs and the colours can be checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi", shadows = {ScreenSaveHost.ShadowWeatherSearch.class,
        GlDashboardTest.RecordingGLES20.class}, instrumentedPackages = "com.amap.api.services.weather")
public class GlDashboardTest {

    /** One glDrawArrays with the matrix, colour uniform, first vertices and first vertex colour in force. */
    static final class Draw {
        final int count;
        final float[] matrix;
        final float[] color;
        final float[] vertices;
        final float[] vertexColor;

        Draw(int count, float[] matrix, float[] color, float[] vertices, float[] vertexColor) {
            this.count = count;
            this.matrix = matrix;
            this.color = color;
            this.vertices = vertices;
            this.vertexColor = vertexColor;
        }
    }

    /** GLES20 that keeps what a frame hands to the driver. */
    @Implements(GLES20.class)
    public static class RecordingGLES20 {
        static final List<Draw> draws = new ArrayList<>();
        static float[] matrix;
        static float[] color;
        static float[] vertices;
        static float[] vertexColor;

        @Implementation
        protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
            matrix = value.clone();
        }

        @Implementation
        protected static void glUniform4fv(int location, int count, float[] value, int offset) {
            color = value.clone();
        }

        @Implementation
        protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, Buffer buffer) {
            FloatBuffer floats = ((FloatBuffer) buffer).duplicate();
            if (size == 4) {
                vertexColor = new float[4];
                floats.get(vertexColor);
            } else if (vertices == null) {
                vertices = new float[Math.min(8, floats.remaining())];
                floats.get(vertices);
            }
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            draws.add(new Draw(count, matrix, color, vertices, vertexColor));
            color = null;
            vertices = null;
            vertexColor = null;
        }
    }

    /**
     * EGL of a GPU with no 4x multisampled config. A class of its own, not a Proxy: EGL10 can't be
     * initialised here (its constants need the native EGL), and implementing it doesn't.
     */
    static class NoMultisampleEgl implements EGL10 {
        static final EGLConfig PLAIN = new EGLConfig() {
        };

        @Override
        public boolean eglChooseConfig(EGLDisplay display, int[] spec, EGLConfig[] configs, int size, int[] count) {
            int samples = 0;
            for (int i = 0; i + 1 < spec.length; i += 2) {
                samples = spec[i] == EGL10.EGL_SAMPLES ? spec[i + 1] : samples;
            }
            configs[0] = samples > 0 ? null : PLAIN;
            count[0] = samples > 0 ? 0 : 1;
            return true;
        }

        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) { return false; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { return false; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int r) { return null; }
        public EGLDisplay eglGetDisplay(Object d) { return null; }
        public int eglGetError() { return 0; }
        public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
        public String eglQueryString(EGLDisplay d, int n) { return null; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
        public boolean eglReleaseThread() { return false; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglTerminate(EGLDisplay d) { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglWaitNative(int e, Object t) { return false; }
    }

    private ScreenSaveHost host;
    /** hour, minutes and seconds of the tick fed */
    private int hour, minute, second;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
        RecordingGLES20.draws.clear();
    }

    /**
     * Opens the standby screen, creates its surface as the GL thread would, then lets the intro
     * run and hands the service a fix of 30 m/s (112 km/h).
     */
    private BaseRender show(int standbyScreenId) throws Exception {
        host = new ScreenSaveHost();
        View root = host.open(standbyScreenId).getWindow().getDecorView();
        Field field = BaseDashboardView.class.getDeclaredField("render");
        field.setAccessible(true);
        BaseRender render = (BaseRender) field.get(root.findViewById(R.id.dashboardView));
        render.onSurfaceCreated(null, null);
        render.onSurfaceChanged(null, 1024, 600);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        host.location(30f, "");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return render;
    }

    /** A frame drawn right after a time tick, within one second of the clock. */
    private List<Draw> frame(BaseRender render) throws Exception {
        String[] before;
        do {
            before = DateUtils.getValuesOfDate();
            host.timeTick();
            RecordingGLES20.draws.clear();
            render.onDrawFrame(null);
        } while (!before[5].equals(DateUtils.getValuesOfDate()[5]));
        hour = Integer.parseInt(before[3]);
        minute = Integer.parseInt(before[4]);
        second = Integer.parseInt(before[5]);
        return new ArrayList<>(RecordingGLES20.draws);
    }

    /** Rotation about z, in degrees 0..360, of one draw against another drawn at the same place. */
    private static float angle(Draw reference, Draw rotated) {
        float[] inverse = new float[16];
        Matrix.invertM(inverse, 0, reference.matrix, 0);
        float[] rotation = new float[16];
        Matrix.multiplyMM(rotation, 0, inverse, 0, rotated.matrix, 0);
        float degrees = (float) Math.toDegrees(Math.atan2(rotation[1], rotation[0]));
        return degrees < -0.01f ? degrees + 360 : degrees;
    }

    private static float[] rgba(int argb) {
        return new float[]{(argb >> 16 & 0xff) / 255f, (argb >> 8 & 0xff) / 255f, (argb & 0xff) / 255f,
                (argb >>> 24) / 255f};
    }

    @Test
    public void colorClockSweepsSpeedAndSecondsAndColoursByBand() throws Exception {
        BaseRender render = show(DreamBean.ID_COLOR_CLOCK);
        assertEquals(DashboardRender1.class, render.getClass());
        List<Draw> draws = frame(render);
        int s = second;
        // left: dial, rim, highlight, stroke, ticks, needle; right the same
        assertEquals(12, draws.size());
        assertEquals((260 + 1) * 2, draws.get(0).count);
        assertEquals((112 + 1) * 2, draws.get(2).count);
        assertArrayEquals(rgba(0xffdf0000), draws.get(0).vertexColor, 0.002f);
        assertArrayEquals(rgba(0xffff0000), draws.get(1).vertexColor, 0.002f);
        assertEquals(220 - 112 - 90, angle(draws.get(4), draws.get(5)), 0.01f);
        assertEquals((s * 6 + 1) * 2, draws.get(8).count);
        assertEquals((360 - s * 6) % 360, angle(draws.get(10), draws.get(11)), 0.01f);
        TextView speed = (TextView) host.controller.get().findViewById(R.id.speed);
        assertEquals("112", speed.getText().toString());

        // No fix: the service sends -1, the number reads "--" and the needle goes back to 0
        host.service.get().onLocationChanged(null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        draws = frame(render);
        assertEquals("--", speed.getText().toString());
        assertEquals(2, draws.get(2).count);
        assertArrayEquals(rgba(0xff4e76e7), draws.get(1).vertexColor, 0.002f);
        assertEquals(130, angle(draws.get(4), draws.get(5)), 0.01f);
    }

    @Test
    public void obsidianClockTurnsItsHandsToTheTime() throws Exception {
        BaseRender render = show(DreamBean.ID_OBSIDIAN_CLOCK);
        assertEquals(DashboardRender6.class, render.getClass());
        List<Draw> draws = frame(render);
        int h = hour;
        int m = minute;
        int s = second;
        // background over the whole screen, dial, hour, minute, second
        assertEquals(5, draws.size());
        float r = 1024 / 600f;
        assertArrayEquals(new float[]{-r, 1, r, 1, -r, -1, r, -1}, draws.get(0).vertices, 0.001f);
        assertEquals((360 - (h % 12 * 30 + m * 0.5f)) % 360, angle(draws.get(1), draws.get(2)), 0.01f);
        assertEquals((360 - (m * 6 + s * 0.1f)) % 360, angle(draws.get(1), draws.get(3)), 0.01f);
        assertEquals((360 - s * 6) % 360, angle(draws.get(1), draws.get(4)), 0.01f);
    }

    @Test
    public void speedStormTintsItsGlowAndTurnsItsNeedles() throws Exception {
        BaseRender render = show(DreamBean.ID_SPEED_STORM);
        assertEquals(DashboardRender7.class, render.getClass());
        List<Draw> draws = frame(render);
        int s = second;
        // gradient, then per dial: face, glow, ticks, needle
        assertEquals(9, draws.size());
        // #224c97 towards #c50000 at 112 of 120 km/h
        float[] glow = {186 / 255f, 5 / 255f, 10 / 255f, 1};
        assertArrayEquals(glow, draws.get(2).color, 0.001f);
        assertArrayEquals(glow, draws.get(6).color, 0.001f);
        assertEquals(360 - 50 - 112, angle(draws.get(3), draws.get(4)), 0.01f);
        assertEquals((360 + 180 - s * 6) % 360, angle(draws.get(7), draws.get(8)), 0.01f);

        // the LED clock over the dials: #a6adfe towards #ff3333 the same way
        final Set<Integer> lit = new HashSet<>();
        View led = host.controller.get().findViewById(R.id.ledTime);
        led.draw(new Canvas(Bitmap.createBitmap(led.getWidth(), led.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                if (Color.alpha(paint.getColor()) == 255) {
                    lit.add(paint.getColor());
                }
            }
        });
        assertEquals(Collections.singleton(Color.rgb(249, 59, 64)), lit);
    }

    @Test
    public void blueEngineBlendsItsPaletteAndTurnsItsPointers() throws Exception {
        BaseRender render = show(DreamBean.ID_BLUE_ENGINE);
        assertEquals(DashboardRender4.class, render.getClass());
        List<Draw> draws = frame(render);
        int s = second;
        // per dial: face, 5 rings, 3 glows, 7 pointer lights after the full-screen background
        assertEquals(33, draws.size());
        // glow 1: 0xff042c8c towards 0xff820f0f at 112 of 120 km/h
        assertArrayEquals(new float[]{121 / 255f, 16 / 255f, 23 / 255f, 1}, draws.get(7).color, 0.001f);
        assertEquals(360 - 40 - 112, angle(draws.get(1), draws.get(10)), 0.01f);
        assertEquals((360 + 180 - s * 6) % 360, angle(draws.get(17), draws.get(26)), 0.01f);
    }

    /**
     * A GPU with no 4x multisampled config: the multisampling chooser takes a plain one. An arc
     * blended along its length clockwise ends at its end colour.
     */
    @Test
    public void chooserFallsBackWithoutMultisamplingAndClockwiseArcEndsAtItsEndColour() throws Exception {
        Class<?> type = Class.forName(BaseDashboardView.class.getName() + "$DashboardConfigChooser");
        Constructor<?> constructor = type.getDeclaredConstructor(BaseDashboardView.class);
        constructor.setAccessible(true);
        GLSurfaceView.EGLConfigChooser chooser = (GLSurfaceView.EGLConfigChooser) constructor.newInstance(
                new ContinuDashboardView(RuntimeEnvironment.getApplication()));
        assertSame(NoMultisampleEgl.PLAIN, chooser.chooseConfig(new NoMultisampleEgl(), null));

        Arc arc = new Arc();
        arc.setParameters(0, 0, 1, 0.5f, 90, 90, Arc.CLOCK_WISE, Color.BLACK, Color.WHITE, 0, Arc.GRADIENT_TYPE_CIRCLE);
        Field colors = Arc.class.getDeclaredField("colors");
        colors.setAccessible(true);
        // 8 floats a step (outer and inner vertex): half way grey, at 90 degrees white
        float[] rgba = (float[]) colors.get(arc);
        assertArrayEquals(new float[]{0.5f, 0.5f, 0.5f, 1}, Arrays.copyOfRange(rgba, 45 * 8, 45 * 8 + 4), 0.001f);
        assertArrayEquals(new float[]{1, 1, 1, 1}, Arrays.copyOfRange(rgba, 90 * 8, 90 * 8 + 4), 0.001f);
    }

    @Test
    public void spaceTunnelShrinksTheCarWithSpeed() throws Exception {
        BaseRender render = show(DreamBean.ID_SPACE_TUNNEL);
        assertEquals(DashboardRender5.class, render.getClass());
        List<Draw> draws = frame(render);
        // background, 8 rings, road, tail light, car: above 80 km/h the car is at 35 %
        float[] car = new float[16];
        Matrix.invertM(car, 0, draws.get(0).matrix, 0);
        Matrix.multiplyMM(car, 0, car.clone(), 0, draws.get(11).matrix, 0);
        assertEquals(0.35f, car[0], 0.001f);
        assertEquals(0.35f, car[5], 0.001f);
    }
}
