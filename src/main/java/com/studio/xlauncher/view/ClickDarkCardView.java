/*
 * On press, reads the background color of child 0 and the card color, keeps about a third of each
 * RGB channel of that background, and paints both the card and the child with the result at full
 * opacity. Up or cancel writes the saved colors back. The color fields are filled only on
 * ACTION_DOWN, so up and cancel rely on a down having come first. Child 0 must be an ImageView
 * whose background is null or a ColorDrawable, or the cast fails.
 */
package com.studio.xlauncher.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Card that darkens the background of its first child ImageView, and its own card color, while
 * pressed. The colors read on press are restored on up or cancel.
 */
public class ClickDarkCardView extends CardView {
    /**
     * first_color and card_color hold the colors to restore; current_colot and the channel fields
     * are scratch values used only while handling ACTION_DOWN.
     */
    private int first_color, card_color, current_colot, pressed_color, redChannel, greenChannel, blueChannel;

    private ImageView mImageView;

    public ClickDarkCardView(Context context) {
        super(context);
    }

    public ClickDarkCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickDarkCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mImageView = (ImageView) getChildAt(0);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                first_color = mImageView.getBackground() != null ? ((ColorDrawable) mImageView.getBackground()).getColor()
                        : 0x00000000;
                // getDefaultColor takes the card's base color and ignores any per-state colors in
                // the list.
                card_color = getCardBackgroundColor().getDefaultColor();
                current_colot = (mImageView.getBackground() != null ? ((ColorDrawable) mImageView.getBackground()).getColor()
                        : 0x00000000);

                redChannel = Color.red(current_colot);
                greenChannel = Color.green(current_colot);
                blueChannel = Color.blue(current_colot);

                // Integer math keeps v - v*2/3, about a third: a red of 200 gives 200 - 133 = 67.
                // A null background reads as 0, so the pressed color becomes opaque black.
                redChannel = redChannel - redChannel * 2 / 3;
                greenChannel = greenChannel - greenChannel * 2 / 3;
                blueChannel = blueChannel - blueChannel * 2 / 3;

                pressed_color = Color.argb(255, redChannel, greenChannel, blueChannel);
                setCardBackgroundColor(pressed_color);
                mImageView.setBackgroundColor(pressed_color);
                break;
            case MotionEvent.ACTION_UP:
                setCardBackgroundColor(card_color);
                mImageView.setBackgroundColor(first_color);
                break;
            case MotionEvent.ACTION_CANCEL:
                setCardBackgroundColor(card_color);
                mImageView.setBackgroundColor(first_color);
                break;
        }
        return super.onTouchEvent(event);
    }

}
