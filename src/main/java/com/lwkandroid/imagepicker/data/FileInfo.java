package com.lwkandroid.imagepicker.data;

import com.github.mjdev.libaums.fs.UsbFile;

import java.io.File;

/**
 * One entry of the folder browser: type 0 holds a java.io.File on a mounted storage, type 1 a
 * libaums UsbFile on a USB stick.
 */
public class FileInfo
{
    private int type;
    private File file;
    private UsbFile usbFile;

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public File getFile()
    {
        return file;
    }

    public void setFile(File file)
    {
        this.file = file;
    }

    public UsbFile getUsbFile()
    {
        return usbFile;
    }

    public void setUsbFile(UsbFile usbFile)
    {
        this.usbFile = usbFile;
    }
}
