package com.studio.xlauncher.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 切图为适应屏幕宽，顶头居中显示，
 * 过长舍去底部
 */
public class TopCenterImageView extends ImageView {
    public TopCenterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The image matrix is only applied with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
    }

    public TopCenterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public TopCenterImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Scales the image to the view width, pinned at the top-left corner, so anything below the
     * view's height is cut off.
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (getDrawable() == null)
            return super.setFrame(l, t, r, b);
        Matrix matrix = getImageMatrix();
        // For example, a 540 px wide image in a 1080 px view gives a scale of 2.0 on both axes.
        // The new frame's width: getWidth() still holds the old one here.
        float scaleFactor = (float) (r - l) / (float) getDrawable().getIntrinsicWidth();
        matrix.setScale(scaleFactor, scaleFactor, 0, 0);
        setImageMatrix(matrix);
        return super.setFrame(l, t, r, b);
    }

}
