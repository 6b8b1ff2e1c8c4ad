/*
 * Checks a remote service for a newer launcher build, asks the user through dialogs, downloads the
 * APK on a background thread and opens it in the package installer. checkUpdate is the automatic
 * path and honours a skipped version code. checkHandleUpdate is the manual path and reports
 * outcomes with toasts. Both store the answer in curUpdate, which the dialogs and DownloadTask
 * read. DownloadTask reports progress and results through mHandler. onDestroy clears mContext so
 * that later messages are ignored.
 */
package com.studio.xlauncher.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.studio.xlauncher.Constant;
import com.studio.xlauncher.ILauncherService;
import com.studio.xlauncher.R;
import com.studio.xlauncher.dialog.ConfirmDialogFragment2;
import com.studio.xlauncher.dialog.ProgressDialog;
import com.studio.xlauncher.dialog.UpdateDialog;
import com.studio.xlauncher.dialog.UpdateErrorDialog;
import com.studio.xlauncher.dialog.UpdateHandleDialog;
import com.studio.xlauncher.retrofit.ServiceGenerator;
import com.studio.xlauncher.retrofit.entity.Update;
import com.studio.xlauncher.retrofit.service.ICheckUpdateService;
import com.studio.xlauncher.retrofit.service.IUpdateService;
import com.studio.xlauncher.utils.StorageUtils;
import com.studio.xlauncher.utils.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 检查更新
 */
public class UpdateManager
{
    private static final String tag = "UpdateManager";
    private Context mContext;
    /* 下载中 */
    private static final int DOWN_START = 1;
    /**
     * These are the message codes DownloadTask sends to mHandler; DOWN_UPDATE carries the
     * percentage in arg1.
     */
    private static final int DOWN_UPDATE = 2;
    private static final int DOWN_OVER = 3;
    private static final int DOWN_ERROR = 4;
    private static final int DISK_FULL = 5;

    /**
     * The finished APK; downloads are written first to this path plus ".temp" and renamed here
     * only when the stream ends.
     */
    private static final String saveFileName = Constant.UPDATE_DIR + "xui_update.apk";
    private FragmentManager fragmentManager;
    private UpdateDialog updateDialog;
    private UpdateHandleDialog updateHandleDialog;
    private UpdateErrorDialog updateErrorDialog;
    private ProgressDialog progressDialog;

    /**
     * The most recent download task; the cancel button and downloadApk stop it through its
     * intercept flag.
     */
    private DownloadTask mdownApkRunnable;

    private ILauncherService launcherService;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this manager, and download messages are handled on that thread.
     */
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // 已释放（onDestroy）后下载线程的消息不再处理
            if (mContext == null)
            {
                return;
            }
            switch (msg.what)
            {
                // progressDialog is always created by showDownloadDialog before any task starts,
                // so it exists when these messages arrive.
                case DOWN_START:
                    progressDialog.setProgress(0);
                    break;
                case DOWN_UPDATE:
                    progressDialog.setProgress(msg.arg1);
                    break;
                case DOWN_OVER:
                    progressDialog.dismissAllowingStateLoss();
                    // Installation starts only after the progress dialog closes; installApk
                    // returns quietly if the file is missing.
                    installApk();
                    break;
                case DOWN_ERROR:
                    progressDialog.dismissAllowingStateLoss();
                    showErrorDialog();
                    break;
                case DISK_FULL:
                    progressDialog.dismissAllowingStateLoss();
                    String message = mContext.getResources().getString(R.string.download_disk_full);
                    ConfirmDialogFragment2.newInstance().setContent(message).show(fragmentManager, "");
                    break;
            }

        }

    };

    private Update curUpdate;

    /**
     * fragmentManager hosts every dialog; launcherService keeps the skipped version code, and when
     * it is null Skip only closes the dialog.
     */
    public UpdateManager(Context context, FragmentManager fragmentManager, ILauncherService launcherService)
    {
        this.mContext = context;
        this.fragmentManager = fragmentManager;
        this.launcherService = launcherService;
    }

    /**
     * 显示提示更新的对话框
     */
    private void showNoticeDialog()
    {
        // The dialog and its listeners are built once and reused; later calls only refresh the
        // title and text from curUpdate.
        if (null == updateDialog)
        {
            updateDialog = new UpdateDialog();
            updateDialog.setPositiveListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    showDownloadDialog();
                    updateDialog.dismissAllowingStateLoss();
                }
            });

            updateDialog.setNegtiveListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    updateDialog.dismissAllowingStateLoss();
                }
            });
            updateDialog.setSkipListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (launcherService != null)
                    {
                        try
                        {
                            // Stores the offered version code; checkUpdate then shows nothing
                            // until the server offers a higher one.
                            launcherService.setSkipVerCode(curUpdate.getNvc());
                        } catch (RemoteException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    updateDialog.dismissAllowingStateLoss();
                }
            });
        }

        String title = String.format(mContext.getString(R.string.found_new_version), curUpdate.getNv());
        updateDialog.setTitle(title);

        String content = curUpdate.getDesc();
        // Turns the two-character sequence backslash-n in the server text into real line breaks;
        // null or empty text becomes an empty string.
        content = TextUtils.isEmpty(content) ? "" : content.replace("\\n", "\n");
        updateDialog.setContent(content);

        // Adding a fragment that is already added throws, so it is added only when not already
        // showing; commitAllowingStateLoss lets this run after the host has saved its state.
        if (!updateDialog.isVisible() && !updateDialog.isAdded())
        {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(updateDialog, "updatedialog");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 显示提示更新的对话框
     */
    private void showHandleNoticeDialog()
    {
        // The manual-check notice uses the same title and text handling as the automatic one, has
        // no Skip button and shares the "updatedialog" tag.
        if (null == updateHandleDialog)
        {
            updateHandleDialog = new UpdateHandleDialog();
            updateHandleDialog.setPositiveListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    showDownloadDialog();
                    updateHandleDialog.dismissAllowingStateLoss();
                }
            });
            updateHandleDialog.setNegtiveListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    updateHandleDialog.dismissAllowingStateLoss();
                }
            });
        }

        String title = String.format(mContext.getString(R.string.found_new_version), curUpdate.getNv());
        updateHandleDialog.setTitle(title);

        String content = curUpdate.getDesc();
        content = TextUtils.isEmpty(content) ? "" : content.replace("\\n", "\n");
        updateHandleDialog.setContent(content);

        if (!updateHandleDialog.isVisible() && !updateHandleDialog.isAdded())
        {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(updateHandleDialog, "updatedialog");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 显示下载的进度条
     */
    private void showDownloadDialog()
    {
        if (null == progressDialog)
        {
            progressDialog = new ProgressDialog();
            // Cancel tells the running task to stop after its current chunk; the partial .temp
            // file is not renamed and no install follows.
            progressDialog.setNegtiveListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    mdownApkRunnable.setInterceptFlag(true);
                    progressDialog.dismissAllowingStateLoss();
                }
            });
        }
        if (!progressDialog.isVisible() && !progressDialog.isAdded())
        {
            // Set to 0 so a retry does not start from the previous run's percentage.
            progressDialog.setProgress(0);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(progressDialog, "progressdialog");
            ft.commitAllowingStateLoss();
        }
        // A download starts on every call, even when the dialog was already showing; downloadApk
        // stops the previous task first.
        downloadApk();
    }

    private void showErrorDialog()
    {
        if (null == updateErrorDialog)
        {
            updateErrorDialog = new UpdateErrorDialog();
            // Retry closes the error dialog and starts a new download through showDownloadDialog.
            updateErrorDialog.setPositiveListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    updateErrorDialog.dismissAllowingStateLoss();
                    showDownloadDialog();
                }
            });
            updateErrorDialog.setNegtiveListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    updateErrorDialog.dismissAllowingStateLoss();
                }
            });
        }
        if (!updateErrorDialog.isVisible() && !updateErrorDialog.isAdded())
        {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(updateErrorDialog, "errordialog");
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 下载apk的线程Runnable
     */
    class DownloadTask implements Runnable
    {
        /**
         * Volatile because the UI thread sets it while the download thread reads it after each
         * chunk.
         */
        private volatile boolean interceptFlag = false;

        public void setInterceptFlag(boolean interceptFlag)
        {
            this.interceptFlag = interceptFlag;
        }

        @Override
        public void run()
        {
            try
            {
                URL url = new URL(curUpdate.getFurl());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // 服务器未给出长度时按检查更新回答的安装包大小
                final long totalFileSize = conn.getContentLength() < 0 ? curUpdate.getFsize() : conn.getContentLength();

                // totalFileSize is also the divisor for progress below. The space check runs
                // before anything is written, and DISK_FULL ends the task without touching
                // existing files.
                if (!StorageUtils.isSdSizeAvailable(mContext, totalFileSize))
                {
                    mHandler.sendEmptyMessage(DISK_FULL);
                    return;
                }
                mHandler.sendEmptyMessage(DOWN_START);

                InputStream is = conn.getInputStream();
                File file = new File(Constant.UPDATE_DIR);
                if (!file.exists())
                    file.mkdirs();

                File mSaveFile = new File(saveFileName);

                // An earlier download is reused when its length equals the advertised size and its
                // version code equals the offered one; otherwise it is deleted and fetched again.
                if (mSaveFile.exists())
                {
                    long uvc = curUpdate.getNvc();
                    long fsize = curUpdate.getFsize();
                    if (fsize == mSaveFile.length() && uvc == SystemUtils.getApkVersionCode(mContext, saveFileName))
                    {
                        is.close();
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        return;
                    }
                    else
                    {
                        mSaveFile.delete();
                    }
                }

                // Writing under a temporary name means an interrupted or cancelled download never
                // sits at saveFileName as if it were finished.
                String tempPath = saveFileName + ".temp";
                File tempFile = new File(tempPath);
                FileOutputStream fos = new FileOutputStream(tempFile);
                byte[] buf = new byte[1024 * 4];

                // 写入到文件中
                int count = 0;
                do
                {
                    int numread = is.read(buf);
                    if (numread == -1)
                    {
                        // At end of stream the temp file becomes the final APK, and DOWN_OVER
                        // starts installation on the handler's thread.
                        tempFile.renameTo(mSaveFile);
                        // 下载完成
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    fos.write(buf, 0, numread);
                    count += numread;
                    // 更新进度
                    int progressValue = (int) Math.ceil(((float) count / totalFileSize) * 100);
                    Message msg = mHandler.obtainMessage();
                    msg.what = DOWN_UPDATE;
                    msg.arg1 = progressValue;

                    mHandler.sendMessage(msg);
                }
                while (!interceptFlag);// 点击取消就停止下载.
                // Reached at end of stream or after a cancel; the flag is checked only after a
                // chunk has been written.
                fos.close();
                is.close();
            } catch (Exception e)
            {
                e.printStackTrace();
                // Any failure, such as a bad URL or a read error, shows the retry dialog through
                // DOWN_ERROR.
                mHandler.sendEmptyMessage(DOWN_ERROR);
            }

        }
    }

    /**
     * 下载apk
     */
    private void downloadApk()
    {
        // The old task is told to stop after its current chunk, and a fresh task with a cleared
        // flag runs on a new thread.
        if (mdownApkRunnable != null)
        {
            mdownApkRunnable.setInterceptFlag(true);
        }
        mdownApkRunnable = new DownloadTask();
        new Thread(mdownApkRunnable).start();
    }

    /**
     * 安装apk
     */
    private void installApk()
    {
        File apkfile = new File(saveFileName);
        if (!apkfile.exists())
        {
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        // Needed to start an activity from a context that may not be an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A file Uri with the APK MIME type lets the system package installer open it.
        i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");

        mContext.startActivity(i);

    }

    /**
     * Divides by 1024 for each unit step. Example: 1536 becomes 1.5 and then "1.50KB"; 5,242,880
     * becomes "5.00MB"; values under 1024 print as whole bytes.
     */
    private String formatSize(int size)
    {
        DecimalFormat df = new DecimalFormat(".00");
        if (size < 1024)
        {
            return size + "B";
        }
        else
        {
            float f = size / 1024f;
            if (f < 1024)
            {
                return df.format(f) + "KB";
            }
            else
            {
                f = f / 1024;
                if (f < 1024)
                {
                    return df.format(f) + "MB";
                }
                return df.format(f / 1024) + "GB";
            }
        }
    }

    public void checkUpdate()
    {
        // Sends the installed version code as a string along with the version name. The request
        // runs on the IO scheduler and the callbacks run on the main thread. Errors are only
        // logged, so the automatic check stays silent when it fails.
        ServiceGenerator.createService(IUpdateService.class).update(SystemUtils.getVersionCode(mContext) + "", SystemUtils.getVersion(mContext)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Update>()
        {
            @Override
            public void onError(Throwable e)
            {
                e.printStackTrace();
            }

            @Override
            public void onNext(Update update)
            {
                Log.i(tag, "update=" + update);
                curUpdate = update;
                // A dialog appears only when result is 1, updtype is 1 and the offered code is
                // above the skipped one. Example: with 41 skipped, an offer of 41 shows nothing
                // and an offer of 42 shows the notice.
                if(update.getResult() == 1 && update.getUpdtype() == 1)
                {
                    try
                    {
                        if(update.getNvc() > launcherService.getSkipVerCode())
                        {
                            showNoticeDialog();
                        }
                    } catch (Exception e)
                    {
                        // A RemoteException from the service, or any other failure here, means no
                        // dialog is shown.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onCompleted()
            {

            }
        });
    }

    public void checkHandleUpdate()
    {
        // The manual check goes through a separate service interface; every outcome ends in a
        // dialog or a toast except a result of 1 with an updtype other than 0 or 1.
        ServiceGenerator.createService(ICheckUpdateService.class).update(SystemUtils.getVersionCode(mContext) + "", SystemUtils.getVersion(mContext)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Update>()
        {
            @Override
            public void onCompleted()
            {
                Log.i(tag, "onCompleted");
            }

            @Override
            public void onError(Throwable e)
            {
                e.printStackTrace();
                Toast.makeText(mContext, mContext.getText(R.string.check_update_error).toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNext(Update update)
            {
                curUpdate = update;
                if(update.getResult() == 1)
                {
                    if(update.getUpdtype() == 1)
                    {
                        showHandleNoticeDialog();
                    }else if(update.getUpdtype() == 0){
                        Toast.makeText(mContext, mContext.getText(R.string.already_newest_version), Toast.LENGTH_LONG).show();
                    }
                }else{
                    // A result other than 1 shows the up-to-date text followed by the error code
                    // from getErr().
                    Toast.makeText(mContext, mContext.getText(R.string.already_newest_version).toString() + ":" + update.getErr().getCode(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 释放
     */
    public void onDestroy()
    {
        // The download thread keeps running; once mContext is null, mHandler drops its messages,
        // so no dialog or install follows.
        if (updateDialog != null)
        {
            updateDialog.dismissAllowingStateLoss();
        }
        if (progressDialog != null)
        {
            progressDialog.dismissAllowingStateLoss();
        }
        if (updateErrorDialog != null)
        {
            updateErrorDialog.dismissAllowingStateLoss();
        }
        mContext = null;
    }
}
