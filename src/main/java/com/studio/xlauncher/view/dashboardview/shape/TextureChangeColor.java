package com.studio.xlauncher.view.dashboardview.shape;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * A texture tinted by a colour: every texel is multiplied by the RGBA set with setColor, so a white
 * image takes the colour exactly and its own alpha keeps the shape.
 */
public class TextureChangeColor extends Texture {

    private static final String tag = "TextureChangeColor";

    private int mColorHandle;
    private float[] color = {1f, 1f, 1f, 1f};

    public TextureChangeColor(Bitmap bmp, int textureId, int unitIndex) {
        super(bmp, textureId, unitIndex);
        mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");
    }

    @Override
    protected String getFragmentShaderCode() {
        return "precision mediump float;" +
                "uniform sampler2D vTexture;" +
                "uniform vec4 vColor;" +
                "varying vec2 aCoordinate;" +
                "void main() {" +
                "  gl_FragColor = texture2D(vTexture, aCoordinate) * vColor;" +
                "}";
    }

    /**
     * Red, green, blue and alpha, each 0..1. Copied, so the caller may reuse its array.
     */
    public void setColor(float[] color) {
        if (color == null || color.length < 4) {
            return;
        }
        this.color = new float[]{color[0], color[1], color[2], color[3]};
    }

    @Override
    protected void onBindUniforms() {
        GLES20.glUniform4fv(mColorHandle, 1, color, 0);
    }
}
