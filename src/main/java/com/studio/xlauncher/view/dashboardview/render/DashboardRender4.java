/*
 * Draws two dials side by side with OpenGL ES 2.0 over a full-screen background: the left needle
 * turns with speed, and the right needle advances six degrees per second of the inherited second
 * value. onSurfaceCreated must run first: it scales the design sizes and turns drawables into
 * textures. onSurfaceChanged then builds each quad from the screen size, using those textures and
 * radii. onDrawFrame recomputes rotations, the shrinking inner circle and speed-blended colours
 * every frame, then draws back to front. Below API 23 only eight textures exist, with no
 * concentric circles, third glow or pointers 4–7, and every use of those fields is guarded by the
 * same SDK check.
 */
package com.studio.xlauncher.view.dashboardview.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;

import com.studio.xlauncher.R;
import com.studio.xlauncher.view.dashboardview.shape.Texture;
import com.studio.xlauncher.view.dashboardview.shape.TextureChangeColor;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 第四种样式的表盘.
 */
public class DashboardRender4 extends BaseRender {

    /**
     * Design sizes in pixels; onSurfaceCreated multiplies each by the inherited scale and rounds
     * it into the lower-case field of the same role.
     */
    private final static int RADIU_GLOW = 163;
    private final static int DASHBOARD_WIDTH = 446;
    private final static int DASHBOARD_MARGIN = 2;
    private final static int TRANSITION_DISTANCE = 287;

    /**
     * Because ANGLE_MAX equals SPEED_MAX, the left needle turns exactly one degree per unit of
     * speed at full initProgress.
     */
    private final static int SPEED_MAX = 260;
    private final static float ANGLE_MAX = 260;

    /**
     * Each is half the scaled width of its circle bitmap, set only on API 23+; below that they
     * stay 0.
     */
    private int radiu_1, radiu_2, radiu_3, radiu_4;
    private int radiu_5_max, radiu_5_min;
    private int radiu_glow;
    private int dashboard_width;
    private int dashboard_margin;
    private int transition_distance;

    /**
     * Example: speed 60 gives a 50% blend and speed 120 or more gives the full high-speed colour.
     */
    private final static int THRESHOLD = 120;//颜色完全变化时的速度阈值
    /**
     * Row 0 holds the colour used at speed 0 and row 1 the colour reached at THRESHOLD;
     * onDrawFrame passes each layer one column from both rows to calculateColor.
     */
    private final static int[][] colors = {
            {0xff010723, 0xff041043, 0xff08185e, 0xff589cff, 0xff011333, 0xff042c8c, 0xff589cff, 0xff0048dc, 0xff1843ff, 0xff4974ff, 0xff6f8eff, 0xffd3d5ff},
            {0xff310000, 0xff4f0000, 0xff640000, 0xffde4646, 0xff380101, 0xff820f0f, 0xffee6868, 0xffc61616, 0xffe82e2e, 0xffed5b5b, 0xfff17e7e, 0xfffbd8d8},
    };//渐变色

    /**
     * Plain Texture layers keep their bitmap colours, while TextureChangeColor layers are tinted
     * through setColor, which onDrawFrame calls every frame.
     */
    private Texture texBg;
    private TextureChangeColor texCircle1, texCircle2, texCircle3, texCircle4, texCircle5;
    private Texture texLeftBg;
    private TextureChangeColor texCircleGlow1, texCircleGlow2;
    private Texture texCircleGlow3;
    private Texture texPointer1;
    private Texture texPointer2;
    private TextureChangeColor texPointer3, texPointer4, texPointer5, texPointer6, texPointer7;
    private Texture texRightBg;

    /**
     * GL-space x translations for the left and right dials, taken from points transition_distance
     * pixels either side of the screen centre; every layer of a dial is translated by the same
     * value, so the dial moves as one unit.
     */
    private float pointerLeftTransX;
    private float pointerRightTransX;

    public DashboardRender4(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        // The same scaling applies to all four sizes; e.g. with scale 1.5, DASHBOARD_WIDTH 446
        // becomes 669 pixels.
        dashboard_width = Math.round(DASHBOARD_WIDTH * scale);
        dashboard_margin = Math.round(DASHBOARD_MARGIN * scale);
        transition_distance = Math.round(TRANSITION_DISTANCE * scale);
        radiu_glow = Math.round(RADIU_GLOW * scale);

        int num;
        int[] textures;
        // The texture-name count must match the highest index used below: indices 0–7 on older
        // devices, 0–17 on API 23+.
        if (android.os.Build.VERSION.SDK_INT < 23) {
            num = 8;
        } else {
            num = 18;
        }
        textures = new int[num];
        GLES20.glGenTextures(textures.length, textures, 0);

        // Each bitmap is recycled right after its Texture is built, so the Texture constructor is
        // relied on to finish with the pixels immediately; anything else read from the bitmap,
        // such as its width, has to be taken before recycle.
        Bitmap bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_dashbroad_4);
        // The third argument repeats the bitmap's slot in the textures array, so both stay in step
        // when a layer is added or reordered.
        texBg = new Texture(bgBitmap, textures[0], 0);
        bgBitmap.recycle();

        Bitmap leftBgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_left_bg_4);
        texLeftBg = new Texture(leftBgBitmap, textures[1], 1);
        leftBgBitmap.recycle();

        Bitmap rightBgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_right_bg_4);
        texRightBg = new Texture(rightBgBitmap, textures[2], 2);
        rightBgBitmap.recycle();

        // The older-device branch loads only the two tinted glows and three pointers, reusing
        // slots 3–7 that the API 23+ branch gives to the circles.
        if (android.os.Build.VERSION.SDK_INT < 23) {
            Bitmap circleGlow1Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_circle_glow_4_01);
            texCircleGlow1 = new TextureChangeColor(circleGlow1Bitmap, textures[3], 3);
            circleGlow1Bitmap.recycle();

            Bitmap circleGlow2Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_circle_glow_4_02);
            texCircleGlow2 = new TextureChangeColor(circleGlow2Bitmap, textures[4], 4);
            circleGlow2Bitmap.recycle();

            Bitmap pointer1Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_pointer_light_4_01);
            texPointer1 = new Texture(pointer1Bitmap, textures[5], 5);
            pointer1Bitmap.recycle();

            Bitmap pointer2Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_pointer_light_4_02);
            texPointer2 = new Texture(pointer2Bitmap, textures[6], 6);
            pointer2Bitmap.recycle();

            Bitmap pointer3Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_pointer_light_4_03);
            texPointer3 = new TextureChangeColor(pointer3Bitmap, textures[7], 7);
            pointer3Bitmap.recycle();
        }else {

            Bitmap circle1Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_circle_4_01);
            texCircle1 = new TextureChangeColor(circle1Bitmap, textures[3], 3);
            // The radius comes from the decoded bitmap width, so the quad built in
            // onSurfaceChanged draws the image at its scaled native size, and the circle scale
            // factors in onDrawFrame are relative to it.
            radiu_1 = Math.round(circle1Bitmap.getWidth() * scale / 2);
            circle1Bitmap.recycle();

            Bitmap circle2Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_circle_4_02);
            texCircle2 = new TextureChangeColor(circle2Bitmap, textures[4], 4);
            radiu_2 = Math.round(circle2Bitmap.getWidth() * scale / 2);
            circle2Bitmap.recycle();

            Bitmap circle3Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_circle_4_03);
            texCircle3 = new TextureChangeColor(circle3Bitmap, textures[5], 5);
            radiu_3 = Math.round(circle3Bitmap.getWidth() * scale / 2);
            circle3Bitmap.recycle();

            Bitmap circle4Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_circle_4_04);
            texCircle4 = new TextureChangeColor(circle4Bitmap, textures[6], 6);
            radiu_4 = Math.round(circle4Bitmap.getWidth() * scale / 2);
            circle4Bitmap.recycle();

            Bitmap circle5Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_circle_4_05);
            texCircle5 = new TextureChangeColor(circle5Bitmap, textures[7], 7);
            radiu_5_max = Math.round(circle5Bitmap.getWidth() * scale / 2);
            radiu_5_min = Math.round(circle5Bitmap.getWidth() * scale / 2 * 0.5f);//小圆的最小值为最大值的50%
            circle5Bitmap.recycle();

            Bitmap circleGlow1Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_circle_glow_4_01);
            texCircleGlow1 = new TextureChangeColor(circleGlow1Bitmap, textures[8], 8);
            circleGlow1Bitmap.recycle();

            Bitmap circleGlow2Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_circle_glow_4_02);
            texCircleGlow2 = new TextureChangeColor(circleGlow2Bitmap, textures[9], 9);
            circleGlow2Bitmap.recycle();

            Bitmap circleGlow3Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_circle_glow_4_03);
            texCircleGlow3 = new Texture(circleGlow3Bitmap, textures[10], 10);
            circleGlow3Bitmap.recycle();

            Bitmap pointer1Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_pointer_light_4_01);
            texPointer1 = new Texture(pointer1Bitmap, textures[11], 11);
            pointer1Bitmap.recycle();

            Bitmap pointer2Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_pointer_light_4_02);
            texPointer2 = new Texture(pointer2Bitmap, textures[12], 12);
            pointer2Bitmap.recycle();

            Bitmap pointer3Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_pointer_light_4_03);
            texPointer3 = new TextureChangeColor(pointer3Bitmap, textures[13], 13);
            pointer3Bitmap.recycle();

            Bitmap pointer4Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_pointer_light_4_04);
            texPointer4 = new TextureChangeColor(pointer4Bitmap, textures[14], 14);
            pointer4Bitmap.recycle();

            Bitmap pointer5Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_pointer_light_4_05);
            texPointer5 = new TextureChangeColor(pointer5Bitmap, textures[15], 15);
            pointer5Bitmap.recycle();

            Bitmap pointer6Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_pointer_light_4_06);
            texPointer6 = new TextureChangeColor(pointer6Bitmap, textures[16], 16);
            pointer6Bitmap.recycle();

            Bitmap pointer7Bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.dashbroad_disc_pointer_light_4_07);
            texPointer7 = new TextureChangeColor(pointer7Bitmap, textures[17], 17);
            pointer7Bitmap.recycle();

        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);

        // The four corners are listed as (0,0), (w,0), (0,h), (w,h) in screen pixels and converted
        // by toGLX/toGLY; every quad below keeps this corner pattern.
        float[] vertices = {
                toGLX(0), toGLY(0),
                toGLX(screenWidth), toGLY(0),
                toGLX(0), toGLY(screenHeight),
                toGLX(screenWidth), toGLY(screenHeight)
        };
        // onSurfaceChanged calls initPositions on textures created in onSurfaceCreated, so it
        // depends on that callback having run first.
        texBg.initPositions(vertices);

        {
            // Square of side dashboard_width centred on the screen; integer division drops odd
            // pixels, e.g. width 669 gives a half of 334 and a 668-pixel square.
            vertices = new float[]{
                    toGLX(screenWidth / 2 - dashboard_width / 2), toGLY(screenHeight / 2 - dashboard_width / 2),
                    toGLX(screenWidth / 2 + dashboard_width / 2), toGLY(screenHeight / 2 - dashboard_width / 2),
                    toGLX(screenWidth / 2 - dashboard_width / 2), toGLY(screenHeight / 2 + dashboard_width / 2),
                    toGLX(screenWidth / 2 + dashboard_width / 2), toGLY(screenHeight / 2 + dashboard_width / 2)
            };
            // Both dial backgrounds, glows and pointers share this centred quad; the per-dial
            // translation in onDrawFrame moves them to the left or right.
            texLeftBg.initPositions(vertices);
            texRightBg.initPositions(vertices);

            texCircleGlow1.initPositions(vertices);
            // These channels are colors[0][5] divided by 255 (0x04, 0x2c, 0x8c giving 0.016,
            // 0.173, 0.549), matching the colour calculateColor gives glow 1 at speed 0.
            texCircleGlow1.setColor(new float[]{0.016f, 0.173f, 0.549f, 1.0f});

            texCircleGlow2.initPositions(vertices);
            texCircleGlow2.setColor(new float[]{0.345f, 0.612f, 1f, 1.0f});

            // texCircleGlow3 and texPointer4–7 are only created on API 23+, so they are only
            // touched behind the same check.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                texCircleGlow3.initPositions(vertices);
            }
            texPointer1.initPositions(vertices);
            texPointer2.initPositions(vertices);
            texPointer3.initPositions(vertices);
            texPointer3.setColor(new float[]{0.0f, 0.282f, 0.863f, 1.0f});

            if (android.os.Build.VERSION.SDK_INT >= 23) {
                texPointer4.initPositions(vertices);
                texPointer4.setColor(new float[]{0.094f, 0.263f, 1f, 1.0f});

                texPointer5.initPositions(vertices);
                texPointer5.setColor(new float[]{0.286f, 0.455f, 1f, 1.0f});

                texPointer6.initPositions(vertices);
                texPointer6.setColor(new float[]{0.435f, 0.561f, 1f, 1.0f});

                texPointer7.initPositions(vertices);
                texPointer7.setColor(new float[]{0.827f, 0.835f, 1f, 1.0f});
            }
        }

        if (android.os.Build.VERSION.SDK_INT >= 23) {
            // Square of side 2*radiu_1 centred on the screen, listed starting from the right edge
            // rather than the left as in the dashboard quad; circles 2–5 follow the same pattern
            // with their own radii.
            vertices = new float[]{
                    toGLX(screenWidth / 2 + radiu_1), toGLY(screenHeight / 2 - radiu_1),
                    toGLX(screenWidth / 2 - radiu_1), toGLY(screenHeight / 2 - radiu_1),
                    toGLX(screenWidth / 2 + radiu_1), toGLY(screenHeight / 2 + radiu_1),
                    toGLX(screenWidth / 2 - radiu_1), toGLY(screenHeight / 2 + radiu_1)
            };
            texCircle1.initPositions(vertices);
            texCircle1.setColor(new float[]{0.004f, 0.075f, 0.200f, 1.0f});

            vertices = new float[]{
                    toGLX(screenWidth / 2 + radiu_2), toGLY(screenHeight / 2 - radiu_2),
                    toGLX(screenWidth / 2 - radiu_2), toGLY(screenHeight / 2 - radiu_2),
                    toGLX(screenWidth / 2 + radiu_2), toGLY(screenHeight / 2 + radiu_2),
                    toGLX(screenWidth / 2 - radiu_2), toGLY(screenHeight / 2 + radiu_2)
            };
            texCircle2.initPositions(vertices);
            texCircle2.setColor(new float[]{0.031f, 0.094f, 0.408f, 1.0f});

            vertices = new float[]{
                    toGLX(screenWidth / 2 + radiu_3), toGLY(screenHeight / 2 - radiu_3),
                    toGLX(screenWidth / 2 - radiu_3), toGLY(screenHeight / 2 - radiu_3),
                    toGLX(screenWidth / 2 + radiu_3), toGLY(screenHeight / 2 + radiu_3),
                    toGLX(screenWidth / 2 - radiu_3), toGLY(screenHeight / 2 + radiu_3)
            };
            texCircle3.initPositions(vertices);
            texCircle3.setColor(new float[]{0.020f, 0.043f, 0.200f, 1.0f});

            vertices = new float[]{
                    toGLX(screenWidth / 2 + radiu_4), toGLY(screenHeight / 2 - radiu_4),
                    toGLX(screenWidth / 2 - radiu_4), toGLY(screenHeight / 2 - radiu_4),
                    toGLX(screenWidth / 2 + radiu_4), toGLY(screenHeight / 2 + radiu_4),
                    toGLX(screenWidth / 2 - radiu_4), toGLY(screenHeight / 2 + radiu_4)
            };
            texCircle4.initPositions(vertices);
            texCircle4.setColor(new float[]{0.0f, 0.024f, 0.102f, 1.0f});

            // Circle 5's quad uses its largest radius; onDrawFrame shrinks it toward radiu_5_min
            // by scaling, not by rebuilding vertices.
            vertices = new float[]{
                    toGLX(screenWidth / 2 + radiu_5_max), toGLY(screenHeight / 2 - radiu_5_max),
                    toGLX(screenWidth / 2 - radiu_5_max), toGLY(screenHeight / 2 - radiu_5_max),
                    toGLX(screenWidth / 2 + radiu_5_max), toGLY(screenHeight / 2 + radiu_5_max),
                    toGLX(screenWidth / 2 - radiu_5_max), toGLY(screenHeight / 2 + radiu_5_max)
            };
            texCircle5.initPositions(vertices);
            texCircle5.setColor(new float[]{0.0f, 0.0f, 0.0f, 1.0f});
        }

        // The left offset comes from the point left of centre and the right offset from the point
        // right of centre.
        pointerLeftTransX = toGLX(screenWidth / 2 - transition_distance);
        pointerRightTransX = toGLX(screenWidth / 2 + transition_distance);

    }

    @Override
    public void notifySpeedChanged(float speed) {
        // Delegates to BaseRender unchanged; onDrawFrame reads the inherited speed value when each
        // frame is drawn.
        super.notifySpeedChanged(speed);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        // Starts at -40 degrees and subtracts one degree per unit of speed, scaled by
        // initProgress; e.g. speed 130 at initProgress 1 gives -170. Speed is not clamped here, so
        // it keeps turning past SPEED_MAX.
        float rotateDegree_A = -40 - speed * ANGLE_MAX / SPEED_MAX * initProgress;
        // Linear shrink from radiu_5_max toward radiu_5_min as speed reaches SPEED_MAX; e.g. max
        // 100, min 50, speed 130, initProgress 1 gives 100 - 50*0.5 = 75.
        float circle5_radius = radiu_5_max - (radiu_5_max - radiu_5_min) * speed / SPEED_MAX * initProgress;

        float circle5_scale = (circle5_radius) / radiu_5_max;
        // Circles 4 and 3 target radii one third and two thirds of the way from circle 5's edge
        // out to radiu_glow, so the rings stay evenly spaced as circle 5 shrinks. E.g. circle 5 at
        // 75 with radiu_glow 163 gives 104.3 and 133.7, each divided by its own bitmap radius to
        // get a scale. Below API 23 these divisors are 0 and the float results are non-finite, but
        // only the API 23+ draw paths read them.
        float circle4_scale = (circle5_radius + (radiu_glow - circle5_radius) / 3) / radiu_4;
        float circle3_scale = (circle5_radius + (radiu_glow - circle5_radius) * 2 / 3) / radiu_3;

        // Six degrees per unit of second, starting from 180; e.g. second 15 at initProgress 1
        // gives 90.
        float rotateDegree_B = 180 - second * 360f / 60f * initProgress;

        // Colours are recomputed before any drawing, so every layer of both dials is tinted from
        // the same speed within a frame.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            //设置各部分颜色由速度决定，各部分颜色都不一样
            texCircle1.setColor(calculateColor(speed, colors[0][4], colors[1][4]));
            texCircle2.setColor(calculateColor(speed, colors[0][2], colors[1][2]));
            texCircle3.setColor(calculateColor(speed, colors[0][1], colors[1][1]));
            texCircle4.setColor(calculateColor(speed, colors[0][0], colors[1][0]));
        }
        texCircleGlow1.setColor(calculateColor(speed, colors[0][5], colors[1][5]));
        texCircleGlow2.setColor(calculateColor(speed, colors[0][6], colors[1][6]));
        texPointer3.setColor(calculateColor(speed, colors[0][7], colors[1][7]));

        if (android.os.Build.VERSION.SDK_INT >= 23) {
            texPointer4.setColor(calculateColor(speed, colors[0][8], colors[1][8]));
            texPointer5.setColor(calculateColor(speed, colors[0][9], colors[1][9]));
            texPointer6.setColor(calculateColor(speed, colors[0][10], colors[1][10]));
            texPointer7.setColor(calculateColor(speed, colors[0][11], colors[1][11]));
        }
        //draw begin
        {
            // Drawn first with the inherited MVP matrix so everything after it appears on top;
            // later draws cover earlier ones, so the order of the blocks below is the layering.
            texBg.draw(gl, mMVPMatrix);
        }

        {
            // VaryTools keeps one shared static transform, so each block resets it first; without
            // the reset, the previous block's translation, scale or rotation would build up on top
            // of this one.
            VaryTools.resetMatrix();
            VaryTools.translate(pointerLeftTransX, 0, 0);
            texLeftBg.draw(gl, VaryTools.getFinalMatrix());
        }

        if (android.os.Build.VERSION.SDK_INT >= 23) {
            {
                VaryTools.resetMatrix();
                VaryTools.translate(pointerLeftTransX, 0, 0);
                texCircle1.draw(gl, VaryTools.getFinalMatrix());
            }
            {
                VaryTools.resetMatrix();
                VaryTools.translate(pointerLeftTransX, 0, 0);
                texCircle2.draw(gl, VaryTools.getFinalMatrix());
            }
            {
                VaryTools.resetMatrix();
                VaryTools.translate(pointerLeftTransX, 0, 0);
                // Only circles 3–5 are scaled; circles 1 and 2 always draw at their bitmap size.
                VaryTools.scale(circle3_scale, circle3_scale, 0f);
                texCircle3.draw(gl, VaryTools.getFinalMatrix());
            }
            {
                VaryTools.resetMatrix();
                VaryTools.translate(pointerLeftTransX, 0, 0);
                VaryTools.scale(circle4_scale, circle4_scale, 0f);
                texCircle4.draw(gl, VaryTools.getFinalMatrix());
            }
            {
                VaryTools.resetMatrix();
                VaryTools.translate(pointerLeftTransX, 0, 0);
                VaryTools.scale(circle5_scale, circle5_scale, 0f);
                texCircle5.draw(gl, VaryTools.getFinalMatrix());
            }
        }
        {
            VaryTools.resetMatrix();
            VaryTools.translate(pointerLeftTransX, 0, 0);
            // All glows of a dial reuse one matrix because they share the dashboard quad and the
            // same placement.
            texCircleGlow1.draw(gl, VaryTools.getFinalMatrix());
            texCircleGlow2.draw(gl, VaryTools.getFinalMatrix());
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                texCircleGlow3.draw(gl, VaryTools.getFinalMatrix());
            }
        }
        {
            VaryTools.resetMatrix();
            VaryTools.translate(pointerLeftTransX, 0, 0);
            // Rotates about the z axis, turning the pointer images in the screen plane; all
            // pointer layers share the angle so they move as one needle.
            VaryTools.rotate(rotateDegree_A, 0.0f, 0.0f, 1.0f);
            texPointer1.draw(gl, VaryTools.getFinalMatrix());
            texPointer2.draw(gl, VaryTools.getFinalMatrix());
            texPointer3.draw(gl, VaryTools.getFinalMatrix());

            if (android.os.Build.VERSION.SDK_INT >= 23) {
                texPointer4.draw(gl, VaryTools.getFinalMatrix());
                texPointer5.draw(gl, VaryTools.getFinalMatrix());
                texPointer6.draw(gl, VaryTools.getFinalMatrix());
                texPointer7.draw(gl, VaryTools.getFinalMatrix());
            }
        }

        {
            // The right dial repeats the left dial's layer order with the right offset, so changes
            // to one dial's layering usually need the same change here.
            VaryTools.resetMatrix();
            VaryTools.translate(pointerRightTransX, 0, 0);
            texRightBg.draw(gl, VaryTools.getFinalMatrix());
        }
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            {
                VaryTools.resetMatrix();
                VaryTools.translate(pointerRightTransX, 0, 0);
                texCircle1.draw(gl, VaryTools.getFinalMatrix());
            }
            {
                VaryTools.resetMatrix();
                VaryTools.translate(pointerRightTransX, 0, 0);
                texCircle2.draw(gl, VaryTools.getFinalMatrix());
            }
            {
                VaryTools.resetMatrix();
                VaryTools.translate(pointerRightTransX, 0, 0);
                VaryTools.scale(circle3_scale, circle3_scale, 0f);
                texCircle3.draw(gl, VaryTools.getFinalMatrix());
            }
            {
                VaryTools.resetMatrix();
                VaryTools.translate(pointerRightTransX, 0, 0);
                VaryTools.scale(circle4_scale, circle4_scale, 0f);
                texCircle4.draw(gl, VaryTools.getFinalMatrix());
            }
            {
                VaryTools.resetMatrix();
                VaryTools.translate(pointerRightTransX, 0, 0);
                VaryTools.scale(circle5_scale, circle5_scale, 0f);
                texCircle5.draw(gl, VaryTools.getFinalMatrix());
            }
        }
        {
            VaryTools.resetMatrix();
            VaryTools.translate(pointerRightTransX, 0, 0);
            // The right dial's glows are given a fixed quarter turn that does not depend on speed
            // or time.
            VaryTools.rotate(-90, 0.0f, 0.0f, 1.0f);
            texCircleGlow1.draw(gl, VaryTools.getFinalMatrix());
            texCircleGlow2.draw(gl, VaryTools.getFinalMatrix());
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                texCircleGlow3.draw(gl, VaryTools.getFinalMatrix());
            }
        }
        {
            VaryTools.resetMatrix();
            VaryTools.translate(pointerRightTransX, 0, 0);
            // The right needle uses the time-driven angle instead of the speed-driven one.
            VaryTools.rotate(rotateDegree_B, 0.0f, 0.0f, 1.0f);
            texPointer1.draw(gl, VaryTools.getFinalMatrix());
            texPointer2.draw(gl, VaryTools.getFinalMatrix());
            texPointer3.draw(gl, VaryTools.getFinalMatrix());

            if (android.os.Build.VERSION.SDK_INT >= 23) {
                texPointer4.draw(gl, VaryTools.getFinalMatrix());
                texPointer5.draw(gl, VaryTools.getFinalMatrix());
                texPointer6.draw(gl, VaryTools.getFinalMatrix());
                texPointer7.draw(gl, VaryTools.getFinalMatrix());
            }
        }
    }

    /**
     * Linearly blends the RGB channels of two ARGB ints by speed and returns normalised floats for
     * setColor; alpha from both inputs is ignored and the result is always opaque.
     */
    private float[] calculateColor(float speed_now, int color_normal, int color_high) {

        int red_normal = Color.red(color_normal);
        int green_normal = Color.green(color_normal);
        int blue_normal = Color.blue(color_normal);

        int red_high = Color.red(color_high);
        int green_high = Color.green(color_high);
        int blue_high = Color.blue(color_high);

        // !(percent < 1.0) is true both when percent reaches 1 and when it is NaN, so either case
        // gives the full high colour; negative speed is not clamped and extrapolates away from the
        // high colour.
        float percent = speed_now / THRESHOLD;
        if (!(percent < 1.0)) {
            percent = 1;
        }

        // The cast truncates toward zero; e.g. with colors[0][5] and colors[1][5] at speed 60, red
        // is 4 + (130 - 4) * 0.5 = 67, which becomes 67/255 ≈ 0.263.
        int resultRed = (int) (red_normal + (red_high - red_normal) * percent);
        int resultGreen = (int) (green_normal + (green_high - green_normal) * percent);
        int resultBlue = (int) (blue_normal + (blue_high - blue_normal) * percent);

        return new float[]{1f * resultRed / 255, 1f * resultGreen / 255, 1f * resultBlue / 255, 1f};
    }
}
