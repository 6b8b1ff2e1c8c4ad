/*
 * Lets the user drag one child, the view with id float_active_btn, anywhere inside this layout's
 * padding, with ViewDragHelper doing the interception, capture and clamping. The helper gets every
 * touch through both onInterceptTouchEvent and onTouchEvent. When a drag ends, the child's
 * position is saved, and onLayout puts the child there on each pass, so a later layout does not
 * send it back to where the RelativeLayout rules would place it.
 */
package com.studio.xlauncher.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.studio.xlauncher.R;

// 实现子View跟手势拖动
public class DragLayout extends RelativeLayout {
    private static final String tag = "DragLayout";
    private ViewDragHelper mDragger;

    private View dragView;
    private int mLeft, mTop;
    private boolean isFirst = true;

    public DragLayout(Context context) {
        super(context);
        mDragger = ViewDragHelper.create(this, 1.0f, callback);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The touch methods dereference mDragger, so every constructor creates it.
        mDragger = ViewDragHelper.create(this, 1.0f, callback);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDragger = ViewDragHelper.create(this, 1.0f, callback);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child must exist in the inflated layout, because onLayout and tryCaptureView use it.
        dragView = findViewById(R.id.float_active_btn);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragger.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragger.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here so the helper can follow it.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The first layout takes the position from the RelativeLayout rules as the starting point.
        if (isFirst) {
            isFirst = false;
            mLeft = dragView.getLeft();
            mTop = dragView.getTop();
        }
        // Runs after super.onLayout, so it replaces the position super just gave the child while
        // keeping its measured size.
        dragView.layout(mLeft, mTop, mLeft + dragView.getMeasuredWidth(), mTop + dragView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private ViewDragHelper.Callback callback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only this one child can be captured and dragged.
            return child == dragView;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            final int leftBound = getPaddingLeft();
            // Each side keeps its own padding. For example, width 1080, child 200 and padding 20
            // keep left within 20..860.
            final int rightBound = getWidth() - child.getWidth() - getPaddingRight();
            return Math.min(Math.max(left, leftBound), rightBound);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            final int topBound = getPaddingTop();
            // For example, height 1920, child 200 and no padding keep top within 0..1720.
            final int bottomBound = getHeight() - child.getHeight() - getPaddingBottom();
            return Math.min(Math.max(top, topBound), bottomBound);
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // A positive range is needed for the helper to start a drag from onInterceptTouchEvent
            // when the child is clickable.
            return getMeasuredWidth() - child.getMeasuredWidth();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            return getMeasuredHeight() - child.getMeasuredHeight();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            if (releasedChild == dragView) {
                // Saving the position here lets onLayout keep the child where it was dropped.
                mLeft = releasedChild.getLeft();
                mTop = releasedChild.getTop();
                invalidate();
            }
        }

    };
}
