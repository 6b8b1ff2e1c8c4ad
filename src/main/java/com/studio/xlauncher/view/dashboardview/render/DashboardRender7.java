/*
 * Draws two round gauges side by side over a gradient background: the left pointer follows speed
 * and the right pointer follows the seconds count. onSurfaceCreated scales the design sizes and
 * loads a dial background, a tintable speed glow, left and right tick marks and one pointer
 * texture. onSurfaceChanged centres all these quads on the screen and records the two horizontal
 * offsets. Each frame the same dial, glow and pointer textures are drawn twice, once per offset.
 * The glow is tinted by calculateColor, moving from blue toward red as speed approaches 120.
 */
package com.studio.xlauncher.view.dashboardview.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.opengl.GLES20;

import com.studio.xlauncher.R;
import com.studio.xlauncher.view.dashboardview.shape.GradientSquare;
import com.studio.xlauncher.view.dashboardview.shape.Texture;
import com.studio.xlauncher.view.dashboardview.shape.TextureChangeColor;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DashboardRender7 extends BaseRender {

    /**
     * ANGLE_MAX degrees spread over SPEED_MAX, i.e. one degree of pointer travel per unit of
     * speed.
     */
    protected static final int SPEED_MAX = 260;
    protected static final float ANGLE_MAX = 260;
    /**
     * Each gauge centre sits this many design pixels left or right of the screen centre.
     */
    private static final int TRANSITION_DISTANCE = 287;
    private static final int POINTER_WIDTH = 446;
    private static final int POINTER_HEIGHT = 446;
    private static final int DASHBOARD_WIDTH = 446;
    private static final int DASHBOARD_MARGIN = 2;
    private static final String fontPath = "fonts/Panton.otf";
    /**
     * Speed at which the glow reaches the full end colour; above it, the colour stays fixed.
     */
    private static final int THRESHOLD = 120;

    private Texture texDashBg;
    private Texture texMarkLeft;
    private Texture texMarkRight;
    private Texture texPointer;
    private GradientSquare dashBg;
    private TextureChangeColor texSpeedGlow;

    private int transition_distance;
    private int pointer_width;
    private int pointer_height;
    private int dashboard_width;
    private int dashboard_margin;

    /**
     * Both angles are recomputed at the start of every onDrawFrame, before they are used.
     */
    private float pointerLeftRotateAngle = 130f;
    private float pointerRightRotateAngle = 0;
    private float pointerLeftTransX;
    private float pointerRightTransX;

    private int[] textures = new int[6];

    protected Typeface tf;

    public DashboardRender7(Context context) {
        super(context);
        tf = Typeface.createFromAsset(context.getAssets(), fontPath);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        dashboard_width = Math.round(scale * DASHBOARD_WIDTH);
        dashboard_margin = Math.round(scale * DASHBOARD_MARGIN);
        transition_distance = Math.round(scale * TRANSITION_DISTANCE);
        pointer_width = Math.round(scale * POINTER_WIDTH);
        pointer_height = Math.round(scale * POINTER_HEIGHT);

        // 创建渐变背景图形对象
        dashBg = new GradientSquare();

        // 生成纹理ID
        GLES20.glGenTextures(textures.length, textures, 0);

        // 创建背景纹理
        Bitmap dashBgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_bg_07);
        texDashBg = new Texture(dashBgBitmap, textures[0], 0);
        dashBgBitmap.recycle();


        // 创建速度光晕纹理
        Bitmap speedGlowBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_speed_glow_07);
        texSpeedGlow = new TextureChangeColor(speedGlowBitmap, textures[1], 1);
        speedGlowBitmap.recycle();

        // 创建指针纹理
        Bitmap pointerBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_pointer_07);
        texPointer = new Texture(pointerBitmap, textures[2], 2);
        pointerBitmap.recycle();

        // 创建刻度纹理
        Bitmap markLeftBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_tick_mark_left_07);
        texMarkLeft = new Texture(markLeftBitmap, textures[3], 3);
        markLeftBitmap.recycle();

        Bitmap markRightBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_tick_mark_right_07);
        texMarkRight = new Texture(markRightBitmap, textures[4], 4);
        markRightBitmap.recycle();
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        super.onSurfaceChanged(gl10, width, height);

        // 背景设置
        float[] pBg = new float[]{
                toGLX(0), toGLY(screenHeight),
                toGLX(screenWidth), toGLY(screenHeight),
                toGLX(0), toGLY(0),
                toGLX(screenWidth), toGLY(0)
        };
        dashBg.initPositions(pBg);
        dashBg.initColors(1, Color.parseColor("#ff06070c"), Color.parseColor("#ff0b0f18"));


        // 绘制刻度盘
        float[] pMarkView1 = new float[]{
                toGLX(screenWidth / 2 - dashboard_width / 2), toGLY(screenHeight / 2 - dashboard_width / 2),
                toGLX(screenWidth / 2 + dashboard_width / 2), toGLY(screenHeight / 2 - dashboard_width / 2),
                toGLX(screenWidth / 2 - dashboard_width / 2), toGLY(screenHeight / 2 + dashboard_width / 2),
                toGLX(screenWidth / 2 + dashboard_width / 2), toGLY(screenHeight / 2 + dashboard_width / 2)
        };
        // Both tick-mark layers share one dial-sized square centred on the screen; onDrawFrame
        // moves them to their gauge.
        texMarkLeft.initPositions(pMarkView1);
        texMarkRight.initPositions(pMarkView1);


        float[] pView = new float[]{
                toGLX(screenWidth / 2 - pointer_width / 2), toGLY(screenHeight / 2 - pointer_height / 2),
                toGLX(screenWidth / 2 + pointer_width / 2), toGLY(screenHeight / 2 - pointer_height / 2),
                toGLX(screenWidth / 2 - pointer_width / 2), toGLY(screenHeight / 2 + pointer_height / 2),
                toGLX(screenWidth / 2 + pointer_width / 2), toGLY(screenHeight / 2 + pointer_height / 2),

        };
        // Pointer, dial background and glow share one pointer-sized square, also centred, and are
        // placed by the translate in onDrawFrame.
        texPointer.initPositions(pView);
        texDashBg.initPositions(pView);
        texSpeedGlow.initPositions(pView);

        // Gauge offsets are toGLX of the centre minus or plus transition_distance. On a
        // 1024-pixel-wide screen at scale 1, these are pixel x 225 and 799.
        pointerLeftTransX = toGLX(screenWidth / 2 - transition_distance);
        pointerRightTransX = toGLX(screenWidth / 2 + transition_distance);
    }

    @Override
    public void notifySpeedChanged(float speed) {
        super.notifySpeedChanged(speed);
    }

    @Override
    public void notifyTimeChanged(int hour, int minute, int second) {
        super.notifyTimeChanged(hour, minute, second);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        // 绘制渐变背景
        dashBg.draw(gl, mMVPMatrix);

        // Left pointer: -50 minus speed degrees, scaled by initProgress, so speed 100 gives -150.
        // Speed is not clamped here.
        pointerLeftRotateAngle = -50 - (speed * ANGLE_MAX / SPEED_MAX) * initProgress;
        // Right pointer: 180 minus 6 degrees per second, with only the seconds term scaled by
        // initProgress; second 15 gives 90.
        pointerRightRotateAngle = 180 - second * 360f / 60f * initProgress;

        float[] color = calculateColor(speed);
        texSpeedGlow.setColor(color);

        // 绘制左仪表
        VaryTools.resetMatrix();
        VaryTools.translate(pointerLeftTransX, 0, 0);
        // Dial background, glow and tick marks share the translated, unrotated matrix. The pointer
        // then gets a rebuilt matrix, so the rotation applies only to it.
        texDashBg.draw(gl, VaryTools.getFinalMatrix());
        texSpeedGlow.draw(gl, VaryTools.getFinalMatrix());
        texMarkLeft.draw(gl, VaryTools.getFinalMatrix());

        VaryTools.resetMatrix();
        VaryTools.translate(pointerLeftTransX, 0, 0);
        VaryTools.rotate(pointerLeftRotateAngle, 0, 0, 1);
        texPointer.draw(gl, VaryTools.getFinalMatrix());

        // 绘制右仪表
        VaryTools.resetMatrix();
        // The right gauge repeats the same layers at the right offset, with the right tick marks
        // and the seconds angle.
        VaryTools.translate(pointerRightTransX, 0, 0);
        texDashBg.draw(gl, VaryTools.getFinalMatrix());
        texSpeedGlow.draw(gl, VaryTools.getFinalMatrix());
        texMarkRight.draw(gl, VaryTools.getFinalMatrix());

        VaryTools.resetMatrix();
        VaryTools.translate(pointerRightTransX, 0, 0);
        VaryTools.rotate(pointerRightRotateAngle, 0, 0, 1);
        texPointer.draw(gl, VaryTools.getFinalMatrix());
    }

    /**
     * 根据speed 重新赋予color 目前120km后不在变色
     */
    private float[] calculateColor(float speed) {
        // Channels go from (34, 76, 151) to (197, 0, 0).
        int startColor = Color.parseColor("#224c97");
        int endColor = Color.parseColor("#c50000");

        final int stR = Color.red(startColor);
        final int stG = Color.green(startColor);
        final int stB = Color.blue(startColor);

        final int enR = Color.red(endColor);
        final int enG = Color.green(endColor);
        final int enB = Color.blue(endColor);

        // factor = speed / 120. The negated test also turns NaN into 1; only the upper end is
        // clamped.
        float factor = speed / THRESHOLD;
        if (!(factor < 1)) {
            factor = 1;
        }
        // Linear blend per channel, truncated by the int cast. Speed 60 gives factor 0.5, so R
        // 115, G 38 and B 75.
        final int R = (int) (stR + (enR - stR) * factor);
        final int G = (int) (stG + (enG - stG) * factor);
        final int B = (int) (stB + (enB - stB) * factor);

        // Channels are normalised to 0 to 1, with alpha fixed at 1, for setColor.
        return new float[]{R * 1f / 255, G * 1f / 255, B * 1F / 255, 1};
    }
}
