/*
 * Raises the card's alpha by 0.3 while pressed and puts back the value read at construction on up
 * or cancel; for example 0.5 becomes 0.8 during the press.
 */
package com.studio.xlauncher.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ClickDarkCardViewTheme2 extends CardView {
    private float alpha;

    public ClickDarkCardViewTheme2(Context context) {
        super(context);
        init(context);
    }

    public ClickDarkCardViewTheme2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClickDarkCardViewTheme2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Read only once, so an alpha that other code sets later is replaced by this value on the
        // next up or cancel.
        alpha = getAlpha();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                setAlpha(alpha + 0.3f);
                break;
            case MotionEvent.ACTION_UP:
                setAlpha(alpha);
                break;
            case MotionEvent.ACTION_CANCEL:
                setAlpha(alpha);
                break;
        }
        return super.onTouchEvent(event);
    }
}
