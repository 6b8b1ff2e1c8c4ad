/*
 * Lays children out on a grid of equal cells. onMeasure derives one cell size from the measured
 * size minus padding and gaps, then measures each child exactly to the cells it spans. onLayout
 * places each child at its cell's corner using that cell size, so measure must run before layout.
 * The Page methods forward to the plain ViewGroup child methods.
 */
package com.studio.xlauncher.view.pageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the app grid: mCellCountX x mCellCountY equal cells separated by the gaps, inside
 * the padding. Children are placed by the cell of their CellLayout.LayoutParams.
 */
public class CellLayout extends ViewGroup implements Page {

    private static final String tag = "CellLayout";

    private int mCellCountX = 4;
    private int mCellCountY = 2;
    private int mWidthGap = 0;
    private int mHeightGap = 0;
    private int mCellWidth;
    private int mCellHeight;

    public CellLayout(Context context) {
        super(context);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Both counts are at least 1, since onMeasure divides by them.
     */
    public void setCellCount(int countX, int countY) {
        mCellCountX = Math.max(countX, 1);
        mCellCountY = Math.max(countY, 1);
        requestLayout();
    }

    public void setGap(int widthGap, int heightGap) {
        mWidthGap = widthGap;
        mHeightGap = heightGap;
        requestLayout();
    }

    /**
     * Adds child at index with id childId when its cell lies inside the grid; returns false and
     * adds nothing otherwise.
     */
    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams lp) {
        // Only the child's top-left cell is checked against the grid; the spans are only raised to
        // 1 when smaller.
        if (lp.cellX < 0 || lp.cellX >= mCellCountX || lp.cellY < 0 || lp.cellY >= mCellCountY) {
            return false;
        }
        if (lp.cellHSpan < 1) {
            lp.cellHSpan = 1;
        }
        if (lp.cellVSpan < 1) {
            lp.cellVSpan = 1;
        }
        child.setId(childId);
        // An index past the end is lowered to the child count, which appends the child.
        addView(child, Math.min(index, getChildCount()), lp);
        return true;
    }

    @Override
    public int getPageChildCount() {
        return getChildCount();
    }

    @Override
    public View getChildOnPageAt(int i) {
        return getChildAt(i);
    }

    @Override
    public void removeAllViewsOnPage() {
        removeAllViews();
    }

    @Override
    public void removeViewOnPageAt(int i) {
        removeViewAt(i);
    }

    @Override
    public int indexOfChildOnPage(View v) {
        return indexOfChild(v);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Example: width 1000, padding 20 on each side, 4 columns and a gap of 10 give 1000 - 40 -
        // 30 = 930, so each cell is 930 / 4 = 232 px and the 2 px left over by the division stay
        // unused at the right.
        int innerW = width - getPaddingLeft() - getPaddingRight() - (mCellCountX - 1) * mWidthGap;
        int innerH = height - getPaddingTop() - getPaddingBottom() - (mCellCountY - 1) * mHeightGap;
        // Padding and gaps wider than the view would give a negative size; it is kept at 0.
        mCellWidth = Math.max(innerW / mCellCountX, 0);
        mCellHeight = Math.max(innerH / mCellCountY, 0);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // A child spanning cells also covers the gaps between them: with the numbers above, a
            // span of 2 is 2 * 232 + 10 = 474 px.
            int w = lp.cellHSpan * mCellWidth + (lp.cellHSpan - 1) * mWidthGap;
            int h = lp.cellVSpan * mCellHeight + (lp.cellVSpan - 1) * mHeightGap;
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        // The sizes from the specs are taken as they are, whatever their mode.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Each column step is one cell plus one gap: with the numbers above, cellX 2 starts at
            // 20 + 2 * 242 = 504.
            int left = getPaddingLeft() + lp.cellX * (mCellWidth + mWidthGap);
            int top = getPaddingTop() + lp.cellY * (mCellHeight + mHeightGap);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other class make ViewGroup replace them through
        // generateLayoutParams(ViewGroup.LayoutParams), which puts the child in cell 0,0.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Defaults are cell 0,0 with a span of one cell each way.
        return new LayoutParams(0, 0, 1, 1);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Params from XML keep the field defaults: cell 0,0 and a span of 1.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(0, 0, 1, 1);
    }

    /**
     * Cell position and span of a child.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan = 1;
        public int cellVSpan = 1;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            // Width and height are MATCH_PARENT, but onMeasure sizes children from their cells and
            // spans alone.
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }
    }
}
