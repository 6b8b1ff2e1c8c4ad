/*
 * Draws two gauges side by side. The left gauge sweeps up to 260 degrees with speed; the right
 * sweeps a full circle with the seconds. Each gauge is built from tinted arc bands, a tick-mark
 * texture and a rotating pointer texture. onSurfaceCreated scales the sizes and creates the
 * textures and shapes. onSurfaceChanged lays everything out around the screen centre.
 * notifySpeedChanged recolours the bands from four colour stops. onDrawFrame sets the sweeps from
 * speed, seconds and initProgress, then draws each gauge shifted left or right. onSurfaceCreated
 * must run before the other two surface callbacks, which use the shapes unchecked.
 */
package com.studio.xlauncher.view.dashboardview.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;

import com.studio.xlauncher.R;
import com.studio.xlauncher.view.dashboardview.shape.Arc;
import com.studio.xlauncher.view.dashboardview.shape.PureArc;
import com.studio.xlauncher.view.dashboardview.shape.Texture;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DashboardRender1 extends BaseRender{
	
	/**
	 * Because SPEED_MAX equals ANGLE_MAX here, each unit of speed adds one degree to the left
	 * sweep.
	 */
	protected final static float ANGLE_MAX = 260f;
	protected final static int SPEED_MAX = 260;
	
	/**
	 * These are pixel sizes that onSurfaceCreated sets from the constants below times scale.
	 */
	private int dashboard_width;
	private int dashboard_margin;
	private int transition_distance;
	
	private int radiu_out;
	private int radiu_middle;
	private int radiu_in;
	private int stroke_width;

	private int pointer_width;
	private int pointer_height;
	
	/**
	 * These alphas are ORed into the top byte of the RGB tables. For example, 0x00<<24 | 0x0f1a5f
	 * gives a fully transparent start, and 0xff<<24 | 0x81b3f9 gives an opaque end.
	 */
	private final static int HIGHLIGHT_START_ALPHA = 0x00; 
	private final static int HIGHLIGHT_END_ALPHA = 0xff;
	
	/**
	 * These are design sizes in pixels before scaling; the pointer is as tall as the dashboard is
	 * wide.
	 */
	private final static int DASHBOARD_WIDTH =446;
	private final static int DASHBOARD_MARGIN =2;
	private final static int TRANSITION_DISTANCE = 287;
	private final static int RADIU_OUT = 180;
	private final static int RADIU_MIDDLE = 166;
	private final static int RADIU_IN = 114;
	private final static int STROKE_WIDTH = 10;
	private final static int POINTER_WIDTH =15;
	private final static int POINTER_HEIGHT =446;
	

	/**
	 * Each table holds four colour stops. Index i is the colour at LEVEL_i, and the last index
	 * also covers every level above LEVEL_3.
	 */
	private final static int[] highlightStartColors = new int[]{
        				0x0f1a5f,
        				0x063915,
        				0x563901,
        				0x2b0f05};
	private final static int[] highlightEndColors = new int[]{
        				0x81b3f9,
        				0x1ae054,
        				0xf8db1d,
        				0xfecb00};
	/**
	 * Unlike the highlight tables, these stops carry their own alpha: 0x26 for start colours and
	 * 0xff for end colours.
	 */
	private final static int[] markStartColors = new int[]{
						0x264249d9,
						0x26178c4e,
						0x26a48815,
						0x26df0000};
	private final static int[] markEndColors = new int[]{
						0xff4249d9,
						0xff178c4e,
						0xffa48815,
						0xffdf0000};
	private final static int[] strokeColors = new int[]{
				0xff4e76e7,
				0xff26c571,
				0xffdeb200,
				0xffff0000};
	
	
	private Texture texPointer;
	private Texture texMarkLeft;
	private Texture texMarkRight;
	private Arc arcLeft;
	private Arc arcRight;
	private PureArc arcOutLeft;
	private PureArc arcOutRight;
	private Arc arcHighLightLeft;
	private Arc arcHighLightRight;
	private Arc arcStrokeLeft;
	private Arc arcStrokeRight;
	
	/**
	 * onDrawFrame recomputes both angles before each pointer draw. A speed sweep of 0 also gives
	 * 130 there.
	 */
	private float pointerLeftRotateAngle = 130;
	private float pointerRightRotateAngle = 0;
	
	/**
	 * These are the horizontal GL offsets of the two gauge centres, set in onSurfaceChanged and
	 * applied as translations in onDrawFrame.
	 */
	private float pointerLeftTransX;
	private float pointerRightTransX;
	
    public DashboardRender1(Context context) {
        super(context);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        // For example, with scale 1.5, 446 becomes 669 and 287 rounds 430.5 up to 431.
        dashboard_width = Math.round(DASHBOARD_WIDTH * scale);
        dashboard_margin = Math.round(DASHBOARD_MARGIN * scale);
        transition_distance = Math.round(TRANSITION_DISTANCE * scale);
        radiu_out = Math.round(RADIU_OUT * scale);
        radiu_middle = Math.round(RADIU_MIDDLE * scale);
        radiu_in = Math.round(RADIU_IN * scale);
        stroke_width = Math.round(STROKE_WIDTH * scale);
        pointer_width = Math.round(POINTER_WIDTH * scale);
        pointer_height = Math.round(POINTER_HEIGHT * scale);
        
        //生成纹理
        int[] texs = new int[3];
        // Three texture names are generated at once, one for each Texture below, in array order.
        GLES20.glGenTextures(texs.length, texs, 0);
        
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.dashbroad_disc_pointer);
        texPointer = new Texture(bmp, texs[0], 0);
        // The bitmap is recycled as soon as the constructor returns, so any use of its pixels has
        // to happen inside that constructor.
        bmp.recycle();
        
        Bitmap bmpMarkLeft = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.dashbroad_disc_tick_mark_left_new);
        texMarkLeft = new Texture(bmpMarkLeft, texs[1], 1);
        bmpMarkLeft.recycle();
        
        Bitmap bmpMarkRight = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.dashbroad_disc_tick_mark_right_new);
        texMarkRight = new Texture(bmpMarkRight, texs[2], 2);
        bmpMarkRight.recycle();
        
        // Shapes are created empty here; onSurfaceChanged gives them their geometry and colours
        // once the surface size is known.
        arcLeft = new Arc();
        arcRight = new Arc();
        
        arcOutLeft = new PureArc();
        arcOutRight = new PureArc();
        
        arcHighLightLeft = new Arc();
        arcHighLightRight = new Arc();
        
        arcStrokeLeft = new Arc();
        arcStrokeRight = new Arc();
    }
    
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        
        // This is a dashboard_width square centred on the screen, corners listed top-left,
        // top-right, bottom-left, bottom-right. Pixel maths uses int division, so for width 1920
        // and dashboard 669 the left edge is 960 - 334 = 626. Both gauges share this region, and
        // the translation in onDrawFrame moves them apart.
        float[] countergaugeRegion = new float[]{
                toGLX(screenWidth/2 - dashboard_width/2),toGLY(screenHeight/2 - dashboard_width/2),
                toGLX(screenWidth/2 + dashboard_width/2),toGLY(screenHeight/2 - dashboard_width/2),
                toGLX(screenWidth/2 - dashboard_width/2),toGLY(screenHeight/2 + dashboard_width/2),
                toGLX(screenWidth/2 + dashboard_width/2),toGLY(screenHeight/2 + dashboard_width/2),
        };  
        
        texMarkLeft.initPositions(countergaugeRegion);
        texMarkRight.initPositions(countergaugeRegion);

        // This narrow, tall strip is centred on the screen but lists the right edge before the
        // left, the opposite of countergaugeRegion. Because it is centred, the rotation in
        // onDrawFrame turns it about the gauge centre.
        float[] pointerRegion = new float[]{
                toGLX(screenWidth/2 + pointer_width/2),toGLY(screenHeight/2 - pointer_height/2),
                toGLX(screenWidth/2 - pointer_width/2),toGLY(screenHeight/2 - pointer_height/2),
                toGLX(screenWidth/2 + pointer_width/2),toGLY(screenHeight/2 + pointer_height/2),
                toGLX(screenWidth/2 - pointer_width/2),toGLY(screenHeight/2 + pointer_height/2),
        };
        
        texPointer.initPositions(pointerRegion);
        
        // At LEVEL_0 the blend position is 0, so this returns exactly markStartColors[0] and
        // markEndColors[0].
        int[] colors = calculateMarkBgColor(LEVEL_0);
        // The centre is the screen middle in GL units. Both radii go through toGLWidth, which
        // gives the same GL length as toGLHeight, so the rings stay circular at any aspect ratio.
        arcLeft.setParameters(toGLX(screenWidth/2),toGLY(screenHeight/2),
        		toGLWidth(radiu_middle),toGLWidth(radiu_in),
        		-140f,ANGLE_MAX,LEVEL_0 * 2,
        		colors[0], colors[1], 0xffffffff,0);
        
        arcRight.setParameters(toGLX(screenWidth/2),toGLY(screenHeight/2),
        		toGLWidth(radiu_middle),toGLWidth(radiu_in),
        		90f,360f,LEVEL_0 * 2,
        		colors[0], colors[1], 0xffffffff,0);
        
        // The outer bands fill the ring between radiu_out and radiu_middle, just outside the mark
        // bands.
        arcOutLeft.setParameters(toGLX(screenWidth/2),toGLY(screenHeight/2),
        		toGLWidth(radiu_out),toGLWidth(radiu_middle),
        		-140f,ANGLE_MAX,LEVEL_0 * 2,
        		strokeColors[0],2);
        
        arcOutRight.setParameters(toGLX(screenWidth/2),toGLY(screenHeight/2),
        		toGLWidth(radiu_out),toGLWidth(radiu_middle),
        		90f,360f,LEVEL_0 * 2,
        		strokeColors[0],2);
        
        colors = calculateMarkHighLightColor(LEVEL_0);
        arcHighLightLeft.setParameters(toGLX(screenWidth/2),toGLY(screenHeight/2),
        		toGLWidth(radiu_middle),toGLWidth(radiu_in),
        		-140f,0f,LEVEL_0 * 2,
        		colors[0],colors[1], 0xffffffff,0);
        
        arcHighLightRight.setParameters(toGLX(screenWidth/2),toGLY(screenHeight/2),
        		toGLWidth(radiu_middle),toGLWidth(radiu_in),
        		90f,0f,LEVEL_0 * 2,
        		colors[0],colors[1], 0xffffffff,0);
        
        // The stroke arcs are a ring stroke_width thick just inside radiu_out.
        arcStrokeLeft.setParameters(toGLX(screenWidth/2),toGLY(screenHeight/2),
        		toGLWidth(radiu_out),toGLWidth(radiu_out - stroke_width),
        		-140f,0f,LEVEL_0 * 2,
        		0xffffff,0xffffffff,0xffffffff,0);
        
        arcStrokeRight.setParameters(toGLX(screenWidth/2),toGLY(screenHeight/2),
        		toGLWidth(radiu_out),toGLWidth(radiu_out - stroke_width),
        		90f,0f,LEVEL_0 * 2,
        		0xffffff,0xffffffff,0xffffffff,0);
        
        // For 1920x1080 at scale 1: toGLX(960 - 287) = -1.778 + 1.246 = -0.532, and the right
        // offset is +0.532. This places the two gauges symmetrically about the centre.
        pointerLeftTransX = toGLX(screenWidth/2 - transition_distance);
        pointerRightTransX = toGLX(screenWidth/2 + transition_distance);
    }
    
    @Override
    public void notifySpeedChanged(float mSpeed) {
        super.notifySpeedChanged(mSpeed);
        
        // The level uses raw speed times initProgress, not speed scaled to SPEED_MAX. For example,
        // speed 60 with progress 1 gives level 60, in the 50–69 band, and level 100 is reached at
        // speed 100. A level below zero matches no band, so calculateMarkBgColor returns null and
        // the indexing below throws.
        int level = Math.round(mSpeed * initProgress);
        
        int[] colors = calculateMarkBgColor(level);
        
        // These checks cover calls made before onSurfaceCreated. In that case no recolouring
        // happens, and the next onSurfaceChanged sets the LEVEL_0 colours until the speed changes
        // again.
        if(arcLeft != null)
            arcLeft.setColors(colors[0], colors[1], 0xffffffff);
        
        if(arcRight != null)
            arcRight.setColors(colors[0], colors[1], 0xffffffff);
        
        int color = calculateMarkStrokeColor(level);
        
        if(arcOutLeft != null)
        	arcOutLeft.setColors(color);
        
        if(arcOutRight != null)
        	arcOutRight.setColors(color);
        
        colors = calculateMarkHighLightColor(level);
        
        if(arcHighLightLeft != null)
        	arcHighLightLeft.setColors(colors[0], colors[1], 0xffffffff);
        
        if(arcHighLightRight != null)
        	arcHighLightRight.setColors(colors[0], colors[1], 0xffffffff);
    }
    
    @Override 
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        // For speed 130 at progress 1, the sweep is 130·260/260 = 130 degrees. Nothing clamps it,
        // so a speed above 260 sweeps past 260 degrees.
        float sweepLeft = speed * ANGLE_MAX/SPEED_MAX * initProgress;
        
        // The background bands grow from 0 to their full 260 degrees as initProgress goes from 0
        // to 1, regardless of speed.
        arcLeft.setAngles(220f, initProgress * ANGLE_MAX);
        arcOutLeft.setAngles(220f, initProgress * ANGLE_MAX);
        arcHighLightLeft.setAngles(220f, sweepLeft);
        arcStrokeLeft.setAngles(220f, sweepLeft);
        
        // A sweep of 0 gives 130 degrees and a full 260 gives -130, so the pointer follows the end
        // of the highlight sweep.
        pointerLeftRotateAngle = 220f - sweepLeft - 90f;
        
        // This is six degrees per second; second 15 at progress 1 gives 90 degrees, and the
        // pointer angle then becomes 360 - 90 = 270.
        float sweepRight = second * 360f/60 * initProgress;
        
        arcRight.setAngles(90f, initProgress * 360f);
        arcOutRight.setAngles(90f, initProgress * 360f);
        arcHighLightRight.setAngles(90f, sweepRight);
        arcStrokeRight.setAngles(90f, sweepRight);
        
        pointerRightRotateAngle = 360f - sweepRight;
        
        // The matrix is reset before each group so translations and rotations never pile up across
        // shapes. Within a group, later draws land on top of earlier ones through the blending set
        // up in the base class.
        VaryTools.resetMatrix();
    	VaryTools.translate(pointerLeftTransX, 0, 0);
    	arcLeft.draw(gl,VaryTools.getFinalMatrix());
    	arcOutLeft.draw(gl,VaryTools.getFinalMatrix());
    	arcHighLightLeft.draw(gl,VaryTools.getFinalMatrix());
    	arcStrokeLeft.draw(gl,VaryTools.getFinalMatrix());
        texMarkLeft.draw(gl,VaryTools.getFinalMatrix());
        
        VaryTools.resetMatrix();
    	VaryTools.translate(pointerLeftTransX, 0, 0);
        // The rotation is applied after the translation, so the pointer, which is centred at the
        // origin, turns about its own gauge centre.
        VaryTools.rotate(pointerLeftRotateAngle, 0, 0, 1);
        texPointer.draw(gl,VaryTools.getFinalMatrix());
        
        VaryTools.resetMatrix();
    	VaryTools.translate(pointerRightTransX, 0, 0);
    	arcRight.draw(gl,VaryTools.getFinalMatrix());
    	arcOutRight.draw(gl,VaryTools.getFinalMatrix());
    	arcHighLightRight.draw(gl,VaryTools.getFinalMatrix());
    	arcStrokeRight.draw(gl,VaryTools.getFinalMatrix());
        texMarkRight.draw(gl,VaryTools.getFinalMatrix());
        
        VaryTools.resetMatrix();
    	VaryTools.translate(pointerRightTransX, 0, 0);
        VaryTools.rotate(pointerRightRotateAngle, 0, 0, 1);
        texPointer.draw(gl,VaryTools.getFinalMatrix());
    }
    
    /**
     * The level's band selects the two neighbouring stops and blends them. For level 60, stops 1
     * and 2 are blended at (60 - 50)/(70 - 50) = 0.5. From LEVEL_3 on, the last stops are returned
     * unblended, and a negative level returns null.
     */
    private int[] calculateMarkHighLightColor(final int level){
		int[] colors = null;
		if (level >= LEVEL_0 && level < LEVEL_1) {
			colors = getColors((HIGHLIGHT_START_ALPHA << 24) | highlightStartColors[0], (HIGHLIGHT_END_ALPHA << 24) | highlightEndColors[0],
					(HIGHLIGHT_START_ALPHA << 24) | highlightStartColors[1], (HIGHLIGHT_END_ALPHA << 24) | highlightEndColors[1], level, LEVEL_0, LEVEL_1);
		} else if (level >= LEVEL_1 && level < LEVEL_2) {
			colors = getColors((HIGHLIGHT_START_ALPHA << 24) | highlightStartColors[1], (HIGHLIGHT_END_ALPHA << 24) | highlightEndColors[1],
					(HIGHLIGHT_START_ALPHA << 24) | highlightStartColors[2], (HIGHLIGHT_END_ALPHA << 24) | highlightEndColors[2], level, LEVEL_1, LEVEL_2);
		} else if(level >= LEVEL_2 && level < LEVEL_3){
			colors = getColors((HIGHLIGHT_START_ALPHA << 24) | highlightStartColors[2], (HIGHLIGHT_END_ALPHA << 24) | highlightEndColors[2],
					(HIGHLIGHT_START_ALPHA << 24) | highlightStartColors[3], (HIGHLIGHT_END_ALPHA << 24) | highlightEndColors[3], level, LEVEL_2, LEVEL_3);
		}else if(level >= LEVEL_3){
			colors = new int[]{(HIGHLIGHT_START_ALPHA << 24) | highlightStartColors[3], (HIGHLIGHT_END_ALPHA << 24) | highlightEndColors[3]};
		}
		
		return colors;
	}
	
	/**
	 * This uses the same band logic with the mark tables, whose stops already carry alpha.
	 */
	private int[] calculateMarkBgColor(final int level){
		int[] colors = null;
		if (level >= LEVEL_0 && level < LEVEL_1) {
			colors = getColors(markStartColors[0], markEndColors[0],
					markStartColors[1], markEndColors[1], level, LEVEL_0, LEVEL_1);
		} else if (level >= LEVEL_1 && level < LEVEL_2) {
			colors = getColors(markStartColors[1], markEndColors[1],
					markStartColors[2],markEndColors[2], level, LEVEL_1, LEVEL_2);
		} else if(level >= LEVEL_2 && level < LEVEL_3){
			colors = getColors(markStartColors[2], markEndColors[2],
					markStartColors[3], markEndColors[3], level, LEVEL_2, LEVEL_3);
		}else if(level >= LEVEL_3){
			colors = new int[]{markStartColors[3], markEndColors[3]};
		}
		
		return colors;
	}
	
	/**
	 * This uses the same band logic for a single colour; a negative level leaves 0.
	 */
	private int calculateMarkStrokeColor(final int level){
		int color = 0;
		if (level >= LEVEL_0 && level < LEVEL_1) {
			color = getColor(strokeColors[0], strokeColors[1], level, LEVEL_0, LEVEL_1);
		} else if (level >= LEVEL_1 && level < LEVEL_2) {
			color = getColor(strokeColors[1], strokeColors[2], level, LEVEL_1, LEVEL_2);
		} else if(level >= LEVEL_2 && level < LEVEL_3){
			color = getColor(strokeColors[2], strokeColors[3], level, LEVEL_2, LEVEL_3);
		}else if(level >= LEVEL_3){
			color = strokeColors[3];
		}
		
		return color;
	}
	
	/**
	 * Both the start and end colours of the gradient pair are blended at the same position. The
	 * result is returned as [start, end].
	 */
	private int[] getColors(int colorStart1, int colorEnd1, int colorStart2, int colorEnd2, int current,
			int end1, int end2) {
		int[] color = new int[2];
		color[0] = getColor(colorStart1, colorStart2, current, end1, end2);
		color[1] = getColor(colorEnd1, colorEnd2, current, end1, end2);
		return color;
	}
	
	/**
	 * Each ARGB channel is interpolated separately and then repacked. For example, at level 25
	 * between strokeColors[0] and [1], red goes from 0x4e (78) toward 0x26 (38): (38 - 78)·25/50 =
	 * -20, giving 58.
	 */
	private int getColor(int colorStart, int colorEnd, int current, int start, int end){
		int[] startColors = new int[4];
		int[] endColors = new int[4];
		
		startColors[0] = Color.alpha(colorStart);
		startColors[1] = Color.red(colorStart);
		startColors[2] = Color.green(colorStart);
		startColors[3] = Color.blue(colorStart);
		
		endColors[0] = Color.alpha(colorEnd);
		endColors[1] = Color.red(colorEnd);
		endColors[2] = Color.green(colorEnd);
		endColors[3] = Color.blue(colorEnd);
		
		return Color.argb(getSimpleColor(startColors[0], endColors[0], current, start, end), 
				getSimpleColor(startColors[1], endColors[1], current, start, end), 
				getSimpleColor(startColors[2], endColors[2], current, start, end), 
				getSimpleColor(startColors[3], endColors[3], current, start, end));
	}
	
	private int getSimpleColor(int colorStart, int colorEnd, int current,int start, int end){
		// The 1.0f makes the fraction float. The product is truncated toward zero by the cast
		// before adding colorStart. end - start is never zero here, because the level thresholds
		// all differ.
		return (int) ((colorEnd - colorStart) * 1.0f * ( current - start) /(end - start)) + colorStart;
	}
}
