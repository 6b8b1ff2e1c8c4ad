/*
 * Maps a style value to a dashboard renderer, choosing among the DashboardRender classes.
 */
package com.studio.xlauncher.view.dashboardview.render;

import android.content.Context;

public class RenderFactory {
    /**
     * Handled values are 0, 3, 4, 5 and 6. Any other value, including 1 and 2, returns null, so
     * callers must check before use.
     */
    public static BaseRender build(Context context, int styleValue) {
        BaseRender render = null;
        switch (styleValue) {
            case 0:
                render = new DashboardRender1(context);
                break;
            case 3:
                render = new DashboardRender4(context);
                break;
            case 4:
                render = new DashboardRender5(context);
                break;
            case 5:
                render = new DashboardRender6(context);
                break;
            case 6:
                render = new DashboardRender7(context);
                break;
            default:
                break;
        }
        return render;
    }
}
