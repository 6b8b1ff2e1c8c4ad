package com.lwkandroid.imagepicker.data;

import android.hardware.usb.UsbDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One storage shown by DiskActivity: type 0 is a mounted volume reached through rootPath, type 1
 * a USB mass-storage device reached through libaums with usbDevice. Parcelable, because
 * DiskActivity hands it to ImageDirActivity as the "storageinfo" extra.
 */
public class StorageInfo implements Parcelable
{
    private int type;
    private String name;
    private String rootPath;
    private UsbDevice usbDevice;

    public StorageInfo()
    {
    }

    protected StorageInfo(Parcel in)
    {
        type = in.readInt();
        name = in.readString();
        rootPath = in.readString();
        usbDevice = in.readParcelable(UsbDevice.class.getClassLoader());
    }

    public static final Creator<StorageInfo> CREATOR = new Creator<StorageInfo>()
    {
        @Override
        public StorageInfo createFromParcel(Parcel in)
        {
            return new StorageInfo(in);
        }

        @Override
        public StorageInfo[] newArray(int size)
        {
            return new StorageInfo[size];
        }
    };

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getRootPath()
    {
        return rootPath;
    }

    public void setRootPath(String rootPath)
    {
        this.rootPath = rootPath;
    }

    public UsbDevice getUsbDevice()
    {
        return usbDevice;
    }

    public void setUsbDevice(UsbDevice usbDevice)
    {
        this.usbDevice = usbDevice;
    }

    /**
     * Two entries are the same storage when type, root path and USB device agree (the name is only
     * a label), so StorageUtils can skip a volume it already listed.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof StorageInfo))
        {
            return false;
        }
        StorageInfo other = (StorageInfo) o;
        return type == other.type
                && (rootPath == null ? other.rootPath == null : rootPath.equals(other.rootPath))
                && (usbDevice == null ? other.usbDevice == null : usbDevice.equals(other.usbDevice));
    }

    @Override
    public int hashCode()
    {
        int result = type;
        result = 31 * result + (rootPath != null ? rootPath.hashCode() : 0);
        result = 31 * result + (usbDevice != null ? usbDevice.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(rootPath);
        dest.writeParcelable(usbDevice, flags);
    }
}
