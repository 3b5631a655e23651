/*
 * Wraps SQLiteDatabase queries, writes and schema statements so that each one catches any
 * Throwable, logs the statement, arguments and reason, and returns a sentinel instead of throwing.
 * The sentinels are null for select, false for exist, insert and schema, 0 for scale, and -1 for
 * delete and update. The exist and scale helpers build on select and close the cursor they open.
 */
package com.syrovia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Arrays;
import com.syrovia.common.DzLogger;
import com.syrovia.common.DzTime;

public class DzSQLite
{
    public static final DzTime.TimeFormat timeFormat = DzTime.TimeFormat.Second;

    public static final DzLogger Log = DzLogger.getLogger("DzSQLite");

    /**
     * Passed in place of null args; having zero length, it binds nothing.
     */
    static final String[] sBindArgs = new String[] { };

    public static Cursor select(SQLiteDatabase db, String sql)
    {
        return select(db, sql, null);
    }

    /**
     * The returned cursor belongs to the caller, who must close it; null means the query threw and
     * the failure has already been logged.
     */
    public static Cursor select(SQLiteDatabase db, String sql, String[] args)
    {
        try {
            return db.rawQuery(sql, args == null ? sBindArgs : args);
        } catch (Throwable e) {
            Log.errorFormat("", "DzSQLite.select() failed, sql: %s, args: %s. Reason: %s", sql, Arrays.toString(args), e.toString());
            return null;
        }
    }

    public static boolean exist(SQLiteDatabase db, String sql)
    {
        return exist(db, sql, null);
    }

    /**
     * The cursor opened here is closed before returning.
     */
    public static boolean exist(SQLiteDatabase db, String sql, String[] args)
    {
        Cursor cursor = select(db, sql, args);
        if (cursor == null) {
            return false;
        }
        try {
            return !isEmpty(cursor);
        } finally {
            cursor.close();
        }
    }

    public static boolean isEmpty(Cursor cursor)
    {
        // A cursor freshly returned by select is both before the first row and after the last only
        // when it has no rows; a null cursor counts as empty.
        return cursor == null ? true : cursor.isBeforeFirst() && cursor.isAfterLast();
    }

    public static int scale(SQLiteDatabase db, String sql)
    {
        return scale(db, sql, null);
    }

    /**
     * Reads the first column of the first row as an int, so a query such as SELECT COUNT(*) FROM t
     * yields the count. No row, a failed query or a failed read all give 0, the same result as a
     * real zero.
     */
    public static int scale(SQLiteDatabase db, String sql, String[] args)
    {
        Cursor cursor = select(db, sql, args);
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    return cursor.getInt(0);
                }
            } catch (Throwable e) {
                Log.errorFormat("", "DzSQLite.scale() failed, sql: %s, args: %s. Reason: %s", sql, Arrays.toString(args), e.toString());
            } finally {
                cursor.close();
            }
        }
        return 0;
    }

    public static boolean insert(SQLiteDatabase db, String table, ContentValues values)
    {
        try {
            // SQLiteDatabase.insert returns the new row id, or -1 on error, so any positive id
            // counts as success.
            return db.insert(table, null, values) > 0;
        } catch (Throwable e) {
            Log.errorFormat("", "DzSQLite.insert(%s) failed, values: %s. Reason: %s", table, values.toString(), e.toString());
            return false;
        }
    }

    public static int delete(SQLiteDatabase db, String table, String where)
    {
        return delete(db, table, where, null);
    }

    public static int delete(SQLiteDatabase db, String table, String where, String[] args)
    {
        try {
            // An empty or null where becomes "1", which matches every row, so delete(db, table,
            // null) removes all rows. The result is the number of rows removed, or -1 if the call
            // threw.
            return db.delete(table, TextUtils.isEmpty(where) ? "1" : where, args == null ? sBindArgs : args);
        } catch (Throwable e) {
            Log.errorFormat("", "DzSQLite.delete(%s) failed, where: %s, args: %s. Reason: %s", table, where, Arrays.toString(args), e.toString());
            return -1;
        }
    }

    public static int update(SQLiteDatabase db, String table, ContentValues values, String where)
    {
        return update(db, table, values, where, null);
    }

    public static int update(SQLiteDatabase db, String table, ContentValues values, String where, String[] args)
    {
        try {
            // Same where rule as delete: an empty where updates every row.
            return db.update(table, values, TextUtils.isEmpty(where) ? "1" : where, args == null ? sBindArgs : args);
        } catch (Throwable e) {
            Log.errorFormat("", "DzSQLite.update(%s) failed, values: %s, where: %s, args: %s. Reason: %s",
                    table, values.toString(), where, Arrays.toString(args), e.toString());
            return -1;
        }
    }

    public static boolean schema(SQLiteDatabase db, String sql)
    {
        return schema(db, sql, null);
    }

    public static boolean schema(SQLiteDatabase db, String sql, Object[] args)
    {
        try {
            // execSQL runs one statement that returns no rows, such as CREATE TABLE; success is
            // reported only by the absence of an exception.
            db.execSQL(sql, args == null ? sBindArgs : args);
            return true;
        } catch (Throwable e) {
            Log.errorFormat("", "DzSQLite.schema() failed, sql: %s, args: %s. Reason: %s", sql, Arrays.toString(args), e.toString());
            return false;
        }
    }
}
