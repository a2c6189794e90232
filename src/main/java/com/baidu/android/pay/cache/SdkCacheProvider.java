/*
 * Keeps a one-table SQLite cache index (cache_content) that maps a URL and a request hash to a
 * cached file on disk, with its expiry, auth level and timestamps. getInstance builds one
 * process-wide instance, which owns the open helper. Every data method is synchronized on that
 * instance, so nested calls reuse the same lock: query calls update, and update and delete call
 * query. Reads stamp access_time on the rows they hit. update and delete also remove files on disk
 * that a row stops pointing to, which keeps row and file lifetimes together.
 */
package com.baidu.android.pay.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.baidu.android.pay.util.LogUtil;

import java.io.File;

/**
 * 数据库操作类
 * 对Sqlitedb操作，注意所有的操作都在方法内
 *
 */
public class SdkCacheProvider {

    /**
     * Built once by getInstance; the helper keeps the Context passed on the first call.
     */
    private static SdkCacheProvider mInstance;
    /**
     * Guards only the lazy creation in getInstance; the data methods lock on the instance instead.
     */
    private static Object mSyn = new Object();
    private SQLiteOpenHelper mOpenHelper;

    /**
     * Raising this number makes onUpgrade drop and recreate the table, losing every cached row.
     */
    private static final int DATABASE_VERSION = 1;
    // 数据库文件名称
    private static final String DATABASE_NAME = "cache.db";

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // CacheFiles.createTable supplies the schema, so the column names used below must
            // match it.
            CacheFiles.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.w("PayCache", "Upgrading database from version " + oldVersion + " to "
                                + newVersion + ", which will destroy all old data");
            // Only the table is dropped; the files that the old rows pointed to are not removed
            // here.
            db.execSQL("DROP TABLE IF EXISTS cache_content");
            onCreate(db);
        }

    }

    private SdkCacheProvider(Context context) {
        if (mOpenHelper == null) {
            // Building the helper does not open the database; the first getWritableDatabase call
            // does.
            mOpenHelper = new DatabaseHelper(context);
        }
    }

    /**
     * 获取单例
     * @param context
     * @return
     */
    public static SdkCacheProvider getInstance(Context context) {
        // The unlocked test skips the lock once the instance exists, and the second test inside
        // the lock stops two racing first callers from each building one.
        if (mInstance == null) {
            synchronized (mSyn) {
                if (mInstance == null) {
                    mInstance = new SdkCacheProvider(context);
                }
            }
        }
        return mInstance;
    }

    @Override
    protected void finalize() throws Throwable {
        // Closes the helper's database when the garbage collector finalizes this instance.
        if (mOpenHelper != null) {
            mOpenHelper.close();
            mOpenHelper = null;
        }
        super.finalize();
    }

    /**
     * 查询, 所有的操作都同步在内部.<br>
     * 返回的Cursor需要自己close: <br>
     *
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @return 返回的Cursor需要自己close
     */
    public synchronized Cursor query(String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("cache_content");

        // Get the database and run the query
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Uses the writable database because a hit is followed by an access_time update on the
        // same selection.
        Cursor ret = qb.query(db, projection, selection, selectionArgs, null,
                null, sortOrder);
        // 被访问过后更新访问时间
        if (ret != null && ret.getCount() > 0) {
            ContentValues values = new ContentValues();
            values.put("access_time", System.currentTimeMillis());
            // Passes only access_time, so update skips its file branch and does not query again.
            // The returned cursor is not moved here.
            update(values, selection, selectionArgs);
        }

        // The caller must close this cursor, which may be empty.
        return ret;
    }

    /**
     * Update data to specific table file
     *
     * @param values
     *            The attributes to update.
     * @param whereClause
     *            Update where inputed
     * @param whereArgs
     *            Update where arguments.
     * @return number of rows updated
     */
    public synchronized int update(ContentValues values, String whereClause, String[] whereArgs) {
        // Builds a filtered copy, so only the known columns below reach the table and any other
        // keys in values are ignored.
        ContentValues cv = new ContentValues();
        // 复制要修改的url
        String suri = values.getAsString("URL");
        if (suri != null) {
            cv.put("URL", suri);
        }
        // 查询是否有filePath
        String filePath = values.getAsString("file_path");
        // 文件存在时才更新文件相关的字段
        if (filePath != null && new File(filePath).exists()) {
            // File fields are written only when the new file exists. Otherwise the row keeps its
            // old file_path, post_hash, expires and auth_level, and only URL and access_time
            // change.
            cv.put("file_path", filePath);
            cv.put("update_time", System.currentTimeMillis());

            // A missing post_hash, expires or auth_level is written as 0 rather than left
            // unchanged.
            Integer hash = values.getAsInteger("post_hash");
            if (hash != null) {
                cv.put("post_hash", hash);
            } else {
                cv.put("post_hash", 0);
            }

            Long e = values.getAsLong("expires");
            if (e != null) {
                cv.put("expires", e);
            } else {
                cv.put("expires", 0);
            }

            Integer authLevel = values.getAsInteger("auth_level");
            if (authLevel != null) {
                cv.put("auth_level", authLevel);
            } else {
                cv.put("auth_level", 0);
            }
            // Reads the current row before overwriting it, to find the file it pointed to; this
            // query also stamps access_time on the matches.
            Cursor cursor = query(null, whereClause, whereArgs, null);
            if (cursor != null) {
                int pathIndex = cursor.getColumnIndex("file_path");
                String fpath = null;
                try {
                    // Takes the last matching row. With no match, the position is -1, getString
                    // throws, and the catch logs it, leaving fpath null.
                    cursor.moveToPosition(cursor.getCount() - 1);
                    fpath = cursor.getString(pathIndex);
                    cursor.close();
                } catch (Exception ex) {
                    LogUtil.e("PayCache", "Unknow error:", ex);
                }
                // Example: the row held /cache/a and values carry an existing /cache/b, so
                // /cache/a is deleted and the row now points at /cache/b. When the path is
                // unchanged, the file is kept.
                if (fpath != null && !filePath.equals(fpath)) {
                    try {
                        // delete old file if exist
                        new File(fpath).delete();
                    } catch (Exception e1) {
                        LogUtil.e("CacheLib",
                                "Meet some error when delete expired file.", e1);
                    }
                }
            }
        }
        // 更新访问时间
        cv.put("access_time", System.currentTimeMillis());

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Returns how many rows whereClause matched; a null clause updates every row.
        int count = db.update("cache_content", cv, whereClause, whereArgs);
        return count;
    }

    /**
     * Insert data to the cache table
     *
     * @param initialValues
     *            Thi map contains the initial column values for the row.
     * @throws SQLException
     *            if the row could not be inserted
     */
    public synchronized void insert(ContentValues initialValues) {
        // Only these columns are inserted, whatever else initialValues holds.
        ContentValues values = new ContentValues();
        values.put("URL", initialValues.getAsString("URL"));
        String filePath = initialValues.getAsString("file_path");
        // A null file_path makes new File throw NullPointerException, which is caught and logged.
        // The row is then inserted without a file_path, the same as when the file does not exist.
        try {
            if (new File(filePath).exists()) {
                values.put("file_path", filePath);
            }
        } catch (Exception e) {
            LogUtil.e("PayCache", "Cached File path is null.", e);
        }

        Integer hash = initialValues.getAsInteger("post_hash");
        if (hash == null) {
            values.put("post_hash", 0);
        } else {
            values.put("post_hash", hash);
        }

        Long expires = initialValues.getAsLong("expires");
        if (expires == null) {
            values.put("expires", 0);
        } else {
            values.put("expires", expires);
        }

        // Both timestamps start equal; later update and query calls move access_time forward.
        long now = System.currentTimeMillis();
        values.put("update_time", now);
        values.put("access_time", now);

        Integer authLevel = initialValues.getAsInteger("auth_level");
        if (authLevel == null) {
            values.put("auth_level", 0);
        } else {
            values.put("auth_level", authLevel);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowID = db.insert("cache_content", null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes an SQLException for the
        // caller.
        if (rowID > 0) {
            return;
        }
        throw new SQLException("Failed to insert into");
    }

    /**
     * delete matching records from table, together with their cached files.
     *
     * @param whereClause
     * @param whereArgs
     * @return number of rows deleted
     */
    public synchronized int delete(String whereClause, String[] whereArgs) {
        // 删除选中的数据
        Cursor cursor = query(null, whereClause, whereArgs, null);
        // Removes the files of every matching row before the rows themselves, because once the
        // rows are gone no path would be left to find those files.
        if (cursor != null && cursor.moveToFirst()) {
            int pathIndex = cursor.getColumnIndex("file_path");
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                String fpath = cursor.getString(pathIndex);
                // A row without a file_path only loses its row.
                if (fpath != null) {
                    try {
                        // delete old file if exist
                        new File(fpath).delete();
                    } catch (Exception e1) {
                        LogUtil.e("PayCache",
                                "Meet some error when delete expired file.", e1);
                    }
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // A null whereClause deletes every row; the same selection was used above to remove their
        // files.
        int count = db.delete("cache_content", whereClause, whereArgs);
        return count;
    }

}
