/*
 * Static SQLite helpers shared by the DAOs, all working on the one database from
 * DatabaseHelper.getDatabase(). Each method is synchronized on the BaseDao class, so single calls
 * from different threads run one after another. DAOs bracket their work with beginTransaction,
 * then commitTransaction on success or rollbackTransaction on failure, and catch exceptions
 * themselves.
 */
package com.icbc.echannel.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BaseDao<T> {

    /**
     * Uses insertOrThrow, so a failed insert throws instead of returning -1, which lets the
     * callers' catch blocks roll back.
     */
    public synchronized static long insert(String table, ContentValues cv) {
        return insertOrThrow(table, cv);
    }

    public static synchronized Cursor query(String table, String[] columns, String orderBy) {
        // Passes no selection, so every row is returned in the given order.
        return getDatabase().query(table, columns, null, null, null, null, orderBy);
    }

    public synchronized static int delete(String table, String whereClause, String[] whereArgs) {
        return getDatabase().delete(table, whereClause, whereArgs);
    }

    public synchronized static Cursor rawQuery(String sql) {
        return getDatabase().rawQuery(sql, null);
    }

    public static synchronized void closeSession() {
    }

    private static synchronized SQLiteDatabase getDatabase() {
        return DatabaseHelper.getDatabase();
    }

    public static synchronized void openSession() {
    }

    private synchronized static long insertOrThrow(String table, ContentValues cv) {
        return getDatabase().insertOrThrow(table, null, cv);
    }

    protected synchronized static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    protected synchronized static void commitTransaction() {
        // Marks the transaction successful before ending it, so its changes are kept.
        getDatabase().setTransactionSuccessful();
        getDatabase().endTransaction();
    }

    /**
     * Ending without setTransactionSuccessful discards every change made since beginTransaction.
     */
    protected synchronized static void rollbackTransaction() {
        getDatabase().endTransaction();
    }

    /**
     * Reads the first column of at most one matching row as the given primitive type or String. It
     * returns null when no row matches, when clazz is none of the six supported types, or when
     * reading the column throws; e.g. String.class on a "Value" column returns that text.
     */
    public static synchronized Object queryValue(Class<?> clazz, String table, String[] columns,
                                                 String selection, String[] selectionArgs) {
        Cursor cursor = getDatabase().query(table, columns, selection, selectionArgs, null, null, null, "1");
        Object value = null;
        if (cursor.moveToFirst()) {
            try {
                if (clazz == int.class) {
                    value = Integer.valueOf(cursor.getInt(0));
                } else if (clazz == String.class) {
                    value = cursor.getString(0);
                } else if (clazz == long.class) {
                    value = Long.valueOf(cursor.getLong(0));
                } else if (clazz == float.class) {
                    value = Float.valueOf(cursor.getFloat(0));
                } else if (clazz == double.class) {
                    value = Double.valueOf(cursor.getDouble(0));
                } else if (clazz == short.class) {
                    value = Short.valueOf(cursor.getShort(0));
                }
            } catch (Exception e) {
                e.toString();
                value = null;
            }
        }

        // The cursor is closed on every path, including after a failed read.
        cursor.close();
        return value;
    }
}
