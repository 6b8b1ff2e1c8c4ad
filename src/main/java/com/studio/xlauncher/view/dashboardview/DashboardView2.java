/*
 * Draws one dashboard layout on a canvas: a time and date block at the top right, a circular speed
 * gauge centred horizontally, and a weather block at the top left. The constructor reads margins,
 * gauge radius and stroke width from styled attributes once. Each draw method then resets the
 * shared paint before every text or bitmap, because sizes, alpha and typeface would otherwise leak
 * from one element to the next. Opacity fades in with initProgress, and the shown speed moves from
 * oldSpeed to newSpeed as pointerProgress goes from 0 to 1.
 */
package com.studio.xlauncher.view.dashboardview;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.studio.xlauncher.R;

/**
 * 仪表盘
 */

public class DashboardView2 extends AbstractDashboardView {

    /**
     * Stroke width of both gauge arcs in pixels; the arc bounds are also inset by half of it on
     * every side.
     */
    private int strokeWidth;
    private int weatherMarginTop;
    private int weatherMarginLeft;
    private int timeMarginTop;
    private int timeMarginRight;
    /**
     * Top of the gauge's bounding square, whose half side is radiu, so the circle centre lies at x
     * screenWidth / 2 and y speedMarginTop + radiu.
     */
    private int speedMarginTop;
    private int radiu;
    private static final String fontPath = "fonts/helveticaneueltstd_th.otf";
    /**
     * Multiplied by scale and rounded, this lifts the speed number and its unit above the circle
     * centre.
     */
    private static final int speedOffset = 20;

    public DashboardView2(Context context) {
        this(context, null);
    }

    public DashboardView2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The other two constructors come here, so every one reads the styled attributes.
        // Defaults passed to getDimensionPixelSize are raw pixels, so they do not scale with
        // density.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DashboardView, defStyleAttr, 0);
        strokeWidth = ta.getDimensionPixelSize(R.styleable.DashboardView_strokeWidth2,
                6);
        weatherMarginTop = ta.getDimensionPixelSize(R.styleable.DashboardView_weatherTop2,
                40);
        weatherMarginLeft = ta.getDimensionPixelSize(R.styleable.DashboardView_weatherLeft2,
                50);
        timeMarginTop = ta.getDimensionPixelSize(R.styleable.DashboardView_timeTop2,
                50);
        timeMarginRight = ta.getDimensionPixelSize(R.styleable.DashboardView_timeRight2,
                50);
        speedMarginTop = ta.getDimensionPixelSize(R.styleable.DashboardView_speedTop2,
                150);
        radiu = ta.getDimensionPixelSize(R.styleable.DashboardView_radius2,
                176);
        ta.recycle();
    }

    @Override
    protected void drawDashboardBg(Canvas canvas) {

    }

    @Override
    protected void drawDashboardLeftProgressColor(Canvas canvas) {

    }

    @Override
    protected void drawDashboardRightProgressColor(Canvas canvas) {

    }

    @Override
    protected void drawDashboardMark(Canvas canvas) {

    }

    @Override
    protected void drawDashboardMarkColor(Canvas canvas) {

    }

    @Override
    protected void drawDashboardPointer(Canvas canvas) {

    }

    @Override
    protected void drawDashboardTime(Canvas canvas) {

    }

    @Override
    protected void initTypeface() {
        AssetManager assetManager = mContext.getAssets();
        // This typeface is applied to the time, speed and temperature text; the month, week,
        // weather state and city text keep the default typeface left by paint.reset().
        typeface = Typeface.createFromAsset(assetManager, fontPath);
    }

    @Override
    protected void drawDashboardDay(Canvas canvas) {
        // Opacity follows initProgress, e.g. 0.5 gives (int)127.5 = 127.
        int textAlpha = (int)(255 * initProgress);

        String drawText = hour + ":" + minate;

        paint.reset();
        paint.setTextSize(hourTextSize);
        paint.setTypeface(typeface);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setAlpha(textAlpha);
        paint.setTextAlign(Paint.Align.LEFT);
        int hourH = getFontHeight();
        // Subtracting the text width from the right margin right-aligns the time while it is still
        // drawn with LEFT alignment.
        int hourX = screenWidth - timeMarginRight - getStringWidth(drawText);
        // getFontMetricsInt().top is negative, so subtracting it moves the baseline down until the
        // glyph tops sit at timeMarginTop.
        int hourY = timeMarginTop - paint.getFontMetricsInt().top;
        canvas.drawText(drawText, hourX, hourY, paint);
        paint.reset();
        paint.setTextSize(monthTextSize);
        int weekW = getStringWidth(week);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setAlpha(textAlpha);
        paint.setTextAlign(Paint.Align.LEFT);
        int monthX = hourX;
        // Places the month line's top directly under the time line, one time-font height below
        // timeMarginTop, left-aligned with the time.
        int monthY = timeMarginTop + hourH - paint.getFontMetricsInt().top;
        canvas.drawText(month, monthX, monthY, paint);

        // The week shares the month baseline but is right-aligned to the same right edge as the
        // time.
        int weekX = screenWidth - timeMarginRight - weekW;
        canvas.drawText(week, weekX, monthY, paint);
    }

    @Override
    protected void drawDashboardSpeed(Canvas canvas) {

        paint.reset();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0x33FFFFFF);
        // setAlpha replaces the alpha of the colour set above, so the track is white at 30%
        // opacity scaled by initProgress, e.g. 255 * 0.3 * 1 = 76.
        paint.setAlpha((int)(255 * 0.3f * initProgress));
        int leftX = screenWidth / 2 - radiu;
        int leftY = speedMarginTop;
        int rightX = screenWidth / 2 + radiu;
        int rightY = speedMarginTop + radiu * 2;
        // Insetting every side by half the stroke keeps the stroke inside the bounds and the arc a
        // circle centred radiu below speedMarginTop, where the speed text is centred.
        RectF rectF = new RectF(leftX + strokeWidth / 2,
                leftY + strokeWidth / 2, rightX - strokeWidth / 2, rightY - strokeWidth / 2);
        // Canvas angles run clockwise from 3 o'clock, so starting at 135 (bottom left) and
        // sweeping 270 ends at 45 (bottom right), leaving the bottom quarter open.
        canvas.drawArc(rectF, 135, 270, false, paint);
        paint.setColor(0x00FFFFFF);
        paint.setAlpha((int)(255 * initProgress));
        // The sweep maps speed 240 to the full 270 degrees; with oldSpeed 40, newSpeed 60 and
        // pointerProgress 0.5 the value is 50, giving 50 * 270 / 240 = 56.25 degrees.
        canvas.drawArc(rectF, 135, 1f * (oldSpeed + (newSpeed - oldSpeed) * pointerProgress) * 270 / 240, false, paint);

        paint.reset();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setAlpha((int)(255 * initProgress));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(typeface);
        paint.setTextSize(speedTextSize);
        int speedH = getFontHeight();
        int speedX = screenWidth / 2;
        // Puts the number's top half a font height above a point that is speedOffset * scale above
        // the circle centre, e.g. centre 150 + 176 = 326 with scale 1 centres the number near y
        // 306.
        int speedY = speedMarginTop + radiu - Math.round(speedOffset * scale) - speedH / 2 - paint.getFontMetricsInt().top;
        // Truncated to int for display, while the arc above uses the unrounded float value.
        int realSpeed = oldSpeed + (int)((newSpeed - oldSpeed) * pointerProgress);
        // Without a GPS signal the number is replaced by dashes, but the arc still shows the
        // interpolated speed.
        if (hasGpsSignal) {
            canvas.drawText("" + realSpeed, speedX, speedY, paint);
        } else {
            canvas.drawText("--", speedX, speedY, paint);
        }

        paint.setColor(0x90FFFFFF);
        paint.setAlpha((int)(255 * initProgress * 0.6));
        paint.setTextSize(unitTextSize);
        // The unit's top sits half a speed-font height below the same point, directly under the
        // number, at 60% of the faded opacity.
        canvas.drawText("km/h", speedX,
                speedMarginTop + radiu - Math.round(speedOffset * scale) + speedH / 2 - paint.getFontMetricsInt().top, paint);

    }



    @Override
    protected void drawDashboardWeather(Canvas canvas) {

        int startX = weatherMarginLeft;
        int startY = weatherMarginTop;

        paint.reset();
        // The default bitmap is opaque only when isDisplayWeather is false and invisible
        // otherwise, the opposite of the real weather elements below.
        int alpha = isDisplayWeather ? 0 : 255;
        paint.setAlpha(alpha);
        paint.setAntiAlias(true);
        if (weatherDefault != null) {
            canvas.drawBitmap(weatherDefault, startX, startY, paint);
        }

        // With no weather bitmap only the default image is drawn, and all the measuring and
        // drawing that follow is skipped.
        if (weather == null) return;

        paint.reset();

        int imageW = weather.getWidth();
        int imageH = weather.getHeight();

        paint.setTextSize(temperatureTextSize);
        paint.setTypeface(typeface);
        int temperatureW = getStringWidth(temperature);
        int temperatureH = getFontHeight();

        paint.reset();
        paint.setTextSize(temperatureUnitSize);
        int degreeW = getStringWidth("°");
        int degreeH = getFontHeight();

        paint.reset();
        paint.setTextSize(cityTextSize);
        int cityW = getStringWidth(city);
        int cityH = getFontHeight();
        int stateW = getStringWidth(weatherState);
        int stateH = getFontHeight();
        int locationW = location == null ? 0 : location.getWidth();
        int locationH = location == null ? 0 : location.getHeight();

        int stringMaxW = Math.max(stateW, cityW + locationW + Math.round(6 * scale));


        int gap = Math.round(15 * scale);

        // Real weather elements fade in with initProgress, but only while isDisplayWeather is
        // true.
        int alpha1 = isDisplayWeather ? (int)(255 * initProgress) : 0;

        //左边大图位置
        int left1 = startX;
        int top1 = startY;

        //左边大图
        paint.setAlpha(alpha1);
        paint.setAntiAlias(true);
        canvas.drawBitmap(weather, left1 , top1, paint);


        //温度
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(temperatureTextSize);
        paint.setTypeface(typeface);
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha1);

        //温度位置
        Paint.FontMetricsInt temperatureMetrics = paint.getFontMetricsInt();
        int left2 = left1 + imageW + Math.round(9 * scale);
        // Centres the temperature text vertically against the weather image, 9 * scale pixels to
        // its right.
        int top2 = top1 + (imageH - temperatureH) / 2 - temperatureMetrics.top;
        canvas.drawText(temperature, left2 , top2, paint);

        paint.setTextSize(temperatureUnitSize);
        // 度数符号与温度文字顶部对齐
        int left3 = left2 + temperatureW;
        // A glyph's top is baseline plus ascent, so shifting the baseline by the temperature
        // ascent minus the degree ascent lines the tops up, e.g. ascents of -80 and -30 move the
        // degree baseline 50 pixels up.
        int top3 = top1 + (imageH - temperatureH) / 2 - temperatureMetrics.top
                + temperatureMetrics.ascent - paint.getFontMetricsInt().ascent;
        canvas.drawText("°", left3, top3, paint);

        //天气状态
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(cityTextSize);
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha1);

        //天气状态位置
        int left5 = left3 + degreeW + Math.round(6 * scale);
        // Stacks the weather state above the city line: its top is one city height plus 6 * scale
        // plus one state height above the temperature baseline.
        int top5 = top2 - cityH - Math.round(6 * scale) - stateH
                - paint.getFontMetricsInt().top;
        canvas.drawText(weatherState, left5, top5, paint);

        //温度后面定位图标位置
        int left4 = left3 + degreeW + Math.round(6 * scale);
        // The location icon's bottom edge rests on the temperature baseline; with no icon its
        // width and height count as 0.
        int top4 = top2 - locationH;

        //定位图标
        paint.reset();
        paint.setAntiAlias(true);
        paint.setAlpha(alpha1);
        if (location != null) {
            canvas.drawBitmap(location, left4, top4, paint);
        }


        //城市
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(cityTextSize);
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha1);
        if (!TextUtils.isEmpty(city)) {
            // The city sits just right of the icon, 2 pixels above the temperature baseline, and
            // an empty or null city is not drawn.
            canvas.drawText(city, left4 + locationW + (int)(6 * scale), top2 - 2, paint);
        }

    }
}
