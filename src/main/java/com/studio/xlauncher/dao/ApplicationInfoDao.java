/*
 * Maps ApplicationInfo objects to the APPLICATION_INFO table for greenDAO in the same positional
 * way as AppInfoDao. Properties ordinals, SQL columns, bind positions and cursor offsets must line
 * up. The three string fields may be null and are left unbound when they are. The page, position
 * and type fields are primitive ints, so they are always bound and always read without a null
 * check.
 */
package com.studio.xlauncher.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.studio.xlauncher.entity.ApplicationInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "APPLICATION_INFO": the rows of the all-apps grid, eight per page.
*/
public class ApplicationInfoDao extends AbstractDao<ApplicationInfo, Long> {

    /**
     * This must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "APPLICATION_INFO";

    /**
     * Properties of entity ApplicationInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * Ordinals follow the ApplicationInfo full constructor and the column order of createTable.
    */
    public static class Properties {
        /**
         * Id is the only primary key and uses the "_id" column, which holds the row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AppPackageName = new Property(1, String.class, "appPackageName", false, "APP_PACKAGE_NAME");
        public final static Property ClassName = new Property(2, String.class, "className", false, "CLASS_NAME");
        public final static Property Label = new Property(3, String.class, "label", false, "LABEL");
        /**
         * int.class rather than Integer marks these as primitive, non-null fields.
         */
        public final static Property AppPage = new Property(4, int.class, "appPage", false, "APP_PAGE");
        public final static Property AppPosition = new Property(5, int.class, "appPosition", false, "APP_POSITION");
        public final static Property AppType = new Property(6, int.class, "appType", false, "APP_TYPE");
    }


    public ApplicationInfoDao(DaoConfig config) {
        super(config);
    }
    
    public ApplicationInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The int fields are primitives in the entity, so their columns are NOT NULL.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY aliases the SQLite rowid, so inserts without an id get a fresh
        // key.
        db.execSQL("CREATE TABLE " + constraint + "\"APPLICATION_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"APP_PACKAGE_NAME\" TEXT," + // 1: appPackageName
                "\"CLASS_NAME\" TEXT," + // 2: className
                "\"LABEL\" TEXT," + // 3: label
                "\"APP_PAGE\" INTEGER NOT NULL ," + // 4: appPage
                "\"APP_POSITION\" INTEGER NOT NULL ," + // 5: appPosition
                "\"APP_TYPE\" INTEGER NOT NULL );"); // 6: appType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APPLICATION_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ApplicationInfo entity) {
        // Statements are reused, so clearing drops the previous entity's values. A null string
        // field is then left unbound and stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String appPackageName = entity.getAppPackageName();
        if (appPackageName != null) {
            stmt.bindString(2, appPackageName);
        }
 
        String className = entity.getClassName();
        if (className != null) {
            stmt.bindString(3, className);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(4, label);
        }
        // The primitives are bound unconditionally. An entity that never set them stores 0.
        stmt.bindLong(5, entity.getAppPage());
        stmt.bindLong(6, entity.getAppPosition());
        stmt.bindLong(7, entity.getAppType());
    }

    /** Same bindings as the DatabaseStatement overload, for a plain Android SQLiteStatement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ApplicationInfo entity) {
        // This wraps the Android statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, starting at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ApplicationInfo readEntity(Cursor cursor, int offset) {
        // The arguments follow the full constructor's order. The NOT NULL int columns are read
        // directly with getInt.
        ApplicationInfo entity = new ApplicationInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // appPackageName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // className
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // label
            cursor.getInt(offset + 4), // appPage
            cursor.getInt(offset + 5), // appPosition
            cursor.getInt(offset + 6) // appType
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ApplicationInfo entity, int offset) {
        // This refreshes an existing object in place, with the same column order as the
        // constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAppPackageName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setClassName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLabel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAppPage(cursor.getInt(offset + 4));
        entity.setAppPosition(cursor.getInt(offset + 5));
        entity.setAppType(cursor.getInt(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ApplicationInfo entity, long rowId) {
        // The database rowid becomes the entity's id for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ApplicationInfo entity) {
        // A null entity has no key, so null is returned.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ApplicationInfo entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows greenDAO to set keys on and refresh existing ApplicationInfo objects.
        return true;
    }
    
}
