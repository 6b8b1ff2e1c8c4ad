/*
 * Builds and draws a colored ring segment with OpenGL ES 2.0. setParameters stores the geometry
 * and colors. It then fills a direct buffer of vertex positions and a parallel buffer of
 * per-vertex RGBA colors, and links a shader program. draw binds both buffers to that program and
 * renders a triangle strip. The strip always holds 361 one-degree steps, each an outer then an
 * inner vertex, and count limits how much of it is drawn. Colors follow one of three modes: a
 * blend across the ring width, a blend along the arc, or a single color.
 */
package com.studio.xlauncher.view.dashboardview.shape;

import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Arc extends Shape {

    /**
     * Colors are packed ARGB ints read through Color.red/green/blue/alpha; gradientType decides
     * which of them are used.
     */
    private int startColor;
    private int endColor;
    private int pureColor;

    /**
     * Floats per vertex in vertexBuffer and colorBuffer. draw passes these as attribute sizes, so
     * they must match the layout built by createPositions and createColors.
     */
    private static final int COORDS_PER_VERTEX = 2;
    private static final int COLOR_PER_VERTEX = 4;
    private FloatBuffer vertexBuffer;
    private FloatBuffer colorBuffer;
    private float[] positions;
    private float[] colors;
    /**
     * Number of strip vertices draw renders: two per degree, with both ends included. For example,
     * sweepAngle 90 gives (90 + 1) * 2 = 182 vertices covering 91 steps.
     */
    private int count;
    private float startAngle;
    private float sweepAngle;
    /**
     * CLOCK_WISE walks the angle down one degree per step from startAngle; CLOCK_WISE_COUNTER
     * walks it up.
     */
    private int dirType;
    public static final int CLOCK_WISE = 0;
    public static final int CLOCK_WISE_COUNTER = 1;
    private static final int NUM = 360;
    public static final int COLOR_DEFAULT = Color.WHITE;
    private float centerX;
    private float centerY;
    private float radiuIn;
    private float radiuOut;
    private static final String tag = "Arc";
    /**
     * Passes each vertex's color on as a varying, so colors interpolate across every triangle.
     * vPosition receives two floats per vertex, and GL fills z with 0 and w with 1.
     */
    private final String vertexShaderCode =
            "attribute vec4 vPosition;" +
                    "uniform mat4 vMatrix;" +
                    "varying  vec4 vColor;" +
                    "attribute vec4 aColor;" +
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
    /**
     * RADIU puts startColor on the inner edge and endColor on the outer edge. CIRCLE blends from
     * startColor to endColor along the sweep. PURE paints every vertex pureColor.
     */
    public static final int GRADIENT_TYPE_RADIU = 0;
    public static final int GRADIENT_TYPE_CIRCLE = 1;
    public static final int GRADIENT_TYPE_PURE = 2;
    private int gradientType = GRADIENT_TYPE_RADIU;

    /**
     * Only sets default colors and direction. No buffers or program exist until setParameters
     * runs, so it must be called before draw.
     */
    public Arc() {
        startColor = Color.BLACK;
        endColor = Color.RED;
        pureColor = COLOR_DEFAULT;
        dirType = CLOCK_WISE;
    }

    /**
     * Must run on a thread with a current GL context, because init links a new program on every
     * call.
     */
    public void setParameters(float centerX, float centerY, float radiuOut, float radiuIn, float startAngle, float sweepAngle,
                              int dirType, int startColor, int endColor, int pureColor, int gradientType) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radiuOut = radiuOut;
        this.radiuIn = radiuIn;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        this.count = (int) ((sweepAngle + 1) * 2);
        this.startColor = startColor;
        this.endColor = endColor;
        this.pureColor = pureColor;
        this.gradientType = gradientType;
        this.dirType = dirType;
        init();
    }

    /**
     * Rebuilds only the color buffer, using the current direction, angles and gradientType;
     * positions and the program are kept.
     */
    public void setColors(int startColor, int endColor, int pureColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.pureColor = pureColor;
        initColors();
    }

    /**
     * Only count is recomputed here and neither buffer is rebuilt. The drawn length changes, while
     * the vertices and colors stay as they were built from the earlier angles.
     */
    public void setAngles(float startAngle, float sweepAngle) {
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        count = (int) ((sweepAngle + 1) * 2);
    }

    /**
     * Positions and colors are built from the fields just set. initPrograms makes GLES20 calls and
     * so needs the GL context.
     */
    private void init() {
        initPositions();
        initColors();
        initPrograms();
    }

    private void initPrograms() {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, vertexShader);
        GLES20.glAttachShader(mProgram, fragmentShader);
        GLES20.glLinkProgram(mProgram);
        // Handles are looked up by the names declared in the shader strings, so renaming either
        // side breaks the binding.
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "vMatrix");
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
        mColorHandle = GLES20.glGetAttribLocation(mProgram, "aColor");
    }

    private void initPositions() {
        positions = createPositions();
        // Direct buffer in native byte order, four bytes per float, because glVertexAttribPointer
        // reads this memory in place.
        ByteBuffer vbb = ByteBuffer.allocateDirect(positions.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        vertexBuffer.put(positions);
        // Rewinds so GL reads from the first vertex.
        vertexBuffer.position(0);
    }

    private void initColors() {
        colors = createColors();
        ByteBuffer vbb = ByteBuffer.allocateDirect(colors.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        colorBuffer = vbb.asFloatBuffer();
        if (colors.length > colorBuffer.capacity()) {
            colorBuffer.put(colors, 0, colors.length - 1);
        } else {
            colorBuffer.put(colors);
        }
        colorBuffer.position(0);
    }

    @Override
    public void draw(GL10 gl, float[] mvpMatrix) {
        // The matrix goes to vMatrix. Both attribute arrays then use stride 0, because each buffer
        // is tightly packed.
        GLES20.glUseProgram(mProgram);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mColorHandle);
        GLES20.glVertexAttribPointer(mColorHandle, COLOR_PER_VERTEX, GLES20.GL_FLOAT, false, 0, colorBuffer);
        // Draws only the first count vertices. Each outer/inner pair and the next form two
        // triangles, filling the band between radiuIn and radiuOut for one degree.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, count);
        // Both attribute arrays are left disabled once the draw is done.
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mColorHandle);
    }

    // One outer and one inner vertex per degree, forming a triangle strip.
    private float[] createPositions() {
        ArrayList<Float> data = new ArrayList<Float>();
        if (dirType == CLOCK_WISE) {
            // Runs 361 iterations whatever sweepAngle is. For example, startAngle 90 yields the
            // angles 90, 89, ..., -270, each converted to radians by PI/180.
            for (float i = startAngle; i >= startAngle - 360; i = i - 1) {
                data.add(centerX + (float) (radiuOut * Math.cos(i * Math.PI / 180)));
                data.add(centerY + (float) (radiuOut * Math.sin(i * Math.PI / 180)));
                data.add(centerX + (float) (radiuIn * Math.cos(i * Math.PI / 180)));
                data.add(centerY + (float) (radiuIn * Math.sin(i * Math.PI / 180)));
            }
        } else if (dirType == CLOCK_WISE_COUNTER) {
            // The same 361 steps with the angle rising. Any other dirType leaves data empty and
            // yields an empty array.
            for (float i = startAngle; i <= startAngle + 360; i = i + 1) {
                data.add(centerX + (float) (radiuOut * Math.cos(i * Math.PI / 180)));
                data.add(centerY + (float) (radiuOut * Math.sin(i * Math.PI / 180)));
                data.add(centerX + (float) (radiuIn * Math.cos(i * Math.PI / 180)));
                data.add(centerY + (float) (radiuIn * Math.sin(i * Math.PI / 180)));
            }
        }
        float[] result = new float[data.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = data.get(i);
        }
        return result;
    }

    /**
     * Emits eight floats per step, outer vertex color then inner, over the same angles as
     * createPositions. So vertex k in both buffers refers to the same point.
     */
    private float[] createColors() {
        ArrayList<Float> data = new ArrayList<Float>();
        if (dirType == CLOCK_WISE) {
            for (float i = startAngle; i >= startAngle - 360; i = i - 1) {
                if (gradientType == GRADIENT_TYPE_RADIU) {

                    // The outer vertex gets endColor and the inner one startColor, so GL
                    // interpolation runs the blend across the ring width. Each channel is scaled
                    // from 0-255 to 0-1.
                    data.add(Color.red(endColor) / 255.0f);
                    data.add(Color.green(endColor) / 255.0f);
                    data.add(Color.blue(endColor) / 255.0f);
                    data.add(Color.alpha(endColor) / 255.0f);
                    data.add(Color.red(startColor) / 255.0f);
                    data.add(Color.green(startColor) / 255.0f);
                    data.add(Color.blue(startColor) / 255.0f);
                    data.add(Color.alpha(startColor) / 255.0f);
                } else if (gradientType == GRADIENT_TYPE_CIRCLE) {
                    // Both vertices of a step share one color, so this blend runs along the arc
                    // instead of across it. The angle falls here, so startAngle - i is the
                    // distance covered.
                    float r = calculateColor(startAngle - i, sweepAngle, Color.red(startColor), Color.red(endColor));
                    float g = calculateColor(startAngle - i, sweepAngle, Color.green(startColor), Color.green(endColor));
                    float b = calculateColor(startAngle - i, sweepAngle, Color.blue(startColor), Color.blue(endColor));
                    float a = calculateColor(startAngle - i, sweepAngle, Color.alpha(startColor), Color.alpha(endColor));
                    data.add(r);
                    data.add(g);
                    data.add(b);
                    data.add(a);

                    data.add(r);
                    data.add(g);
                    data.add(b);
                    data.add(a);
                } else if (gradientType == GRADIENT_TYPE_PURE) {

                    // Both vertices get pureColor, so the strip is one flat color.
                    data.add(Color.red(pureColor) / 255.0f);
                    data.add(Color.green(pureColor) / 255.0f);
                    data.add(Color.blue(pureColor) / 255.0f);
                    data.add(Color.alpha(pureColor) / 255.0f);
                    data.add(Color.red(pureColor) / 255.0f);
                    data.add(Color.green(pureColor) / 255.0f);
                    data.add(Color.blue(pureColor) / 255.0f);
                    data.add(Color.alpha(pureColor) / 255.0f);
                }
            }
        } else if (dirType == CLOCK_WISE_COUNTER) {
            for (float i = startAngle; i <= startAngle + 360; i = i + 1) {
                if (gradientType == GRADIENT_TYPE_RADIU) {

                    data.add(Color.red(endColor) / 255.0f);
                    data.add(Color.green(endColor) / 255.0f);
                    data.add(Color.blue(endColor) / 255.0f);
                    data.add(Color.alpha(endColor) / 255.0f);
                    data.add(Color.red(startColor) / 255.0f);
                    data.add(Color.green(startColor) / 255.0f);
                    data.add(Color.blue(startColor) / 255.0f);
                    data.add(Color.alpha(startColor) / 255.0f);
                } else if (gradientType == GRADIENT_TYPE_CIRCLE) {
                    // Example: with sweepAngle 90 and red going from 0 to 255, the step at i =
                    // startAngle + 45 gets red (0 + 45/90 * 255) / 255 = 0.5. Steps past the sweep
                    // extrapolate beyond endColor, but for a whole-number sweepAngle they lie past
                    // count and are not drawn.
                    float r = calculateColor(i - startAngle, sweepAngle, Color.red(startColor), Color.red(endColor));
                    float g = calculateColor(i - startAngle, sweepAngle, Color.green(startColor), Color.green(endColor));
                    float b = calculateColor(i - startAngle, sweepAngle, Color.blue(startColor), Color.blue(endColor));
                    float a = calculateColor(i - startAngle, sweepAngle, Color.alpha(startColor), Color.alpha(endColor));
                    data.add(r);
                    data.add(g);
                    data.add(b);
                    data.add(a);

                    data.add(r);
                    data.add(g);
                    data.add(b);
                    data.add(a);
                } else if (gradientType == GRADIENT_TYPE_PURE) {

                    data.add(Color.red(pureColor) / 255.0f);
                    data.add(Color.green(pureColor) / 255.0f);
                    data.add(Color.blue(pureColor) / 255.0f);
                    data.add(Color.alpha(pureColor) / 255.0f);
                    data.add(Color.red(pureColor) / 255.0f);
                    data.add(Color.green(pureColor) / 255.0f);
                    data.add(Color.blue(pureColor) / 255.0f);
                    data.add(Color.alpha(pureColor) / 255.0f);
                }
            }
        }

        // Unboxes into a plain float array for the direct buffer.
        float[] result = new float[data.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = data.get(i);
        }
        return result;
    }

    /**
     * Linear interpolation of one 0-255 channel by the fraction a / b, returned in the 0-1 range.
     * a = 0 gives start / 255, and a = b gives end / 255. With b = 0 the result is not finite.
     */
    private float calculateColor(float a, float b, int start, int end) {
        return (start + a / b * (end - start)) / 255f;
    }
}
