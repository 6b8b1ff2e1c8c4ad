/*
 * Draws an analog clock over a full-screen background image. onSurfaceCreated scales the dial size
 * and loads five textures. onSurfaceChanged gives the background the whole screen and gives the
 * dial and all three hands one shared centred square, so the four layers stay aligned. Each frame,
 * that square is shifted sideways by toGLX(disMarginLeft + disSize / 2), and each hand is rotated
 * from hour, minate and second. initProgress scales every swept angle, so the hands sweep into
 * place as it grows.
 */
package com.studio.xlauncher.view.dashboardview.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.studio.xlauncher.R;
import com.studio.xlauncher.view.dashboardview.shape.Texture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DashboardRender6 extends BaseRender {

    /**
     * Dial side and left margin in design pixels, multiplied by scale in onSurfaceCreated; e.g.
     * 484 at scale 0.8 rounds to 387.
     */
    private static final int DIS_SIZE = 484;
    private static final int DIS_MARGIN_LEFT = 58;

    private Texture texBg;
    private Texture texMask;
    private Texture texHourPointer;
    private Texture texMinatePointer;
    private Texture texSecondPointer;

    private int disSize;
    private int disMarginLeft;

    public DashboardRender6(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        disSize = Math.round(scale * DIS_SIZE);
        disMarginLeft = Math.round(scale * DIS_MARGIN_LEFT);

        // 生成纹理ID
        int[] textures = new int[5];
        // Five IDs, one per bitmap, each passed along with its slot index 0 to 4.
        GLES20.glGenTextures(textures.length, textures, 0);

        // 创建背景纹理
        Bitmap bgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_dashbroad_06);
        texBg = new Texture(bgBitmap, textures[0], 0);
        bgBitmap.recycle();

        // 创建表盘纹理
        Bitmap maskBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.clock_bg);
        texMask = new Texture(maskBitmap, textures[1], 1);
        maskBitmap.recycle();

        // 创建指针小时的纹理
        Bitmap hourBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.clock_hour);
        texHourPointer = new Texture(hourBitmap, textures[2], 2);
        hourBitmap.recycle();

        // 创建指针分钟的纹理
        Bitmap minuteBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.clock_minute);
        texMinatePointer = new Texture(minuteBitmap, textures[3], 3);
        minuteBitmap.recycle();

        // 创建指针秒的纹理
        Bitmap secondBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.clock_second);
        texSecondPointer = new Texture(secondBitmap, textures[4], 4);
        secondBitmap.recycle();
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        super.onSurfaceChanged(gl10, width, height);

        float[] pBg = new float[]{
                toGLX(0), toGLY(0),                                     // left-top
                toGLX(screenWidth), toGLY(0),                           // right-top
                toGLX(0), toGLY(screenHeight),                          // left-bottom
                toGLX(screenWidth), toGLY(screenHeight)                 // right-bottom
        };
        texBg.initPositions(pBg);

        float[] pMask = new float[]{
                toGLX(screenWidth / 2 - disSize / 2), toGLY(screenHeight / 2 - disSize / 2),                    // left-top
                toGLX(screenWidth / 2 + disSize / 2), toGLY(screenHeight / 2 - disSize / 2),                    // right-top
                toGLX(screenWidth / 2 - disSize / 2), toGLY(screenHeight / 2 + disSize / 2),                    // left-bottom
                toGLX(screenWidth / 2 + disSize / 2), toGLY(screenHeight / 2 + disSize / 2)                     // right-bottom
        };
        texMask.initPositions(pMask);
        // The hands share pMask, so each hand texture covers the same square as the dial and lines
        // up with it.
        texHourPointer.initPositions(pMask);
        texMinatePointer.initPositions(pMask);
        texSecondPointer.initPositions(pMask);
    }


    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        // 绘制背景图片
        texBg.draw(gl, mMVPMatrix);

        // Computed once per frame and used in every translate below, so the dial and the hands
        // move together.
        float translateX = toGLX(disMarginLeft + disSize / 2);

        // 绘制盘
        VaryTools.resetMatrix();
        VaryTools.translate(translateX, 0, 0);
        texMask.draw(gl, VaryTools.getFinalMatrix());

        // 绘制时针
        float rotateAngle = (360 - ((hour % 12) * 1f / 12f * 360 + (minate % 60) * 1f / 60f * 30) * initProgress);
        VaryTools.resetMatrix();
        VaryTools.translate(translateX, 0, 0);
        VaryTools.rotate(rotateAngle, 0, 0, 1);
        texHourPointer.draw(gl, VaryTools.getFinalMatrix());

        // 绘制分针
        rotateAngle = (360 - ((minate % 60) * 1f / 60f * 360 + (second % 60) * 1f / 60f * 6) * initProgress);
        VaryTools.resetMatrix();
        VaryTools.translate(translateX, 0, 0);
        VaryTools.rotate(rotateAngle, 0, 0, 1);
        texMinatePointer.draw(gl, VaryTools.getFinalMatrix());

        // 绘制秒针
        rotateAngle = (360 - ((second % 60) * 1f / 60f * 360 * initProgress));
        VaryTools.resetMatrix();
        VaryTools.translate(translateX, 0, 0);
        VaryTools.rotate(rotateAngle, 0, 0, 1);
        texSecondPointer.draw(gl, VaryTools.getFinalMatrix());
    }
}
