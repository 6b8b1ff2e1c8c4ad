/*
 * Upgrades the launcher's greenDAO database: onUpgrade first rebuilds the four DAO tables through
 * MigrationHelper, then runs data fixes for each schema version the upgrade crosses. The fixes
 * edit the launcher's own APP_INFO row, the CONFIG row with id 0 and the "xlancher_cache"
 * preferences. They read mContext, which only the two-argument constructor sets.
 */
package com.studio.xlauncher.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.studio.xlauncher.dao.AppInfoDao;
import com.studio.xlauncher.dao.ApplicationInfoDao;
import com.studio.xlauncher.dao.ConfigDao;
import com.studio.xlauncher.dao.DaoMaster;
import com.studio.xlauncher.dao.PageInfoDao;
import com.studio.xlauncher.theme.MainSelectActivity;
import com.studio.xlauncher.utils.AppUtils;
import com.studio.xlauncher.utils.SPUtils;
import com.studio.xlauncher.utils.SystemUtils;

import org.greenrobot.greendao.database.Database;

public class MySQLiteOpenHelper extends DaoMaster.OpenHelper {
    private static final String tag = "OpenHelper";
    /**
     * Supplies the package name, package manager, preferences and app version code that the
     * upgrade steps use.
     */
    private Context mContext;

    public MySQLiteOpenHelper(Context context, String name) {
        super(context, name);
        this.mContext = context;
    }

    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs before the data steps, so each later update writes to tables that already have the
        // current columns; the listener hands creation and dropping to DaoMaster.
        MigrationHelper.migrate(db,new MigrationHelper.ReCreateAllTableListener(){
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        },ApplicationInfoDao.class, AppInfoDao.class, ConfigDao.class, PageInfoDao.class);
        //数据迁移
        try {
            // The steps are separate ifs in ascending order, so an upgrade from 10 to 33 runs
            // every one of them. If one throws, the catch skips the rest, but the rebuilt tables
            // remain.
            if (oldVersion < 15&&newVersion>=15) {
                //如果是新版本，则更新数据库数据
                ResolveInfo resoleInfo = AppUtils.getResoleInfo(mContext, mContext.getPackageName(), MainSelectActivity.class.getName());
                // If the activity does not resolve, no label is written.
                if (resoleInfo != null) {
                    String label = resoleInfo.activityInfo.loadLabel(mContext.getPackageManager()).toString();
                    ContentValues values = new ContentValues();
                    values.put(AppInfoDao.Properties.Label.columnName, label);
                    values.put(AppInfoDao.Properties.DisplayName.columnName, label);
                    // Below version 20 the rows still hold the activity's old class path.
                    db.update("APP_INFO", values, AppInfoDao.Properties.PackageName.columnName+"=? and "+AppInfoDao.Properties.ClassName.columnName + "=?", new String[]{mContext.getPackageName(), "com.studio.xlauncher.localtheme.MainSelectActivity"});
                }
            }
            // This must run after the version 15 step, which still matches on the old class path
            // that this update replaces.
            if (oldVersion < 20&&newVersion>=20) {
                ContentValues values = new ContentValues();
                values.put(AppInfoDao.Properties.ClassName.columnName, MainSelectActivity.class.getName());
                db.update("APP_INFO", values, AppInfoDao.Properties.PackageName.columnName+"=? and "+AppInfoDao.Properties.ClassName.columnName + "=?", new String[]{mContext.getPackageName(), "com.studio.xlauncher.localtheme.MainSelectActivity"});
            }
            if (oldVersion<newVersion) {
                if (oldVersion < 15) {
                    // Copies "macAddress" into "sign" only when it is non-empty, so an existing
                    // "sign" is not overwritten with blank.
                    SPUtils utils = new SPUtils(mContext, "xlancher_cache");
                    String signStr = utils.getString("macAddress", "");
                    if (!TextUtils.isEmpty(signStr)) {
                        utils.putString("sign", signStr);
                    }
                }
            }
            // Gated on the installed app's version code rather than newVersion; it clears
            // IsTasksCopied on config row 0.
            if (oldVersion < 20&& SystemUtils.getVersionCode(mContext)>=30) {
                ContentValues values = new ContentValues();
                values.put(ConfigDao.Properties.IsTasksCopied.columnName, false);
                db.update("CONFIG", values, ConfigDao.Properties.Id.columnName+"=?", new String[]{"0"});
            }
            if (oldVersion < 21&& SystemUtils.getVersionCode(mContext)>=33) {
                // When "activation" is missing, an empty string is written to ActiveKey.
                String signStr = new SPUtils(mContext,"xlancher_cache").getString("activation", "");
                ContentValues values = new ContentValues();
                values.put(ConfigDao.Properties.ActiveKey.columnName, signStr);
                db.update("CONFIG", values, ConfigDao.Properties.Id.columnName+"=?", new String[]{"0"});
            }
            if(oldVersion<32&&newVersion>=32){
                // Marks the launcher's own entry, stored under the current class name, as
                // editable.
                if(SystemUtils. getVersionCode(mContext)>=46) {
                    ContentValues values = new ContentValues();
                    values.put(AppInfoDao.Properties.IsCanEdit.columnName, true);
                    db.update("APP_INFO", values, AppInfoDao.Properties.PackageName.columnName+"=? and "+AppInfoDao.Properties.ClassName.columnName + "=?", new String[]{mContext.getPackageName(), MainSelectActivity.class.getName()});
                }
                // Stays -1 when there is no row 0, which selects the default 70 below.
                int speedOffset=-1;
                Cursor cursor = db.query("CONFIG",new String[]{ConfigDao.Properties.SpeedOffset.columnName} ,ConfigDao.Properties.Id.columnName+"=?" , new String[]{"0"}, null, null, null);
                if (cursor != null) {
                    if(cursor.moveToFirst()){
                        speedOffset=cursor.getInt(cursor.getColumnIndex(ConfigDao.Properties.SpeedOffset.columnName));
                    }
                    cursor.close();
                }
                //新偏移量=70+(10-旧偏移量)，没有旧偏移量则为70
                int newSpeedOffset=70;
                if(speedOffset!=-1) {
                    int offsetNum=10-speedOffset;
                    newSpeedOffset=newSpeedOffset+offsetNum;
                }
                ContentValues values = new ContentValues();
                values.put(ConfigDao.Properties.SpeedOffset.columnName, newSpeedOffset);
                // As with every CONFIG update here, this changes nothing if row 0 is absent.
                db.update("CONFIG", values, ConfigDao.Properties.Id.columnName+"=?" , new String[]{"0"});
            }
            if(oldVersion<33&&newVersion>=33){
                ContentValues values = new ContentValues();
                values.put(ConfigDao.Properties.IsSpeedMock.columnName, false);
                db.update("CONFIG", values, ConfigDao.Properties.Id.columnName+"=?" , new String[]{"0"});
            }
        }catch (Exception e){
            // Failures are only printed, so the upgrade still completes with the migrated tables.
            e.printStackTrace();
        }
    }
}
