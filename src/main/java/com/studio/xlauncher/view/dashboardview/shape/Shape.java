package com.studio.xlauncher.view.dashboardview.shape;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base of the OpenGL ES 2.0 shapes of the dashboards: compiles shaders and draws itself with a
 * model-view-projection matrix. All calls belong on the GL thread.
 */
public abstract class Shape {

    private static final String tag = "Shape";

    /**
     * Creates and compiles a shader of the given type (GLES20.GL_VERTEX_SHADER or
     * GL_FRAGMENT_SHADER) and returns its id; a failed compile is logged and gives 0.
     */
    protected int loadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(tag, "着色器编译失败:" + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * Links a program from a vertex and a fragment shader source and returns its id.
     */
    protected int createProgram(String vertexShaderCode, String fragmentShaderCode) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        return program;
    }

    /** A direct, native-order buffer holding the data, positioned at its start, for glVertexAttribPointer. */
    protected static FloatBuffer toBuffer(float[] data) {
        ByteBuffer bb = ByteBuffer.allocateDirect(data.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer buffer = bb.asFloatBuffer();
        buffer.put(data);
        buffer.position(0);
        return buffer;
    }

    public abstract void draw(GL10 gl, float[] mvpMatrix);
}
