/*
 * Maps the Config entity to the 23-column SQLite table CONFIG through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, and Properties gives each column's ordinal and name
 * for query building. Both bindValues methods copy an entity's fields into an insert or update
 * statement, while readKey and the two readEntity methods read a cursor row back into a Config.
 * The column order in createTable, the Properties ordinals, the bind positions (ordinal + 1) and
 * the cursor offsets (offset + ordinal) all describe the same layout. Adding or moving a column
 * means changing every one of these places together.
 */
package com.studio.xlauncher.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.studio.xlauncher.entity.Config;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONFIG".
*/
public class ConfigDao extends AbstractDao<Config, Long> {

    /**
     * Table name as a constant; createTable and dropTable write "CONFIG" literally, so a rename
     * has to touch all three places.
     */
    public static final String TABLENAME = "CONFIG";

    /**
     * Properties of entity Config.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name. Id is
         * the only key, stored in "_id". Each ordinal equals the entity's cursor offset and is one
         * less than its statement bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Boolean properties are stored as INTEGER 0 or 1 and decoded by readEntity as nonzero
         * means true.
         */
        public final static Property IsFirstStart = new Property(1, Boolean.class, "isFirstStart", false, "IS_FIRST_START");
        public final static Property IsTasksCopied = new Property(2, Boolean.class, "isTasksCopied", false, "IS_TASKS_COPIED");
        public final static Property ScreenSaveId = new Property(3, Integer.class, "screenSaveId", false, "SCREEN_SAVE_ID");
        public final static Property IsSpeedMock = new Property(4, Boolean.class, "isSpeedMock", false, "IS_SPEED_MOCK");
        public final static Property SpeedOffset = new Property(5, Integer.class, "speedOffset", false, "SPEED_OFFSET");
        public final static Property MaintainChoice = new Property(6, Integer.class, "maintainChoice", false, "MAINTAIN_CHOICE");
        public final static Property ActiveKey = new Property(7, String.class, "activeKey", false, "ACTIVE_KEY");
        public final static Property Sign = new Property(8, String.class, "sign", false, "SIGN");
        public final static Property ScreenSaveTime = new Property(9, Integer.class, "screenSaveTime", false, "SCREEN_SAVE_TIME");
        public final static Property IsLockHome = new Property(10, Boolean.class, "isLockHome", false, "IS_LOCK_HOME");
        public final static Property IsPassThrough = new Property(11, Boolean.class, "isPassThrough", false, "IS_PASS_THROUGH");
        public final static Property EnableFloatView = new Property(12, Boolean.class, "enableFloatView", false, "ENABLE_FLOAT_VIEW");
        public final static Property EnableAutoStart = new Property(13, Boolean.class, "enableAutoStart", false, "ENABLE_AUTO_START");
        public final static Property EnableMultiSample = new Property(14, Boolean.class, "enableMultiSample", false, "ENABLE_MULTI_SAMPLE");
        public final static Property Uu = new Property(15, String.class, "uu", false, "UU");
        public final static Property FactoryPwd = new Property(16, String.class, "factoryPwd", false, "FACTORY_PWD");
        public final static Property VersionCode = new Property(17, Integer.class, "versionCode", false, "VERSION_CODE");
        public final static Property ScreenSaveImgPath = new Property(18, String.class, "screenSaveImgPath", false, "SCREEN_SAVE_IMG_PATH");
        public final static Property ScreenSaveOriginImgPath = new Property(19, String.class, "screenSaveOriginImgPath", false, "SCREEN_SAVE_ORIGIN_IMG_PATH");
        public final static Property MockClickHome1 = new Property(20, Integer.class, "mockClickHome1", false, "MOCK_CLICK_HOME1");
        public final static Property EnableMockClickHome2 = new Property(21, Boolean.class, "enableMockClickHome2", false, "ENABLE_MOCK_CLICK_HOME2");
        /**
         * Ordinal 22 is the last, so a row holds 23 columns. A new property would take ordinal 23
         * and also need a column in createTable, a bind in both bindValues, a read in both
         * readEntity and a constructor argument.
         */
        public final static Property SkipVerCode = new Property(22, Integer.class, "skipVerCode", false, "SKIP_VER_CODE");
    }


    public ConfigDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This form also hands the DAO the session it belongs to, which is how DaoMaster.newSession
     * wires the DAOs it registered.
     */
    public ConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists instead
        // of failing. DaoMaster's onCreate passes false because it runs only on a fresh database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is NOT NULL, so every nullable wrapper field can round-trip as SQL NULL. "_id
        // INTEGER PRIMARY KEY" makes _id the SQLite rowid, so a row inserted with a NULL id gets a
        // generated key.
        db.execSQL("CREATE TABLE " + constraint + "\"CONFIG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"IS_FIRST_START\" INTEGER," + // 1: isFirstStart
                "\"IS_TASKS_COPIED\" INTEGER," + // 2: isTasksCopied
                "\"SCREEN_SAVE_ID\" INTEGER," + // 3: screenSaveId
                "\"IS_SPEED_MOCK\" INTEGER," + // 4: isSpeedMock
                "\"SPEED_OFFSET\" INTEGER," + // 5: speedOffset
                "\"MAINTAIN_CHOICE\" INTEGER," + // 6: maintainChoice
                "\"ACTIVE_KEY\" TEXT," + // 7: activeKey
                "\"SIGN\" TEXT," + // 8: sign
                "\"SCREEN_SAVE_TIME\" INTEGER," + // 9: screenSaveTime
                "\"IS_LOCK_HOME\" INTEGER," + // 10: isLockHome
                "\"IS_PASS_THROUGH\" INTEGER," + // 11: isPassThrough
                "\"ENABLE_FLOAT_VIEW\" INTEGER," + // 12: enableFloatView
                "\"ENABLE_AUTO_START\" INTEGER," + // 13: enableAutoStart
                "\"ENABLE_MULTI_SAMPLE\" INTEGER," + // 14: enableMultiSample
                "\"UU\" TEXT," + // 15: uu
                "\"FACTORY_PWD\" TEXT," + // 16: factoryPwd
                "\"VERSION_CODE\" INTEGER," + // 17: versionCode
                "\"SCREEN_SAVE_IMG_PATH\" TEXT," + // 18: screenSaveImgPath
                "\"SCREEN_SAVE_ORIGIN_IMG_PATH\" TEXT," + // 19: screenSaveOriginImgPath
                "\"MOCK_CLICK_HOME1\" INTEGER," + // 20: mockClickHome1
                "\"ENABLE_MOCK_CLICK_HOME2\" INTEGER," + // 21: enableMockClickHome2
                "\"SKIP_VER_CODE\" INTEGER);"); // 22: skipVerCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there is a no-op rather than an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONFIG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Config entity) {
        // Clearing first matters because statements are reused. A field skipped for being null
        // must bind as NULL and must not keep the previous entity's value at that position.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves position 1 as NULL, so SQLite assigns the rowid and
        // updateKeyAfterInsert copies it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Boolean isFirstStart = entity.getIsFirstStart();
        if (isFirstStart != null) {
            // true binds 1 and false binds 0. A null Boolean skips the bind and stores NULL, which
            // keeps a third state distinct from false.
            stmt.bindLong(2, isFirstStart ? 1L: 0L);
        }
 
        Boolean isTasksCopied = entity.getIsTasksCopied();
        if (isTasksCopied != null) {
            stmt.bindLong(3, isTasksCopied ? 1L: 0L);
        }
 
        Integer screenSaveId = entity.getScreenSaveId();
        if (screenSaveId != null) {
            // Integer values widen to long for bindLong. On read they come back through getInt, so
            // they keep the int range.
            stmt.bindLong(4, screenSaveId);
        }
 
        Boolean isSpeedMock = entity.getIsSpeedMock();
        if (isSpeedMock != null) {
            stmt.bindLong(5, isSpeedMock ? 1L: 0L);
        }
 
        Integer speedOffset = entity.getSpeedOffset();
        if (speedOffset != null) {
            stmt.bindLong(6, speedOffset);
        }
 
        Integer maintainChoice = entity.getMaintainChoice();
        if (maintainChoice != null) {
            stmt.bindLong(7, maintainChoice);
        }
 
        String activeKey = entity.getActiveKey();
        if (activeKey != null) {
            // Strings bind as TEXT; an empty string is stored as is and only null becomes SQL
            // NULL.
            stmt.bindString(8, activeKey);
        }
 
        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(9, sign);
        }
 
        Integer screenSaveTime = entity.getScreenSaveTime();
        if (screenSaveTime != null) {
            stmt.bindLong(10, screenSaveTime);
        }
 
        Boolean isLockHome = entity.getIsLockHome();
        if (isLockHome != null) {
            stmt.bindLong(11, isLockHome ? 1L: 0L);
        }
 
        Boolean isPassThrough = entity.getIsPassThrough();
        if (isPassThrough != null) {
            stmt.bindLong(12, isPassThrough ? 1L: 0L);
        }
 
        Boolean enableFloatView = entity.getEnableFloatView();
        if (enableFloatView != null) {
            stmt.bindLong(13, enableFloatView ? 1L: 0L);
        }
 
        Boolean enableAutoStart = entity.getEnableAutoStart();
        if (enableAutoStart != null) {
            stmt.bindLong(14, enableAutoStart ? 1L: 0L);
        }
 
        Boolean enableMultiSample = entity.getEnableMultiSample();
        if (enableMultiSample != null) {
            stmt.bindLong(15, enableMultiSample ? 1L: 0L);
        }
 
        String uu = entity.getUu();
        if (uu != null) {
            stmt.bindString(16, uu);
        }
 
        String factoryPwd = entity.getFactoryPwd();
        if (factoryPwd != null) {
            stmt.bindString(17, factoryPwd);
        }
 
        Integer versionCode = entity.getVersionCode();
        if (versionCode != null) {
            stmt.bindLong(18, versionCode);
        }
 
        String screenSaveImgPath = entity.getScreenSaveImgPath();
        if (screenSaveImgPath != null) {
            stmt.bindString(19, screenSaveImgPath);
        }
 
        String screenSaveOriginImgPath = entity.getScreenSaveOriginImgPath();
        if (screenSaveOriginImgPath != null) {
            stmt.bindString(20, screenSaveOriginImgPath);
        }
 
        Integer mockClickHome1 = entity.getMockClickHome1();
        if (mockClickHome1 != null) {
            stmt.bindLong(21, mockClickHome1);
        }
 
        Boolean enableMockClickHome2 = entity.getEnableMockClickHome2();
        if (enableMockClickHome2 != null) {
            stmt.bindLong(22, enableMockClickHome2 ? 1L: 0L);
        }
 
        Integer skipVerCode = entity.getSkipVerCode();
        if (skipVerCode != null) {
            // Position 23 belongs to the last column, SKIP_VER_CODE, at ordinal 22.
            stmt.bindLong(23, skipVerCode);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Config entity) {
        // Reset for the same reason as above: unbound positions have to be NULL, not left over
        // from the last entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Boolean isFirstStart = entity.getIsFirstStart();
        if (isFirstStart != null) {
            stmt.bindLong(2, isFirstStart ? 1L: 0L);
        }
 
        Boolean isTasksCopied = entity.getIsTasksCopied();
        if (isTasksCopied != null) {
            stmt.bindLong(3, isTasksCopied ? 1L: 0L);
        }
 
        Integer screenSaveId = entity.getScreenSaveId();
        if (screenSaveId != null) {
            stmt.bindLong(4, screenSaveId);
        }
 
        Boolean isSpeedMock = entity.getIsSpeedMock();
        if (isSpeedMock != null) {
            stmt.bindLong(5, isSpeedMock ? 1L: 0L);
        }
 
        Integer speedOffset = entity.getSpeedOffset();
        if (speedOffset != null) {
            stmt.bindLong(6, speedOffset);
        }
 
        Integer maintainChoice = entity.getMaintainChoice();
        if (maintainChoice != null) {
            stmt.bindLong(7, maintainChoice);
        }
 
        String activeKey = entity.getActiveKey();
        if (activeKey != null) {
            stmt.bindString(8, activeKey);
        }
 
        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(9, sign);
        }
 
        Integer screenSaveTime = entity.getScreenSaveTime();
        if (screenSaveTime != null) {
            stmt.bindLong(10, screenSaveTime);
        }
 
        Boolean isLockHome = entity.getIsLockHome();
        if (isLockHome != null) {
            stmt.bindLong(11, isLockHome ? 1L: 0L);
        }
 
        Boolean isPassThrough = entity.getIsPassThrough();
        if (isPassThrough != null) {
            stmt.bindLong(12, isPassThrough ? 1L: 0L);
        }
 
        Boolean enableFloatView = entity.getEnableFloatView();
        if (enableFloatView != null) {
            stmt.bindLong(13, enableFloatView ? 1L: 0L);
        }
 
        Boolean enableAutoStart = entity.getEnableAutoStart();
        if (enableAutoStart != null) {
            stmt.bindLong(14, enableAutoStart ? 1L: 0L);
        }
 
        Boolean enableMultiSample = entity.getEnableMultiSample();
        if (enableMultiSample != null) {
            stmt.bindLong(15, enableMultiSample ? 1L: 0L);
        }
 
        String uu = entity.getUu();
        if (uu != null) {
            stmt.bindString(16, uu);
        }
 
        String factoryPwd = entity.getFactoryPwd();
        if (factoryPwd != null) {
            stmt.bindString(17, factoryPwd);
        }
 
        Integer versionCode = entity.getVersionCode();
        if (versionCode != null) {
            stmt.bindLong(18, versionCode);
        }
 
        String screenSaveImgPath = entity.getScreenSaveImgPath();
        if (screenSaveImgPath != null) {
            stmt.bindString(19, screenSaveImgPath);
        }
 
        String screenSaveOriginImgPath = entity.getScreenSaveOriginImgPath();
        if (screenSaveOriginImgPath != null) {
            stmt.bindString(20, screenSaveOriginImgPath);
        }
 
        Integer mockClickHome1 = entity.getMockClickHome1();
        if (mockClickHome1 != null) {
            stmt.bindLong(21, mockClickHome1);
        }
 
        Boolean enableMockClickHome2 = entity.getEnableMockClickHome2();
        if (enableMockClickHome2 != null) {
            stmt.bindLong(22, enableMockClickHome2 ? 1L: 0L);
        }
 
        Integer skipVerCode = entity.getSkipVerCode();
        if (skipVerCode != null) {
            stmt.bindLong(23, skipVerCode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns. offset lets the entity's columns
        // start later in a wider cursor, for example offset 5 reads _id from column 5. A NULL key
        // returns null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    protected final Long updateKeyAfterInsert(Config entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Config entity) {
        // A null entity and an entity that was never saved with an id both give a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Config entity) {
        // True once an id is set, either by the caller or by updateKeyAfterInsert after an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh an existing instance in place through the
        // setter-based readEntity below.
        return true;
    }
    
    @Override
    public Config readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first so an absent value becomes null instead of 0 or
        // false. Booleans are read as getShort(...) != 0: 1 gives true, 0 gives false, NULL gives
        // null.
        Config entity = new Config( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // isFirstStart
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isTasksCopied
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // screenSaveId
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isSpeedMock
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // speedOffset
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // maintainChoice
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // activeKey
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // sign
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // screenSaveTime
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isLockHome
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isPassThrough
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // enableFloatView
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // enableAutoStart
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // enableMultiSample
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // uu
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // factoryPwd
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // versionCode
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // screenSaveImgPath
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // screenSaveOriginImgPath
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // mockClickHome1
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0, // enableMockClickHome2
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22) // skipVerCode
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Config entity, int offset) {
        // offset + 0 is the key column, the same one readKey uses.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIsFirstStart(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setIsTasksCopied(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setScreenSaveId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setIsSpeedMock(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setSpeedOffset(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setMaintainChoice(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setActiveKey(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSign(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setScreenSaveTime(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setIsLockHome(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setIsPassThrough(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setEnableFloatView(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setEnableAutoStart(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setEnableMultiSample(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setUu(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setFactoryPwd(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setVersionCode(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setScreenSaveImgPath(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setScreenSaveOriginImgPath(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setMockClickHome1(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setEnableMockClickHome2(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        // Last column, ordinal 22, which closes the 23-column layout.
        entity.setSkipVerCode(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
     }
    
}
