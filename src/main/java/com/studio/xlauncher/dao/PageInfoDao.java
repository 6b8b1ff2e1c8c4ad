/*
 * Maps PageInfo objects to the PAGE_INFO table for greenDAO. createTable and dropTable manage the
 * schema, and bindValues writes an entity into an insert or update statement. readKey and
 * readEntity turn a cursor row back into an entity. Every bind and read uses fixed positions, _id
 * then COUNT, so the Properties ordinals, the CREATE statement and the offsets must change
 * together. After an insert, updateKeyAfterInsert writes the new row id back into the entity.
 */
package com.studio.xlauncher.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.studio.xlauncher.entity.PageInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PAGE_INFO": one row, key 0, holding the page count of the all-apps grid.
*/
public class PageInfoDao extends AbstractDao<PageInfo, Long> {

    public static final String TABLENAME = "PAGE_INFO";

    /**
     * Properties of entity PageInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag tie this property to the _id column, which readKey
         * reads at offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Count = new Property(1, int.class, "count", false, "COUNT");
    }


    public PageInfoDao(DaoConfig config) {
        super(config);
    }
    
    public PageInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "PAGE_INFO"
        // (...), so running it on an existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PAGE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"COUNT\" INTEGER NOT NULL );"); // 1: count
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAGE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PageInfo entity) {
        // If the statement is reused, clearing drops the previous entity's id. A null id then
        // stays unbound, and SQLite assigns the INTEGER PRIMARY KEY itself.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameter index 2 is COUNT; statement indices are 1-based, while cursor offsets below
        // are 0-based.
        stmt.bindLong(2, entity.getCount());
    }

    /** Same bindings as the DatabaseStatement overload, for a plain Android SQLiteStatement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PageInfo entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; a NULL _id yields a null key
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PageInfo readEntity(Cursor cursor, int offset) {
        PageInfo entity = new PageInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1) // count
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PageInfo entity, int offset) {
        // Overwrites both fields in place, reading the same column positions as the constructing
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCount(cursor.getInt(offset + 1));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PageInfo entity, long rowId) {
        // Stores the SQLite row id as the key, so the entity can later be updated or deleted by
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PageInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PageInfo entity) {
        // A null id means the entity has no row key yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO issue UPDATE statements for this entity by its key.
        return true;
    }
    
}
