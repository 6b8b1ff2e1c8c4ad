package com.studio.xlauncher.view.dashboardview.shape;

/**
 * An Arc of one colour: the colour is used for both ends and for the pure fill, so every gradient
 * type draws it flat (DashboardRender1 passes GRADIENT_TYPE_PURE).
 */
public class PureArc extends Arc {

    private static final String tag = "PureArc";

    public PureArc() {
        super();
    }

    public void setParameters(float centerX, float centerY, float radiuOut, float radiuIn, float startAngle, float sweepAngle,
                              int dirType, int color, int gradientType) {
        super.setParameters(centerX, centerY, radiuOut, radiuIn, startAngle, sweepAngle, dirType, color, color, color, gradientType);
    }

    public void setColors(int color) {
        super.setColors(color, color, color);
    }
}
