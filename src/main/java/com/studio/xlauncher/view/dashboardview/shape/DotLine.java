package com.studio.xlauncher.view.dashboardview.shape;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A dashed straight line (the lane lines of the road scene): dashes of dotLength separated by gaps
 * of dotSpace, from the start point towards the end point, drawn as GL_LINES in one colour. The
 * constructor builds the shader program, so it must run on the GL thread.
 */
public class DotLine extends Shape {

    private static final String tag = "DotLine";

    private static final int COORDS_PER_VERTEX = 2;

    private final String vertexShaderCode =
            "attribute vec4 vPosition;" +
                    "uniform mat4 vMatrix;" +
                    "void main() {" +
                    "  gl_Position = vMatrix*vPosition;" +
                    "}";
    private final String fragmentShaderCode =
            "precision mediump float;" +
                    "uniform vec4 vColor;" +
                    "void main() {" +
                    "  gl_FragColor = vColor;" +
                    "}";

    private int mProgram;
    private int mPositionHandle;
    private int mMVPMatrixHandle;
    private int mColorHandle;

    private float[] color = {1f, 1f, 1f, 1f};
    private float lineWidth = 1f;
    private FloatBuffer vertexBuffer;
    private int vertexCount;

    public DotLine() {
        mProgram = createProgram(vertexShaderCode, fragmentShaderCode);
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "vMatrix");
        mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");
    }

    /**
     * start and end are {x, y}; dotLength and dotSpace are measured along the line in the same
     * units. The last dash is cut at the end point. Called every frame, so the vertex buffer is
     * reused while it is large enough.
     */
    public void setParameter(float[] start, float[] end, float dotLength, float dotSpace, float lineWidth) {
        this.lineWidth = lineWidth;
        float[] vertices = createVertices(start, end, dotLength, dotSpace);
        vertexCount = vertices.length / COORDS_PER_VERTEX;
        if (vertexBuffer == null || vertexBuffer.capacity() < vertices.length) {
            ByteBuffer bb = ByteBuffer.allocateDirect(Math.max(vertices.length, 4) * 4);
            bb.order(ByteOrder.nativeOrder());
            vertexBuffer = bb.asFloatBuffer();
        }
        vertexBuffer.clear();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }

    /**
     * Two vertices (x, y) per dash. A line of length 0 or a dash length of 0 gives no dashes.
     */
    static float[] createVertices(float[] start, float[] end, float dotLength, float dotSpace) {
        float dx = end[0] - start[0];
        float dy = end[1] - start[1];
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        float period = dotLength + dotSpace;
        if (length <= 0 || dotLength <= 0 || period <= 0) {
            return new float[0];
        }
        float ux = dx / length;
        float uy = dy / length;
        int dashes = (int) Math.ceil(length / period);
        float[] result = new float[dashes * 4];
        int n = 0;
        for (int i = 0; i < dashes; i++) {
            float from = i * period;
            float to = Math.min(from + dotLength, length);
            result[n++] = start[0] + ux * from;
            result[n++] = start[1] + uy * from;
            result[n++] = start[0] + ux * to;
            result[n++] = start[1] + uy * to;
        }
        return result;
    }

    @Override
    public void draw(GL10 gl, float[] mvpMatrix) {
        if (vertexBuffer == null || vertexCount == 0) {
            return;
        }
        GLES20.glUseProgram(mProgram);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glUniform4fv(mColorHandle, 1, color, 0);
        // Line width is shared GL state, so it is set on every draw.
        GLES20.glLineWidth(lineWidth);
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, vertexCount);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }
}
