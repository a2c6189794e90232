/*
 * Stores and looks up cached responses as rows of the cache_content table, reached through the
 * SdkCacheProvider singleton. Each row maps a request, keyed by URI, parameter hash and auth
 * level, to a file on disk with its update time, lifetime and last access time. getCacheFile
 * returns a live file and refreshes its access time, and insertCache adds or overwrites a row.
 * removeExpiredEntries prunes lapsed rows, then caps the table at MAX_CACHES. An expires value of
 * -2 marks a row that never lapses, and createTable defines the columns these queries use.
 */
package com.baidu.android.pay.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.baidu.android.pay.util.LogUtil;
import com.baidu.android.pay.util.NetworkUtil;
import com.baidu.android.pay.util.SQLUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * This class is shown as the cache_content table in the SDK Cache.
 */
public class CacheFiles implements BaseColumns {

    public static final String URL = "URL";

    public static final String FILE_PATH = "file_path";

    public static final String UPDATE_TIME = "update_time";

    public static final String EXPIRES = "expires";

    public static final String AUTHLEVEL = "auth_level";

    public static final String POSTHASH = "post_hash";

    public static final String ACCESS_TIME = "access_time";

    public static final String CONTENT_NAME = "cache_content";

    static final String TABLE_NAME = CONTENT_NAME;

    /**
     * Matches one request by its three key columns, so selection arrays must list URI, parameter
     * hash and auth level in this same order.
     */
    private final static String WHERE = SQLUtil.getSelectionAnd(new String[] {
            URL, POSTHASH, AUTHLEVEL
    });

    /**
     * Matches a single row by primary key; pruning uses it.
     */
    private final static String WHERE_ID = SQLUtil.getSelectionAnd(new String[] {
        _ID
    });

    public CacheFiles() {
    }

    public static File getCacheFile(Context context, CacheManager man, RequestInfo info) {
        // The parameter hash is the params list's hashCode as text, or "0" when there are no
        // params, so two requests to one URI with equal params share a row.
        final String[] selectionArgs = {
                info.mUri, info.mParams != null ? String.valueOf(info.mParams.hashCode()) : "0",
                String.valueOf(info.mAuthLevel)
        };
        File f = null;
        final SdkCacheProvider mProvider = SdkCacheProvider.getInstance(context);
        final Cursor cursor = mProvider.query(null, WHERE, selectionArgs, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(FILE_PATH));
                    long expires = cursor.getLong(cursor.getColumnIndexOrThrow(EXPIRES));
                    long modifi = cursor.getLong(cursor.getColumnIndexOrThrow(UPDATE_TIME));
                    f = new File(path);
                    if (f.exists()) {
                        // A value of -2 means no expiry: the file is returned and only its access
                        // time is refreshed.
                        if (expires == -2) {
                            ContentValues values = new ContentValues();
                            values.put(ACCESS_TIME, System.currentTimeMillis());
                            mProvider.update(values, WHERE, selectionArgs);
                        } else {
                            long current = System.currentTimeMillis();
                            // A row is stale once now passes update time plus lifetime. For
                            // example, updated at 1,000 with lifetime 500, a lookup at 1,600 gives
                            // 100 > 0. The row is dropped only while the network is up, so offline
                            // the stale file is still returned.
                            if (((current - (modifi + expires)) > 0)
                                    && NetworkUtil.isNetworkAvailable(context)) {
                                mProvider.delete(WHERE, selectionArgs);
                                f = null;
                            } else {
                                // Served rows get their access time bumped, and the MAX_CACHES
                                // trim sorts on that time.
                                ContentValues values = new ContentValues();
                                values.put(ACCESS_TIME, current);
                                mProvider.update(values, WHERE, selectionArgs);
                            }
                        }
                    } else {
                        // A row whose file no longer exists is deleted, so the next lookup simply
                        // misses.
                        mProvider.delete(WHERE, selectionArgs);
                        f = null;
                    }
                }
            } catch (Exception e) {
                // Errors are logged and not rethrown; f keeps whatever it held at that point.
                LogUtil.e(CacheConstants.TAG, e.getLocalizedMessage(), e);
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return f;
    }

    static void insertCache(Context context, RequestInfo info, File file) {
        final String[] selectionArgs = {
                info.mUri, info.mParams != null ? String.valueOf(info.mParams.hashCode()) : "0",
                String.valueOf(info.mAuthLevel)
        };
        final SdkCacheProvider mProvider = SdkCacheProvider.getInstance(context);
        ContentValues values = new ContentValues();
        values.put(URL, info.mUri);
        values.put(FILE_PATH, file.getAbsolutePath());
        values.put(EXPIRES, info.mExpires);
        values.put(POSTHASH, selectionArgs[1]);
        values.put(AUTHLEVEL, info.mAuthLevel);
        // Acts as an upsert: a row with the same three-part key is updated, otherwise a new row is
        // inserted.
        final Cursor cached = mProvider.query(null, WHERE, selectionArgs, null);
        if (cached != null && cached.moveToFirst()) {
            mProvider.update(values, WHERE, selectionArgs);
        } else {
            mProvider.insert(values);
        }
        if (cached != null) {
            cached.close();
        }
    }

    static void removeCache(Context context, String selection, String[] selectionArgs) {
        final SdkCacheProvider mProvider = SdkCacheProvider.getInstance(context);
        // Deletes the rows matching a selection given by the caller; files on disk are not touched
        // here.
        mProvider.delete(selection, selectionArgs);
    }

    /**
     * Remove all cache items which is expired. When the item items is over
     * MAX_CACHES (default set to be 2000) then remove the earliest accessed
     * items.
     * 
     * @param context
     */
    static void removeExpiredEntries(Context context) {

        // Locked on the class, so two calls of this method cannot interleave deletes.
        synchronized (CacheFiles.class) {
            final String[] customColumn = {
                    _ID, FILE_PATH, UPDATE_TIME, ACCESS_TIME, EXPIRES
            };
            final SdkCacheProvider mProvider = SdkCacheProvider.getInstance(context);
            final Cursor cursor = mProvider.query(customColumn, null, null, null);
            if (cursor != null) {
                // All rows are read into memory first, so the cursor is closed before any delete
                // runs.
                int count = cursor.getCount();
                ArrayList<CacheInfo> cacheList = new ArrayList<CacheInfo>(count);
                for (int i = 0; i < count; i++) {
                    cursor.moveToPosition(i);
                    CacheInfo info = new CacheInfo();
                    info.id = cursor.getInt(cursor.getColumnIndex(_ID));
                    info.filePath = cursor.getString(cursor.getColumnIndex(FILE_PATH));
                    info.updateTime = cursor.getLong(cursor.getColumnIndex(UPDATE_TIME));
                    info.accessTime = cursor.getLong(cursor.getColumnIndex(ACCESS_TIME));
                    info.expires = cursor.getLong(cursor.getColumnIndex(EXPIRES));
                    cacheList.add(info);
                }
                cursor.close();
                Collections.sort(cacheList, new ListSortor.ExpiresComparator());

                // remove expired items
                long now = System.currentTimeMillis();
                Iterator<CacheInfo> iterator = cacheList.iterator();
                while (iterator.hasNext()) {
                    CacheInfo info = iterator.next();
                    // APIs without expires time. wont be deleted
                    if (info.expires == -2) {
                        continue;
                    }
                    if (info.updateTime + info.expires > now) {
                        // the list is sorted by expires time, so while list
                        // readed thru expires data,
                        // means there is no expired items left, just stop
                        // find.
                        break;
                    }
                    // The file goes before its row; an empty path skips only the file step.
                    if (!TextUtils.isEmpty(info.filePath)) {
                        File file = new File(info.filePath);
                        file.delete();
                    }
                    mProvider.delete(WHERE_ID, new String[] {
                        String.valueOf(info.id)
                    });
                    iterator.remove();
                }
                // remove earliest accessed items
                if (cacheList.size() > CacheConstants.MAX_CACHES) {
                    Collections.sort(cacheList, new ListSortor.AccessTimeComparator());
                    // remove over max caches items. starting from the last,
                    // delete to the 2000th.
                    for (int i = cacheList.size() - 1; i >= CacheConstants.MAX_CACHES; i--) {
                        CacheInfo info = cacheList.get(i);
                        if (!TextUtils.isEmpty(info.filePath)) {
                            File file = new File(info.filePath);
                            file.delete();
                        }
                        mProvider.delete(WHERE_ID, new String[] {
                            String.valueOf(info.id)
                        });
                        cacheList.remove(i);
                    }
                }
            }
        }

    }

    static final void createTable(SQLiteDatabase sqldb) {
        StringBuilder sb = new StringBuilder();
        // Column names must match the constants queried above. post_hash and auth_level default to
        // 0; the other columns are NOT NULL without defaults, so each insert must supply them.
        sb.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append(URL).append(" TEXT NOT NULL, ");
        sb.append(FILE_PATH).append(" TEXT NOT NULL, ");
        sb.append(UPDATE_TIME).append(" LONG NOT NULL, ");
        sb.append(EXPIRES).append(" LONG NOT NULL, ");
        sb.append(ACCESS_TIME).append(" LONG NOT NULL, ");
        sb.append(POSTHASH).append(" INTEGER NOT NULL DEFAULT 0, ");
        sb.append(AUTHLEVEL).append(" INTEGER NOT NULL DEFAULT 0");
        SQLUtil.createTable(sqldb, TABLE_NAME, sb.toString());
    }

}
