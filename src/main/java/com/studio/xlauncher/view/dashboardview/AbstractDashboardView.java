/*
 * Abstract speedometer-style view that also shows date, time and weather. The constructor reads
 * sizes, a scale and icons from styled attributes, the setters store data and request a redraw,
 * and onDraw calls ten abstract drawing steps in a fixed back-to-front order. Two value animators
 * feed progress fractions into shared fields: an 800 ms intro that starts when the view is
 * attached or shown, and a 1 s pointer sweep that each accepted speed starts. setSpeed accepts
 * readings only after the intro ends, and hiding the view cancels both animators and resets the
 * progress and speed state so the next show starts over. getColor lets subclasses blend two
 * colours across a value range.
 */
package com.studio.xlauncher.view.dashboardview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.studio.xlauncher.R;
import com.studio.xlauncher.utils.ImageUtils;

public abstract class AbstractDashboardView extends View {
    /**
     * Context passed in at construction; this class only assigns it, so it is there for
     * subclasses.
     */
    protected Context mContext = null;
    //仪表盘宽度
    protected int dashWidth;
    //仪表盘背景边距
    protected static final int dashboardBgPadding = 2;
    //定位图标
    protected Bitmap location;
    //默认天气图标
    protected Bitmap weatherDefault;
    //城市
    protected String city = "";
    //城市字体大小
    protected int cityTextSize;
    //天气状态
    protected String weatherState = "";
    //天气图标与天气状态的距离
    protected static final int weatherSpace1 = 9;
    //天气状态与温度的距离
    protected static final int weatherSpace2 = 6;
    //温度
    protected String temperature = "";
    //温度单位
    protected static final String temperatureUnit = "°";
    //天气top距离
    protected static final int weatherTopMargin = 33;
    //温度字体大小
    protected int temperatureTextSize;
    //温度单位字体大小
    protected int temperatureUnitSize;
    //天气
    protected Bitmap weather;
    //年
    protected String year = "";
    //年字体大小
    protected int yearTextSize;
    //月
    protected String month = "";
    //月字体大小
    protected int monthTextSize;
    //星期
    protected String week = "";
    //星期字体大小
    protected int weekTextSize;
    //小时
    protected String hour = "";
    //小时字体大小
    protected int hourTextSize;
    //分钟
    protected String minate = "";
    //秒
    protected String second = "";
    //am/pm字体大小
    protected int ampmTextSize;
    //起始速度
    protected int oldSpeed = 0;
    //新的速度
    protected int newSpeed = 0;
    //速度字体大小
    protected int speedTextSize;
    //单位字体大小
    protected int unitTextSize;
    //车速的最大值
    protected static final int SPEED_MAX = 240;
    //提示等级(0,50,70,100)经过转换有三个等级0-50,50-70,70-100，以百分比的方式
    protected static final int LEVEL_0 = 0;
    /**
     * The three percentage bands are 0–50, 50–70 and 70–100; a value in a band can go to getColor
     * with that band's ends as startValue and endValue.
     */
    protected static final int LEVEL_1 = 50;
    protected static final int LEVEL_2 = 70;
    protected static final int LEVEL_3 = 100;
    //不透明度最大值
    protected static final int ALPHA_MAX = 255;
    //缩放比例
    protected float scale = 1f;

    /**
     * The paint is shared, and getStringWidth and getFontHeight measure with its current text size
     * and typeface, so set those before measuring.
     */
    protected Paint paint;
    protected Matrix matrix;
    /**
     * Last measured size in pixels, updated on every measure pass; it stays zero until the first
     * one.
     */
    protected int screenWidth;
    protected int screenHeight;

    //初始化动画
    protected ValueAnimator initAnimator;
    //指针动画
    protected ValueAnimator pointerAnimator;
    /**
     * Intro fraction from 0 to 1, shaped by the ease-in-out interpolator; reset to 0 when the view
     * is hidden.
     */
    protected float initProgress = 0;
    /**
     * Pointer sweep fraction from 0 to 1, linear over one second; it restarts at 0 for each
     * accepted speed.
     */
    protected float pointerProgress = 0;
    //是否初始化动画执行结束
    protected boolean isInitAnimOver = false;
    //是否显示天气
    protected boolean isDisplayWeather = false;
    //Gps是否有信号
    protected boolean hasGpsSignal = false;
    //字体文件
    protected Typeface typeface;


    public AbstractDashboardView(Context context) {
        this(context, null);
    }

    public AbstractDashboardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractDashboardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        // The defaults below are raw pixel counts used when an attribute is absent, such as a dash
        // width of 446 px; scale resizes only the icon bitmaps, not these sizes.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DashboardView, defStyleAttr, 0);
        dashWidth = ta.getDimensionPixelSize(R.styleable.DashboardView_dashboard3_dash_width, 446);
        scale = ta.getFloat(R.styleable.DashboardView_scale, 1f);

        Drawable locationDrawable = ta.getDrawable(R.styleable.DashboardView_location);
        if (locationDrawable != null) {
            location = ImageUtils.drawable2Bitmap(locationDrawable);
            // The icon is converted and scaled once here, so drawing can reuse the ready bitmap.
            location = ImageUtils.scaleBitmap(location, scale, scale);
        }
        Drawable weatherDefaultDrawable = ta.getDrawable(R.styleable.DashboardView_weather_default);
        if (weatherDefaultDrawable != null) {
            weatherDefault = ImageUtils.drawable2Bitmap(weatherDefaultDrawable);
            weatherDefault = ImageUtils.scaleBitmap(weatherDefault, scale, scale);
        }

        yearTextSize = ta.getDimensionPixelSize(R.styleable.DashboardView_year_textsize, 42);
        monthTextSize = ta.getDimensionPixelSize(R.styleable.DashboardView_month_textsize, 30);
        weekTextSize = ta.getDimensionPixelSize(R.styleable.DashboardView_week_textsize, 30);
        hourTextSize = ta.getDimensionPixelSize(R.styleable.DashboardView_hour_textsize, 70);
        ampmTextSize = ta.getDimensionPixelSize(R.styleable.DashboardView_ampm_textsize, 18);
        speedTextSize = ta.getDimensionPixelSize(R.styleable.DashboardView_speed_textsize, 70);
        unitTextSize = ta.getDimensionPixelSize(R.styleable.DashboardView_unit_textsize, 20);
        cityTextSize = ta.getDimensionPixelSize(R.styleable.DashboardView_city_textsize, 20);
        temperatureTextSize = ta.getDimensionPixelSize(R.styleable.DashboardView_temperature_textsize, 42);
        temperatureUnitSize = ta.getDimensionPixelSize(R.styleable.DashboardView_temperature_unit_size, 45);

        // Every attribute must be read before this point, because a recycled typed array must not
        // be used again.
        ta.recycle();

        paint = new Paint();
        matrix = new Matrix();
        // This runs from the constructor, so a subclass override executes before that subclass's
        // own field initializers.
        initTypeface();
        // Renders the view through a hardware layer; each animator frame invalidates it.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Stores the six strings as given, with no parsing or checks, and requests one redraw.
     */
    public void setTime(String year, String month, String week, String hour, String minate, String second) {
        this.year = year;
        this.month = month;
        this.week = week;
        this.hour = hour;
        this.minate = minate;
        this.second = second;
        invalidate();
    }

    public void setSpeed(int newSpeed) {
        // A reading counts only after the intro has ended and when it lies in 0..240. For example,
        // -1, 300 or any value during the intro marks no GPS signal and redraws without moving the
        // pointer.
        if (isInitAnimOver && newSpeed <= SPEED_MAX && newSpeed >= 0) {
            hasGpsSignal = true;
            // The previous target becomes the start point, so a change from 60 to 80 leaves
            // oldSpeed 60 and newSpeed 80 before the sweep restarts.
            this.oldSpeed = this.newSpeed;
            this.newSpeed = newSpeed;
            startPointerAnimation();
        } else {
            hasGpsSignal = false;
            invalidate();
        }
    }

    public void setWeather(Bitmap weatherIcon, String cityStr, String weatherStr, String temperatureStr) {
        // All four parts must be present. If any is null or empty, the weather is hidden but the
        // earlier icon and strings stay in their fields.
        if (weatherIcon != null && !TextUtils.isEmpty(cityStr) && !TextUtils.isEmpty(weatherStr) && !TextUtils.isEmpty(temperatureStr)) {
            // The incoming icon is scaled by the same factor as the built-in icons.
            weather = ImageUtils.scaleBitmap(weatherIcon, scale, scale);
            city = cityStr;
            weatherState = weatherStr;
            temperature = temperatureStr;
            isDisplayWeather = true;
        } else {
            isDisplayWeather = false;
        }
        invalidate();
    }


    /**
     * 开始刻度动画
     */
    protected void startMarkAnimation() {
        // Cancel the running intro first so that only one animator writes initProgress. The
        // cancel fires onAnimationEnd, so the flag is cleared after it: speeds wait for this intro.
        if (initAnimator != null) {
            initAnimator.cancel();
        }
        isInitAnimOver = false;
        initAnimator = ValueAnimator.ofFloat(0, 1);
        initAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                initProgress = animation.getAnimatedFraction();
                invalidate();
            }
        });
        // 800 ms with ease-in-out; every frame stores the fraction and redraws.
        initAnimator.setDuration(800);
        initAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        initAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs on a natural finish and also on cancel; from here on, setSpeed accepts
                // readings.
                isInitAnimOver = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        initAnimator.start();
    }

    /**
     * 指针动画
     */
    protected void startPointerAnimation() {
        // Cancel the running sweep so a new reading restarts from fraction 0, rather than two
        // animators writing pointerProgress.
        if (pointerAnimator != null) {
            pointerAnimator.cancel();
        }
        pointerAnimator = ValueAnimator.ofFloat(0, 1);
        pointerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pointerProgress = animation.getAnimatedFraction();
                invalidate();
            }
        });
        pointerAnimator.setDuration(1000);
        pointerAnimator.setInterpolator(new LinearInterpolator());
        pointerAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach replays the intro, so setSpeed ignores readings for about 800 ms afterwards.
        startMarkAnimation();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible replays the intro; if attach and visibility both start it, the second
        // call cancels the first.
        if (visibility == View.VISIBLE) {
            startMarkAnimation();
        } else {
            // Any other visibility stops both animations and zeroes the shared state, so the next
            // show starts from an empty gauge.
            if (initAnimator != null) {
                initAnimator.cancel();
            }
            if (pointerAnimator != null) {
                pointerAnimator.cancel();
            }
            initProgress = 0;
            pointerProgress = 0;
            oldSpeed = 0;
            newSpeed = 0;
            // This must come after the cancels above, because cancelling fires onAnimationEnd,
            // which sets the flag to true.
            isInitAnimOver = false;
        }
    }

    /**
     * @param text
     * @return 文字长度
     */
    protected int getStringWidth(String text) {
        // Null or empty text gives 0 without measuring; otherwise the float width is truncated, so
        // 41.8 becomes 41.
        if (TextUtils.isEmpty(text))
            return 0;
        return (int) paint.measureText(text);
    }

    /**
     * @return 字体高度
     */
    protected int getFontHeight() {
        // Font metrics give a negative top and a positive bottom, so the difference is the full
        // line extent at the paint's current size; top -37 and bottom 10 give 47.
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        return fm.bottom - fm.top;
    }

    protected abstract void initTypeface();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached so the drawing steps can lay out from the view size.
        screenWidth = getMeasuredWidth();
        screenHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Turns on anti-aliasing and bitmap filtering for all drawing on this canvas. The steps
        // below run back to front, so later ones paint over earlier ones.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        //背景
        drawDashboardBg(canvas);
        //绘制刻度区域
        drawDashboardMarkColor(canvas);
        //绘制左边进度
        drawDashboardLeftProgressColor(canvas);
        //绘制右边进度
        drawDashboardRightProgressColor(canvas);
        //绘制刻度
        drawDashboardMark(canvas);
        //绘制指针
        drawDashboardPointer(canvas);
        //绘制日期
        drawDashboardDay(canvas);
        //绘制时间
        drawDashboardTime(canvas);
        //绘制速度
        drawDashboardSpeed(canvas);
        //绘制天气
        drawDashboardWeather(canvas);
    }

    /**
     * 背景
     *
     * @param canvas
     */
    protected abstract void drawDashboardBg(Canvas canvas);

    /**
     * 刻度区域颜色
     *
     * @param canvas
     */
    protected abstract void drawDashboardMarkColor(Canvas canvas);

    /**
     * 左侧进度条颜色
     *
     * @param canvas
     */
    protected abstract void drawDashboardLeftProgressColor(Canvas canvas);

    /**
     * 右侧进度条颜色
     *
     * @param canvas
     */
    protected abstract void drawDashboardRightProgressColor(Canvas canvas);

    /**
     * 刻度
     *
     * @param canvas
     */
    protected abstract void drawDashboardMark(Canvas canvas);

    /**
     * 指针
     *
     * @param canvas
     */
    protected abstract void drawDashboardPointer(Canvas canvas);

    /**
     * 日期
     *
     * @param canvas
     */
    protected abstract void drawDashboardDay(Canvas canvas);

    /**
     * 绘制时间
     *
     * @param canvas
     */
    protected abstract void drawDashboardTime(Canvas canvas);

    /**
     * 速度
     *
     * @param canvas
     */
    protected abstract void drawDashboardSpeed(Canvas canvas);

    /**
     * 天气
     *
     * @param canvas
     */
    protected abstract void drawDashboardWeather(Canvas canvas);

    /**
     * @param value 0-100
     * @return 通过进度获取颜色
     */
    protected int getColor(int startColor, int endColor, int value, int startValue, int endValue) {

        // Splits both colours into alpha, red, green and blue so each channel is interpolated on
        // its own.
        int[] start = new int[]{Color.alpha(startColor), Color.red(startColor), Color.green(startColor), Color.blue(startColor)};
        int[] end = new int[]{Color.alpha(endColor), Color.red(endColor), Color.green(endColor), Color.blue(endColor)};

        int alpha = getSimpleColor(start[0], end[0], value, startValue, endValue);
        int red = getSimpleColor(start[1], end[1], value, startValue, endValue);
        int green = getSimpleColor(start[2], end[2], value, startValue, endValue);
        int blue = getSimpleColor(start[3], end[3], value, startValue, endValue);

        // Reassembles the channels; a value halfway through the range gives each channel's
        // midpoint.
        return Color.argb(alpha, red, green, blue);
    }

    private int getSimpleColor(int a, int b, int value, int startValue, int endValue) {
        // Linear blend a + (b - a) * (value - startValue) / (endValue - startValue), truncated
        // toward zero. For a=0, b=255, value=60 and a range of 50..70, the result is (int) 127.5 =
        // 127. startValue and endValue must differ.
        return (int) (1f * (b - a) * (value - startValue) / (endValue - startValue)) + a;
    }
}
