package com.studio.xlauncher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * Clock drawn as a seven-segment LED display, "HH:mm", with unlit segments faintly visible. While
 * started it redraws on every whole second and the colon blinks; setColor changes the colour of
 * the lit segments.
 */
public class LEDView extends View {

    private static final String tag = "LEDView";

    /**
     * Lit segments per digit, bit 0 = a (top) ... bit 6 = g (middle), clockwise from the top.
     */
    private static final int[] DIGIT_SEGMENTS = {
            0x3f, // 0: a b c d e f
            0x06, // 1: b c
            0x5b, // 2: a b d e g
            0x4f, // 3: a b c d g
            0x66, // 4: b c f g
            0x6d, // 5: a c d f g
            0x7d, // 6: a c d e f g
            0x07, // 7: a b c
            0x7f, // 8: all
            0x6f  // 9: a b c d f g
    };
    /**
     * Alpha of unlit segments.
     */
    private static final int OFF_ALPHA = 0x26;
    private static final int DEFAULT_COLOR = 0xffa6adfe;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int color = DEFAULT_COLOR;
    private boolean running = false;
    private boolean colonOn = true;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            colonOn = !colonOn;
            invalidate();
            long now = SystemClock.uptimeMillis();
            mHandler.postAtTime(ticker, now + (1000 - now % 1000));
        }
    };

    public LEDView(Context context) {
        super(context);
    }

    public LEDView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LEDView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts the once-a-second redraw. Calling it while running restarts the tick.
     */
    public void start() {
        running = true;
        colonOn = true;
        mHandler.removeCallbacks(ticker);
        invalidate();
        long now = SystemClock.uptimeMillis();
        mHandler.postAtTime(ticker, now + (1000 - now % 1000));
    }

    public void stop() {
        running = false;
        colonOn = true;
        mHandler.removeCallbacks(ticker);
        invalidate();
    }

    /**
     * Colour of the lit segments (ARGB); unlit segments use the same colour, faint.
     */
    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(ticker);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int[] digits = {hour / 10, hour % 10, minute / 10, minute % 10};

        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Four digits of width 0.5h, a gap of 0.12h between them and a colon slot of 0.3h; the
        // whole row is shrunk to the width when the view is too narrow.
        float digitH = height;
        float total = digitH * (4 * 0.5f + 3 * 0.12f + 0.3f);
        if (total > width) {
            digitH = digitH * width / total;
            total = width;
        }
        float digitW = digitH * 0.5f;
        float gap = digitH * 0.12f;
        float x = getPaddingLeft() + (width - total) / 2;
        float y = getPaddingTop() + (height - digitH) / 2;

        for (int i = 0; i < 4; i++) {
            drawDigit(canvas, digits[i], x, y, digitW, digitH);
            x += digitW + gap;
            if (i == 1) {
                drawColon(canvas, x, y, digitH * 0.3f, digitH);
                x += digitH * 0.3f + gap;
            }
        }
    }

    private void drawDigit(Canvas canvas, int digit, float left, float top, float w, float h) {
        float t = w * 0.18f;
        float half = h / 2;
        int segments = DIGIT_SEGMENTS[digit];
        // a, b, c, d, e, f, g
        float[][] bounds = {
                {left + t, top, left + w - t, top + t},
                {left + w - t, top + t, left + w, top + half - t / 2},
                {left + w - t, top + half + t / 2, left + w, top + h - t},
                {left + t, top + h - t, left + w - t, top + h},
                {left, top + half + t / 2, left + t, top + h - t},
                {left, top + t, left + t, top + half - t / 2},
                {left + t, top + half - t / 2, left + w - t, top + half + t / 2}
        };
        for (int s = 0; s < bounds.length; s++) {
            boolean lit = (segments & (1 << s)) != 0;
            drawSegment(canvas, bounds[s], lit);
        }
    }

    private void drawColon(Canvas canvas, float left, float top, float w, float h) {
        float d = Math.min(w, h * 0.12f);
        float cx = left + w / 2;
        drawSegment(canvas, new float[]{cx - d / 2, top + h * 0.3f - d / 2, cx + d / 2, top + h * 0.3f + d / 2}, colonOn);
        drawSegment(canvas, new float[]{cx - d / 2, top + h * 0.7f - d / 2, cx + d / 2, top + h * 0.7f + d / 2}, colonOn);
    }

    private void drawSegment(Canvas canvas, float[] b, boolean lit) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(lit ? color : Color.argb(OFF_ALPHA, Color.red(color), Color.green(color), Color.blue(color)));
        rect.set(b[0], b[1], b[2], b[3]);
        float r = Math.min(rect.width(), rect.height()) / 2;
        canvas.drawRoundRect(rect, r, r, paint);
    }
}
