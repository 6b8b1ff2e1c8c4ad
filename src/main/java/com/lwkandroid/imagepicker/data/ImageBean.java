package com.lwkandroid.imagepicker.data;

/**
 * Result of the picker: imagePath is the cropped copy, originPath the picture it was cut from.
 */
public class ImageBean
{
    private String imagePath;
    private String originPath;

    public ImageBean(String imagePath, String originPath)
    {
        this.imagePath = imagePath;
        this.originPath = originPath;
    }

    public String getImagePath()
    {
        return imagePath;
    }

    public String getOriginPath()
    {
        return originPath;
    }

    @Override
    public String toString()
    {
        return "ImageBean{imagePath='" + imagePath + "', originPath='" + originPath + "'}";
    }
}
