package com.studio.xlauncher.view.dashboardview.shape;

import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A quad filled with a two-colour linear gradient (the background of DashboardRender7). The
 * constructor builds the shader program, so it must run on the GL thread.
 */
public class GradientSquare extends Shape {

    private static final String tag = "GradientSquare";

    /**
     * The gradient runs from the first and third corners (start colour) to the second and fourth
     * (end colour).
     */
    public static final int GRADIENT_TYPE_HORIZONTAL = 0;
    /**
     * The gradient runs from the first two corners (start colour) to the last two (end colour).
     */
    public static final int GRADIENT_TYPE_VERTICAL = 1;

    private static final int COORDS_PER_VERTEX = 2;
    private static final int COLOR_PER_VERTEX = 4;
    private static final int VERTEX_COUNT = 4;

    private final String vertexShaderCode =
            "attribute vec4 vPosition;" +
                    "uniform mat4 vMatrix;" +
                    "attribute vec4 aColor;" +
                    "varying vec4 vColor;" +
                    "void main() {" +
                    "  gl_Position = vMatrix*vPosition;" +
                    "  vColor=aColor;" +
                    "}";
    private final String fragmentShaderCode =
            "precision mediump float;" +
                    "varying vec4 vColor;" +
                    "void main() {" +
                    "  gl_FragColor = vColor;" +
                    "}";

    private int mProgram;
    private int mPositionHandle;
    private int mMVPMatrixHandle;
    private int mColorHandle;

    private FloatBuffer vertexBuffer;
    private FloatBuffer colorBuffer;

    public GradientSquare() {
        mProgram = createProgram(vertexShaderCode, fragmentShaderCode);
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "vMatrix");
        mColorHandle = GLES20.glGetAttribLocation(mProgram, "aColor");
    }

    /**
     * Four corners as x,y pairs (8 floats) in triangle-strip order.
     */
    public void initPositions(float[] positions) {
        vertexBuffer = toBuffer(positions);
    }

    /**
     * type is GRADIENT_TYPE_HORIZONTAL or GRADIENT_TYPE_VERTICAL; colours are ARGB ints.
     */
    public void initColors(int type, int startColor, int endColor) {
        colorBuffer = toBuffer(createColors(type, startColor, endColor));
    }

    /**
     * RGBA floats (0..1) for the four corners.
     */
    static float[] createColors(int type, int startColor, int endColor) {
        float[] s = toRgba(startColor);
        float[] e = toRgba(endColor);
        float[][] corners;
        if (type == GRADIENT_TYPE_VERTICAL) {
            corners = new float[][]{s, s, e, e};
        } else {
            corners = new float[][]{s, e, s, e};
        }
        float[] result = new float[VERTEX_COUNT * COLOR_PER_VERTEX];
        for (int i = 0; i < VERTEX_COUNT; i++) {
            System.arraycopy(corners[i], 0, result, i * COLOR_PER_VERTEX, COLOR_PER_VERTEX);
        }
        return result;
    }

    private static float[] toRgba(int color) {
        return new float[]{Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f};
    }

    @Override
    public void draw(GL10 gl, float[] mvpMatrix) {
        if (vertexBuffer == null || colorBuffer == null) {
            return;
        }
        GLES20.glUseProgram(mProgram);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mColorHandle);
        GLES20.glVertexAttribPointer(mColorHandle, COLOR_PER_VERTEX, GLES20.GL_FLOAT, false, 0, colorBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mColorHandle);
    }
}
