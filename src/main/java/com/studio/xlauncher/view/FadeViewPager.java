/*
 * A ViewPager whose left and right fading edges, where horizontal fading edges are enabled, are
 * always drawn at full strength. Only the attribute constructor registers the touch listener, and
 * it returns false, so touches still reach the pager's own handling.
 */
package com.studio.xlauncher.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FadeViewPager extends ViewPager implements View.OnTouchListener {
    public FadeViewPager(Context context) {
        super(context);
    }

    public FadeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        return 1;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return 1;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
