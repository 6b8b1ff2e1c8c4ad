/*
 * Pages through its children sideways. Each child is measured to this view's size and laid out at
 * i times the width, so scrollX divided by the width gives the page in view. Touch flows from
 * onInterceptTouchEvent, which takes the gesture once a sideways drag starts, to onTouchEvent,
 * which follows the finger and on release picks a page from the drag velocity or the nearest slot;
 * snapToPage then animates scrollX there and only sets mCurrentPage when the animation ends
 * uncancelled. Every scroll change goes through onScrollChanged to screenScrolled, which moves the
 * indicator.
 */
package com.studio.xlauncher.view.pageview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.studio.xlauncher.view.IndicatorView;

/**
 * Horizontal pager: every child is one page as large as this view, laid side by side. A
 * horizontal drag scrolls, and on release the view snaps to the nearest page or, after a fling,
 * to the next one in the fling's direction. Subclasses build the pages (syncPages) and fill them
 * (syncPageItems); an attached IndicatorView follows the scroll.
 */
public abstract class PagedView extends ViewGroup {

    private static final String tag = "PagedView";

    /**
     * Milliseconds.
     */
    private static final int SNAP_DURATION = 400;
    /**
     * dp per second.
     */
    private static final int MIN_FLING_VELOCITY = 500;

    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Grid of every page (a page holds 8 apps: 4 x 2).
     */
    protected int mCellCountX = 4;
    protected int mCellCountY = 2;
    protected int mPageLayoutWidthGap = 0;
    protected int mPageLayoutHeightGap = 0;
    protected int mPageLayoutPaddingLeft = 0;
    protected int mPageLayoutPaddingTop = 0;
    protected int mPageLayoutPaddingRight = 0;
    protected int mPageLayoutPaddingBottom = 0;

    protected IndicatorView indicator;

    protected int mCurrentPage = 0;
    protected boolean mIsDataReady = false;

    private ValueAnimator mSnapAnimator;
    private VelocityTracker mVelocityTracker;
    private int mTouchState = TOUCH_STATE_REST;
    private float mDownX;
    private float mDownY;
    private float mLastMotionX;
    private int mTouchSlop;
    private int mMaximumVelocity;
    /**
     * MIN_FLING_VELOCITY turned into pixels per second: at density 2 it is 1000.
     */
    private int mMinFlingVelocity;

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mMinFlingVelocity = (int) (MIN_FLING_VELOCITY * getResources().getDisplayMetrics().density);
    }

    /**
     * Builds all pages.
     */
    public abstract void syncPages();

    /**
     * Fills one page.
     */
    public abstract void syncPageItems(CellLayout layout, int page, boolean immediate);

    public void setIndicator(IndicatorView indicator) {
        this.indicator = indicator;
        if (indicator != null) {
            // A new indicator starts at the current scroll instead of waiting for the next scroll
            // change.
            indicator.setPosition(getScrollRate());
        }
    }

    protected void setDataIsReady() {
        mIsDataReady = true;
    }

    public int getPageCount() {
        return getChildCount();
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * The view in slot position of page page, or null.
     */
    protected View getChildFromPage(int page, int position) {
        View layout = getPageAt(page);
        if (layout instanceof Page) {
            return ((Page) layout).getChildOnPageAt(position);
        }
        return null;
    }

    /**
     * Pages were added or removed: keeps the current page in range and its offset in place.
     */
    protected void invalidateCachedOffsets() {
        int count = getPageCount();
        // With no pages the current page falls back to 0.
        if (mCurrentPage >= count) {
            mCurrentPage = Math.max(count - 1, 0);
        }
        // A running snap is left alone, since its end listener sets the page.
        if (isSnapFinished() && getWidth() > 0) {
            scrollTo(mCurrentPage * getWidth(), 0);
        }
    }

    public void snapToPage(int page) {
        snapToPage(page, SNAP_DURATION);
    }

    protected void snapToPage(int page, int duration) {
        int count = getPageCount();
        // Clamps the page to the range of pages; with no pages it gives 0.
        page = Math.max(0, Math.min(page, count - 1));
        if (page < 0) {
            return;
        }
        if (getWidth() <= 0) {
            // Not laid out yet: onLayout places the page.
            mCurrentPage = page;
            return;
        }
        // The cancelled animation's listener sees the cancel, so mCurrentPage stays as it was.
        abortSnap();
        final int target = page;
        int start = getScrollX();
        int end = page * getWidth();
        mSnapAnimator = ValueAnimator.ofInt(start, end);
        // When already in place the animation still runs with zero duration, so the end listener
        // sets the page and calls onPageEndMoving.
        mSnapAnimator.setDuration(start == end ? 0 : duration);
        mSnapAnimator.setInterpolator(new DecelerateInterpolator());
        mSnapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each scrollTo leads to onScrollChanged and so to screenScrolled.
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mSnapAnimator.addListener(new AnimatorListenerAdapter() {
            // Each snap has its own flag. ValueAnimator.cancel calls onAnimationCancel before
            // onAnimationEnd, so the end listener can tell a cancel from a finish.
            private boolean canceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A snap stopped by a touch leaves the page as it was.
                if (!canceled) {
                    mCurrentPage = target;
                    onPageEndMoving();
                }
            }
        });
        mSnapAnimator.start();
    }

    private boolean isSnapFinished() {
        // Null before the first snap.
        return mSnapAnimator == null || !mSnapAnimator.isRunning();
    }

    private void abortSnap() {
        if (!isSnapFinished()) {
            mSnapAnimator.cancel();
        }
    }

    /**
     * Scroll position over all pages, 0 on the first page and 1 on the last.
     */
    protected float getScrollRate() {
        // Example: 3 pages of width 1080 give a range of 2160, so scrollX 1080 gives 0.5.
        int range = (getPageCount() - 1) * getWidth();
        // A single page or a view not yet laid out gives 0, which also avoids dividing by zero.
        if (range <= 0) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, getScrollX() * 1.0f / range));
    }

    /**
     * Called on every scroll step with the centre of the visible area in scroll coordinates.
     */
    protected void screenScrolled(int screenCenter) {
        if (indicator != null) {
            indicator.setPosition(getScrollRate());
        }
    }

    /**
     * Called when a snap has settled on mCurrentPage.
     */
    protected void onPageEndMoving() {
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The centre is the left scroll edge plus half the width.
        screenScrolled(l + getWidth() / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Child i is placed at i times the width even when earlier children are GONE, so
                // its page slot does not move.
                child.layout(i * width, 0, i * width + width, height);
            }
        }
        int count = getPageCount();
        if (mCurrentPage >= count) {
            mCurrentPage = Math.max(count - 1, 0);
        }
        // While a snap animates, relayout leaves its scroll alone; otherwise the scroll is reset
        // onto the current page, so a size change keeps the same page in view.
        if (isSnapFinished()) {
            scrollTo(mCurrentPage * width, 0);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    private void acquireVelocityTracker(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        // Each event seen by either touch method goes into the tracker, which is read on
        // ACTION_UP.
        mVelocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Starts scrolling once the finger has moved past the touch slop, more sideways than up or
     * down. From then on the parents may no longer take the gesture.
     */
    private boolean checkStartScroll(float x, float y) {
        float dx = Math.abs(x - mDownX);
        float dy = Math.abs(y - mDownY);
        // Example: with a slop of 16, dx 20 and dy 10 start scrolling; dx 20 and dy 25 do not.
        if (dx > mTouchSlop && dx > dy && getPageCount() > 0) {
            mTouchState = TOUCH_STATE_SCROLLING;
            mLastMotionX = x;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        acquireVelocityTracker(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastMotionX = mDownX;
                // A touch during a snap catches the page where it is.
                mTouchState = isSnapFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_STATE_REST) {
                    checkStartScroll(ev.getX(), ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_STATE_REST;
                releaseVelocityTracker();
                break;
        }
        // Returning true takes the gesture from the children; the rest of its events go to
        // onTouchEvent.
        return mTouchState == TOUCH_STATE_SCROLLING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        acquireVelocityTracker(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A finger down that reaches this view stops a running snap where it is.
                abortSnap();
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastMotionX = mDownX;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_STATE_REST) {
                    checkStartScroll(ev.getX(), ev.getY());
                }
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    float x = ev.getX();
                    int maxScroll = Math.max(0, (getPageCount() - 1) * getWidth());
                    // The scroll moves against the finger: a finger moving left by 30 px raises
                    // scrollX by 30. It is clamped between the first and last page, so there is no
                    // overscroll.
                    int target = (int) (getScrollX() + mLastMotionX - x);
                    target = Math.max(0, Math.min(target, maxScroll));
                    scrollTo(target, 0);
                    mLastMotionX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // Pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocityX = (int) mVelocityTracker.getXVelocity();
                    int width = Math.max(getWidth(), 1);
                    // Adding half a width rounds to the nearest page: width 1080 and scrollX 1700
                    // give (1700 + 540) / 1080 = 2.
                    int nearest = (getScrollX() + width / 2) / width;
                    int page;
                    // A fast leftward fling goes to the page after the one whose left part is in
                    // view: scrollX 1200 of width 1080 gives 2. A fast rightward fling gives that
                    // page itself, 1. snapToPage clamps a result past the last page.
                    if (velocityX < -mMinFlingVelocity) {
                        page = getScrollX() / width + 1;
                    } else if (velocityX > mMinFlingVelocity) {
                        page = getScrollX() / width;
                    } else {
                        page = nearest;
                    }
                    snapToPage(page);
                } else if (!isSnapFinished() || getScrollX() != mCurrentPage * getWidth()) {
                    snapToPage(mCurrentPage);
                }
                mTouchState = TOUCH_STATE_REST;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    int width = Math.max(getWidth(), 1);
                    // A cancelled drag settles on the nearest page, ignoring velocity.
                    snapToPage((getScrollX() + width / 2) / width);
                }
                mTouchState = TOUCH_STATE_REST;
                releaseVelocityTracker();
                break;
        }
        // Consuming every event keeps the rest of the gesture coming here.
        return true;
    }
}
