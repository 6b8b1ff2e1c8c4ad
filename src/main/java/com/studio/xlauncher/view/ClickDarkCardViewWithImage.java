/*
 * Multiplies child 0's image drawable by gray while pressed and clears the drawable's color filter
 * on up or cancel. Child 0 must be an ImageView with a drawable; it is looked up on the first
 * touch and then kept. changeLight shifts brightness instead, through the ImageView's own color
 * filter rather than the drawable's.
 */
package com.studio.xlauncher.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 按钮按下的时候，改变图片灰度
 */
public class ClickDarkCardViewWithImage extends CardView {
    private ImageView mImageView;
    public ClickDarkCardViewWithImage(Context context) {
        super(context);
    }

    public ClickDarkCardViewWithImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickDarkCardViewWithImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mImageView == null) {
            mImageView = (ImageView) getChildAt(0);
        }
        Drawable d = mImageView.getDrawable();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Gray is 0x88 in each channel, so MULTIPLY scales every color channel to about 53
                // percent; a channel of 200 becomes about 106.
                d.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                break;
            case MotionEvent.ACTION_UP:
                // clearColorFilter drops any filter on the drawable, not only the one set on
                // press.
                d.clearColorFilter();
                break;
            case MotionEvent.ACTION_CANCEL:
                d.clearColorFilter();
                break;
        }
        mImageView.setImageDrawable(d);
        return super.onTouchEvent(event);

    }

    /**
     * 基于ImageView 改变图片亮度
     *           light<0变暗，否则清除滤镜
     * @param imageView 要调整的ImageView
     * @param light 亮度增量
     */
    private void changeLight(ImageView imageView,int light) {
        if (light<0){
            ColorMatrix cMatrix = new ColorMatrix();
            // The last column adds light to red, green and blue on the 0 to 255 scale: light -50
            // turns a channel of 180 into 130, and alpha is left as it is.
            cMatrix.set(new float[]{
                    1, 0, 0, 0, light,
                    0, 1, 0, 0, light,
                    0, 0, 1, 0, light,
                    0, 0, 0, 1, 0
            });
            imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        }else {
            imageView.setColorFilter(null);
        }
    }
}
