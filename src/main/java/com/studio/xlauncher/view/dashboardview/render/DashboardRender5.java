/*
 * Draws a driving scene: a centred background disc, eight translucent rings drawn with
 * hollowCircle that drift along z, a road strip at the bottom, a car with a tail-light layer that
 * shrinks and rises with speed, and two dashed lane lines tilted into depth. onSurfaceCreated must
 * run before onSurfaceChanged, because it builds the textures and shapes and the scaled sizes that
 * onSurfaceChanged positions. onDrawFrame then animates everything from speed, hour and
 * initProgress. The animation phase lives in the static fields dist, roadLineDist, maxTime and
 * time, so every instance of this class shares it.
 */
package com.studio.xlauncher.view.dashboardview.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.studio.xlauncher.R;
import com.studio.xlauncher.view.dashboardview.shape.Circle;
import com.studio.xlauncher.view.dashboardview.shape.DotLine;
import com.studio.xlauncher.view.dashboardview.shape.Light;
import com.studio.xlauncher.view.dashboardview.shape.Texture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DashboardRender5 extends BaseRender {

    /**
     * Sizes and offsets in design pixels. onSurfaceCreated multiplies most of them by scale and
     * rounds the result, e.g. CIRCLE_WIDTH 694 at scale 0.8 becomes round(555.2) = 555.
     * ROAD_LINE_LEFT and ROAD_LINE_RIGHT are instead mapped against a 1024-pixel width in
     * onSurfaceChanged.
     */
    private static final int CIRCLE_WIDTH = 694;
    private static final int CIRCLE_HEIGHT = 688;
    private static final int HOLLOW_CIRCLE_RADIU = 190;
    private static final int ROAD_WIDTH = 380;
    private static final int ROAD_HEIGHT = 314;
    private static final int CAR_INIT_HEIGHT = 242;
    private static final int CAR_ANIM_MAX_DISTANCE = 35;
    private static final int CAR_WIDTH = 314;
    private static final int CAR_HEIGHT = 497;
    /**
     * CAR_SCALE_MIX and CAR_SCALE_MAX bound scaleFactor in onDrawFrame: the car is drawn at 1.0 at
     * rest and at 0.35 at speed 80 or more with initProgress 1.
     */
    private static final float CAR_SCALE_MIX = 0.35f;
    private static final float CAR_SCALE_MAX = 1.0f;
    private static final int ROAD_LINE_LEFT = 375;
    private static final int ROAD_LINE_RIGHT = 649;
    /**
     * Negative, so the far end of each lane line starts well above the top edge of the screen
     * before the tilt is applied.
     */
    private static final int ROAD_LINE_TOP = -2100;
    private static final int ROAD_LINE_DOT_LENGTH = 220;
    private static final int ROAD_LINE_DOT_SPACE = 80;

    private Texture texBg;
    private Texture texRoad;
    private Texture texCar;
    private Light texLight;

    private Circle hollowCircle;
    private DotLine dotLine1;
    private DotLine dotLine2;

    /**
     * Car quad corners, reused for the light texture so the glow covers exactly the car's
     * rectangle.
     */
    private float[] carPosition;

    private int circleWidth;
    private int circleHeight;
    private int hollowCircleRadiu;
    private int roadWidth;
    private int roadHeight;
    private int carInitHeight;
    private int carAnimMaxDist;
    private int carWidth;
    private int carHeight;
    private int roadLineLeft;
    private int roadLineRight;
    private int roadLineTop;
    private int roadLineDotLength;
    private int roadLineDotSpace;
    
    /**
     * Ring phase, always kept in [0, 1) by the wrap in onDrawFrame.
     */
    private static float dist;
    /**
     * Lane-dash scroll offset in pixels, kept below one dash-plus-gap period.
     */
    private static float roadLineDist;
    /**
     * Tail-light fade budget: it drops by 15 on each stationary frame down to 0, and is refilled
     * to 400 whenever speed is non-zero.
     */
    private static long maxTime = 400L;
    /**
     * Wall-clock time of the most recent frame at speed 0; the fade-in is measured from it. It
     * starts at 0, so if the car has never stopped, the elapsed time is huge and alpha is 1 at
     * once.
     */
    private static long time;

    public DashboardRender5(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        // 清屏颜色设置
        GLES20.glClearColor(0.086f, 0.102f, 0.125f, 1.0f);

        circleWidth = Math.round(scale * CIRCLE_WIDTH);
        circleHeight = Math.round(scale * CIRCLE_HEIGHT);
        hollowCircleRadiu = Math.round(scale * HOLLOW_CIRCLE_RADIU);
        roadWidth = Math.round(scale * ROAD_WIDTH);
        roadHeight = Math.round(scale * ROAD_HEIGHT);
        carWidth = Math.round(scale * CAR_WIDTH);
        carHeight = Math.round(scale * CAR_HEIGHT);
        carInitHeight = Math.round(scale * CAR_INIT_HEIGHT);
        carAnimMaxDist = Math.round(scale * CAR_ANIM_MAX_DISTANCE);
        roadLineTop = Math.round(scale * ROAD_LINE_TOP);
        roadLineDotLength = Math.round(scale * ROAD_LINE_DOT_LENGTH);
        roadLineDotSpace = Math.round(scale * ROAD_LINE_DOT_SPACE);

        // 生成纹理ID
        int[] textures = new int[4];
        // One texture ID per bitmap; each Texture or Light gets its ID and the matching slot index
        // 0 to 3, and each bitmap is recycled as soon as its constructor returns.
        GLES20.glGenTextures(textures.length, textures, 0);

        // 创建背景园纹理
        Bitmap bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_dashbroad_circle);
        texBg = new Texture(bgBitmap, textures[0], 0);
        bgBitmap.recycle();

        // 创建背景路纹理
        Bitmap roadBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_road);
        texRoad = new Texture(roadBitmap, textures[1], 1);
        roadBitmap.recycle();

        // 创建车图片纹理
        Bitmap carBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.car_normal);
        texCar = new Texture(carBitmap, textures[2], 2);
        carBitmap.recycle();
        
        

        // 创建后灯图片纹理
        Bitmap lightBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.light);
        texLight = new Light(lightBitmap, textures[3], 3);
        lightBitmap.recycle();

        // 创建空心圆图形对象
        hollowCircle = new Circle();
        dotLine1 = new DotLine();
        dotLine2 = new DotLine();
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        super.onSurfaceChanged(gl10, width, height);

        // Exact float comparison: only at scale 0.8f are the lane x positions mapped to the screen
        // width, multiplying before the integer division. For screenWidth 800 this gives
        // 375*800/1024 = 292 and 649*800/1024 = 507. Any other scale uses the raw constants.
        if (scale == 0.8f) {
            roadLineLeft = screenWidth * ROAD_LINE_LEFT / 1024;
            roadLineRight = screenWidth * ROAD_LINE_RIGHT / 1024;
        } else {
            roadLineLeft = ROAD_LINE_LEFT;
            roadLineRight = ROAD_LINE_RIGHT;
        }

        // Disc quad centred on the screen; the halves use integer division, so an odd size loses a
        // pixel.
        float[] pBg = new float[]{
                toGLX(screenWidth / 2 + circleWidth / 2), toGLY(screenHeight / 2 - circleHeight / 2),          // right-top
                toGLX(screenWidth / 2 - circleWidth / 2), toGLY(screenHeight / 2 - circleHeight / 2),          // left-top
                toGLX(screenWidth / 2 + circleWidth / 2), toGLY(screenHeight / 2 + circleHeight / 2),          // right-bottom
                toGLX(screenWidth / 2 - circleWidth / 2), toGLY(screenHeight / 2 + circleHeight / 2)           // left-bottom
        };
        texBg.initPositions(pBg);


        // Road strip sits flush with the bottom edge, roadHeight tall and centred horizontally.
        float[] pRoad = new float[]{
                toGLX(screenWidth / 2 + roadWidth / 2), toGLY(screenHeight - roadHeight),                      // right-top
                toGLX(screenWidth / 2 - roadWidth / 2), toGLY(screenHeight - roadHeight),                      // left-top
                toGLX(screenWidth / 2 + roadWidth / 2), toGLY(screenHeight),                                   // right-bottom
                toGLX(screenWidth / 2 - roadWidth / 2), toGLY(screenHeight)                                    // left-bottom
        };
        texRoad.initPositions(pRoad);
        // The car's top edge is carInitHeight above the screen bottom, and its bottom edge lies
        // carHeight - carInitHeight below it. So at rest only the top part shows: at scale 1, 242
        // of its 497 pixels.
        carPosition = new float[]{
                toGLX(screenWidth / 2 + carWidth / 2), toGLY(screenHeight - carInitHeight),                    // right-top
                toGLX(screenWidth / 2 - carWidth / 2), toGLY(screenHeight - carInitHeight),                    // left-top
                toGLX(screenWidth / 2 + carWidth / 2), toGLY(screenHeight + carHeight - carInitHeight),        // right-bottom
                toGLX(screenWidth / 2 - carWidth / 2), toGLY(screenHeight + carHeight - carInitHeight)         // left-bottom
        };
        texCar.initPositions(carPosition);
        texLight.initPositions(carPosition);


        // Circle centred at the origin, with the scaled hollow radius converted to a GL width.
        hollowCircle.setParameter(0, 0, toGLWidth(hollowCircleRadiu), 0);

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        texBg.draw(gl, mMVPMatrix);

        // 绘制动画 空心圆点
        for (int i = 0; i < 8; i++) {
            float mMax = 8;
            dist += Math.min(speed, 120) * initProgress * 1f / 240f * 0.015;
            if (dist >= 1) {
                dist %= 1;
            }
            // Since dist < 1, alpha works out to (8 - i - dist) / 32: ring 0 starts at 0.25, and
            // ring 7 falls from 1/32 toward 0 as dist nears 1.
            hollowCircle.setColor(new float[]{0.512f, 0.96f, 0.81f, Math.abs((mMax - i) * -1f + dist) * 0.25f / mMax});
            VaryTools.resetMatrix();
            VaryTools.translate(0, 0, -1f * i + dist);
            hollowCircle.draw(gl, VaryTools.getFinalMatrix());
        }
        // 结束绘制动画 空心圆点
        

        // 绘制路
        // 调节混合模式
        GLES20.glBlendFunc(GLES20.GL_DST_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // With GL_DST_ALPHA as the source factor, the road's colour is weighted by the alpha
        // already in the framebuffer. The destination is kept in proportion to one minus the
        // road's own alpha.
        texRoad.draw(gl, mMVPMatrix);

        
        
        // 绘制后灯
        int transTime = 400;
        int DURAION_TIME = 15;
        // From 06:00 to 18:59 the tail light is hidden; at other hours its alpha depends on speed.
        if (hour >= 6 && hour < 19) {
            texLight.setAlpha(0);
        } else {
            float alphaFactor;
            // While stationary, time is restamped on every frame and maxTime shrinks by 15, so
            // alpha falls from 1 to 0 over about 27 frames (400/15).
            if (speed == 0) {
                time = System.currentTimeMillis();
                maxTime -= DURAION_TIME;
                if (maxTime < 0) {
                    maxTime = 0L;
                }
                alphaFactor = maxTime * 1f / transTime;
            } else {
                // When moving, maxTime is refilled so the next stop fades from full. Alpha ramps
                // linearly over 400 ms from the last stationary frame, e.g. 100 ms after pulling
                // away it is 0.25.
                maxTime = 400L;
                long currentTime = System.currentTimeMillis() - time;
                if (currentTime < transTime) {
                    alphaFactor = currentTime * 1f / transTime;
                } else {
                    alphaFactor = 1f;
                }
                
            }
            texLight.setAlpha(alphaFactor);
        }

        // 重置混合模式
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        

        // 绘制车上下移动
        // scaleFactor 随速度增大而减小
        float scaleFactor = 1 - (Math.min(speed, 80) * initProgress * (CAR_SCALE_MAX - CAR_SCALE_MIX) / 80f);

        VaryTools.resetMatrix();
        // The lift is min(speed, 80)/80 of carAnimMaxDist, times scale; at scale 1 and speed 80
        // that is 35 pixels. The light and the car are drawn with this same matrix, so the glow
        // moves and scales with the car.
        VaryTools.translate(0, toGLHeight(Math.min(speed, 80) * initProgress * carAnimMaxDist / 80f * scale), 0);
        VaryTools.scale(scaleFactor * scale, scaleFactor * scale, 1);
        // 绘制车后面的灯光
        texLight.draw(gl, VaryTools.getFinalMatrix());
        // 绘制车
        texCar.draw(gl, VaryTools.getFinalMatrix());
        
        
        
        // 绘制车道线
        roadLineDist += Math.min(speed, 80) * initProgress * 1f / 80f * 25;
        // Wrapping at one period, dash plus gap (300 at scale 1), keeps the offset small without a
        // visible jump in the pattern. For example, 290 + 25 = 315 becomes 15.
        if (roadLineDist >= roadLineDotLength + roadLineDotSpace) {
            roadLineDist %= (roadLineDotLength + roadLineDotSpace);
        }

        // Each line runs from mid-screen to roadLineTop, both shifted down by the same offset so
        // the dashes scroll; its width is scale * 3.
        dotLine1.setParameter(
                new float[]{toGLX(roadLineLeft), toGLY(screenHeight / 2 + roadLineDist)},
                new float[]{toGLX(roadLineLeft), toGLY(roadLineTop + roadLineDist)},
                toGLHeight(roadLineDotLength),
                toGLHeight(roadLineDotSpace), scale * 3);
        dotLine2.setParameter(
                new float[]{toGLX(roadLineRight), toGLY(screenHeight / 2 + roadLineDist)},
                new float[]{toGLX(roadLineRight), toGLY(roadLineTop + roadLineDist)},
                toGLHeight(roadLineDotLength),
                toGLHeight(roadLineDotSpace), scale * 3
        );

        // Each line gets a freshly built matrix: moved down half a screen height, then tilted -85
        // degrees about the x axis, so it lies almost flat into the depth.
        VaryTools.resetMatrix();
        VaryTools.translate(0, toGLHeight(-screenHeight / 2), 0);
        VaryTools.rotate(-85, 1, 0, 0);
        dotLine1.draw(gl, VaryTools.getFinalMatrix());

        VaryTools.resetMatrix();
        VaryTools.translate(0, toGLHeight(-screenHeight / 2), 0);
        VaryTools.rotate(-85, 1, 0, 0);
        dotLine2.draw(gl, VaryTools.getFinalMatrix());
    }
}
