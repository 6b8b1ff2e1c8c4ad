/*
 * GL dashboard view whose render-mode hook selects continuous mode, so the renderer draws frames
 * constantly without explicit render requests.
 */
package com.studio.xlauncher.view.dashboardview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 持续动画的DashboardView
 */

public class ContinuDashboardView extends BaseDashboardView {
    private static final String tag = "DirtyDashboardView";


    public ContinuDashboardView(Context context) {
        super(context);
    }

    public ContinuDashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setRenderMode() {
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }
}
