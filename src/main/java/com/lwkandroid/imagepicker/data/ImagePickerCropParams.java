package com.lwkandroid.imagepicker.data;

/**
 * Crop settings: the frame keeps the ratio aspectX:aspectY, and the cut is scaled to
 * outputX x outputY pixels.
 */
public class ImagePickerCropParams
{
    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outputY;

    public ImagePickerCropParams(int aspectX, int aspectY, int outputX, int outputY)
    {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
    }

    public int getAspectX()
    {
        return aspectX;
    }

    public int getAspectY()
    {
        return aspectY;
    }

    public int getOutputX()
    {
        return outputX;
    }

    public int getOutputY()
    {
        return outputY;
    }
}
