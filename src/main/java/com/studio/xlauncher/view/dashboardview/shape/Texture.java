package com.studio.xlauncher.view.dashboardview.shape;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bitmap drawn on a quad. The constructor uploads the bitmap into the given texture name, so the
 * caller may recycle the bitmap right after; it must run on the GL thread. The quad is a triangle
 * strip of four corners whose texture corners are fixed: the first corner shows the bitmap's
 * top-left, then top-right, bottom-left, bottom-right. Passing the corners right-to-left mirrors
 * the image.
 */
public class Texture extends Shape {

    private static final String tag = "Texture";

    private static final int COORDS_PER_VERTEX = 2;
    private static final int VERTEX_COUNT = 4;
    private static final float[] TEXTURE_COORDS = {
            0f, 0f,
            1f, 0f,
            0f, 1f,
            1f, 1f
    };

    /**
     * Texture units that the fragment shader can sample, read once from the driver.
     */
    private static int maxTextureUnits = 0;

    private final String vertexShaderCode =
            "attribute vec4 vPosition;" +
                    "attribute vec2 vCoordinate;" +
                    "uniform mat4 vMatrix;" +
                    "varying vec2 aCoordinate;" +
                    "void main() {" +
                    "  gl_Position = vMatrix*vPosition;" +
                    "  aCoordinate=vCoordinate;" +
                    "}";

    protected int mProgram;
    private int mPositionHandle;
    private int mCoordHandle;
    private int mMVPMatrixHandle;
    private int mTextureHandle;

    protected final int textureId;
    /**
     * Texture unit the texture is bound to while drawing: the index given to the constructor,
     * wrapped into the units the driver offers.
     */
    protected final int unitIndex;

    private FloatBuffer vertexBuffer;
    private FloatBuffer coordBuffer;

    public Texture(Bitmap bmp, int textureId, int unitIndex) {
        this.textureId = textureId;
        this.unitIndex = toUnit(unitIndex);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + this.unitIndex);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        if (bmp != null && !bmp.isRecycled()) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        }

        mProgram = createProgram(vertexShaderCode, getFragmentShaderCode());
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
        mCoordHandle = GLES20.glGetAttribLocation(mProgram, "vCoordinate");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "vMatrix");
        mTextureHandle = GLES20.glGetUniformLocation(mProgram, "vTexture");

        coordBuffer = toBuffer(TEXTURE_COORDS);
    }

    /**
     * Fragment shader; subclasses change how the texel is coloured. It is read from the
     * constructor, so it must not depend on subclass fields.
     */
    protected String getFragmentShaderCode() {
        return "precision mediump float;" +
                "uniform sampler2D vTexture;" +
                "varying vec2 aCoordinate;" +
                "void main() {" +
                "  gl_FragColor = texture2D(vTexture, aCoordinate);" +
                "}";
    }

    /**
     * Four corners as x,y pairs in GL coordinates (8 floats), in triangle-strip order: the corners
     * showing the bitmap's top-left, top-right, bottom-left and bottom-right.
     */
    public void initPositions(float[] positions) {
        vertexBuffer = toBuffer(positions);
    }

    /**
     * Sets the uniforms a subclass adds; called with the program in use, before drawing.
     */
    protected void onBindUniforms() {
    }

    @Override
    public void draw(GL10 gl, float[] mvpMatrix) {
        // Nothing to draw until initPositions has given the quad.
        if (vertexBuffer == null) {
            return;
        }
        GLES20.glUseProgram(mProgram);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mCoordHandle);
        GLES20.glVertexAttribPointer(mCoordHandle, 2, GLES20.GL_FLOAT, false, 0, coordBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unitIndex);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(mTextureHandle, unitIndex);
        onBindUniforms();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mCoordHandle);
    }

    /**
     * Wraps a texture index into the units the fragment shader can use (at least 8 in GLES 2.0),
     * so a renderer with more textures than units still binds each one before it draws.
     */
    private static int toUnit(int index) {
        if (maxTextureUnits <= 0) {
            int[] max = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, max, 0);
            maxTextureUnits = max[0] > 0 ? max[0] : 8;
        }
        return Math.abs(index) % maxTextureUnits;
    }
}
