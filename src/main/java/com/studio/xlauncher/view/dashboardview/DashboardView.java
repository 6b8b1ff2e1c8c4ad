/*
 * Draws a two-dial dashboard. The left dial shows speed as a colored sector, a pointer and a
 * number. The right dial shows seconds as a sector and pointer around the hour and minute, with a
 * date panel between the dials and a weather strip at the top. Callers push data through setTime,
 * setSpeed and setWeather, and each stores its values and redraws. The opening animation moves
 * markProgress from 0 to 1, which scales every layer's alpha and the ring sweeps, and setSpeed
 * refuses values until it ends; a second animator moves pointerProgress so each frame blends
 * oldSpeed into newSpeed. onMeasure must run before onDraw because every draw step reads the sizes
 * it sets, and all steps share one Paint, so settings left by one step reach the next unless it
 * calls reset.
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
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.studio.xlauncher.R;
import com.studio.xlauncher.utils.ImageUtils;

public class DashboardView extends View
{
    private static final String tag = "DashboardView";

    /**
     * Canvas angles start at three o'clock and grow clockwise, so -90 starts the right dial's
     * seconds sweep at twelve o'clock.
     */
    private static final int TIME_START_ANGEL = -90;
    /**
     * With the 260-degree sweep the left ring runs from 140 to 400 degrees, so it ends 40 degrees
     * past three o'clock, below it.
     */
    private static final int SPEED_START_ANGEL = 140; //车速开始时的角度
    /**
     * Serves both as the full ring sweep in degrees and as the largest speed setSpeed accepts,
     * because one km/h turns the pointer and lit sector by one degree.
     */
    private static final int SPEED_MAX = 260;  //车速能走到的最大角度
    /**
     * These RGB arrays have their alpha bits clear, and the calculate methods OR an alpha into the
     * top byte before blending. Index k is the color at band boundary LEVEL_k, and index 3 covers
     * every speed from LEVEL_3 up.
     */
    private static final int[] markColors = new int[]{0x4249d9, 0x178c4e, 0xa48815, 0xdf0000}; //刻度颜色
    private static final int[] highlightStartColors = new int[]{0x0f1a5f, 0x063915, 0x563901, 0x2b0f05}; //高亮部分渐变开始颜色
    private static final int[] highlightEndColors = new int[]{0x81b3f9, 0x1ae054, 0xf8db1d, 0xfecb00}; //高亮部分渐变结束颜色
    /**
     * Unlike the arrays above these already carry full alpha, so calculateMarkStrokeColor blends
     * them as they are.
     */
    private static final int[] strokeColors = new int[]{0xff4e76e7, 0xff26c571, 0xffdeb200, 0xffff0000}; //刻度边框颜色
    /**
     * Band edges in km/h. A speed between two levels blends the colors at their indices by its
     * position in the band, and 120 or more uses index 3 alone.
     */
    private static final int LEVEL_0 = 0;  //0~30km/h
    private static final int LEVEL_1 = 30; //0~30km/h
    private static final int LEVEL_2 = 70; //30~70km/h
    private static final int LEVEL_3 = 120; //70~120km/h
    /**
     * Each ring gradient uses the START alpha for its inner color and the END alpha for its outer
     * one. The background ring therefore runs from faint at the black disc to solid at the middle
     * radius, while the lit sector begins fully transparent.
     */
    private static final int MARK_START_ALPHA = 0x26; //刻度背面起始透明度
    private static final int MARK_END_ALPHA = 0xff; //刻度背面结束透明度
    private static final int HIGHLIGHT_START_ALPHA = 0; //刻度高亮起始透明度
    private static final int HIGHLIGHT_END_ALPHA = 0xff; //刻度高亮结束透明度
    private static final int ALPHA_MAX = 255; //透明的最大值
    /**
     * Raw pixels, not multiplied by scale, unlike the bitmaps and the weather spacings.
     */
    private static final int dashboardBgPadding = 2; //表盘左右距离屏幕边框的距离

    private static final String fontPath = "fonts/Helvetica_LT_43_Light_Extended.ttf";
    private static final String fontLightPath = "fonts/PingFang_Light.ttf";
    private static final String fontExtraLightPath = "fonts/helveticaneueltstd_th.otf";

    /**
     * Label drawn under the hour and minute text on the right dial.
     */
    private static final String clock = "CLK";
    private static final String temperatureUnit = "°";

    /**
     * Weather layout distances in unscaled pixels; drawDashboardWeather multiplies each by scale
     * and rounds.
     */
    private static final int weatherTopMargin = 33;
    private static final int weatherSpace1 = 9; //天气icon与温度的间距
    private static final int weatherSpace2 = 6; //城市和天气描述的间距

    private Context mContext;
    private int screenWidth;  //屏幕宽
    private int screenHeight; //屏幕高
    /**
     * Sectors fill out to radiuMiddle, the band from radiuMiddle to radiuOut carries the stroke
     * ring and the white edge, and a black disc of radiuIn hollows the center of each dial.
     */
    private int radiuOut;//外圆、中圆、内圆的半径
    private int radiuMiddle;
    private int radiuIn;
    /**
     * Width of the white fade at the rim of the lit sectors. With radiuOut 180 and a value of 8,
     * the gradient stop sits at 172/180, so the white rises over the last 8 pixels.
     */
    private int dashboardPointerColorStroke; //每个刻度的颜色需要画的圆环的粗细
    /**
     * Applied to every bitmap loaded in the constructor or passed to setWeather, and to the
     * weather spacings. Text sizes and radii come from attributes and are not multiplied by it.
     */
    private float scale = 1.0f; //缩放scale，适配UI
    private Bitmap dashboardBgLeft;
    private Bitmap dashboardBgRight;
    private Bitmap dashboardMarkLeft;
    private Bitmap dashboardMarkRight;
    private Bitmap dashboardPointerLeft;
    private Bitmap dashboardPointerRight;
    private Bitmap timeBg;
    private Bitmap location;
    private Bitmap weather, weatherDefault;
    private Rect dashboardLeftRect, dashboardRightRect;
    private RectF dashboardLeftRectF, dashboardRightRectF;
    private Paint paint;
    private Matrix matrix;
    private Typeface tf, lightTf, extraLightTf;

    /**
     * markAnimator drives the opening and pointerAnimator drives each speed change;
     * onVisibilityChanged cancels all three when the view is hidden.
     */
    private ValueAnimator initAnimator, markAnimator, pointerAnimator;
    /**
     * All three stay within 0 to 1. markProgress sets every layer's alpha as markProgress × 255,
     * so at 0.5 each layer draws at alpha 127.
     */
    private float progress1 = 0, markProgress = 0, pointerProgress = 0;

    /**
     * Empty defaults let onDraw run before any setter is called; an empty second reads as 0.
     */
    private String city = "", weatherState = "", temperature = "";
    private String year = "", month = "", week = "", hour = "", minate = "", second = "";
    /**
     * The displayed speed is oldSpeed + (newSpeed - oldSpeed) × pointerProgress. setSpeed shifts
     * the previous target into oldSpeed, so each move starts from the last requested speed.
     */
    private int oldSpeed = 0, newSpeed = 0;
    private int yearTextSize, monthTextSize, weekTextSize, hourTextSize, ampmTextSize, speedTextSize, unitTextSize;
    private int cityTextSize, temperatureTextSize, temperatureUnitSize;

    /**
     * isInitAnimOver gates setSpeed, isDisplayWeather drops the weather alpha to 0 when false, and
     * hasGpsSignal chooses between the speed number and "--".
     */
    private boolean isInitAnimOver = false, isInitFirstAnimOver = false, isDisplayWeather = false, hasGpsSignal = false;

    /**
     * Chains to the three-argument constructor with no attributes, so every size falls back to its
     * default.
     */
    public DashboardView(Context context)
    {
        this(context, null);
    }

    public DashboardView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors come here, so every one reads attributes, loads bitmaps and fonts
     * and creates the paint and matrix. Defaults are raw pixels. Each bitmap is scaled by the scale
     * attribute, and all later layout uses the scaled sizes.
     */
    public DashboardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        Log.i(tag, "DashboardView");
        mContext = context;
        // Each size read below falls back to the literal default in pixels when its attribute is
        // absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashboardView, defStyleAttr, 0);
        radiuOut = a.getDimensionPixelSize(R.styleable.DashboardView_radiu_out, 180);
        radiuMiddle = a.getDimensionPixelSize(R.styleable.DashboardView_radiu_middle, 166);
        radiuIn = a.getDimensionPixelSize(R.styleable.DashboardView_radiu_in, 114);
        dashboardPointerColorStroke = a.getDimensionPixelSize(R.styleable.DashboardView_dashboard_pointer_color_stroke, 8);
        scale = a.getFloat(R.styleable.DashboardView_scale, 1);
        // Each drawable is converted to a bitmap and scaled on both axes by the same factor, so
        // scale 1.5 turns a 200-pixel-wide background into 300.
        dashboardBgLeft = ImageUtils.scaleBitmap(ImageUtils.drawable2Bitmap(a.getDrawable(R.styleable.DashboardView_dashboard_bg_left)), scale, scale);
        dashboardBgRight = ImageUtils.scaleBitmap(ImageUtils.drawable2Bitmap(a.getDrawable(R.styleable.DashboardView_dashboard_bg_right)), scale, scale);
        dashboardMarkLeft = ImageUtils.scaleBitmap(ImageUtils.drawable2Bitmap(a.getDrawable(R.styleable.DashboardView_dashboard_mark_left)), scale, scale);
        dashboardMarkRight = ImageUtils.scaleBitmap(ImageUtils.drawable2Bitmap(a.getDrawable(R.styleable.DashboardView_dashboard_mark_right)), scale, scale);
        dashboardPointerLeft = ImageUtils.scaleBitmap(ImageUtils.drawable2Bitmap(a.getDrawable(R.styleable.DashboardView_dashboard_pointer_left)), scale, scale);
        dashboardPointerRight = ImageUtils.scaleBitmap(ImageUtils.drawable2Bitmap(a.getDrawable(R.styleable.DashboardView_dashboard_pointer_right)), scale, scale);
        timeBg = ImageUtils.scaleBitmap(ImageUtils.drawable2Bitmap(a.getDrawable(R.styleable.DashboardView_time_bg)), scale, scale);
        location = ImageUtils.scaleBitmap(ImageUtils.drawable2Bitmap(a.getDrawable(R.styleable.DashboardView_location)), scale, scale);
        weatherDefault = ImageUtils.scaleBitmap(ImageUtils.drawable2Bitmap(a.getDrawable(R.styleable.DashboardView_weather_default)), scale, scale);
        yearTextSize = a.getDimensionPixelSize(R.styleable.DashboardView_year_textsize, 42);
        monthTextSize = a.getDimensionPixelSize(R.styleable.DashboardView_month_textsize, 30);
        weekTextSize = a.getDimensionPixelSize(R.styleable.DashboardView_week_textsize, 30);
        hourTextSize = a.getDimensionPixelSize(R.styleable.DashboardView_hour_textsize, 70);
        ampmTextSize = a.getDimensionPixelSize(R.styleable.DashboardView_ampm_textsize, 20);
        speedTextSize = a.getDimensionPixelSize(R.styleable.DashboardView_speed_textsize, 70);
        unitTextSize = a.getDimensionPixelSize(R.styleable.DashboardView_unit_textsize, 20);
        cityTextSize = a.getDimensionPixelSize(R.styleable.DashboardView_city_textsize, 20);
        temperatureTextSize = a.getDimensionPixelSize(R.styleable.DashboardView_temperature_textsize, 42);
        temperatureUnitSize = a.getDimensionPixelSize(R.styleable.DashboardView_temperature_unit_size, 45);
        // The TypedArray must not be read after this call, which is why every attribute is read
        // above it.
        a.recycle();
        paint = new Paint();
        matrix = new Matrix();

        // tf draws the hour and the speed, lightTf the date panel, and extraLightTf the
        // temperature.
        tf = Typeface.createFromAsset(mContext.getAssets(), fontPath);
        lightTf = Typeface.createFromAsset(mContext.getAssets(), fontLightPath);
        extraLightTf = Typeface.createFromAsset(mContext.getAssets(), fontExtraLightPath);
        // The view draws into its own hardware layer, and that layer is what the CLEAR in onDraw
        // erases each frame.
        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Stores the strings as given and redraws. Only second is parsed, later in the draw methods:
     * it must be empty or a decimal integer, or Integer.valueOf throws. Each second adds 6 degrees
     * on the right dial, so "15" lights a quarter turn.
     */
    public void setTime(String year, String month, String week, String hour, String minate, String second)
    {
        this.year = year;
        this.month = month;
        this.week = week;
        this.hour = hour;
        this.minate = minate;
        this.second = second;
        invalidate();
    }

    /**
     * Accepts 0 to SPEED_MAX only after the opening animation has ended. A rejected value makes
     * the speed read "--" but leaves oldSpeed and newSpeed alone, so the lit sector and pointer
     * stay put. An accepted value animates from the previous target: targets 40 then 80 move the
     * display from 40 to 80 over one second.
     */
    public void setSpeed(int newSpeed)
    {
        if (!isInitAnimOver || newSpeed > SPEED_MAX || newSpeed < 0)//在初始化的时候过滤车速数据
        {
            hasGpsSignal = false;
            invalidate();
            return;
        }
        hasGpsSignal = true;
        this.oldSpeed = this.newSpeed;
        this.newSpeed = newSpeed;
        startPointerAnimation();
    }

    /**
     * Shows the strip only when all four values are present. A rejected call keeps the previous
     * bitmap and texts and turns isDisplayWeather off, so drawDashboardWeather still lays them out
     * but at alpha 0. Before any accepted call weather is null and nothing is drawn.
     */
    public void setWeather(Bitmap weather, String city, String weatherState, String temperature)
    {
        if (weather == null || TextUtils.isEmpty(city) || TextUtils.isEmpty(weatherState) || TextUtils.isEmpty(temperature))
        {
            this.isDisplayWeather = false;
        } else
        {
            // Scaled by the same factor as the resource bitmaps so that the icon matches the
            // strip's scaled spacings.
            this.weather = ImageUtils.scaleBitmap(weather, scale, scale);
            this.city = city;
            this.weatherState = weatherState;
            this.temperature = temperature;
            this.isDisplayWeather = true;
        }
        invalidate();
    }

    /**
     * 表盘展开动画
     */
    private void startInitAnimation()
    {
        // Cancelling first keeps a single opening animation running, since both onAttachedToWindow
        // and onVisibilityChanged start it. The cancel fires onAnimationEnd, so the flag is
        // cleared after it: speeds wait for this animation.
        if (markAnimator != null)
        {
            markAnimator.cancel();
        }
        isInitAnimOver = false;
        // Runs from 0 to 1 over 800 ms, easing in and out. Each frame stores the fraction in
        // markProgress and redraws, which fades in every layer and sweeps the rings open.
        markAnimator = ValueAnimator.ofFloat(0f, 1f);
        markAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            public void onAnimationUpdate(ValueAnimator animation)
            {
                markProgress = animation.getAnimatedFraction();
                invalidate();
            }
        });
        markAnimator.setDuration(800);
        markAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        markAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // From here on setSpeed accepts values; before this point every speed is dropped
                // and the dial shows "--".
                isInitAnimOver = true;
                markAnimator.cancel();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });
        markAnimator.start();
    }

    /**
     * 车速走动动画
     */
    private void startPointerAnimation()
    {
        // Only one move runs at a time. The new animator's first frames set pointerProgress near
        // 0, so the display starts again at oldSpeed.
        if (pointerAnimator != null)
        {
            pointerAnimator.cancel();
        }
        pointerAnimator = ValueAnimator.ofFloat(0f, 1f);
        pointerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            public void onAnimationUpdate(ValueAnimator animation)
            {
                pointerProgress = animation.getAnimatedFraction();
                invalidate();
            }
        });
        pointerAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {

            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        // Linear over one second, so a move from 40 to 80 shows 60 at 500 ms.
        pointerAnimator.setDuration(1000);
        pointerAnimator.setInterpolator(new LinearInterpolator());
        pointerAnimator.start();//开启动画
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Each attach replays the opening animation, which also blocks setSpeed until it ends.
        startInitAnimation();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        // Showing the view replays the opening. Hiding it stops every animator and zeroes progress
        // and speeds, so the next showing opens from an empty dial.
        if (visibility == View.VISIBLE)
        {
            startInitAnimation();
        } else
        {
            if (initAnimator != null)
            {
                initAnimator.cancel();
            }
            if (markAnimator != null)
            {
                markAnimator.cancel();
            }
            if (pointerAnimator != null)
            {
                pointerAnimator.cancel();
            }
            progress1 = 0;
            markProgress = 0;
            pointerProgress = 0;
            // With both speeds at 0, the first speed accepted after showing again animates up from
            // 0.
            oldSpeed = 0;
            newSpeed = 0;
            // Speeds arriving while the view is hidden are dropped until the next opening
            // animation ends.
            isInitAnimOver = false;
        }
    }

    /**
     * Measures with whatever text size and typeface the paint holds at the time, so callers set
     * those first. Empty or null text gives 0, and the width is truncated to whole pixels.
     */
    private int getStringWidth(String str)
    {
        if (TextUtils.isEmpty(str))
        {
            return 0;
        }
        return (int) paint.measureText(str);
    }

    /**
     * In font metrics top is negative and bottom is positive, so the difference is the full line
     * box. With top -32 and bottom 8 it returns 40, at the paint's current text size.
     */
    private int getFontHeight()
    {
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        return fontMetrics.bottom - fontMetrics.top;
    }

    /**
     * Every draw step depends on the sizes and rectangles set here. Each background is centered
     * vertically, the left one two pixels from the left edge and the right one two pixels from the
     * right edge. Height 720 with a 400-pixel bitmap gives top 160 and bottom 560, but with 721
     * and 401 the two roundings give 160 and 560, one pixel short.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        screenWidth = getMeasuredWidth();
        screenHeight = getMeasuredHeight();
        dashboardLeftRect = new Rect(dashboardBgPadding, (screenHeight - dashboardBgLeft.getHeight()) / 2,
                dashboardBgLeft.getWidth() + dashboardBgPadding, screenHeight / 2 + dashboardBgLeft.getHeight() / 2);
        dashboardLeftRectF = new RectF(dashboardBgPadding, (screenHeight - dashboardBgLeft.getHeight()) / 2,
                dashboardBgLeft.getWidth() + dashboardBgPadding, screenHeight / 2 + dashboardBgLeft.getHeight() / 2);
        dashboardRightRect = new Rect(screenWidth - dashboardBgPadding - dashboardBgRight.getWidth(), (screenHeight - dashboardBgRight.getHeight()) / 2,
                screenWidth - dashboardBgPadding, screenHeight / 2 + dashboardBgRight.getHeight() / 2);
        dashboardRightRectF = new RectF(screenWidth - dashboardBgPadding - dashboardBgRight.getWidth(), (screenHeight - dashboardBgRight.getHeight()) / 2,
                screenWidth - dashboardBgPadding, screenHeight / 2 + dashboardBgRight.getHeight() / 2);
    }

    /**
     * The call order sets the stacking: background, colored rings, lit sectors, tick bitmaps over
     * them, pointers, then text. Inside each ring step a black disc of radiuIn is drawn after a
     * sector to hollow it into a ring.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//清理画布
        drawDashboardBg(canvas);
        drawDashboardMarkColor(canvas);
        drawDashboardLeftPointColor(canvas);
        drawDashboardRightPointColor(canvas);
        drawDashboardMark(canvas);
        drawDashboardPointer(canvas);
        drawDashboardTime(canvas);
        drawDashboardSpeed(canvas);
        drawDashboardWeather(canvas);
    }

    /**
     * 仪表盘背景
     */
    private void drawDashboardBg(Canvas canvas)
    {
        // Both halves fade in together with the opening, and each draw is clipped to its rectangle
        // from onMeasure.
        paint.reset();
        paint.setAlpha((int) (markProgress * ALPHA_MAX));
        paint.setAntiAlias(true);
        canvas.save();
        canvas.clipRect(dashboardLeftRect);
        canvas.drawBitmap(dashboardBgLeft, dashboardBgPadding, (screenHeight - dashboardBgLeft.getHeight()) / 2, paint);
        canvas.restore();

        canvas.save();
        canvas.clipRect(dashboardRightRect);
        canvas.drawBitmap(dashboardBgRight, screenWidth - dashboardBgLeft.getWidth() - dashboardBgPadding, (screenHeight - dashboardBgLeft.getHeight()) / 2, paint);
        canvas.restore();
    }

    /**
     * 表盘颜色
     */
    private void drawDashboardMarkColor(Canvas canvas)
    {
        // The color choice uses the truncated displayed speed, so the ring colors of both dials,
        // the seconds dial included, follow the speed band.
        int width = dashboardMarkLeft.getWidth();
        // Gradient stop at the disc edge. With radii 114 and 166 it is about 0.69, so the ring
        // left visible outside the disc blends from the inner color to the outer one between those
        // radii.
        float percent = (float) radiuIn / (float) radiuMiddle;
        int angle = SPEED_START_ANGEL;
        int strokeWidth = radiuOut - radiuMiddle;
        int tempSpeed = oldSpeed + (int) ((newSpeed - oldSpeed) * pointerProgress);
        int[] colors = calculateMarkBgColor(tempSpeed);
        int strokeColor = calculateMarkStrokeColor(tempSpeed);
        int halfWidth = width / 2;

        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Beyond radiuMiddle the clamp holds colors[1], so the wedge drawn out to radiuOut keeps
        // the outer color in its outermost band.
        RadialGradient radialGradient = new RadialGradient(halfWidth + dashboardBgPadding, screenHeight / 2, radiuMiddle, new int[]{colors[0], colors[0], colors[1]}, new float[]{0, percent, 1}, Shader.TileMode.CLAMP);
        paint.setShader(radialGradient);
        paint.setAlpha((int) (markProgress * ALPHA_MAX));

        RectF rectF = new RectF(dashboardMarkLeft.getWidth() / 2 + dashboardBgPadding - radiuOut, screenHeight / 2 - radiuOut, dashboardMarkLeft.getWidth() / 2 + dashboardBgPadding + radiuOut, screenHeight / 2 + radiuOut);
        canvas.save();
        canvas.clipRect(rectF);
        // While the dial opens, markProgress goes from 0 to 1, so this sector sweeps from 0 to
        // SPEED_MAX degrees.
        canvas.drawArc(rectF, angle, markProgress * SPEED_MAX, true, paint);
        canvas.restore();


        //中间黑色的圈
        paint.reset();
        // The black disc covers the wedge's center, which leaves a ring from radiuIn to radiuOut.
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setAlpha((int) (markProgress * ALPHA_MAX));
        RectF rectF3 = new RectF(dashboardMarkLeft.getWidth() / 2 + dashboardBgPadding - radiuIn, screenHeight / 2 - radiuIn, dashboardMarkLeft.getWidth() / 2 + dashboardBgPadding + radiuIn, screenHeight / 2 + radiuIn);
        canvas.save();
        canvas.clipRect(rectF3);
        canvas.drawCircle(dashboardMarkLeft.getWidth() / 2 + dashboardBgPadding, screenHeight / 2, radiuIn, paint);
        canvas.restore();


        //左边表盘刻度的边框
        paint.reset();
        // A stroke is centered on its path, so the arc's rectangle is inset by half the width.
        // With radii 180 and 166, the 14-pixel stroke runs on radius 173 and covers exactly 166 to
        // 180.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radiuOut - radiuMiddle);
        paint.setAntiAlias(true);
        paint.setColor(strokeColor);
        paint.setAlpha((int) (markProgress * ALPHA_MAX));
        canvas.drawArc(new RectF(halfWidth + dashboardBgPadding - radiuOut + strokeWidth / 2, screenHeight / 2 - radiuOut + strokeWidth / 2, halfWidth + dashboardBgPadding + radiuOut - strokeWidth / 2, screenHeight / 2 + radiuOut - strokeWidth / 2), angle, markProgress * SPEED_MAX, false, paint);

        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // The right dial uses the same speed colors but always sweeps the full circle from twelve
        // o'clock as it opens.
        RadialGradient radialGradient3 = new RadialGradient(screenWidth - dashboardBgPadding - halfWidth, screenHeight / 2, radiuMiddle, new int[]{colors[0], colors[0], colors[1]}, new float[]{0, percent, 1}, Shader.TileMode.CLAMP);
        paint.setShader(radialGradient3);
        paint.setAlpha((int) (markProgress * ALPHA_MAX));
        canvas.drawArc(new RectF(screenWidth - dashboardBgPadding - halfWidth - radiuOut, screenHeight / 2 - radiuOut, screenWidth - dashboardBgPadding - halfWidth + radiuOut, screenHeight / 2 + radiuOut), TIME_START_ANGEL, markProgress * 360, true, paint);


        //中间黑色的圈
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setAlpha((int) (markProgress * ALPHA_MAX));
        canvas.drawCircle(screenWidth - dashboardBgPadding - halfWidth, screenHeight / 2, radiuIn, paint);


        //右边表盘刻度的边框
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radiuOut - radiuMiddle);
        paint.setAntiAlias(true);
        paint.setColor(strokeColor);
        paint.setAlpha((int) (markProgress * ALPHA_MAX));
        canvas.drawArc(new RectF(screenWidth - dashboardBgPadding - halfWidth - radiuOut + strokeWidth / 2, screenHeight / 2 - radiuOut + strokeWidth / 2, screenWidth - dashboardBgPadding - halfWidth + radiuOut - strokeWidth / 2, screenHeight / 2 + radiuOut - strokeWidth / 2), TIME_START_ANGEL, markProgress * 360, false, paint);
    }

    /**
     * 仪表盘
     */
    private void drawDashboardMark(Canvas canvas)
    {
        // Only the alpha is set here, so other paint settings carry over from the step before. The
        // tick bitmaps are drawn after the colored rings so the marks show on top of them.
        paint.setAlpha((int) (markProgress * ALPHA_MAX));
        canvas.drawBitmap(dashboardMarkLeft, dashboardBgPadding, (screenHeight - dashboardMarkLeft.getHeight()) / 2, paint);
        canvas.drawBitmap(dashboardMarkRight, screenWidth - dashboardBgPadding - dashboardMarkLeft.getWidth(), (screenHeight - dashboardMarkLeft.getHeight()) / 2, paint);
    }

    /**
     * 画每个刻度的颜色
     */
    private void drawDashboardLeftPointColor(Canvas canvas)
    {
        // The lit sector's sweep in degrees equals the displayed speed in km/h, scaled by
        // markProgress while the dial opens. For example, moving from 40 to 80 with
        // pointerProgress at 0.25 gives 50 degrees. A zero sweep returns early, so nothing is lit
        // at standstill.
        int currentSpeed = oldSpeed + Math.round((newSpeed - oldSpeed) * pointerProgress);
        int angle = Math.round(currentSpeed * markProgress);
        // The colors use the truncated speed while the sweep is rounded. From 40 to 80 with
        // pointerProgress 0.2625, the sweep is 51 degrees but the color is taken at 50.
        int tempSpeed = oldSpeed + (int) ((newSpeed - oldSpeed) * pointerProgress);
        if (angle == 0)
        {
            return;
        }

        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        float percent = (float) radiuIn / (float) radiuMiddle;
        // Accepted speeds are never negative, so a color pair always comes back here. The inner
        // color has alpha 0 at every speed, so the lit sector fades in from transparent at radiuIn
        // to opaque at radiuMiddle.
        int[] colors = calculateMarkHighLightColor(tempSpeed);
        RadialGradient radialGradient = new RadialGradient(dashboardBgLeft.getWidth() / 2 + dashboardBgPadding, screenHeight / 2, radiuMiddle, new int[]{colors[0], colors[0], colors[1]}, new float[]{0, percent, 1}, Shader.TileMode.CLAMP);
        paint.setShader(radialGradient);
        paint.setAlpha((int) (markProgress * ALPHA_MAX));
        RectF rectF = new RectF(dashboardBgLeft.getWidth() / 2 + dashboardBgPadding - radiuMiddle, screenHeight / 2 - radiuMiddle, dashboardBgLeft.getWidth() / 2 + dashboardBgPadding + radiuMiddle, screenHeight / 2 + radiuMiddle);
        canvas.drawArc(rectF, SPEED_START_ANGEL, angle, true, paint);


        //中间黑色的圈
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setAlpha((int) (markProgress * ALPHA_MAX));
        canvas.drawCircle(dashboardBgLeft.getWidth() / 2 + dashboardBgPadding, screenHeight / 2, radiuIn, paint);


        RectF rectF2 = new RectF(dashboardBgLeft.getWidth() / 2 + dashboardBgPadding - radiuOut, screenHeight / 2 - radiuOut, dashboardBgLeft.getWidth() / 2 + dashboardBgPadding + radiuOut, screenHeight / 2 + radiuOut);
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // A white overlay out to radiuOut that is transparent up to the stop and opaque at the
        // rim. It brightens the outermost pixels of the stroke ring along the lit sweep.
        float percent1 = (float) (radiuOut - dashboardPointerColorStroke) / (float) (radiuOut);
        RadialGradient radialGradient2 = new RadialGradient(dashboardBgLeft.getWidth() / 2 + dashboardBgPadding, screenHeight / 2, radiuOut, new int[]{0xffffff, 0xffffff, 0xffffffff}, new float[]{0, percent1, 1}, Shader.TileMode.CLAMP);
        paint.setShader(radialGradient2);
        paint.setAlpha((int) (markProgress * ALPHA_MAX));
        canvas.drawArc(rectF2, SPEED_START_ANGEL, angle, true, paint);

    }

    private void drawDashboardRightPointColor(Canvas canvas)
    {
        int tempSpeed = oldSpeed + (int) ((newSpeed - oldSpeed) * pointerProgress);
        // Six degrees per second, scaled by the opening, so "45" at full opening gives 270 and
        // ends at nine o'clock. Second 0 lights nothing, and the sector's colors still follow the
        // speed.
        int currentSecond = TextUtils.isEmpty(second) ? 0 : Integer.valueOf(second);
        int angle = Math.round(currentSecond * 6 * markProgress);
        if (angle == 0)
        {
            return;
        }

        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        float percent = (float) radiuIn / (float) radiuMiddle;
        int[] colors = calculateMarkHighLightColor(tempSpeed);
        RadialGradient radialGradient = new RadialGradient(screenWidth - dashboardBgPadding - dashboardBgRight.getWidth() / 2, screenHeight / 2, radiuMiddle, new int[]{colors[0], colors[0], colors[1]}, new float[]{0, percent, 1}, Shader.TileMode.CLAMP);
        paint.setShader(radialGradient);
        paint.setAlpha((int) (markProgress * ALPHA_MAX));
        RectF rectF = new RectF(screenWidth - dashboardBgPadding - dashboardBgRight.getWidth() / 2 - radiuMiddle, screenHeight / 2 - radiuMiddle, screenWidth - dashboardBgPadding - dashboardBgRight.getWidth() / 2 + radiuMiddle, screenHeight / 2 + radiuMiddle);
        canvas.drawArc(rectF, TIME_START_ANGEL, angle, true, paint);


        //中间黑色的圈
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setAlpha((int) (markProgress * ALPHA_MAX));
        canvas.drawCircle(screenWidth - dashboardBgPadding - dashboardBgRight.getWidth() / 2, screenHeight / 2, radiuIn, paint);


        RectF rectF2 = new RectF(screenWidth - dashboardBgPadding - dashboardBgRight.getWidth() / 2 - radiuOut, screenHeight / 2 - radiuOut, screenWidth - dashboardBgPadding - dashboardBgRight.getWidth() / 2 + radiuOut, screenHeight / 2 + radiuOut);
        float percent1 = (float) (radiuOut - dashboardPointerColorStroke) / (float) (radiuOut);
        RadialGradient radialGradient2 = new RadialGradient(screenWidth - dashboardBgPadding - dashboardBgRight.getWidth() / 2, screenHeight / 2, radiuOut, new int[]{0xffffff, 0xffffff, 0xffffffff}, new float[]{0, percent1, 1}, Shader.TileMode.CLAMP);
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setShader(radialGradient2);
        paint.setAlpha((int) (markProgress * ALPHA_MAX));
        canvas.drawArc(rectF2, TIME_START_ANGEL, angle, true, paint);

    }


    /**
     * 画指针
     */
    private void drawDashboardPointer(Canvas canvas)
    {
        // The filter adds anti-aliasing and bitmap filtering to every later draw on this canvas,
        // which smooths the rotated pointer bitmaps and the text drawn after them.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        paint.reset();
        paint.setAntiAlias(true);
        paint.setAlpha((int) (markProgress * ALPHA_MAX));
        // This value is truncated while the sector's sweep is rounded, so mid-move the pointer and
        // the lit edge can differ by one degree.
        int currentSpeed = oldSpeed + (int) ((newSpeed - oldSpeed) * pointerProgress);
        // The pointer turns one degree per km/h plus a fixed 230, about the left dial's center.
        // For example, 60 km/h with markProgress at 1 rotates it by 290 degrees.
        int angle = Math.round(currentSpeed * markProgress) + 230;
        canvas.save();
        // Rotating the canvas about the dial center and drawing the bitmap centered there spins
        // the pointer in place; save and restore keep the rotation off later layers.
        canvas.rotate(angle, dashboardBgLeft.getWidth() / 2 + dashboardBgPadding, screenHeight / 2);
        canvas.drawBitmap(dashboardPointerLeft, dashboardBgLeft.getWidth() / 2 + dashboardBgPadding - dashboardPointerLeft.getWidth() / 2, (screenHeight - dashboardPointerLeft.getHeight()) / 2, paint);
        canvas.restore();

        int currentSecond = TextUtils.isEmpty(second) ? 0 : Integer.valueOf(second);
        // Uses the same 6 degrees per second as the lit sector with no offset, so second 0 draws
        // the bitmap unrotated.
        int angle2 = Math.round(currentSecond * 6 * markProgress);
        canvas.save();
        canvas.rotate(angle2, screenWidth - dashboardBgPadding - dashboardBgRight.getWidth() / 2, screenHeight / 2);
        canvas.drawBitmap(dashboardPointerRight, screenWidth - dashboardBgPadding - dashboardBgLeft.getWidth() / 2 - dashboardPointerRight.getWidth() / 2, (screenHeight - dashboardPointerRight.getHeight()) / 2, paint);
        canvas.restore();
    }

    /**
     * 时间
     */
    private void drawDashboardTime(Canvas canvas)
    {
        // Draws the date panel in the middle of the view: the year above, the month on the center
        // line and the week below, each centered horizontally.
        paint.reset();
        paint.setTypeface(lightTf);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setAlpha((int) (markProgress * ALPHA_MAX));
        canvas.drawBitmap(timeBg, (screenWidth - timeBg.getWidth()) / 2, (screenHeight - timeBg.getHeight()) / 2, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(yearTextSize);
        // The year's baseline sits a quarter of the panel height plus half a line above the
        // center.
        canvas.drawText(year, screenWidth / 2, screenHeight / 2 - timeBg.getHeight() / 4 - getFontHeight() / 2, paint);

        paint.setTextSize(monthTextSize);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // The baseline is the box top minus the negative metrics top, which centers the month's
        // line box on the view's middle. Height 720, a 40-pixel line and top -32 give baseline
        // 372.
        canvas.drawText(month, screenWidth / 2, (screenHeight - getFontHeight()) / 2 - fontMetricsInt.top, paint);
        paint.setTextSize(weekTextSize);
        // The week's line box starts a quarter of the panel height plus half a line below the
        // center, using the month metrics taken above.
        canvas.drawText(week, screenWidth / 2, screenHeight / 2 + timeBg.getHeight() / 4 + getFontHeight() / 2 - fontMetricsInt.top, paint);

        paint.setTextSize(hourTextSize);
        paint.setTypeface(tf);
        int hourHeight = getFontHeight();
        // The hour and minute are centered on the right dial the same way. CLK then hangs from the
        // bottom of that line, with its top half a line below the center.
        canvas.drawText(hour + ":" + minate, screenWidth - dashboardBgPadding - dashboardBgRight.getWidth() / 2, (screenHeight - getFontHeight()) / 2 - paint.getFontMetricsInt().top, paint);
        paint.setTextSize(ampmTextSize);
        // setColor replaces the alpha as well, so the fade alpha is set again right after it.
        paint.setColor(0xff7f7e7e);
        paint.setAlpha((int) (markProgress * ALPHA_MAX));
        canvas.drawText(clock, screenWidth - dashboardBgPadding - dashboardBgRight.getWidth() / 2, screenHeight / 2 + hourHeight / 2 - paint.getFontMetricsInt().top, paint);
    }


    /**
     * 车速
     */
    private void drawDashboardSpeed(Canvas canvas)
    {
        // Draws the speed number centered on the left dial, with km/h hung under it the same way
        // CLK hangs on the right.
        paint.reset();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setAlpha((int) (markProgress * ALPHA_MAX));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(tf);

        paint.setTextSize(speedTextSize);
        int speedHeight = getFontHeight();
        // hasGpsSignal is false until a speed is accepted and after any rejected one. The number
        // shown uses the same truncated blend as the pointer.
        if (hasGpsSignal)
        {
            canvas.drawText(oldSpeed + (int) ((newSpeed - oldSpeed) * pointerProgress) + "", dashboardBgLeft.getWidth() / 2 + dashboardBgPadding, (screenHeight - speedHeight) / 2 - paint.getFontMetricsInt().top, paint);
        } else
        {
            canvas.drawText("--", dashboardBgLeft.getWidth() / 2 + dashboardBgPadding, (screenHeight - speedHeight) / 2 - paint.getFontMetricsInt().top, paint);
        }

        paint.setColor(0xff7f7e7e);
        paint.setAlpha((int) (markProgress * ALPHA_MAX));
        paint.setTextSize(unitTextSize);
        canvas.drawText("km/h", dashboardBgLeft.getWidth() / 2 + dashboardBgPadding, screenHeight / 2 + speedHeight / 2 - paint.getFontMetricsInt().top, paint);
    }

    /**
     * 顶部天气
     */
    private void drawDashboardWeather(Canvas canvas)
    {
        // weather stays null until setWeather first receives all four values. After that the strip
        // is always laid out, and isDisplayWeather only chooses between alpha 255 × markProgress
        // and 0.
        if (weather == null)
        {
            return;
        }
        paint.reset();
        int iconWidth = weather.getWidth();
        int iconHeight = weather.getHeight();
        // Each measurement uses the size and typeface its part is drawn with. reset clears the
        // typeface, so the degree sign, city and state are measured in the default face they are
        // drawn in.
        paint.setTextSize(temperatureTextSize);
        paint.setTypeface(extraLightTf);
        int tempWidth = getStringWidth(temperature);
        int tempHeight = getFontHeight();

        paint.reset();
        paint.setTextSize(temperatureUnitSize);
        int tempUnitWidth = getStringWidth(temperatureUnit);


        paint.reset();
        paint.setTextSize(cityTextSize);
        int cityWidth = getStringWidth(city);
        int cityHeight = getFontHeight();

        int stateWidth = getStringWidth(weatherState);
        int stateHeight = getFontHeight();

        int locationWidth = location.getWidth();
        int locationHeight = location.getHeight();

        int space1 = Math.round(scale * weatherSpace1);
        int space2 = Math.round(scale * weatherSpace2);
        // The total is icon + space1 + temperature + degree sign + space2 + the wider of the state
        // line and the location-icon-plus-city line. Widths 60, 50 and 20, a state of 80, a city
        // of 70 and a 16-pixel icon at scale 1 give max(80, 92) = 92, spaces of 15 and a total of
        // 237, so a 1280-wide view starts at 521.
        int weatherTotalWidth = iconWidth + tempWidth + tempUnitWidth + Math.max(stateWidth, cityWidth + locationWidth + space2) + Math.round(scale * (weatherSpace1 + weatherSpace2));
        float cureentAlpha = isDisplayWeather ? (ALPHA_MAX * markProgress) : 0;
        int startX = (screenWidth - weatherTotalWidth) / 2;
        int topMargin = Math.round(scale * weatherTopMargin);

        paint.setAlpha((int) cureentAlpha);
        paint.setAntiAlias(true);
        canvas.drawBitmap(weather, startX, topMargin, paint);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(temperatureTextSize);
        paint.setTypeface(extraLightTf);
        paint.setColor(0xffffffff);
        paint.setAlpha((int) cureentAlpha);
        Paint.FontMetricsInt tempMetrics = paint.getFontMetricsInt();
        // Centers the temperature's line box on the icon: an icon 60 high and a 50-pixel line put
        // the box top 5 pixels below topMargin.
        int tempTop = topMargin + (iconHeight - tempHeight) / 2;
        int tempBaseline = tempTop - tempMetrics.top;
        canvas.drawText(temperature, startX + iconWidth + space1, tempBaseline, paint);
        paint.setTextSize(temperatureUnitSize);
        // The degree sign's baseline is moved so its ascent line meets the temperature's ascent
        // line. Its top thus lines up with the digits' tops rather than sharing their baseline.
        canvas.drawText(temperatureUnit, startX + iconWidth + space1 + tempWidth, tempTop - tempMetrics.top + tempMetrics.ascent - paint.getFontMetricsInt().ascent, paint);


        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(cityTextSize);
        paint.setColor(0xffffffff);
        paint.setAlpha((int) cureentAlpha);
        // The right column ends at the temperature baseline. The state's line box sits above the
        // city line with space2 between them, and its baseline is found from its top as for the
        // temperature.
        canvas.drawText(weatherState, startX + iconWidth + space1 + tempWidth + tempUnitWidth + space2, tempBaseline - cityHeight - space2 - stateHeight - paint.getFontMetricsInt().top, paint);


        paint.reset();
        paint.setAntiAlias(true);
        paint.setAlpha((int) cureentAlpha);
        // The location icon's bottom rests on the temperature baseline. The city follows it after
        // about 6 scaled pixels, the gap the width sum counts as space2.
        canvas.drawBitmap(location, startX + iconWidth + space1 + tempWidth + tempUnitWidth + space2, tempBaseline - locationHeight, paint);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(cityTextSize);
        paint.setColor(0xffffffff);
        paint.setAlpha((int) cureentAlpha);
        if (!TextUtils.isEmpty(city))
        {
            canvas.drawText(city, startX + iconWidth + space1 + tempWidth + tempUnitWidth + space2 + locationWidth + (int) (scale * 6), tempBaseline - 2, paint);
        }
    }

    //计算刻度高亮部分的渐变颜色
    private int[] calculateMarkHighLightColor(int angle)
    {
        int[] colors = null;
        if (angle >= 0 && angle < 30)
        {
            int startcolor0 = 0, startColor1 = 0;
            // OR-ing the alpha into the top byte works because the array values have those bits
            // clear.
            startcolor0 |= highlightStartColors[0];
            startcolor0 |= HIGHLIGHT_START_ALPHA << 24;
            startColor1 |= highlightStartColors[1];
            startColor1 |= HIGHLIGHT_START_ALPHA << 24;

            int endcolor0 = 0, endColor1 = 0;
            endcolor0 |= highlightEndColors[0];
            endcolor0 |= HIGHLIGHT_END_ALPHA << 24;
            endColor1 |= highlightEndColors[1];
            endColor1 |= HIGHLIGHT_END_ALPHA << 24;

            colors = getColors(startcolor0, endcolor0, startColor1, endColor1, angle, LEVEL_0, LEVEL_1);
        } else if (angle >= 30 && angle < 70)
        {
            int startcolor0 = 0, startColor1 = 0;
            startcolor0 |= highlightStartColors[1];
            startcolor0 |= HIGHLIGHT_START_ALPHA << 24;
            startColor1 |= highlightStartColors[2];
            startColor1 |= HIGHLIGHT_START_ALPHA << 24;

            int endcolor0 = 0, endColor1 = 0;
            endcolor0 |= highlightEndColors[1];
            endcolor0 |= HIGHLIGHT_END_ALPHA << 24;
            endColor1 |= highlightEndColors[2];
            endColor1 |= HIGHLIGHT_END_ALPHA << 24;

            // Speed 50 lies halfway from 30 to 70, so each channel of colors[1] is the midpoint of
            // highlightEndColors[1] and [2]; red going from 26 to 248 gives 137.
            colors = getColors(startcolor0, endcolor0, startColor1, endColor1, angle, LEVEL_1, LEVEL_2);
        } else if (angle >= 70 && angle < 120)
        {
            int startcolor0 = 0, startColor1 = 0;
            startcolor0 |= highlightStartColors[2];
            startcolor0 |= HIGHLIGHT_START_ALPHA << 24;
            startColor1 |= highlightStartColors[3];
            startColor1 |= HIGHLIGHT_START_ALPHA << 24;

            int endcolor0 = 0, endColor1 = 0;
            endcolor0 |= highlightEndColors[2];
            endcolor0 |= HIGHLIGHT_END_ALPHA << 24;
            endColor1 |= highlightEndColors[3];
            endColor1 |= HIGHLIGHT_END_ALPHA << 24;

            colors = getColors(startcolor0, endcolor0, startColor1, endColor1, angle, LEVEL_2, LEVEL_3);
        } else if (angle >= 120)
        {
            int startcolor0 = 0, startColor1 = 0;
            startcolor0 |= highlightStartColors[3];
            startcolor0 |= HIGHLIGHT_START_ALPHA << 24;
            startColor1 |= highlightStartColors[3];
            startColor1 |= HIGHLIGHT_START_ALPHA << 24;

            int endcolor0 = 0, endColor1 = 0;
            endcolor0 |= highlightEndColors[3];
            endcolor0 |= HIGHLIGHT_END_ALPHA << 24;
            endColor1 |= highlightEndColors[3];
            endColor1 |= HIGHLIGHT_END_ALPHA << 24;

            colors = new int[]{startcolor0, endColor1};
        }
        return colors;
    }

    //计算左右表盘刻度背面的颜色
    private int[] calculateMarkBgColor(int angle)
    {
        int[] colors = null;
        if (angle >= 0 && angle < 30)
        {
            int startcolor0 = 0, startColor1 = 0;
            startcolor0 |= markColors[0];
            startcolor0 |= MARK_START_ALPHA << 24;
            startColor1 |= markColors[1];
            startColor1 |= MARK_START_ALPHA << 24;

            int endcolor0 = 0, endColor1 = 0;
            endcolor0 |= markColors[0];
            endcolor0 |= MARK_END_ALPHA << 24;
            endColor1 |= markColors[1];
            endColor1 |= MARK_END_ALPHA << 24;

            colors = getColors(startcolor0, endcolor0, startColor1, endColor1, angle, LEVEL_0, LEVEL_1);
        } else if (angle >= 30 && angle < 70)
        {
            int startcolor0 = 0, startColor1 = 0;
            startcolor0 |= markColors[1];
            startcolor0 |= MARK_START_ALPHA << 24;
            startColor1 |= markColors[2];
            startColor1 |= MARK_START_ALPHA << 24;

            int endcolor0 = 0, endColor1 = 0;
            endcolor0 |= markColors[1];
            endcolor0 |= MARK_END_ALPHA << 24;
            endColor1 |= markColors[2];
            endColor1 |= MARK_END_ALPHA << 24;

            colors = getColors(startcolor0, endcolor0, startColor1, endColor1, angle, LEVEL_1, LEVEL_2);
        } else if (angle >= 70 && angle < 120)
        {
            int startcolor0 = 0, startColor1 = 0;
            startcolor0 |= markColors[2];
            startcolor0 |= MARK_START_ALPHA << 24;
            startColor1 |= markColors[3];
            startColor1 |= MARK_START_ALPHA << 24;

            int endcolor0 = 0, endColor1 = 0;
            endcolor0 |= markColors[2];
            endcolor0 |= MARK_END_ALPHA << 24;
            endColor1 |= markColors[3];
            endColor1 |= MARK_END_ALPHA << 24;

            colors = getColors(startcolor0, endcolor0, startColor1, endColor1, angle, LEVEL_2, LEVEL_3);
        } else if (angle >= 120)
        {
            int startcolor0 = 0, startColor1 = 0;
            // Plain assignment here gives the same result as OR-ing into 0 in the other branches.
            startcolor0 = markColors[3];
            startcolor0 |= MARK_START_ALPHA << 24;
            startColor1 = markColors[3];
            startColor1 |= MARK_START_ALPHA << 24;

            int endcolor0 = 0, endColor1 = 0;
            endcolor0 = markColors[3];
            endcolor0 |= MARK_END_ALPHA << 24;
            endColor1 = markColors[3];
            endColor1 |= MARK_END_ALPHA << 24;

            colors = new int[]{startcolor0, endColor1};
        }
        return colors;
    }

    //计算左右刻度的边框颜色
    private int calculateMarkStrokeColor(int angle)
    {
        int color = 0;
        if (angle >= 0 && angle < 30)
        {
            color = getColor(strokeColors[0], strokeColors[1], angle, LEVEL_0, LEVEL_1);
        } else if (angle >= 30 && angle < 70)
        {
            color = getColor(strokeColors[1], strokeColors[2], angle, LEVEL_1, LEVEL_2);
        } else if (angle >= 70 && angle < 120)
        {
            color = getColor(strokeColors[2], strokeColors[3], angle, LEVEL_2, LEVEL_3);
        } else if (angle >= 120)
        {
            color = strokeColors[3];
        }
        return color;
    }

    private int[] getColors(int startColor0, int endColor0, int startColor1, int endColor1, int angle, int start, int end)
    {
        int[] tempColors = new int[2];
        tempColors[0] = getColor(startColor0, startColor1, angle, start, end);
        tempColors[1] = getColor(endColor0, endColor1, angle, start, end);
        return tempColors;
    }

    private int getColor(int sColor, int eColor, int angle, int start, int end)
    {
        int[] startColor = new int[4];// A R G B
        startColor[0] = Color.alpha(sColor);
        startColor[1] = Color.red(sColor);
        startColor[2] = Color.green(sColor);
        startColor[3] = Color.blue(sColor);


        int[] endColor = new int[4];// A R G B
        endColor[0] = Color.alpha(eColor);// A
        endColor[1] = Color.red(eColor);// R
        endColor[2] = Color.green(eColor);// G
        endColor[3] = Color.blue(eColor);// B

        int tempAlpha = getSimpleColor(startColor[0], endColor[0], angle, start, end);
        int tempRed = getSimpleColor(startColor[1], endColor[1], angle, start, end);
        int tempGreen = getSimpleColor(startColor[2], endColor[2], angle, start, end);
        int tempBlue = getSimpleColor(startColor[3], endColor[3], angle, start, end);

        return Color.argb(tempAlpha, tempRed, tempGreen, tempBlue);

    }

    private int getSimpleColor(int i, int j, int angle, int start, int end)
    {
        return (int) ((j - i) * 1.0f * (angle - start) / (end - start)) + i;
    }
}
