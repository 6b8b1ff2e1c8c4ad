/*
 * A base GLSurfaceView renderer for the dashboards. On surface creation it enables texturing,
 * alpha blending and smoothing hints, and reads a scale factor from resources. On surface change
 * it stores the surface size in static fields and builds a perspective projection and camera, both
 * in local matrices and in VaryTools. onDrawFrame here just clears the buffers. The three notify
 * and init methods store values for subclasses to use on the next frame. The pixel/GL conversion
 * helpers are valid only after onSurfaceChanged has set the size.
 */
package com.studio.xlauncher.view.dashboardview.render;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.util.TypedValue;

import com.studio.xlauncher.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class BaseRender implements GLSurfaceView.Renderer{

	protected static final String tag = "Render";
    protected Context mContext;
    
    /**
     * These are static, so every renderer instance shares them, and the most recent
     * onSurfaceChanged sets them for all.
     */
    protected static int screenWidth,screenHeight;
    protected static float ratio;
    
    /**
     * Subclasses multiply their design pixel sizes by this in onSurfaceCreated.
     */
    protected float scale;
    
    protected float[] mViewMatrix = new float[16];
    protected float[] mProjectMatrix = new float[16];
    protected float[] mMVPMatrix = new float[16];
    
    /**
     * These are the colour band thresholds used by subclasses: 0 to 49, 50 to 69, 70 to 99, and
     * 100 and above.
     */
    protected final static int LEVEL_0 = 0;
    protected final static int LEVEL_1 = 50;   
    protected final static  int LEVEL_2 = 70;   
    protected final static int LEVEL_3 =100;    
    
    /**
     * DashboardRender1 declares its own SPEED_MAX, which hides this one inside its code.
     */
    protected final static int SPEED_MAX = 240;
    
    protected float initProgress = 0f;
    protected float speed = 0f;
    
    protected int second = 0;
    protected int hour = 0;
    protected int minate = 0;
    
    public BaseRender(Context context){
        mContext=context;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	Log.i(tag, "onSurfaceCreated");
        
    	GLES20.glEnable(GLES20.GL_TEXTURE_2D);

        GLES20.glEnable(GLES20.GL_BLEND); 
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES10.GL_POINT_SMOOTH);
        GLES20.glHint(GLES10.GL_POINT_SMOOTH_HINT, GLES20.GL_NICEST);
        
        GLES20.glEnable(GLES10.GL_LINE_SMOOTH);
        GLES20.glHint(GLES10.GL_LINE_SMOOTH_HINT, GLES20.GL_NICEST); 
        //GL_POLYGON_SMOOTH_HINT
        GLES20.glHint(0x0C53, GLES20.GL_NICEST); 
        
        TypedValue outValue = new TypedValue();
        // The value is read as a raw float through TypedValue rather than through getDimension, so
        // no density conversion is applied.
        mContext.getResources().getValue(R.dimen.scale, outValue, true);
        scale = outValue.getFloat();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    	Log.i(tag, "onSurfaceChanged");
    	
        GLES20.glViewport(0, 0, width, height);
        screenWidth = width;
        screenHeight = height;
        // The frustum spans -ratio to ratio by -1 to 1 with near 2. The camera sits at z 2.01, so
        // the z=0 plane shows about ±1.005·ratio by ±1.005, close to the range the pixel helpers
        // assume. For 1920x1080, ratio is about 1.778.
        ratio = (float) width / height;
        
        //设置透视投影
        Matrix.frustumM(mProjectMatrix, 0, -ratio, ratio, -1, 1, 2, 10);
        //设置相机位置
        Matrix.setLookAtM(mViewMatrix, 0, 0f, 0f, 2.01f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
        //相机调整后的透视投影
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectMatrix, 0, mViewMatrix, 0);
        
        //设置透视投影
        VaryTools.setProjectFrustum(-ratio, ratio, -1, 1, 2, 10);
        //设置相机位置
        VaryTools.setCameraLookAtM(0f, 0f, 2.01f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
    }
    
    @Override
    public void onDrawFrame(GL10 gl) {
    	// Subclasses draw after this clear by calling super first.
    	GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }
    
    public void initProgress(final float progress){
    	this.initProgress = progress;
    }
    
    public void notifySpeedChanged(final float mSpeed){
    	this.speed = mSpeed;
    }
    
    public void notifyTimeChanged(int hour,int minate,int second){
    	this.hour = hour;
    	this.minate = minate;
    	this.second = second;
    }

    //像素X坐标转换为OpenGL坐标，左边为-ratio
    protected float toGLX(float x){
    	// For 1920x1080, toGLWidth(960) = 960·2/1920·1.778 = 1.778, so toGLX(960) = -1.778 + 1.778
    	// = 0, the horizontal centre.
    	return ratio * -1 + toGLWidth(x);
    }
    
    //像素Y坐标转换为OpenGL坐标，顶部为1
    protected float toGLY(float y) {
        // For a height of 1080, toGLY(540) = 1 - 540·2/1080 = 0, so y grows upward in GL while
        // pixel y grows downward.
        return 1 - toGLHeight(y);
    }
    
    //像素宽度转换为OpenGL宽度
    protected float toGLWidth(float width) {
        // Because ratio is width/height, this equals width·2/screenHeight, the same as toGLHeight.
        // Equal pixel lengths therefore give equal GL lengths on both axes. Before
        // onSurfaceChanged, screenWidth is 0 and the float division gives infinity or NaN.
        return width*2/screenWidth*ratio;
    }
            
    //像素高度转换为OpenGL高度
    protected float toGLHeight(float height) {
        return height*2/screenHeight;
    }
    
    //OpenGL的X坐标转换为屏幕像素坐标
    protected float toScreenX(float x){
    	// This is the inverse of toGLX. With ratio 1.778 and width 1920, toScreenX(0) =
    	// toScreenWidth(1.778) = 960.
    	return toScreenWidth(x - ratio * -1);
    }
    
    //OpenGL的Y坐标转换为屏幕像素坐标，顶部为0
    protected float toScreenY(float y){
    	// This is the inverse of toGLY, so GL y 1 maps to pixel 0.
    	return  toScreenHeight(1 - y);
    }
    
    protected float toScreenWidth(float width){
    	return width * screenWidth/(ratio*2);
    }
    
    protected float toScreenHeight(float height){
    	return height * screenHeight/2f;
    }
}
