package com.baidu.android.pay.util;

import android.database.sqlite.SQLiteDatabase;

/**
 * SQL text for the cache index. Values always go in as "?" arguments.
 */
public final class SQLUtil {

    private SQLUtil() {
    }

    /**
     * "a=? AND b=?" for the columns given.
     */
    public static String getSelectionAnd(String[] columns) {
        StringBuilder sb = new StringBuilder();
        for (String column : columns) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(column).append("=?");
        }
        return sb.toString();
    }

    /**
     * Creates the table with the given column definitions, if it does not exist yet.
     */
    public static void createTable(SQLiteDatabase db, String table, String columns) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
    }
}
