/*
 * A dashboard view that draws only on demand. It puts the GL surface in render-when-dirty mode,
 * passes each progress, time or speed update to the base view, and then calls requestRender.
 */
package com.studio.xlauncher.view.dashboardview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class DirtyDashboardView extends BaseDashboardView{

	private static final String tag = "DirtyDashboardView";
	
	public DirtyDashboardView(Context context) {
		super(context);
	}

	public DirtyDashboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void setRenderMode() {
		// In this mode a frame is drawn only after requestRender, so each setter below must end
		// with that call or its new value stays off screen until something else triggers a redraw.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	@Override
	public void initProgress(float progress) {
		super.initProgress(progress);
		
		requestRender();
	}
	
	@Override
	public void setTime(int hour, int minate, int second) {
		super.setTime(hour, minate, second);
		requestRender();
	}
	
	@Override
	public void setSpeed(float speed) {
		super.setSpeed(speed);
		requestRender();
	}
}
