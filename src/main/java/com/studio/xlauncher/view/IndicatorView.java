/*
 * Draws a row of page dots centred in the view, with the row's size derived from the page count
 * and dot sizes fixed in density-independent units. setPages changes the count and asks for both a
 * new measure and a redraw. setPosition clamps the fraction and only redraws, because the width
 * does not change. onDraw lays the dim dots one spacing apart and places the bright dot by linear
 * interpolation along the row.
 */
package com.studio.xlauncher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.studio.xlauncher.R;

/**
 * Page indicator: one dim dot per page and a bright dot that slides between them. setPosition
 * takes the scroll rate 0..1 over all pages (0 = first page, 1 = last page). The page count comes
 * from setPages or the layout attribute pages.
 */
public class IndicatorView extends View {

    private static final String tag = "IndicatorView";

    private int pages = 0;
    private float position = 0f;
    private Paint normalPaint;
    private Paint selectedPaint;
    private float radius;
    private float spacing;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Dot radius is 4dp and the distance between dot centres is 16dp; at density 2 that is 8px
        // and 32px.
        radius = 4 * density;
        spacing = 16 * density;
        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setColor(Color.parseColor("#66ffffff"));
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(Color.WHITE);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView);
            // Negative attribute values become 0, the same rule setPages applies; the default of 0
            // draws nothing.
            pages = Math.max(a.getInt(R.styleable.IndicatorView_pages, 0), 0);
            a.recycle();
        }
    }

    public void setPages(int pages) {
        this.pages = Math.max(pages, 0);
        // The width depends on the page count.
        requestLayout();
        invalidate();
    }

    /**
     * NaN (one page) and values outside 0..1 are clamped.
     */
    public void setPosition(float rate) {
        // Comparisons with NaN are always false, so without the isNaN test NaN would pass both
        // range checks and be stored.
        if (Float.isNaN(rate) || rate < 0) {
            rate = 0;
        } else if (rate > 1) {
            rate = 1;
        }
        this.position = rate;
        invalidate();
    }

    public float getPosition() {
        return position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is (pages - 1) spacings plus one dot diameter plus padding; e.g. 3 pages at
        // density 2 gives 2 * 32 + 16 = 80px. With 0 pages the max keeps it at one diameter.
        int w = (int) Math.ceil(Math.max(pages - 1, 0) * spacing + radius * 2) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pages there is nothing to place and the selected dot is skipped too.
        if (pages <= 0) {
            return;
        }
        float total = (pages - 1) * spacing;
        // The row is centred on the full view width.
        float startX = (getWidth() - total) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < pages; i++) {
            canvas.drawCircle(startX + i * spacing, cy, radius, normalPaint);
        }
        // The bright dot moves continuously along the row; e.g. 5 pages with a 32px spacing gives
        // total 128, so position 0.5 puts it 64px from the first dot, on the third. With one page
        // total is 0 and it covers the only dot.
        canvas.drawCircle(startX + total * position, cy, radius, selectedPaint);
    }
}
