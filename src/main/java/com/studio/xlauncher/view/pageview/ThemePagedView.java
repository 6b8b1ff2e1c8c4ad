package com.studio.xlauncher.view.pageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pager of the theme pages. The pages are added by the Launcher (one view per theme layout); this
 * view reports the scroll rate (0..1 over all pages) and each settled page change.
 */
public class ThemePagedView extends PagedView {

    private static final String tag = "ThemePagedView";

    private OnIndicatorScrollListener onIndicatorScrollListener;
    private OnPageChangedListener onPageChangedListener;
    private int lastReportedPage = 0;

    public ThemePagedView(Context context) {
        super(context);
    }

    public ThemePagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemePagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnIndicatorScrollListener(OnIndicatorScrollListener listener) {
        this.onIndicatorScrollListener = listener;
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.onPageChangedListener = listener;
    }

    public int getmCurrentPage() {
        return getCurrentPage();
    }

    /**
     * Theme pages come from the caller; there is nothing to build here.
     */
    @Override
    public void syncPages() {
    }

    @Override
    public void syncPageItems(CellLayout layout, int page, boolean immediate) {
    }

    @Override
    protected void screenScrolled(int screenCenter) {
        super.screenScrolled(screenCenter);
        if (onIndicatorScrollListener != null) {
            onIndicatorScrollListener.onIndicatorScroll(this, getScrollRate());
        }
    }

    @Override
    protected void onPageEndMoving() {
        super.onPageEndMoving();
        int page = getCurrentPage();
        if (page != lastReportedPage) {
            lastReportedPage = page;
            if (onPageChangedListener != null) {
                onPageChangedListener.onPageChanged(page);
            }
        }
    }

    public interface OnIndicatorScrollListener {
        void onIndicatorScroll(View v, float rate);
    }

    public interface OnPageChangedListener {
        void onPageChanged(int index);
    }
}
