package com.studio.xlauncher.view.dashboardview.render;

import android.opengl.Matrix;

/**
 * Matrix helper of the GL renders: a projection, a camera and a model matrix. The renders reset
 * the model matrix, translate / rotate / scale it, and take projection x camera x model from
 * getFinalMatrix for each draw. The state is static and meant for the GL thread only.
 */
public class VaryTools {

    private static final String tag = "VaryTools";

    private static final float[] projectMatrix = new float[16];
    private static final float[] cameraMatrix = new float[16];
    private static final float[] currentMatrix = new float[16];

    static {
        Matrix.setIdentityM(projectMatrix, 0);
        Matrix.setIdentityM(cameraMatrix, 0);
        Matrix.setIdentityM(currentMatrix, 0);
    }

    private VaryTools() {
    }

    /**
     * Perspective projection, as Matrix.frustumM.
     */
    public static void setProjectFrustum(float left, float right, float bottom, float top, float near, float far) {
        synchronized (currentMatrix) {
            Matrix.frustumM(projectMatrix, 0, left, right, bottom, top, near, far);
        }
    }

    /**
     * Camera position, target and up vector, as Matrix.setLookAtM.
     */
    public static void setCameraLookAtM(float eyeX, float eyeY, float eyeZ,
                                        float centerX, float centerY, float centerZ,
                                        float upX, float upY, float upZ) {
        synchronized (currentMatrix) {
            Matrix.setLookAtM(cameraMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
        }
    }

    /**
     * Back to the identity model matrix.
     */
    public static void resetMatrix() {
        synchronized (currentMatrix) {
            Matrix.setIdentityM(currentMatrix, 0);
        }
    }

    /**
     * Translation applied before whatever is added after it: a later rotate or scale happens about
     * the translated origin.
     */
    public static void translate(float x, float y, float z) {
        synchronized (currentMatrix) {
            Matrix.translateM(currentMatrix, 0, x, y, z);
        }
    }

    /**
     * Rotation by angle degrees about the axis (x, y, z).
     */
    public static void rotate(float angle, float x, float y, float z) {
        synchronized (currentMatrix) {
            Matrix.rotateM(currentMatrix, 0, angle, x, y, z);
        }
    }

    public static void scale(float x, float y, float z) {
        synchronized (currentMatrix) {
            Matrix.scaleM(currentMatrix, 0, x, y, z);
        }
    }

    /**
     * projection x camera x model, as a new array.
     */
    public static float[] getFinalMatrix() {
        synchronized (currentMatrix) {
            float[] viewModel = new float[16];
            Matrix.multiplyMM(viewModel, 0, cameraMatrix, 0, currentMatrix, 0);
            float[] result = new float[16];
            Matrix.multiplyMM(result, 0, projectMatrix, 0, viewModel, 0);
            return result;
        }
    }
}
