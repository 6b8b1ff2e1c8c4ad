/*
 * Lays both children out at the full size of this view, the second directly below the first, and
 * moves them together through translationY instead of a new layout. onInterceptTouchEvent watches
 * for a vertical move in the allowed direction via startDragIfVertical and takes over the gesture.
 * onTouchEvent then makes the children follow the finger with a clamped offset and, on release,
 * calls animateTo. animateTo animates the offset and finally calls finishAt, the only place the
 * status changes, so during a drag or animation mStatus still holds the state it started from.
 * EventBus registration follows attach and detach, and the received strings toggle slideEnabled,
 * which is read only when a drag is about to start.
 */
package com.studio.xlauncher.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Two stacked children of this view's size: the front (child 0) and, below it, the panel
 * (child 1). Pulling up on the front drags both up and opens the panel; pulling down on the open
 * panel closes it. A release past PERCENT of the height completes the move, else it springs back.
 * The EventBus strings "closeSliding" and "openSliding" lock and unlock the gesture (while apps
 * are being moved).
 */
public class SlideDetailsLayout extends ViewGroup {

    private static final String tag = "SlideDetailsLayout";

    /**
     * Fraction of the height a release must travel to complete the move; at a height of 1000px
     * that is 200px.
     */
    private static final float PERCENT = 0.2f;
    /**
     * Animation length in milliseconds.
     */
    private static final long DURATION = 300;

    public enum Status {
        OPEN, CLOSE
    }

    private Status mStatus = Status.CLOSE;
    private View mFrontView;
    private View mBehindView;
    /**
     * Vertical offset of both children: 0 closed, -height open.
     */
    private float mSlideOffset = 0;
    private float mDownX;
    private float mDownY;
    /**
     * Offset at the moment the drag started; the finger's travel since then is added to it.
     */
    private float mStartOffset;
    /**
     * Set once a move qualifies as a drag and cleared on the next down, up or cancel.
     */
    private boolean isDragging = false;
    private boolean slideEnabled = true;
    private int mTouchSlop;
    /**
     * While it runs, both touch methods ignore the gesture, so a drag cannot fight the animation.
     */
    private ValueAnimator mAnimator;

    private OnSlideDetailsListener mOnSlideDetailsListener;
    private OnPullDownListener mOnPullDownListener;
    private OnSlideDetailsScrollListener mOnSlideDetailsScrollListener;

    public SlideDetailsLayout(Context context) {
        this(context, null);
    }

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideDetailsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideDetailsListener(OnSlideDetailsListener listener) {
        this.mOnSlideDetailsListener = listener;
    }

    public void setmOnPullDownListener(OnPullDownListener listener) {
        this.mOnPullDownListener = listener;
    }

    public void setOnSlideDetailsScrollListener(OnSlideDetailsScrollListener listener) {
        this.mOnSlideDetailsScrollListener = listener;
    }

    public Status getmStatus() {
        return mStatus;
    }

    /**
     * With smooth false the offset jumps to 0, and the listener is still told CLOSE through
     * finishAt.
     */
    public void smoothClose(boolean smooth) {
        animateTo(0, smooth);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The two children are looked up only here, after inflation.
        if (getChildCount() != 2) {
            throw new IllegalStateException("SlideDetailsLayout needs exactly two children");
        }
        mFrontView = getChildAt(0);
        mBehindView = getChildAt(1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check avoids a second registration when the view is attached again, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onSlidingEvent(String event) {
        // Any other string leaves slideEnabled as it is; the subscriber runs on the thread that
        // posted the event.
        if ("closeSliding".equals(event)) {
            slideEnabled = false;
        } else if ("openSliding".equals(event)) {
            slideEnabled = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The spec sizes are used as they come, whatever their mode, and each child is forced to
        // exactly that size.
        int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(ws, hs);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mFrontView != null) {
            mFrontView.layout(0, 0, width, height);
        }
        if (mBehindView != null) {
            // The panel sits one height below the front, so a translation of -height brings it to
            // the top.
            mBehindView.layout(0, height, width, height * 2);
        }
        // Keeps an open panel in place after a size change.
        if (mStatus == Status.OPEN && (mAnimator == null || !mAnimator.isRunning()) && !isDragging) {
            applyOffset(-height);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * Every change of the offset goes through here: drag moves, animation frames and layout. The
     * scroll listener receives the absolute offset, between 0 and -height.
     */
    private void applyOffset(float offset) {
        mSlideOffset = offset;
        if (mFrontView != null) {
            mFrontView.setTranslationY(offset);
        }
        if (mBehindView != null) {
            mBehindView.setTranslationY(offset);
        }
        if (mOnSlideDetailsScrollListener != null) {
            mOnSlideDetailsScrollListener.onScrollStart(offset);
        }
    }

    /**
     * True when the move goes the way the panel can go: up while closed, down while open.
     */
    private boolean startDragIfVertical(float x, float y) {
        if (!slideEnabled || getMeasuredHeight() <= 0) {
            return false;
        }
        float dx = x - mDownX;
        float dy = y - mDownY;
        // The move must pass the touch slop and be more vertical than horizontal; e.g. with a slop
        // of 16, dx 5 and dy -20 on a closed layout start a drag.
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
            if ((mStatus == Status.CLOSE && dy < 0) || (mStatus == Status.OPEN && dy > 0)) {
                isDragging = true;
                mStartOffset = mSlideOffset;
                // Resetting the down point to the current finger makes the offset start from
                // mStartOffset here, without a jump by the slop distance.
                mDownY = y;
                if (mStatus == Status.OPEN && mOnPullDownListener != null) {
                    mOnPullDownListener.onPullDown();
                }
                if (getParent() != null) {
                    // Stops ancestors from intercepting for the rest of this gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mAnimator != null && mAnimator.isRunning()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                isDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {
                    startDragIfVertical(ev.getX(), ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent and a cancel to the child.
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAnimator != null && mAnimator.isRunning()) {
            return true;
        }
        int height = getMeasuredHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                isDragging = false;
                // Claiming the down ensures later moves arrive here when no child took the
                // gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {
                    startDragIfVertical(ev.getX(), ev.getY());
                }
                if (isDragging) {
                    float offset = mStartOffset + (ev.getY() - mDownY);
                    // Clamped to 0..-height; e.g. height 1000, drag started open at -1000, finger
                    // 300px lower gives -700.
                    applyOffset(Math.max(-height, Math.min(0, offset)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    isDragging = false;
                    if (mStatus == Status.CLOSE) {
                        // Closed: opens if pulled up more than PERCENT; e.g. height 1000, offset
                        // -250 gives 250 > 200, so it animates to -1000, while -150 springs back
                        // to 0.
                        animateTo(-mSlideOffset > height * PERCENT ? -height : 0, true);
                    } else {
                        // Open: height + offset is the distance pulled down; offset -700 gives 300
                        // > 200, so it closes to 0.
                        animateTo(height + mSlideOffset > height * PERCENT ? 0 : -height, true);
                    }
                }
                return true;
        }
        return true;
    }

    private void animateTo(final float target, boolean smooth) {
        if (mAnimator != null && mAnimator.isRunning()) {
            // The old animator's listener marks itself cancelled, so only the new move reports a
            // status.
            mAnimator.cancel();
        }
        // The immediate path still reports a status even when the offset was already at the
        // target.
        if (!smooth || mSlideOffset == target) {
            applyOffset(target);
            finishAt(target);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mSlideOffset, target);
        mAnimator.setDuration(DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled move is replaced by a new one, which reports the status itself.
                if (!canceled) {
                    finishAt(target);
                }
            }
        });
        mAnimator.start();
    }

    private void finishAt(float target) {
        // Any target other than 0 counts as open; the targets used here are only 0 and -height.
        mStatus = target == 0 ? Status.CLOSE : Status.OPEN;
        if (mOnSlideDetailsListener != null) {
            mOnSlideDetailsListener.onStatusChanged(mStatus);
        }
    }

    public interface OnSlideDetailsListener {
        void onStatusChanged(Status status);
    }

    public interface OnPullDownListener {
        void onPullDown();
    }

    public interface OnSlideDetailsScrollListener {
        /**
         * Called with the current absolute offset, not a change since the last call.
         */
        void onScrollStart(float diff);
    }
}
