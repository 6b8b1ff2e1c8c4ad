/*
 * Holds the picker settings in one mutable object that ImagePicker owns and the picker screens
 * read back. The setters return nothing, so chaining happens on ImagePicker.
 */
package com.lwkandroid.imagepicker.data;

/**
 * Options set through the ImagePicker builder and read by the picker screens.
 */
public class ImagePickerOptions
{
    private ImagePickType type = ImagePickType.SINGLE;
    private int maxNum = 1;
    private boolean needCamera;
    private boolean needGuideLine;
    /**
     * When empty or null, the crop step writes into the app's external cache folder instead.
     */
    private String cachePath;
    /**
     * Null means no crop step: the grid hands the chosen picture back unchanged.
     */
    private ImagePickerCropParams cropParams;

    public ImagePickType getType()
    {
        return type;
    }

    public void setType(ImagePickType type)
    {
        this.type = type;
    }

    public void setMaxNum(int maxNum)
    {
        this.maxNum = maxNum;
    }

    public void setNeedCamera(boolean needCamera)
    {
        this.needCamera = needCamera;
    }

    public boolean isNeedGuideLine()
    {
        return needGuideLine;
    }

    public void setNeedGuideLine(boolean needGuideLine)
    {
        this.needGuideLine = needGuideLine;
    }

    public String getCachePath()
    {
        return cachePath;
    }

    public void setCachePath(String cachePath)
    {
        this.cachePath = cachePath;
    }

    public ImagePickerCropParams getCropParams()
    {
        return cropParams;
    }

    public void setCropParams(ImagePickerCropParams cropParams)
    {
        this.cropParams = cropParams;
    }
}
