/*
 * Draws a one-pixel circle outline in a single uniform color with OpenGL ES 2.0. The constructor
 * links the shader program, so it must run with a current GL context. setParameter builds a direct
 * buffer of 360 points at the given z, and draw renders them as a line loop in the color from
 * setColor. setParameter must run before draw, since draw reads the vertex array it creates.
 */
package com.studio.xlauncher.view.dashboardview.shape;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Circle extends Shape {
    /**
     * x, y and z per vertex; z comes from setParameter, so the outline can sit at any depth.
     */
    private static final int COORDS_PER_VERTEX = 3;
    private static final int NUM = 360;
    private FloatBuffer vertexBuffer;
    private float[] vertexs;
    private float centerX;
    private float centerY;
    private float radiu;
    private float z;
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
    /**
     * RGBA in the 0-1 range, opaque red until setColor replaces it.
     */
    private float[] color={1,0,0,1};


    public Circle() {
        initProgram();
    }

    public void setParameter(float centerx, float centery, float radiu,float z)
    {
        centerX = centerx;
        centerY = centery;
        this.radiu = radiu;
        this.z=z;
        createVertex();
    }

    /**
     * Keeps the caller's array itself, so later changes to it show on the next draw. It must hold
     * at least four floats, because draw reads RGBA from index 0.
     */
    public void setColor(float[] color) {
        this.color = color;
    }

    private void initProgram() {
        int vshader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fshader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, vshader);
        GLES20.glAttachShader(mProgram, fshader);
        GLES20.glLinkProgram(mProgram);
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "vMatrix");
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
        // vColor is a uniform here rather than an attribute, so one color covers the whole
        // outline.
        mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");

    }

    // One vertex per degree around the circle, drawn as a line loop.
    private void createVertex() {
        ArrayList<Float> data = new ArrayList<Float>();
        // Steps through whole degrees 0 to 359. GL_LINE_LOOP joins the last point back to the
        // first, so a point at 360 would repeat the one at 0.
        for (int i = 0; i < NUM; i = (int) (i + 1.0f)) {
            data.add(centerX + (float) (radiu * Math.cos(i * Math.PI / 180)));
            data.add(centerY + (float) (radiu * Math.sin(i * Math.PI / 180)));
            data.add(z);

        }
        vertexs = new float[data.size()];
        for (int i = 0; i < data.size(); i++) {
            vertexs[i] = data.get(i);
        }
        // Direct buffer in native byte order, four bytes per float, rewound so GL reads from the
        // first point.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertexs.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(vertexs);
        vertexBuffer.position(0);
    }

    @Override
    public void draw(GL10 gl, float[] mvpMatrix) {
        GLES20.glUseProgram(mProgram);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glUniform4fv(mColorHandle, 1, color, 0);
        GLES20.glLineWidth(1);
        // Vertex count is the float count divided by three, that is 360 points.
        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, vertexs.length / 3);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }


}
