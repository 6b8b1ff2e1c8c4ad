/*
 * Draws a twin-dial dashboard: the left dial shows an animated speed on a 0–240 scale, and the
 * right dial shows the current second on a 0–60 scale, each spread over 288 degrees. The date sits
 * in the middle, the hour and minute inside the right dial, and a weather row along the top. Each
 * override paints one layer with the shared paint and matrix fields and resets them first, so no
 * settings leak from one layer into the next. Speed is interpolated as oldSpeed + (newSpeed −
 * oldSpeed) × pointerProgress, and initProgress fades every layer in through alpha and, for the
 * right dial and both pointers, through the sweep. Both dial centres sit on the vertical middle, 2
 * px plus half of dashWidth in from each side edge.
 */
package com.studio.xlauncher.view.dashboardview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.studio.xlauncher.R;
import com.studio.xlauncher.utils.ImageUtils;

/**
 * With the default sizes the outer track has radius 200, the bold ring spans radius 139 to 187,
 * and each dial box is 446 px wide.
 */
public class DashboardView3 extends AbstractDashboardView {

    /**
     * 大圆半径、中圆半径、小圆半径
     */
    private int radiuOut, radiuMiddle, radiuIn;

    /**
     * 圆背景半径
     */
    private int radiuBg;
    /**
     * 仪表盘宽度、各标杆构成元素宽度
     */
    private int dashWidth, strokeWidth, strokeWidth1, strokeWidth2, strokeWidth3;

    /**
     * Asset loaded by initTypeface for the date, time and speed text.
     */
    private static final String fontPath = "fonts/Panton.otf";

    /**
     * Centre-to-edge colours of the screen-centre radial background, going from navy to black at
     * radius radiuBg.
     */
    private static final int bgColors[] = {0xff071129, 0xff000000};
    private static final int strokeColor = 0xff192c64;
    /**
     * Sweep colours of the bold rings; the right list is the left list reversed, so the two dials
     * mirror each other.
     */
    private static final int strokeBoldLeftColors[] = {0xff5ba0ee, 0xff4256bc, 0xff000000};
    private static final int strokeBoldRightColors[] = {0xff000000, 0xff4256bc, 0xff5ba0ee};
    /**
     * Progress-arc colours: the left lists peak in full white at the current value's stop, and the
     * right lists mirror them for an arc that grows counterclockwise.
     */
    private static final int strokeProgressLeftColors[] = {0x66ffffff, 0xffffffff, 0x00ffffff};
    private static final int strokeProgressRightColors[] = {0x00ffffff, 0xffffffff, 0x66ffffff};
    private static final int strokeBoldProgressLeftColors[] = {0x4cffffff, 0xffffffff, 0x00ffffff};
    private static final int strokeBoldProgressRightColors[] = {0x00ffffff, 0xffffffff, 0x4cffffff};

    /**
     * Optional; when the attribute is absent it stays null and drawDashboardDay lays out the date
     * text as if the background had zero size.
     */
    protected Bitmap timeBg;
    private Bitmap pointer;
    private Bitmap dashboardMarkLeft;
    private Bitmap dashboardMarkRight;
    /**
     * Centre colour of each dial's shadow gradient, held out to radius dashBgRadiu.
     */
    private static final int dashBgColor = 0xff0b1837;
    private int dashBgRadiu;

    private Typeface weatherTypeface;
    private static final String weatherFontPath = "fonts/helveticaneueltstd_th.otf";

    public DashboardView3(Context context) {
        this(context, null);
    }

    public DashboardView3(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardView3(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Dimensions are read in pixels; the fallback values are raw pixel counts and are not
        // multiplied by scale.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DashboardView, defStyleAttr, 0);
        dashWidth = typedArray.getDimensionPixelSize(R.styleable.DashboardView_dashboard3_dash_width, 446);
        radiuOut = typedArray.getDimensionPixelSize(R.styleable.DashboardView_dashboard3_radiu_out, 200);
        radiuMiddle = typedArray.getDimensionPixelSize(R.styleable.DashboardView_dashboard3_radiu_middle, 187);
        radiuIn = typedArray.getDimensionPixelSize(R.styleable.DashboardView_dashboard3_radiu_in, 139);
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.DashboardView_dashboard3_stroke_width, 7);
        strokeWidth1 = typedArray.getDimensionPixelSize(R.styleable.DashboardView_dashboard3_stroke_width1, 6);
        strokeWidth2 = typedArray.getDimensionPixelSize(R.styleable.DashboardView_dashboard3_stroke_width2, 48);
        strokeWidth3 = typedArray.getDimensionPixelSize(R.styleable.DashboardView_dashboard3_stroke_width3, 4);
        radiuBg = typedArray.getDimensionPixelSize(R.styleable.DashboardView_dashboard_radiu_bg, 150);
        dashBgRadiu = typedArray.getDimensionPixelSize(R.styleable.DashboardView_dashboard_time_bg_radiu, 60);
        // Only the time background is null-checked; it is converted to a bitmap and scaled by the
        // inherited scale factor on both axes.
        Drawable timeBgDrawable = typedArray.getDrawable(R.styleable.DashboardView_dashboard1_time_bg);
        if (timeBgDrawable != null) {
            timeBg = ImageUtils.drawable2Bitmap(timeBgDrawable);
            timeBg = ImageUtils.scaleBitmap(timeBg, scale, scale);
        }
        // The mark and pointer images are converted and scaled by the same factor as the time
        // background.
        dashboardMarkLeft = ImageUtils.drawable2Bitmap(typedArray.getDrawable(R.styleable.DashboardView_dashboard1_mark_left));
        dashboardMarkLeft = ImageUtils.scaleBitmap(dashboardMarkLeft, scale, scale);
        dashboardMarkRight = ImageUtils.drawable2Bitmap(typedArray.getDrawable(R.styleable.DashboardView_dashboard1_mark_right));
        dashboardMarkRight = ImageUtils.scaleBitmap(dashboardMarkRight, scale, scale);
        //指针
        pointer = ImageUtils.drawable2Bitmap(typedArray.getDrawable(R.styleable.DashboardView_dashboard1_pointer));
        pointer = ImageUtils.scaleBitmap(pointer, scale, scale);
        // Called only after every attribute has been read, because a TypedArray must not be read
        // once recycled.
        typedArray.recycle();
    }

    @Override
    protected void initTypeface() {
        // typeface serves the date, time and speed text; weatherTypeface is set only while the
        // temperature and its degree sign are drawn.
        typeface = Typeface.createFromAsset(mContext.getAssets(), fontPath);
        weatherTypeface = Typeface.createFromAsset(this.mContext.getAssets(), weatherFontPath);
    }

    @Override
    protected void drawDashboardBg(Canvas canvas) {
        int startValue = oldSpeed, endValue = newSpeed, currentValue = oldSpeed + (int) ((newSpeed - oldSpeed) * pointerProgress);
        /*************************绘制圆************************************/
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        float bgStops[] = {0f, 1f};
        /*绘制中心渐变背景*/
        RadialGradient radialGradient = new RadialGradient(screenWidth / 2, screenHeight / 2, radiuBg, bgColors, bgStops,
                Shader.TileMode.CLAMP);
        paint.setShader(radialGradient);
        paint.setAlpha((int) (initProgress * 255));
        canvas.drawCircle(screenWidth / 2, screenHeight / 2, radiuBg, paint);
        /*绘制阴影效果*/
        int dashCenterX = (dashWidth / 2 + 2), dashCenterY = screenHeight / 2;
        int shadowRadius = Math.round(dashWidth / 2 + scale * 10f);
        radialGradient = new RadialGradient(dashCenterX, dashCenterY, shadowRadius,
                new int[]{dashBgColor, Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                new float[]{0f, dashBgRadiu * 1f / shadowRadius, radiuOut * 1f / shadowRadius, 1f}, Shader.TileMode.CLAMP);
        paint.setShader(radialGradient);
        paint.setAlpha((int) (initProgress * 255));
        canvas.drawCircle(dashCenterX, dashCenterY, shadowRadius, paint);
        // The same gradient is rebuilt at the right dial's centre, kept the same 2 px in from the
        // right edge.
        dashCenterX = (screenWidth - 2 - dashWidth / 2);
        dashCenterY = screenHeight / 2;
        radialGradient = new RadialGradient(dashCenterX, dashCenterY, shadowRadius,
                new int[]{dashBgColor, Color.BLACK, Color.BLACK, Color.TRANSPARENT},
                new float[]{0f, dashBgRadiu * 1f / shadowRadius, radiuOut * 1f / shadowRadius, 1f}, Shader.TileMode.CLAMP);
        paint.setShader(radialGradient);
        paint.setAlpha((int) (initProgress * 255));
        canvas.drawCircle(dashCenterX, dashCenterY, shadowRadius, paint);
    }

    @Override
    protected void drawDashboardMarkColor(Canvas canvas) {
        int dashLeftCenterX = dashWidth / 2 + 2;
        int dashLeftCenterY = screenHeight / 2;
        int dashRightCenterX = screenWidth - 2 - dashWidth / 2;
        int dashRightCenterY = screenHeight / 2;
        //重置画笔
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        int startValue = oldSpeed, endValue = newSpeed, currentValue = oldSpeed + (int) ((newSpeed - oldSpeed) * pointerProgress);
        /*********************绘制标线素材*****************************/
        //绘制标杆
        paint.setColor(strokeColor);
        paint.setAlpha((int) (initProgress * 255));
        // Track arcs: the oval is inset by half the stroke, so the stroke's outer edge lies on
        // radiuOut. Canvas angles run clockwise from 3 o'clock, so the left track starts at 90° (6
        // o'clock) and ends at 378° = 18°, while the right one starts at 162° and ends at 450° = 6
        // o'clock; the two 288° tracks are mirror images.
        RectF ovalOut = new RectF(dashWidth / 2 + 2 - radiuOut + strokeWidth / 2,
                screenHeight / 2 - radiuOut + strokeWidth / 2,
                dashWidth / 2 + 2 + radiuOut - strokeWidth / 2,
                screenHeight / 2 + radiuOut - strokeWidth / 2);
        canvas.drawArc(ovalOut, 90, 288, false, paint);
        RectF ovalOut2 = new RectF(screenWidth - 2 - dashWidth / 2 - radiuOut + strokeWidth / 2,
                screenHeight / 2 - radiuOut + strokeWidth / 2,
                screenWidth - 2 - dashWidth / 2 + radiuOut - strokeWidth / 2,
                screenHeight / 2 + radiuOut - strokeWidth / 2);
        canvas.drawArc(ovalOut2, 162, 288, false, paint);
        //绘制左侧标线颜色
        matrix.reset();
        // Bold ring: a full circle stroked strokeWidth2 wide at radius radiuMiddle −
        // strokeWidth2/2, so the band runs inward from radiuMiddle; with defaults that is 187 − 48
        // = 139, the default inner radius.
        paint.setStrokeWidth(strokeWidth2);
        float dashStrokeBoldStops[] = new float[]{0f, 0.5f, 1f};
        SweepGradient sweepGradient = new SweepGradient(dashLeftCenterX, dashLeftCenterY, strokeBoldLeftColors, dashStrokeBoldStops);
        // A SweepGradient starts at 3 o'clock, so rotating it 90° about the dial centre puts
        // position 0 at 6 o'clock, where the arcs start. The left ring is therefore lightest at
        // the bottom, mid blue at the top (stop 0.5) and black just before it returns to the
        // bottom.
        matrix.setRotate(90f, dashLeftCenterX, dashLeftCenterY);
        sweepGradient.setLocalMatrix(matrix);
        paint.setShader(sweepGradient);
        paint.setAlpha((int) (initProgress * 255));
        canvas.drawCircle(dashLeftCenterX, dashLeftCenterY, radiuMiddle - strokeWidth2 / 2, paint);
        //绘制右侧标线颜色
        paint.setStrokeWidth(strokeWidth2);
        // With the reversed colours each ring is lightest on the side of 6 o'clock where its own
        // dial's values begin: lower left for the left dial, lower right for the right one.
        sweepGradient = new SweepGradient(dashRightCenterX, dashRightCenterY, strokeBoldRightColors, dashStrokeBoldStops);
        matrix.setRotate(90f, dashRightCenterX, dashRightCenterY);
        sweepGradient.setLocalMatrix(matrix);
        paint.setShader(sweepGradient);
        paint.setAlpha((int) (initProgress * 255));
        canvas.drawCircle(dashRightCenterX, dashRightCenterY, radiuMiddle - strokeWidth2 / 2, paint);

    }

    @Override
    protected void drawDashboardLeftProgressColor(Canvas canvas) {
        int dashLeftCenterX = dashWidth / 2 + 2;
        int dashLeftCenterY = screenHeight / 2;
        // Interpolated speed, truncated to int: from 40 to 80 at pointerProgress 0.5 it gives 40 +
        // (int) 20.0 = 60.
        int currentValue = oldSpeed + (int) ((newSpeed - oldSpeed) * pointerProgress);
        matrix.reset();
        /*************************绘制左侧进度******************************/
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        // 240 units fill the 288° track, 1.2° per unit: at 120 the arc sweeps 144° and its
        // gradient stop sits at 144/360 = 0.4. The thin arc brightens from 0x66 white at the
        // bottom to full white at the current value. Unlike the pointer, this sweep is not scaled
        // by initProgress, and nothing clamps the value, so 300 sweeps a full 360°.
        float left1SweepAngle = currentValue * 288f / 240f;
        float left1BgStops[] = new float[]{0f, left1SweepAngle / 360, 1f};
        SweepGradient sweepGradient = new SweepGradient(dashLeftCenterX, dashLeftCenterY, strokeProgressLeftColors, left1BgStops);
        matrix.setRotate(90f, dashLeftCenterX, dashLeftCenterY);
        sweepGradient.setLocalMatrix(matrix);
        paint.setShader(sweepGradient);
        paint.setAlpha((int) (initProgress * 255));
        RectF ovalOut = new RectF(dashWidth / 2 + 2 - radiuOut + strokeWidth / 2,
                screenHeight / 2 - radiuOut + strokeWidth / 2,
                dashWidth / 2 + 2 + radiuOut - strokeWidth / 2,
                screenHeight / 2 + radiuOut - strokeWidth / 2);
        canvas.drawArc(ovalOut, 90, left1SweepAngle, false, paint);
        float left2SweepAngle = currentValue * 288f / 240f;
        float left2BgStops[] = new float[]{0f, left2SweepAngle / 360, 1f};
        // The bold progress arc repeats the same angle over the bold ring's band, inset by half of
        // strokeWidth2 so it covers radiuMiddle inward.
        paint.setStrokeWidth(strokeWidth2);
        sweepGradient = new SweepGradient(dashLeftCenterX, dashLeftCenterY, strokeBoldProgressLeftColors, left2BgStops);
        sweepGradient.setLocalMatrix(matrix);
        paint.setShader(sweepGradient);
        paint.setAlpha((int) (initProgress * 255));
        ovalOut = new RectF(dashWidth / 2 + 2 - radiuMiddle + strokeWidth2 / 2,
                screenHeight / 2 - radiuMiddle + strokeWidth2 / 2,
                dashWidth / 2 + 2 + radiuMiddle - strokeWidth2 / 2,
                screenHeight / 2 + radiuMiddle - strokeWidth2 / 2);
        canvas.drawArc(ovalOut, 90, left2SweepAngle, false, paint);
    }

    /**
     * Draws the right dial's seconds progress, growing counterclockwise from 6 o'clock. The second
     * string is parsed with Integer.valueOf: an empty or null string gives 0, and a non-numeric
     * one throws NumberFormatException.
     */
    @Override
    protected void drawDashboardRightProgressColor(Canvas canvas) {
        //转化时间，秒， 0-60
        int second = TextUtils.isEmpty(this.second) ? 0 : Integer.valueOf(this.second);
        int dashRightCenterX = screenWidth - 2 - dashWidth / 2;
        int dashRightCenterY = screenHeight / 2;
        matrix.reset();
        /*************************绘制右侧进度************************************/
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        // 60 seconds fill the 288° track (4.8° per second), scaled by initProgress: at 30 s the
        // sweep is 144°. The arc runs from 450 − 144 = 306° clockwise back to 450°, so it grows
        // counterclockwise. Its stop 1 − 144/360 = 0.6 falls at 90 + 216 = 306°, the leading end,
        // which is full white and fades to 0x66 white at the bottom.
        float right1SweepAngle = second * 288f / 60f * initProgress;
        float right1BgStops[] = new float[]{0f, 1f - right1SweepAngle / 360, 1f};
        SweepGradient sweepGradient = new SweepGradient(dashRightCenterX, dashRightCenterY, strokeProgressRightColors, right1BgStops);
        matrix.setRotate(90f, dashRightCenterX, dashRightCenterY);
        sweepGradient.setLocalMatrix(matrix);
        paint.setShader(sweepGradient);
        paint.setAlpha((int) (initProgress * 255));
        RectF ovalOut = new RectF(screenWidth - 2 - dashWidth / 2 - radiuOut + strokeWidth / 2,
                screenHeight / 2 - radiuOut + strokeWidth / 2,
                screenWidth - 2 - dashWidth / 2 + radiuOut - strokeWidth / 2,
                screenHeight / 2 + radiuOut - strokeWidth / 2);
        canvas.drawArc(ovalOut, 450 - right1SweepAngle, right1SweepAngle, false, paint);
        float right2SweepAngle = second * 288f / 60f * initProgress;
        float right2BgStops[] = new float[]{0f, 1f - right2SweepAngle / 360, 1f};
        // The bold arc uses the same angles over the bold ring's band.
        paint.setStrokeWidth(strokeWidth2);
        sweepGradient = new SweepGradient(dashRightCenterX, dashRightCenterY, strokeBoldProgressRightColors, right2BgStops);
        sweepGradient.setLocalMatrix(matrix);
        paint.setShader(sweepGradient);
        paint.setAlpha((int) (initProgress * 255));
        ovalOut = new RectF(screenWidth - 2 - dashWidth / 2 - radiuMiddle + strokeWidth2 / 2,
                screenHeight / 2 - radiuMiddle + strokeWidth2 / 2,
                screenWidth - 2 - dashWidth / 2 + radiuMiddle - strokeWidth2 / 2,
                screenHeight / 2 + radiuMiddle - strokeWidth2 / 2);
        canvas.drawArc(ovalOut, 450 - right2SweepAngle, right2SweepAngle, false, paint);
    }

    @Override
    protected void drawDashboardMark(Canvas canvas) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setAlpha((int) (initProgress * 255));
        // Both marks are centred on their dial centres. Both take their vertical offset from the
        // left bitmap's height, so the right one is centred only when its height matches.
        int dashMarkY = (screenHeight - dashboardMarkLeft.getHeight()) / 2;
        int dashMarkLeftX = (dashWidth - dashboardMarkLeft.getWidth()) / 2 + 2;
        int dashMarkRightX = screenWidth - 2 - dashWidth / 2 - dashboardMarkRight.getWidth() / 2;
        canvas.drawBitmap(dashboardMarkLeft, dashMarkLeftX, dashMarkY, paint);
        canvas.drawBitmap(dashboardMarkRight, dashMarkRightX, dashMarkY, paint);
    }

    @Override
    protected void drawDashboardPointer(Canvas canvas) {
        // Each helper resets paint and matrix itself, so neither relies on state left by the
        // other.
        drawDashboardLeftPointer(canvas);
        drawDashboardRightPointer(canvas);
    }

    private void drawDashboardLeftPointer(Canvas canvas) {
        int dashLeftCenterX = dashWidth / 2 + 2;
        int dashLeftCenterY = screenHeight / 2;
        int currentValue = oldSpeed + (int) ((newSpeed - oldSpeed) * pointerProgress);
        matrix.reset();
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        // The glow stroke covers the thin track, two strokeWidth1 gaps and the bold ring: 7 + 2×6
        // + 48 = 67 px with defaults. It is inset so its outer edge sits on radiuOut.
        int pointerStrokeWidth = strokeWidth + strokeWidth1 * 2 + strokeWidth2;
        paint.setStrokeWidth(pointerStrokeWidth);
        paint.setAntiAlias(true);
        // Here the angle is scaled by initProgress. The glow is a trailing arc at most 10° long
        // that ends at the pointer: at 144° it runs from 224° to 234°. Below 10° it starts at 90°
        // and is as long as the sweep.
        float sweepProgreess = currentValue * 288f / 240f * initProgress;
        float sweepAngle = sweepProgreess > 10 ? 10 : sweepProgreess;
        float start = sweepProgreess > sweepAngle ? 90 + sweepProgreess - sweepAngle : 90;
        // Stops are angles past 6 o'clock divided by 360: at 144° they are 0, 134/360 ≈ 0.372, 0.4
        // and 1. The glow stays transparent until the arc's start, rises to full white at the
        // pointer and fades out beyond it.
        float bgStops[] = new float[]{0f, (start - 90) / 360, (start + sweepAngle - 90) / 360, 1};
        SweepGradient sweepGradient = new SweepGradient(dashLeftCenterX, dashLeftCenterY, new int[]{0x00ffffff, 0x00ffffff, 0xffffffff, 0x00ffffff}, bgStops);
        matrix.setRotate(90f, dashLeftCenterX, dashLeftCenterY);
        sweepGradient.setLocalMatrix(matrix);
        paint.setShader(sweepGradient);
        paint.setAlpha((int) (initProgress * 255));
        RectF ovalOut = new RectF(dashWidth / 2 + 2 - radiuOut + pointerStrokeWidth / 2,
                screenHeight / 2 - radiuOut + pointerStrokeWidth / 2,
                dashWidth / 2 + 2 + radiuOut - pointerStrokeWidth / 2,
                screenHeight / 2 + radiuOut - pointerStrokeWidth / 2);
        canvas.drawArc(ovalOut, start, sweepAngle, false, paint);

        paint.reset();
        paint.setAntiAlias(true);
        paint.setAlpha((int) (255 * initProgress));
        canvas.save();
        // The pointer bitmap is centred on the dial and rotated clockwise by the same sweep, so it
        // turns with the glow; save and restore keep the rotation off later layers.
        float angle = sweepProgreess;
        canvas.rotate(angle, dashLeftCenterX, dashLeftCenterY);
        int pointerX = (dashWidth - pointer.getWidth()) / 2 + 2;
        int pointerY = (screenHeight - pointer.getHeight()) / 2;
        canvas.drawBitmap(pointer, pointerX, pointerY, paint);
        canvas.restore();
    }

    private void drawDashboardRightPointer(Canvas canvas) {
        int dashRightCenterX = screenWidth - 2 - dashWidth / 2;
        int dashRightCenterY = screenHeight / 2;
        matrix.reset();
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        int second = TextUtils.isEmpty(this.second) ? 0 : Integer.valueOf(this.second);
        // Uses the same 4.8° per second as the progress arc. The glow starts at 450 − sweep, at
        // the pointer, and trails up to 10° clockwise toward 6 o'clock: at 30 s and initProgress 1
        // it spans 306° to 316°.
        float maxAngle = second * 288f / 60f;
        float sweepProgreess = maxAngle * initProgress;
        float sweepAngle = sweepProgreess < 10 ? sweepProgreess : 10;
        float start = 450 - sweepProgreess;
        int pointerStrokeWidth = strokeWidth + strokeWidth1 * 2 + strokeWidth2;
        paint.setStrokeWidth(pointerStrokeWidth);
        // At 30 s the stops are 0, 216/360 = 0.6, 226/360 ≈ 0.628 and 1, with full white at 0.6,
        // so the glow is brightest at the pointer and fades over the 10° behind it, mirroring the
        // left dial. At 0 s the start is 450° and both middle stops reach 1.
        float bgStops[] = new float[]{0f, (start - 90) / 360, (start + sweepAngle - 90) / 360, 1f};
        SweepGradient sweepGradient = new SweepGradient(dashRightCenterX, dashRightCenterY, new int[]{0x00ffffff, 0xffffffff, 0x00ffffff, 0x00ffffff}, bgStops);
        matrix.setRotate(90f, dashRightCenterX, dashRightCenterY);
        sweepGradient.setLocalMatrix(matrix);
        paint.setShader(sweepGradient);
        paint.setAlpha((int) (initProgress * 255));
        RectF ovalOut = new RectF(screenWidth - 2 - dashWidth / 2 - radiuOut + pointerStrokeWidth / 2,
                screenHeight / 2 - radiuOut + pointerStrokeWidth / 2,
                screenWidth - 2 - dashWidth / 2 + radiuOut - pointerStrokeWidth / 2,
                screenHeight / 2 + radiuOut - pointerStrokeWidth / 2);
        canvas.drawArc(ovalOut, start, sweepAngle, false, paint);


        paint.reset();
        paint.setAntiAlias(true);
        paint.setAlpha((int) (255 * initProgress));
        canvas.save();
        // Rotating by 360 − sweep is a counterclockwise turn by the sweep, matching the arc's
        // counterclockwise growth.
        float angle = 360 - sweepProgreess;
        canvas.rotate(angle, dashRightCenterX, dashRightCenterY);
        int indicatorX = screenWidth - 2 - dashWidth / 2 - pointer.getWidth() / 2;
        int indicatorY = screenHeight / 2 - pointer.getHeight() / 2;
        canvas.drawBitmap(pointer, indicatorX, indicatorY, paint);
        canvas.restore();
    }

    @Override
    protected void drawDashboardDay(Canvas canvas) {
        // Without a time background the year, month and week lines stack right on one another.
        int width = timeBg == null ? 0 : timeBg.getWidth();
        int height = timeBg == null ? 0 : timeBg.getHeight();
        // The time background is centred on the screen; the year sits a quarter of its height
        // above centre and the week a quarter below.
        int x = (screenWidth - width) / 2;
        int y = (screenHeight - height) / 2;
        paint.reset();
        paint.setTypeface(typeface);
        paint.setColor(0xffffffff);
        paint.setAntiAlias(true);
        paint.setAlpha((int) (initProgress * 255));
        if (timeBg != null) {
            canvas.drawBitmap(timeBg, x, y, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(yearTextSize);
        int textHeight = getFontHeight();
        int textX = screenWidth / 2;
        // drawText takes a baseline: the year's baseline lies height/4 plus half a text height
        // above centre, e.g. 30 + 15 = 45 px for a 120 px background and 30 px text.
        int textY = screenHeight / 2 - height / 4 - textHeight / 2;
        canvas.drawText(year, textX, textY, paint);

        paint.setTextSize(monthTextSize);
        textHeight = getFontHeight();
        textX = screenWidth / 2;
        Paint.FontMetricsInt monthFontMetrics = paint.getFontMetricsInt();
        // The month is centred vertically: its text box top goes at (screenHeight − textHeight)/2,
        // and subtracting the negative top metric moves the baseline down from that edge.
        textY = (screenHeight - textHeight) / 2 - monthFontMetrics.top;
        canvas.drawText(month, textX, textY, paint);

        paint.setTextSize(weekTextSize);
        textHeight = getFontHeight();
        textX = screenWidth / 2;
        // The week baseline lies height/4 plus half its text height below centre, moved further by
        // the month font's top metric, which was measured at month size, not week size.
        textY = screenHeight / 2 + height / 4 + textHeight / 2 - monthFontMetrics.top;
        canvas.drawText(week, textX, textY, paint);

        paint.setTextSize(hourTextSize);
        // The hour and minate strings are joined with a colon and centred inside the right dial,
        // the same way as the month.
        String time = hour + ":" + minate;
        textHeight = getFontHeight();
        textX = screenWidth - 2 - dashWidth / 2;
        textY = (screenHeight - textHeight) / 2 - paint.getFontMetricsInt().top;
        canvas.drawText(time, textX, textY, paint);
    }

    @Override
    protected void drawDashboardSpeed(Canvas canvas) {
        paint.reset();
        paint.setColor(0xffffffff);
        paint.setAntiAlias(true);
        paint.setAlpha((int) (initProgress * 255));
        paint.setTextAlign(Paint.Align.CENTER);
        //绘制速度
        paint.setTypeface(typeface);
        paint.setTextSize(speedTextSize);
        // Centred on the left dial with the month's rule. It shows the same interpolated value as
        // the progress arc, without initProgress scaling, and "--" while hasGpsSignal is false.
        int textHeight = getFontHeight();
        int textX = dashWidth / 2 + 2;
        int textY = (screenHeight - textHeight) / 2 - paint.getFontMetricsInt().top;
        int currentValue = oldSpeed + (int) ((newSpeed - oldSpeed) * pointerProgress);
        if (hasGpsSignal) {
            canvas.drawText(currentValue + "", textX, textY, paint);
        } else {
            canvas.drawText("--", textX, textY, paint);
        }
    }

    /**
     * Left empty; the hour and minute text is drawn by drawDashboardDay inside the right dial.
     */
    @Override
    protected void drawDashboardTime(Canvas canvas) {

    }

    @Override
    protected void drawDashboardWeather(Canvas canvas) {
        // Nothing is drawn while the weather icon is null or recycled.
        if (weather == null || weather.isRecycled()) {
            return;
        }
        int tempHeight=0,
                weatherHeight=0,weatherWidth=0,tempWidth=0;
        paint.reset();
        weatherWidth = weather.getWidth();
        weatherHeight = weather.getHeight();

        // Each piece is measured after the paint gets that piece's size and typeface: the
        // temperature in weatherTypeface, then the degree sign, city and state in the default
        // typeface after a reset.
        paint.setTextSize(temperatureTextSize);
        paint.setTypeface(weatherTypeface);
        tempWidth= getStringWidth(temperature);
        tempHeight = getFontHeight();

        paint.reset();
        paint.setTextSize(temperatureUnitSize);
        int degreeWidth = getStringWidth("°");
        int degreeHeight = getFontHeight();

        paint.reset();
        paint.setTextSize(cityTextSize);
        int cityWidth = getStringWidth(city);
        int cityHeight = getFontHeight();
        int stateWidth = getStringWidth(weatherState);
        int stateHeight = getFontHeight();
        int locationHeight = location.getHeight();
        int locationWidth = location.getWidth();
        // Row width adds the icon, the temperature, the degree sign and the wider of the state
        // text and the location-icon-plus-city line with its 6×scale gap. The final 15×scale
        // covers the 9×scale gap after the icon and the 6×scale gap after the degree sign. At
        // scale 1 with widths 60, 50, 10 and max(40, 12 + 30 + 6) = 48, the row is 183 px and
        // starts at (1280 − 183)/2 = 548 on a 1280 px screen.
        int rowWidth = weatherWidth + tempWidth + degreeWidth +  Math.max(stateWidth,cityWidth + locationWidth + Math.round(6 * scale)) + Math.round(15 * scale);
        // When isDisplayWeather is false the layout still runs, but every piece is drawn at alpha
        // 0.
        int alpha = isDisplayWeather ? (int) (255 * initProgress) : 0;
        int startX = (screenWidth - rowWidth) / 2;
        int startY = Math.round(weatherTopMargin * scale);
        paint.setAlpha(alpha);
        paint.setAntiAlias(true);
        canvas.drawBitmap(weather, startX, startY, paint);

        //绘制气温
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(temperatureTextSize);
        paint.setTypeface(weatherTypeface);
        paint.setColor(0xffffffff);
        paint.setAlpha(alpha);
        int textX = startX + weatherWidth + Math.round(9 * scale);
        Paint.FontMetricsInt tempFontMetrics = paint.getFontMetricsInt();
        // The temperature is centred vertically on the icon: its box top sits (weatherHeight −
        // tempHeight)/2 below startY, and the negative top metric turns that into a baseline.
        int textY = startY + (weatherHeight - tempHeight) / 2 - tempFontMetrics.top;
        canvas.drawText(temperature, textX, textY, paint);

        //绘制气温单位
        textX += tempWidth;
        paint.setTextSize(temperatureUnitSize);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // The degree sign is raised so its ascent line meets the temperature's: baseline =
        // temperature baseline + temperature ascent − degree ascent, e.g. with ascents −40 and −15
        // it sits 25 px higher.
        int degreeY = startY + (weatherHeight - tempHeight) / 2 - tempFontMetrics.top + tempFontMetrics.ascent - fontMetricsInt.ascent;
        canvas.drawText("°", textX, degreeY, paint);

        //绘制天气状态
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(cityTextSize);
        paint.setColor(0xffffffff);
        paint.setAlpha(alpha);
        textX = textX + degreeWidth;
        // The state text sits above the city line: its box ends cityHeight plus a 6×scale gap
        // above the temperature baseline, and subtracting top turns the box top into a baseline.
        int stateY = textY - cityHeight - Math.round(6 * scale) - stateHeight - paint.getFontMetricsInt().top;
        canvas.drawText(weatherState, textX + Math.round(6 * scale), stateY, paint);

        //绘制城市图标
        paint.reset();
        paint.setAntiAlias(true);
        paint.setAlpha(alpha);
        int locationX = textX + Math.round(6 * scale);
        // The location icon's bottom edge rests on the temperature baseline.
        canvas.drawBitmap(location, locationX, textY - locationHeight, paint);

        //绘制城市
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(cityTextSize);
        paint.setColor(0xffffffff);
        paint.setAlpha(alpha);
        int cityTextX = locationX + locationWidth + (int) (6 * scale);
        // City text follows the icon after a 6×scale gap, with its baseline 2 px above the
        // temperature's, and is skipped when empty.
        int cityTextY = textY - 2;
        if (!TextUtils.isEmpty(city)) {
            canvas.drawText(city, cityTextX, cityTextY, paint);
        }
    }
}
