package com.studio.xlauncher.view.dashboardview.shape;

import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * A texture that fades: its alpha is multiplied by the factor set with setAlpha (0 hidden, 1 as
 * the image is). Used for the car's tail light.
 */
public class Light extends Texture {

    private static final String tag = "Light";

    private int mAlphaHandle;
    private float alpha = 1f;

    public Light(Bitmap bmp, int textureId, int unitIndex) {
        super(bmp, textureId, unitIndex);
        mAlphaHandle = GLES20.glGetUniformLocation(mProgram, "vAlpha");
    }

    @Override
    protected String getFragmentShaderCode() {
        return "precision mediump float;" +
                "uniform sampler2D vTexture;" +
                "uniform float vAlpha;" +
                "varying vec2 aCoordinate;" +
                "void main() {" +
                "  vec4 color = texture2D(vTexture, aCoordinate);" +
                "  gl_FragColor = vec4(color.rgb, color.a * vAlpha);" +
                "}";
    }

    /**
     * Fade factor, clamped to 0..1.
     */
    public void setAlpha(float alpha) {
        this.alpha = Math.max(0f, Math.min(1f, alpha));
    }

    @Override
    protected void onBindUniforms() {
        GLES20.glUniform1f(mAlphaHandle, alpha);
    }
}
