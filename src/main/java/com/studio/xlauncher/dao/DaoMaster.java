/*
 * Ties the DAOs together under schema version 34: it registers the PageInfo, AppInfo,
 * ApplicationInfo and Config DAO classes, creates or drops all their tables at once, and opens
 * sessions. OpenHelper creates the tables on a new database. DevOpenHelper handles any version
 * change by dropping every table and recreating it, so stored rows are lost. newDevSession chains
 * helper, writable database, master and session.
 */
package com.studio.xlauncher.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Changing this number makes an existing database go through onUpgrade; with DevOpenHelper
     * that empties all four tables.
     */
    public static final int SCHEMA_VERSION = 34;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        PageInfoDao.createTable(db, ifNotExists);
        AppInfoDao.createTable(db, ifNotExists);
        ApplicationInfoDao.createTable(db, ifNotExists);
        ConfigDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        PageInfoDao.dropTable(db, ifExists);
        AppInfoDao.dropTable(db, ifExists);
        ApplicationInfoDao.dropTable(db, ifExists);
        ConfigDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // The helper compares this version against the one stored in the database file to
            // choose between onCreate and onUpgrade.
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because onCreate runs only when the database is new, so none of the
            // tables exist yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Uses ifExists true so a missing table does not stop the upgrade, then onCreate
            // rebuilds every table empty at the new version.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static DaoSession newDevSession(Context context, String name) {
        // Opening the writable database runs onCreate or onUpgrade first when needed.
        Database db = new DevOpenHelper(context,name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database so the Database-based constructor below does all the
        // registration.
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registered DAO class gets a config in daoConfigMap, which every new session
        // receives.
        registerDaoClass(PageInfoDao.class);
        registerDaoClass(AppInfoDao.class);
        registerDaoClass(ApplicationInfoDao.class);
        registerDaoClass(ConfigDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The Session identity scope means that, within one session, loading the same row twice
        // gives back the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
