package com.studio.xlauncher.manager;

import android.content.Context;

import com.studio.xlauncher.dao.DaoMaster;
import com.studio.xlauncher.dao.DaoSession;

/**
 * One database session per process. The database is opened through MySQLiteOpenHelper, which
 * migrates the tables and keeps their rows when the schema version goes up.
 */
public class GreenDaoManager {
    private static final String tag = "GreenDaoManager";

    /**
     * File name of the database in the app's private databases folder.
     */
    public static final String DB_NAME = "xlauncher.db";

    private static volatile GreenDaoManager instance;

    private DaoMaster daoMaster;
    private DaoSession daoSession;

    private GreenDaoManager(Context context) {
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context, DB_NAME);
        daoMaster = new DaoMaster(helper.getWritableDb());
        daoSession = daoMaster.newSession();
    }

    public static GreenDaoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (GreenDaoManager.class) {
                if (instance == null) {
                    // The application context keeps no activity or service alive.
                    Context appContext = context.getApplicationContext();
                    instance = new GreenDaoManager(appContext != null ? appContext : context);
                }
            }
        }
        return instance;
    }

    public DaoSession getSession() {
        return daoSession;
    }
}
