/*
 * Polls about every two seconds to see whether the app record passed to setInfo still has an
 * installed package. It treats a directory named after the package, next to this app's own data
 * directory, as the sign of an install. When that directory is gone, the record is deleted from
 * the greenDAO database and the icons after it on the same page move back one position. The
 * callback is then told through onDelete. setInfo may be called from another thread at any time,
 * and each pass reads info afresh.
 */
package com.studio.xlauncher.thread;

import android.content.Context;
import android.os.RemoteException;

import com.studio.xlauncher.callback.IMonitorCallback;
import com.studio.xlauncher.dao.ApplicationInfoDao;
import com.studio.xlauncher.entity.ApplicationInfo;
import com.studio.xlauncher.manager.GreenDaoManager;

import java.io.File;
import java.util.List;

public class MonitorThread extends Thread
{
    private Context mContext;
    /**
     * Volatile so the polling thread sees a new value from setInfo without locking; while it is
     * null, each pass only sleeps.
     */
    private volatile ApplicationInfo info;
    private IMonitorCallback callback;

    public MonitorThread(Context context)
    {
        mContext = context;
    }

    public void setInfo(ApplicationInfo info, IMonitorCallback callback)
    {
        this.info = info;
        this.callback = callback;
    }

    public void run()
    {
        try
        {
            while (true)
            {
                if (info != null)
                {
                    // Clears the session's cached entities so the query below reads current rows
                    // rather than objects cached on an earlier pass.
                    GreenDaoManager.getInstance(mContext).getSession().clear();
                    // Every row with the watched package name is checked, so duplicate rows for
                    // one package are each handled.
                    List<ApplicationInfo> appInfos = GreenDaoManager.getInstance(mContext).getSession().getApplicationInfoDao().queryBuilder().where(ApplicationInfoDao.Properties.AppPackageName.eq(info.getAppPackageName())).build().list();
                    if (appInfos != null)
                    {
                        for (int i = 0; i < appInfos.size(); i++)
                        {
                            ApplicationInfo applicationInfo = appInfos.get(i);
                            // The parent of this app's dataDir holds one directory per installed
                            // package, so a missing sibling named after the package is taken to
                            // mean it was uninstalled.
                            File file = new File(new File(mContext.getApplicationInfo().dataDir).getParentFile(), applicationInfo.getAppPackageName());
                            if (!file.exists())
                            {
                                GreenDaoManager.getInstance(mContext).getSession().getApplicationInfoDao().delete(applicationInfo);
                                // Rows on the same page with a higher position, in ascending
                                // order, are each moved down by one to close the gap. Example:
                                // deleting position 3 on a page holding 3, 4 and 5 leaves 4 and 5
                                // as 3 and 4.
                                List<ApplicationInfo> modifyList = GreenDaoManager.getInstance(mContext).getSession().getApplicationInfoDao().queryBuilder().where(ApplicationInfoDao.Properties.AppPage.eq(applicationInfo.getAppPage()), ApplicationInfoDao.Properties.AppPosition.gt(applicationInfo.getAppPosition())).orderAsc(ApplicationInfoDao.Properties.AppPosition).build().list();
                                if (modifyList.size() > 0)
                                {
                                    for (int j = 0; j < modifyList.size(); j++)
                                    {
                                        ApplicationInfo appInfo = modifyList.get(j);
                                        appInfo.setAppPosition(appInfo.getAppPosition() - 1);
                                    }
                                }
                                // Saved in one transaction; an empty list is passed as well.
                                GreenDaoManager.getInstance(mContext).getSession().getApplicationInfoDao().updateInTx(modifyList);
                                try
                                {
                                    // A RemoteException only loses this notification; the loop
                                    // carries on with the next row.
                                    callback.onDelete(applicationInfo, false);
                                } catch (RemoteException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                try
                {
                    // The sleep runs whether or not info is set, so checks are at least two
                    // seconds apart.
                    Thread.sleep(2000);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        } catch (Exception e)
        {
            // Any other exception ends the loop and with it the thread; nothing here starts it
            // again.
            e.printStackTrace();
        }
    }
}
