/*
 * A text view that draws its left compound drawable and its text as one block centered
 * horizontally, and that switches between an active and a disabled look for a delete-app button.
 * setEnable swaps the icon, text color and text together. onDraw then shifts the canvas by half of
 * the free width before the normal drawing.
 */
package com.studio.xlauncher.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.studio.xlauncher.R;

public class DrawableCenterTextView extends TextView {
    /**
     * Tracks only which look is shown; the View's own enabled state is not changed.
     */
    private boolean enabled = true;

    public boolean isEnable() {
        return enabled;
    }

    @SuppressWarnings("deprecation")
    public void setEnable(boolean isEnable) {
        if (!isEnable) {
            // From API 17 the icon goes in the start slot, so it follows layout direction; older
            // versions use the left slot.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.thrapp_topbar_icon_deleteapp_disable), null, null, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.thrapp_topbar_icon_deleteapp_disable), null, null, null);
            }
            setTextColor(getResources().getColor(R.color.delete_app_text_color_disable));

            setText(R.string.DrawableCenterTextView_disable_deleteApp_text);

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.thrapp_topbar_icon_deleteapp), null, null, null);
            } else {
                setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.thrapp_topbar_icon_deleteapp), null, null, null);
            }
            setTextColor(0xFFFFFFFF);

            setText(R.string.DrawableCenterTextView_deleteApp_text);

        }

        enabled = isEnable;
    }

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                float textWidth = getPaint().measureText(getText().toString());

                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = drawableLeft.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // Width 600, text 200, icon 48 and padding 8 give a block of 256 and a shift of
                // 172. The view's own padding is not counted.
                canvas.translate((getWidth() - bodyWidth) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }
}
