/*
 * Passes the width spec as the height spec too, so RelativeLayout measures itself and its children
 * in a square whose side follows the width constraint.
 */
package com.studio.xlauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout kept square: its height always equals the width it is given.
 */
public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The given height spec is ignored; e.g. an exact width of 300px gives 300x300, however
        // much height the parent offers.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
