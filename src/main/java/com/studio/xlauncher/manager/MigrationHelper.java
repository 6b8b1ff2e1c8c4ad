package com.studio.xlauncher.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Schema upgrade that keeps the data: every existing table is copied to a temporary table, all
 * tables are dropped and created in their new layout, and the columns that both layouts share
 * are copied back. A new NOT NULL column of a primitive field gets 0.
 */
public class MigrationHelper {
    private static final String tag = "MigrationHelper";
    /**
     * Appended to a table name to name its snapshot, e.g. THEME becomes THEME_TEMP.
     */
    private static final String TEMP_SUFFIX = "_TEMP";

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    @SafeVarargs
    public static void migrate(SQLiteDatabase db, ReCreateAllTableListener listener, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        Database database = new StandardDatabase(db);
        Log.i(tag, "迁移开始");
        List<String> savedTables = generateTempTables(database, daoClasses);
        // The drop runs first so that the create below, with ifNotExists false, starts from a
        // schema without the old tables.
        listener.onDropAllTables(database, true);
        listener.onCreateAllTables(database, false);
        restoreData(database, savedTables, daoClasses);
        Log.i(tag, "迁移完成");
    }

    /**
     * Returns the names of the tables that existed and were saved.
     */
    private static List<String> generateTempTables(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> saved = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig daoConfig = new DaoConfig(db, daoClass);
            String tableName = daoConfig.tablename;
            // A table that is new in this version has no data to save, so it stays out of the
            // returned list and restoreData skips it.
            if (!tableExists(db, tableName)) {
                continue;
            }
            String tempTableName = tableName + TEMP_SUFFIX;
            // Clears any snapshot already under that name, because CREATE TABLE ... AS SELECT
            // fails when the name is taken.
            db.execSQL("DROP TABLE IF EXISTS \"" + tempTableName + "\"");
            // TEMPORARY keeps the snapshot out of the database file and bound to this connection;
            // AS SELECT copies the columns and rows but no constraints.
            db.execSQL("CREATE TEMPORARY TABLE \"" + tempTableName + "\" AS SELECT * FROM \"" + tableName + "\"");
            saved.add(tableName);
        }
        return saved;
    }

    private static void restoreData(Database db, List<String> savedTables, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig daoConfig = new DaoConfig(db, daoClass);
            String tableName = daoConfig.tablename;
            if (!savedTables.contains(tableName)) {
                continue;
            }
            String tempTableName = tableName + TEMP_SUFFIX;
            // Read from the snapshot, so these are the column names of the old layout.
            List<String> oldColumns = getColumns(db, tempTableName);
            List<String> targets = new ArrayList<>();
            List<String> sources = new ArrayList<>();
            for (Property property : daoConfig.properties) {
                String column = property.columnName;
                // Example: the old columns are _id and NAME, and the new properties are _id, NAME,
                // SORT (int) and ICON (String). The insert then targets _id, NAME, SORT and
                // selects _id, NAME, 0, while ICON is left out and gets its column default.
                if (oldColumns.contains(column)) {
                    targets.add("\"" + column + "\"");
                    sources.add("\"" + column + "\"");
                } else if (property.type.isPrimitive()) {
                    // New NOT NULL column: the old rows get 0 (false for booleans).
                    targets.add("\"" + column + "\"");
                    sources.add("0");
                }
            }
            // With no column to copy, no INSERT is built, which avoids an empty column list.
            if (targets.size() > 0) {
                db.execSQL("INSERT INTO \"" + tableName + "\" (" + TextUtils.join(",", targets) + ") SELECT "
                        + TextUtils.join(",", sources) + " FROM \"" + tempTableName + "\"");
            }
            // The snapshot is dropped whether or not any rows were copied back.
            db.execSQL("DROP TABLE IF EXISTS \"" + tempTableName + "\"");
        }
    }

    private static boolean tableExists(Database db, String tableName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{tableName});
            // COUNT(*) always yields one row, and a count above 0 means the table exists.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static List<String> getColumns(Database db, String tableName) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = null;
        try {
            // table_info gives one row per column and none for an unknown table, so a missing
            // table yields an empty list.
            cursor = db.rawQuery("PRAGMA table_info(\"" + tableName + "\")", null);
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columns;
    }
}
