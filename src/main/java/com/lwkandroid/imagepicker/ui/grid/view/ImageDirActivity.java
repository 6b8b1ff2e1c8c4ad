/*
 * Lets the user browse folders on a file-path volume or a USB mass-storage device and pick one
 * image, which it announces by broadcast before finishing. initData reads the StorageInfo extra
 * and, by its type (0 for a path, 1 for a USB device), makes the root the current folder and calls
 * refreshData. refreshData shows the current path and starts a LoadTask, which lists the folder
 * off the main thread into the grid adapter. Item clicks open folders or pick a file, and back
 * climbs to the parent until the root, then returns to DiskActivity; a USB file is first copied to
 * IMG_DIR by CopyTask. UsbReceiver reopens a device once permission is granted, and leaves for
 * DiskActivity when the browsed storage is detached, unmounted or ejected.
 */
package com.lwkandroid.imagepicker.ui.grid.view;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileInputStream;
import com.lwkandroid.imagepicker.R;
import com.lwkandroid.imagepicker.base.activity.ImagePickerBaseActivity;
import com.lwkandroid.imagepicker.data.FileInfo;
import com.lwkandroid.imagepicker.data.StorageInfo;
import com.lwkandroid.imagepicker.ui.grid.adapter.DirsAdapter;
import com.lwkandroid.imagepicker.utils.ImageUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Navigation state lives in curFileInfo, the folder currently shown. For path storage the root is
 * the folder whose absolute path equals rootDir; for USB it is the UsbFile whose getParent is
 * null.
 */
public class ImageDirActivity extends ImagePickerBaseActivity implements AdapterView.OnItemClickListener{


    private TextView titleV;
    private View loadingV;
    private TextView dirsName;
    private GridView dirsList;
    private StorageInfo storageInfo;
    /**
     * Static, so it is shared by every instance of this activity. initSd sets it, and back
     * navigation compares the current absolute path to it to decide when to leave.
     */
    private static String rootDir;
    private UsbReceiver usbReceiver;
    /**
     * The USB device that initOtg opened; closed when another is opened and at destroy.
     */
    private UsbMassStorageDevice openedDevice;
    /**
     * Destination folder for files copied off a USB device, built once from the external storage
     * directory when the class loads; it ends with a separator, so new File(IMG_DIR) names the
     * folder itself.
     */
    public final static String IMG_DIR =Environment.getExternalStorageDirectory().getPath() + "/XCloudC/image/";


    /**
     * Registers UsbReceiver before the layout is set; onDestroy unregisters it, so each created
     * activity registers once and unregisters once.
     */
    @Override
    protected void beforSetContentView(Bundle savedInstanceState) {
        super.beforSetContentView(savedInstanceState);
        registerReceiver();
    }

    //注册广播
    private void registerReceiver(){
        usbReceiver = new UsbReceiver();
        // USB broadcasts carry no data, so they need a filter without a data scheme
        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction(UsbReceiver.ACTION_USB_PERMISSION);
        usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        usbFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        registerReceiver(usbReceiver, usbFilter);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.MEDIA_EJECT");
        intentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        intentFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        intentFilter.addDataScheme("file");
        registerReceiver(usbReceiver, intentFilter);
    }


    /**
     * Closing openedDevice releases the USB device that initOtg kept open while browsing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(usbReceiver);
        if(openedDevice!=null){
            openedDevice.close();
        }
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_image_dir;
    }

    /**
     * Binds the views and creates the adapter that LoadTask fills; the back view is routed to
     * onClick through addClick.
     */
    @Override
    protected void initUI(View rootView) {
        loadingV = rootView.findViewById(R.id.loading);
        titleV = (TextView) rootView.findViewById(R.id.disk_title);
        dirsName = (TextView) rootView.findViewById(R.id.dirs_name);
        dirsList = (GridView) rootView.findViewById(R.id.dirs_list);
        dirsList.setOnItemClickListener(this);
        addClick(R.id.back);

        adapter = new DirsAdapter(getApplicationContext());
        dirsList.setAdapter(adapter);

    }


    @Override
    protected void onTouch(View v, int resId, MotionEvent event) {

    }


    /**
     * Expects a parcelable StorageInfo under the key storageinfo. Type 0 browses a file path and
     * type 1 a USB device; any other type leaves the grid empty and curFileInfo null, so back goes
     * straight to DiskActivity. An exception from initOtg is only logged, which also leaves the
     * grid empty.
     */
    @Override
    protected void initData() {
        storageInfo = getIntent().getParcelableExtra("storageinfo");
        titleV.setText(storageInfo.getName());
        if(storageInfo.getType() ==0){
            initSd(storageInfo);
        }else if(storageInfo.getType()==1){
            UsbDevice usbDevice = storageInfo.getUsbDevice();
            try {
                initOtg(usbDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * curFileInfo is set to the root even when the path is missing or is not a folder; in that
     * case no listing is started and the grid stays empty.
     */
    private void initSd(StorageInfo info){
        rootDir = info.getRootPath();
        File rootDirFile = new File(rootDir);
        curFileInfo = new FileInfo();
        curFileInfo.setType(0);
        curFileInfo.setFile(rootDirFile);
        if(rootDirFile.exists()&&rootDirFile.isDirectory()){
            refreshData(curFileInfo);
        }
    }


    /**
     * Finds the library device that wraps the given UsbDevice; if several match, the last one
     * wins, and if none matches nothing happens. Without permission it asks UsbManager, and the
     * grant comes back as ACTION_USB_PERMISSION to UsbReceiver, which calls this method again.
     * With permission it closes any device opened before, initializes this one and browses its
     * first partition from the root directory.
     */
    private  void initOtg(UsbDevice usbDevice)  throws Exception {
        UsbMassStorageDevice[] storageDevices = UsbMassStorageDevice.getMassStorageDevices(getApplicationContext());
        UsbMassStorageDevice currentDevice = null;
        for(UsbMassStorageDevice device: storageDevices){
            if(usbDevice.equals(device.getUsbDevice())){
                currentDevice = device;
            }
        }
        UsbManager usbManager = (UsbManager)getSystemService(Context.USB_SERVICE);
        if(currentDevice!=null){
            Log.i("peak","hasPermission="+usbManager.hasPermission(usbDevice));
            if(usbManager.hasPermission(usbDevice)){
                if(openedDevice!=null){
                    openedDevice.close();
                }
                // init must succeed before partitions are read; if it throws, the exception
                // reaches the caller, which logs it, and curFileInfo is left unchanged.
                currentDevice.init();
                openedDevice = currentDevice;
                // Only partition 0 is browsed; a device with no partitions makes get(0) throw,
                // which both callers catch and log.
                FileSystem fs = currentDevice.getPartitions().get(0).getFileSystem();
                UsbFile rootUsbFile = fs.getRootDirectory();
                curFileInfo = new FileInfo();
                curFileInfo.setType(1);
                curFileInfo.setUsbFile(rootUsbFile);
                refreshData(curFileInfo);
            }else{
                // The intent is limited to this package and carries the action UsbReceiver is
                // registered for; the system adds the device and the grant flag as extras when it
                // delivers the answer.
                Intent intent = new Intent(UsbReceiver.ACTION_USB_PERMISSION);
                intent.setPackage(getPackageName());
                PendingIntent pi = PendingIntent.getBroadcast(this, 0,
                        intent, 0);
                usbManager.requestPermission(usbDevice, pi);
            }
        }

    }

    /**
     * Updates the path label at once, then lists the folder in the background. Each call starts a
     * new LoadTask, and the grid shows the list of whichever task finishes last.
     */
    private void refreshData(FileInfo fileInfo){
        if(fileInfo.getType()==0){
            File sdFile = fileInfo.getFile();
            dirsName.setText(sdFile.getAbsolutePath());
        }else if(fileInfo.getType() == 1){
            String path = getUsbFilePath(fileInfo.getUsbFile());
            dirsName.setText(path);
        }
        LoadTask task = new LoadTask();
        task.execute(fileInfo);
    }


    /**
     * Builds a display path by recursing up getParent until the root, which is shown as
     * UsbStorage. For example, b.jpg in folder a under the root gives UsbStorage/a/b.jpg when the
     * separator is a slash.
     */
    private String getUsbFilePath(UsbFile file){
        UsbFile parentFile = file.getParent();
        if(parentFile!=null){
            String path = getUsbFilePath(parentFile);
            return path+ File.separator+file.getName();
        }else{
            return "UsbStorage";
        }
    }



    /**
     * Handles the layout's back view with the same navigation as onBackPressed: climb one folder,
     * or open DiskActivity and finish at the root or when nothing is being browsed.
     */
    @Override
    protected void onClick(View v, int resId) {
        if(resId ==R.id.back){
            if(curFileInfo==null){
                Intent intent = new Intent(ImageDirActivity.this, DiskActivity.class);
                startActivity(intent);
                finish();
                return;
            }
            if(curFileInfo.getType()==0){
                File curFile = curFileInfo.getFile();
                // Reaching rootDir ends browsing; above it, getParentFile moves up one level and
                // the parent is listed.
                if(curFile.getAbsolutePath().equals(rootDir)){
                    startActivity(new Intent(ImageDirActivity.this, DiskActivity.class));
                    finish();
                }else{
                    File parentDirFile = curFile.getParentFile();
                    curFileInfo = new FileInfo();
                    curFileInfo.setType(0);
                    curFileInfo.setFile(parentDirFile);
                    refreshData(curFileInfo);

                }
            }else if(curFileInfo.getType()==1){
                UsbFile usb = curFileInfo.getUsbFile();
                UsbFile parent = usb.getParent();
                if(parent == null){
                    startActivity(new Intent(ImageDirActivity.this, DiskActivity.class));
                    finish();
                }else{
                    curFileInfo = new FileInfo();
                    curFileInfo.setType(1);
                    curFileInfo.setUsbFile(parent);
                    refreshData(curFileInfo);

                }
            }
        }
    }

    /**
     * Replaces the default finish with folder navigation; the activity closes, opening
     * DiskActivity, only from the root or when curFileInfo is null.
     */
    @Override
    public void onBackPressed() {
        if(curFileInfo==null){
            startActivity(new Intent(ImageDirActivity.this, DiskActivity.class));
            finish();
            return;
        }
        if(curFileInfo.getType()==0){
            File curFile = curFileInfo.getFile();
            if(curFile.getAbsolutePath().equals(rootDir)){
                startActivity(new Intent(ImageDirActivity.this, DiskActivity.class));
                finish();
            }else{
                File parentDirFile = curFile.getParentFile();
                curFileInfo = new FileInfo();
                curFileInfo.setType(0);
                curFileInfo.setFile(parentDirFile);
                refreshData(curFileInfo);

            }
        }else if(curFileInfo.getType()==1){
            UsbFile usb = curFileInfo.getUsbFile();
            UsbFile parent = usb.getParent();
            if(parent == null){
                startActivity(new Intent(ImageDirActivity.this, DiskActivity.class));
                finish();
            }else{
                curFileInfo = new FileInfo();
                curFileInfo.setType(1);
                curFileInfo.setUsbFile(parent);
                refreshData(curFileInfo);

            }
        }
    }


    /**
     * A folder becomes the current folder and is listed. A path-storage file is sent at once by
     * its own path, while a USB file is first copied by CopyTask, which sends the copied path when
     * done.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileInfo info = (FileInfo) parent.getItemAtPosition(position);
        if(info.getType()==0){
            File file = info.getFile();
            if(file.isDirectory()){
                refreshData(info);
                curFileInfo = info;
            }else if(file.isFile()){
                //发送广播
                Intent intent = new Intent(ImageDataActivity.ACTION_IMAGE_DATA);
                // The picked file's absolute path goes out as EXTRA_ORIGIN_PATH on
                // ACTION_IMAGE_DATA, and the picker closes without returning to DiskActivity.
                intent.putExtra(ImageDataActivity.EXTRA_ORIGIN_PATH, file.getAbsolutePath());
                sendBroadcast(intent);
                finish();
            }
        }else if(info.getType()==1){
            UsbFile usbFile = info.getUsbFile();
            if(usbFile.isDirectory()){
                refreshData(info);
                curFileInfo = info;

            }else{
                //把usb里文件copy到自己目录后，再返回
                CopyTask copyTask = new CopyTask();
                copyTask.execute(usbFile);
            }
        }
    }

    /**
     * Copies one USB file into IMG_DIR on a background thread and yields the local absolute path,
     * or null when nothing was copied. onPostExecute broadcasts and finishes only for a non-empty
     * path, so a failed copy leaves the user in the browser.
     */
    class CopyTask extends AsyncTask<UsbFile ,Integer,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(UsbFile... params) {
            UsbFile usbFile = params[0];
            if(usbFile!=null){
                File baseDir = new File(IMG_DIR);
                // The destination keeps the USB file's name; an existing local file with that name
                // is overwritten by FileOutputStream.
                File destFile = new File(baseDir, usbFile.getName());
                try {
                    // Canonical paths reject a name that resolves outside IMG_DIR, such as one
                    // with .. segments; such a file is not copied and null is returned.
                    if(!isInsideDir(baseDir, destFile)){
                        return null;
                    }
                    // The mkdirs result is not checked; if the folder can't be made, opening the
                    // stream throws and the copy returns null.
                    baseDir.mkdirs();
                    FileOutputStream fos = new FileOutputStream(destFile);
                    UsbFileInputStream usbFileInputStream = new UsbFileInputStream(usbFile);
                    try {
                        // Copies in 8 KB chunks; read returns -1 at the end, and only ret bytes of
                        // each chunk are written, so a short final read is written exactly.
                        byte[] buff = new byte[8192];
                        int ret = -1;
                        while((ret=usbFileInputStream.read(buff))!=-1){
                            fos.write(buff,0,ret);
                        }
                        fos.flush();
                    } finally {
                        fos.close();
                        usbFileInputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return destFile.getAbsolutePath();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(!TextUtils.isEmpty(s)){
                //发送广播
                Intent intent = new Intent(ImageDataActivity.ACTION_IMAGE_DATA);
                intent.putExtra(ImageDataActivity.EXTRA_ORIGIN_PATH, s);
                sendBroadcast(intent);
                finish();
            }
        }
    }

    /**
     * Inner class, so it can call initOtg and finish the activity. Permission grants reopen the
     * device, and removal of the storage being browsed sends the user back to DiskActivity.
     */
    class UsbReceiver extends BroadcastReceiver {
        /**
         * Used both by the PendingIntent in initOtg and by the filter in registerReceiver; the two
         * must stay equal for grants to arrive here.
         */
        private static final String ACTION_USB_PERMISSION = "com.studio.xlauncher.USB_PERMISSION";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_USB_PERMISSION)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A denied request, or a grant without a device extra, does nothing, so the grid
                // stays empty.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (usbDevice != null) {
                        try {
                            initOtg(usbDevice);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                UsbDevice device = intent
                        .getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    // While browsing USB, only the same device, matched by device id, closes the
                    // screen; while browsing path storage, any detached USB device closes it.
                    if(storageInfo.getType()==1){
                        if(storageInfo.getUsbDevice().getDeviceId()==device.getDeviceId()){
                            Intent intent2 = new Intent(ImageDirActivity.this, DiskActivity.class);
                            startActivity(intent2);
                            finish();
                        }
                    }else{
                        Intent intent2 = new Intent(ImageDirActivity.this, DiskActivity.class);
                        startActivity(intent2);
                        finish();
                    }
                }
            } else if (action.equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            } else if (action.equals("android.intent.action.MEDIA_MOUNTED")) {
                String path = intent.getDataString();
            } else if (action.equals("android.intent.action.MEDIA_UNMOUNTED")) {
                String path = intent.getDataString();
                if(!TextUtils.isEmpty(path)){
                    if(storageInfo.getType()==0){
                        String name = storageInfo.getRootPath();
                        if(path.contains(name)){
                            Intent intent2 = new Intent(ImageDirActivity.this, DiskActivity.class);
                            startActivity(intent2);
                            finish();
                        }
                    }
                }
            } else if (action.equals("android.intent.action.MEDIA_EJECT")) {
                // Same check as for unmount, so ejecting the browsed volume also returns to
                // DiskActivity.
                String path = intent.getDataString();
                if(!TextUtils.isEmpty(path)){
                    if(storageInfo.getType()==0){
                        String name = storageInfo.getRootPath();
                        if(path.contains(name)){
                            Intent intent2 = new Intent(ImageDirActivity.this, DiskActivity.class);
                            startActivity(intent2);
                            finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * Created in initUI and filled only by LoadTask.onPostExecute on the main thread.
     */
    private DirsAdapter adapter;
    /**
     * The folder shown in the grid; null until a root is set, which back navigation treats as
     * nothing to climb.
     */
    private FileInfo curFileInfo;

    /**
     * Resolves both paths canonically, which folds .. segments and symbolic links, and requires
     * the target to lie strictly under dir. Appending the separator keeps a sibling such as
     * /a/imagex from matching /a/image, and dir itself does not count.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base + File.separator);
    }



    /**
     * Lists one folder off the main thread and returns its entries as FileInfo, folders first and
     * then by name. A null argument returns null, which leaves the grid untouched; an empty list
     * clears it.
     */
    class LoadTask extends AsyncTask<FileInfo,Integer,List<FileInfo>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<FileInfo> doInBackground(FileInfo... params) {
            FileInfo param = params[0];
            if(param!=null){
                List<FileInfo> resultList = new ArrayList<FileInfo>();
                if(param.getType()==0){
                    // Hidden entries are dropped, files are kept only if ImageUtils accepts them,
                    // and everything else, such as folders, is kept.
                    File[] files = param.getFile().listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            if(pathname.isHidden()){
                                return false;
                            }else if(pathname.isFile()){
                                if(ImageUtils.isValideImage(pathname)){
                                    return true;
                                }
                                return false;
                            }else{
                                return true;
                            }
                        }
                    });
                    // listFiles gives null for a folder that can't be read: it lists empty.
                    List<File> fileList = Arrays.asList(files != null ? files : new File[0]);

                    // Folders sort before files, and within each group lowercase names are
                    // compared, so a.jpg comes before B.jpg.
                    Collections.sort(fileList, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            if (lhs.isDirectory() && rhs.isFile()) {
                                return -1;
                            } else if (lhs.isFile() && rhs.isDirectory()) {
                                return 1;
                            } else {
                                return lhs.getName().toLowerCase()
                                        .compareTo(rhs.getName().toLowerCase());
                            }
                        }
                    });

                    for(int i=0;i<fileList.size();i++){
                        File temp = fileList.get(i);
                        FileInfo info = new FileInfo();
                        info.setType(0);
                        info.setFile(temp);
                        resultList.add(info);
                    }

                }else if(param.getType()==1){
                    UsbFile usbFile = param.getUsbFile();
                    UsbFile[] usbFiles = null;
                    try {
                        usbFiles = usbFile.listFiles();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A listing that fails leaves usbFiles null: the folder lists empty.
                    List<UsbFile> fileList = Arrays.asList(usbFiles != null ? usbFiles : new UsbFile[0]);
                    Collections.sort(fileList, new Comparator<UsbFile>() {
                        @Override
                        public int compare(UsbFile lhs, UsbFile rhs) {
                            // USB entries have no separate file test, so anything that is not a
                            // folder sorts with the files.
                            if (lhs.isDirectory() && !rhs.isDirectory()) {
                                return -1;
                            } else if (!lhs.isDirectory() && rhs.isDirectory()) {
                                return 1;
                            } else {
                                return lhs.getName().toLowerCase()
                                        .compareTo(rhs.getName().toLowerCase());
                            }
                        }
                    });

                    for(int i=0;i<fileList.size();i++){
                        UsbFile temp = fileList.get(i);
                        Log.i("peak","usbFile.name="+temp.getName());
                        // Names beginning with a dot count as hidden and are skipped; other
                        // entries are kept if they are folders or ImageUtils accepts them.
                        if(temp.getName().startsWith(".")){
                            continue;
                        }
                        boolean isValid = temp.isDirectory()||ImageUtils.isValideImage(temp);
                        if(isValid) {
                            FileInfo info = new FileInfo();
                            info.setType(1);
                            info.setUsbFile(temp);
                            resultList.add(info);
                        }
                    }
                }
                return resultList;
            }
            return null;
        }

        /**
         * Runs on the main thread, so the adapter is only changed there; a non-null list replaces
         * the whole grid.
         */
        @Override
        protected void onPostExecute(List<FileInfo> fileInfoList) {
            super.onPostExecute(fileInfoList);
            if(fileInfoList!=null){
                adapter.setData(fileInfoList);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
