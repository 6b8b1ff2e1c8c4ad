/*
 * Builds lists of StorageInfo entries for the storage the device can reach. Mounted volumes are
 * found by reflection on StorageManager and get type 0, USB mass-storage devices are found through
 * libaums and get type 1, and a variant that needs no Context reads the output of the mount
 * command. getAllStorages joins the reflected volumes and the USB devices in that order. Each
 * lister catches its own failures and returns what it had collected so far, which may be an empty
 * list; the reflective lister catches only the four reflection exceptions.
 */
package com.lwkandroid.imagepicker.utils;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.lwkandroid.imagepicker.data.StorageInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StorageUtils
{

    /**
     * The reflected volumes, then the USB devices that listAllUsbStorage finds.
     */
    public static List<StorageInfo> getAllStorages(Context context)
    {
        // The two lists are simply joined; no entry is checked for duplicates.
        List<StorageInfo> storageList = new ArrayList<>();
        //内置SD卡
        storageList.addAll(listAllInternalStorage(context));
        storageList.addAll(listAllUsbStorage(context));

        return storageList;
    }

    /**
     * 获取手机所有已挂载的存储目录，通过反射 StorageManager 获取，
     * 有的手机会出现缺少权限来检测的情况
     *
     * @param context
     * @return
     */
    public static List<StorageInfo> listAllInternalStorage(Context context)
    {
        List<StorageInfo> storageList = new ArrayList<>();
        // getVolumeList is not called directly, so it is found by name and invoked on this
        // manager; Array.getLength and Array.get then read the StorageVolume[] result without a
        // cast.
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        //使用反射来获取全部的存储目录

        try
        {
            Method getVolumeListMethod = storageManager.getClass().getMethod("getVolumeList");
            getVolumeListMethod.setAccessible(true);
            Object invokeObject = getVolumeListMethod.invoke(storageManager);
            //得到的invokeObject的类型是StorageVolume[]，转化成数组array：Object[] obj= (Object[]) invokeObject
            int length = Array.getLength(invokeObject);
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getPathMethod = storageVolumeClazz.getMethod("getPath");
            getPathMethod.setAccessible(true);
            // getVolumeState takes a root path and returns a state string, which is compared below
            // with Environment.MEDIA_MOUNTED.
            Method getVolumeStateMethod = StorageManager.class.getDeclaredMethod("getVolumeState", new Class[]{String.class});
            getVolumeStateMethod.setAccessible(true);
            Method getUserLabelMethod = null;
            // The label method is looked up only on KitKat and later. The branch that calls it
            // tests the same version, so on older releases the null is never invoked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                getUserLabelMethod = storageVolumeClazz.getMethod("getUserLabel");
                getUserLabelMethod.setAccessible(true);
            }

            StorageInfo spaceBean = null;
            for (int i = 0; i < length; i++)
            {
                Object obj = Array.get(invokeObject, i);
                //得到path路径
                String rootPath = (String) getPathMethod.invoke(obj);

                // Volumes in any state other than mounted are skipped and add no entry.
                String state = (String) getVolumeStateMethod.invoke(storageManager, rootPath);
                //只有安装了的存储才采用
                if (Environment.MEDIA_MOUNTED.equals(state))
                {
                    String label = "";
                    //适配4.4
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    {
                        label = (String) getUserLabelMethod.invoke(obj);
                    } else
                    {
                        label = "";
                        //获取名称
                        int index = rootPath.lastIndexOf("/");
                        // Example: "/storage/sdcard1" has its last "/" at index 8, so the label
                        // becomes "sdcard1" and the name "存储-sdcard1". A path with no slash, or
                        // one that ends with a slash, leaves the label empty and gives just "存储-".
                        if (index != -1)
                        {
                            label = rootPath.substring(index + 1);
                        }
                        label = "存储-" + label;
                    }
                    // A fresh StorageInfo is made for each mounted volume; spaceBean is only a
                    // reused variable.
                    spaceBean = new StorageInfo();
                    //内置存储
                    spaceBean.setType(0);
                    spaceBean.setName(label);
                    spaceBean.setRootPath(rootPath);
                    storageList.add(spaceBean);
                }
            }

        } catch (ClassNotFoundException e)
        {
            // When one of these is thrown, the volumes added before the failure are still
            // returned. Other runtime exceptions, such as a ClassCastException, are not caught
            // here.
            e.printStackTrace();
        } catch (InvocationTargetException e)
        {
            e.printStackTrace();
        } catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return storageList;
    }

    /**
     * 获取手机所有存储设备，包含了内置存储和插入的sd卡，有的手机会出现缺少权限来检测的情况
     *
     * @return
     */
    public static List<StorageInfo> listAllInternalStorage()
    {
        // The first entry is always the primary external storage directory, whatever the mount
        // scan finds.
        List<StorageInfo> storageList = new ArrayList<>();
        StorageInfo spaceBean = null;

        String root = "内部存储设备";
        String rootPath = Environment.getExternalStorageDirectory().getPath();

        spaceBean = new StorageInfo();
        spaceBean.setType(0);
        spaceBean.setName(root);
        spaceBean.setRootPath(rootPath);

        storageList.add(spaceBean);

        try
        {
            Runtime runtime = Runtime.getRuntime();
            Process su = null;
            try
            {
                su = runtime.exec("su");
            } catch (Exception e)
            {
                // No su on a device that is not rooted; the mount scan runs without it.
                e.printStackTrace();
            }
            // The mount command's standard output is read line by line. For each line the first
            // space-separated column is taken as the name and the second as the path.
            Process process = runtime.exec("mount");
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String line;
            StorageInfo sdcardSpaceBean = null;

            while ((line = br.readLine()) != null)
            {
                // These tests match substrings anywhere in the line, including device names and
                // options, so a card whose line holds "data" or "sys" is dropped. Example:
                // "/dev/block/vold/sdc1 /mnt/sdcard2 vfat rw" has no excluded word and contains
                // "fat" through "vfat". It yields name "/dev/block/vold/sdc1" and path
                // "/mnt/sdcard2", whose lowercase form contains "sd", so it is added.
                if (!(line.contains("proc")) && !(line.contains("tmpfs")) &&
                        !(line.contains("media")) && !(line.contains("asec")) &&
                        !(line.contains("secure")) && !(line.contains("system")) &&
                        !(line.contains("cache")) && !(line.contains("sys")) &&
                        !(line.contains("data")) && !(line.contains("shell")) &&
                        !(line.contains("root")) && !(line.contains("acct")) &&
                        !(line.contains("misc")) && !(line.contains("obb")))
                {
                    if ((line.contains("fat")) || (line.contains("fuse")) || (line.contains("ntfs")))
                    {
                        Log.i("line", "line=" + line);
                        // split never returns null. Runs of spaces produce empty columns, which
                        // shift the name and path.
                        String columns[] = line.split(" ");
                        if (columns != null && columns.length > 1)
                        {
                            root = columns[0];
                            rootPath = columns[1];
                            // Only the "sd" test uses the lowercase copy; the stored path keeps
                            // its original case.
                            String testPath = rootPath.toLowerCase(Locale.getDefault());

                            sdcardSpaceBean = new StorageInfo();
                            sdcardSpaceBean.setType(0);
                            sdcardSpaceBean.setName(root);
                            sdcardSpaceBean.setRootPath(rootPath);

                            // 只保留挂载路径中含有 sd 的设备
                            if (testPath != null && !storageList.contains(sdcardSpaceBean) && testPath.contains("sd"))
                            {
                                storageList.add(sdcardSpaceBean);
                            }
                        }
                    }
                }
            }

            // These closes and destroys run only when the loop finishes normally; if reading
            // throws, the catch returns the list as it stands.
            if (br != null)
            {
                br.close();
            }
            if (isr != null)
            {
                isr.close();
            }
            if (is != null)
            {
                is.close();
            }
            process.destroy();
            if (su != null)
            {
                su.destroy();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return storageList;
    }

    /**
     * 获取所有USB存储设备
     *
     * @param context
     * @return
     */
    public static List<StorageInfo> listAllUsbStorage(Context context)
    {
        List<StorageInfo> storageList = new ArrayList<>();
        //获取所有的USB设备
        try
        {
            // The devices are only listed; this method does not initialise or open them, and it
            // stores just each UsbDevice for later use.
            UsbMassStorageDevice[] devices = UsbMassStorageDevice.getMassStorageDevices(context);
            StorageInfo spaceBean = null;
            for (int i = 0; i < devices.length; i++)
            {
                UsbDevice usbDevice = devices[i].getUsbDevice();

                spaceBean = new StorageInfo();
                // Type 1 marks USB entries, against 0 for the volume entries; no root path is set
                // for them.
                spaceBean.setType(1);
                //21以上的api才有 productname属性
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    String manufactureName = usbDevice.getManufacturerName();
                    //标签名
                    String deviceName = usbDevice.getProductName();
                    // Manufacturer and product are joined with no separator, and a null part shows
                    // as the text "null".
                    spaceBean.setName(manufactureName + deviceName);
                } else
                {
                    // Below Lollipop the names number the devices from 1, so the third device
                    // becomes "U盘存储3".
                    spaceBean.setName("U盘存储" + (i + 1));
                }
                //把设备存入
                spaceBean.setUsbDevice(usbDevice);
                storageList.add(spaceBean);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return storageList;
    }

}
