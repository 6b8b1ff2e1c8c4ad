/*
 * OpenGL ES 2 dashboard surface that hands all drawing to a renderer chosen by type. init sets up
 * the EGL context, optionally a multisampling config chooser, the renderer, and the render mode
 * the subclass picks. The setters forward progress, time and speed to that renderer, so init must
 * run before any of them because render is null until then. Visibility changes reach the listener
 * through one of two callbacks, chosen by platform version.
 */
package com.studio.xlauncher.view.dashboardview;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.studio.xlauncher.view.dashboardview.render.BaseRender;
import com.studio.xlauncher.view.dashboardview.render.RenderFactory;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public abstract class BaseDashboardView extends GLSurfaceView {
    private static final String tag = "BaseDashboardView";
    protected BaseRender render;
    protected OnDisplayListener listener;

    public BaseDashboardView(Context context) {
        super(context);
    }

    public BaseDashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(boolean configChooser, int type, OnDisplayListener listener) {
        // The client version and config chooser must be set before setRenderer, as GLSurfaceView
        // requires; setRenderMode comes after it because it needs the renderer's thread.
        setEGLContextClientVersion(2);
        if (configChooser) {
            setEGLConfigChooser(new DashboardConfigChooser());
        }
        render = RenderFactory.build(getContext(), type);
        setRenderer(render);
        setRenderMode();
        // The listener is assigned last, so a visibility change before init finds it null and is
        // not reported.
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i(tag, "onDetachedFromWindow");
    }

    public void initProgress(float progress) {
        render.initProgress(progress);
    }

    public void setTime(int hour, int minate, int second) {
        render.notifyTimeChanged(hour, minate, second);
    }

    public void setSpeed(float speed) {
        render.notifySpeedChanged(speed);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // From API 23 only view visibility is reported; below that, the window visibility callback
        // reports instead, so each version uses one of the two paths.
        if (Build.VERSION.SDK_INT >= 23) {
            if (visibility == VISIBLE) {
                if (listener != null) {
                    listener.onDisplay();
                }
            } else {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (Build.VERSION.SDK_INT < 23) {
            if (visibility == VISIBLE) {
                if (listener != null) {
                    listener.onDisplay();
                }
            } else {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        }
    }

    /**
     * 设置渲染模式
     */
    protected abstract void setRenderMode();

    /**
     * Asks for an ES 2 window config with a 16-bit depth buffer, an 8-bit stencil buffer and 4x
     * multisampling; colour sizes of 0 set no minimum.
     */
    class DashboardConfigChooser implements EGLConfigChooser {
        //配置参数
        private final int[] spec_attribs = {
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
                EGL10.EGL_RED_SIZE, 0,
                EGL10.EGL_GREEN_SIZE, 0,
                EGL10.EGL_BLUE_SIZE, 0,
                EGL10.EGL_ALPHA_SIZE, 0,
                EGL10.EGL_DEPTH_SIZE, 16,//深度缓存的大小
                EGL10.EGL_STENCIL_SIZE, 8,//模板缓存的大小
                EGL10.EGL_SAMPLE_BUFFERS, 1,
                EGL10.EGL_SAMPLES, 4,
                EGL10.EGL_NONE
        };


        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            // Room for one config: eglChooseConfig fills the first match and writes the number
            // returned into configCounts[0].
            EGLConfig[] configs = new EGLConfig[1];
            int[] configCounts = new int[1];
            //在所有的configs里面找一组符合要求的config，同时在configCounts里面保存对应的个数
            egl.eglChooseConfig(display, spec_attribs, configs, 1, configCounts);
            Log.i(tag, "configCounts[0]=" + configCounts[0]);
            if (configCounts[0] == 0) {
                // 没有4倍多重采样的config时，去掉采样要求再找一次
                int[] attribs = spec_attribs.clone();
                attribs[21] = 0;//EGL_SAMPLE_BUFFERS
                attribs[23] = 0;//EGL_SAMPLES
                egl.eglChooseConfig(display, attribs, configs, 1, configCounts);
            }
            // Returns null only when no config matches even without multisampling.
            if (configCounts[0] == 0) {
                return null;
            } else {
                return configs[0];
            }
        }
    }

    /**
     * Gets onDisplay when the view becomes visible and onDismiss for any other visibility, from
     * whichever callback the API level selects.
     */
    public interface OnDisplayListener {
        void onDisplay();

        void onDismiss();
    }
}
