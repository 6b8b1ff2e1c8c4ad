/*
 * Maps AppInfo objects to the APP_INFO table for greenDAO. createTable and dropTable manage the
 * schema. bindValues writes an entity's nine fields into insert and update statements. The
 * readEntity overloads build or refresh entities from a cursor row, and updateKeyAfterInsert
 * stores the new row id in the entity. Properties ordinals, SQL column order, bind positions and
 * cursor offsets must stay in the same order, since each method indexes columns by position. Every
 * field is a boxed type, so any of them may be null and is then stored as NULL.
 */
package com.studio.xlauncher.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.studio.xlauncher.entity.AppInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "APP_INFO": the home-screen shortcut rows.
*/
public class AppInfoDao extends AbstractDao<AppInfo, Long> {

    /**
     * This must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "APP_INFO";

    /**
     * Properties of entity AppInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * Ordinals follow the AppInfo full constructor and the column order of createTable.
    */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name. Id
         * is the only primary key and uses the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * This is a boxed Integer, so an unset index is stored as NULL rather than 0.
         */
        public final static Property Index = new Property(1, Integer.class, "index", false, "INDEX");
        public final static Property DisplayName = new Property(2, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Label = new Property(3, String.class, "label", false, "LABEL");
        public final static Property PackageName = new Property(4, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property ClassName = new Property(5, String.class, "className", false, "CLASS_NAME");
        public final static Property IconName = new Property(6, String.class, "iconName", false, "ICON_NAME");
        /**
         * This Float is stored in a REAL column.
         */
        public final static Property Similarity = new Property(7, Float.class, "similarity", false, "SIMILARITY");
        /**
         * This Boolean is stored in an INTEGER column as 1 or 0.
         */
        public final static Property IsCanEdit = new Property(8, Boolean.class, "isCanEdit", false, "IS_CAN_EDIT");
    }


    public AppInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession uses this constructor, which gives the DAO access to its session.
     */
    public AppInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // INDEX is an SQL keyword; the quotes make it a plain column name.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY aliases the SQLite rowid. An insert that leaves it unbound
        // gets a fresh rowid, which updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "\"APP_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"INDEX\" INTEGER," + // 1: index
                "\"DISPLAY_NAME\" TEXT," + // 2: displayName
                "\"LABEL\" TEXT," + // 3: label
                "\"PACKAGE_NAME\" TEXT," + // 4: packageName
                "\"CLASS_NAME\" TEXT," + // 5: className
                "\"ICON_NAME\" TEXT," + // 6: iconName
                "\"SIMILARITY\" REAL," + // 7: similarity
                "\"IS_CAN_EDIT\" INTEGER);"); // 8: isCanEdit
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"APP_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AppInfo entity) {
        // Null fields stay unbound, so they are stored as NULL.
        stmt.clearBindings();
 
        // Bind positions are 1-based, one above each Property ordinal. A new entity with a null id
        // leaves position 1 unbound, so SQLite assigns the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(2, index);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(3, displayName);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(4, label);
        }
 
        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(5, packageName);
        }
 
        String className = entity.getClassName();
        if (className != null) {
            stmt.bindString(6, className);
        }
 
        String iconName = entity.getIconName();
        if (iconName != null) {
            stmt.bindString(7, iconName);
        }
 
        Float similarity = entity.getSimilarity();
        if (similarity != null) {
            // The float is widened to double for binding. readEntity narrows it back with
            // getFloat.
            stmt.bindDouble(8, similarity);
        }
 
        Boolean isCanEdit = entity.getIsCanEdit();
        if (isCanEdit != null) {
            // true is stored as 1 and false as 0. The read side treats any non-zero value as true.
            stmt.bindLong(9, isCanEdit ? 1L: 0L);
        }
    }

    /** Same bindings as the DatabaseStatement overload, for a plain Android SQLiteStatement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AppInfo entity) {
        // This wraps the Android statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, which starts at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AppInfo readEntity(Cursor cursor, int offset) {
        // offset lets the entity's columns start anywhere in the row, and the arguments follow the
        // full constructor's order, which must equal the column order. Example: with offset 3, the
        // label is read from column 6.
        AppInfo entity = new AppInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // index
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // displayName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // label
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // packageName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // className
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // iconName
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // similarity
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0 // isCanEdit
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AppInfo entity, int offset) {
        // This refreshes an existing object in place through its setters, with the same null
        // handling as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIndex(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setDisplayName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLabel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPackageName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setClassName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIconName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSimilarity(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setIsCanEdit(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AppInfo entity, long rowId) {
        // The database rowid becomes the entity's id, so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AppInfo entity) {
        // A null entity has no key, so null is returned.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AppInfo entity) {
        // An entity without an id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Marks AppInfo as updateable, so greenDAO may set its key after insert and refresh it
        // through the setter-based readEntity.
        return true;
    }
    
}
