/*
 * Wraps the statistics table with whole-table reads, single and batch inserts, and deletes, each
 * opening the writable database from DbHelper. Each row stores one JSON string in the content
 * column under an autoincrement _id, which lets the uploader delete by id range. Every method
 * catches and prints its own exceptions and returns empty or zero results instead of throwing, so
 * callers cannot tell a failure from an empty table.
 */
package com.km.video.statistics.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.km.video.statistics.StatisticsConstants;
import com.km.video.utils.LogUtils;

import java.util.List;

/**
 * 统计数据库，利用SQLite封装，单例模式<br>
 * 规则：<br>
 * 1、每个table必须有一个id自动递增的"_id"字段<br>
 */
public class StatisticsDatabase {
    private static StatisticsDatabase instance;

    private Context context = null;
    private StatisticsDatabase(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Keeps one instance holding the application context; later calls reuse it whatever context
     * they pass.
     */
    public static StatisticsDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticsDatabase.class) {
                instance = new StatisticsDatabase(context);
            }
        }
        return instance;
    }
    /**
     * Returns the content of every row parsed back into JSON, in the order the query yields them.
     * Empty rows and rows that fail to parse are skipped, e.g. three rows with one empty give a
     * two-element array; a database error returns whatever was read so far.
     */
    public JsonArray query2(String table) {
        Cursor c = null;
        SQLiteDatabase db = null;
        long start = System.currentTimeMillis();
        JsonArray ret = new JsonArray();
        JsonParser parser = new JsonParser();
        try {
            db = DbHelper.getInstance(context).getWritableDatabase();
            // The read runs inside a transaction that changes nothing; endTransaction in finally
            // closes it whether or not it succeeded.
            db.beginTransaction();
            c = db.query(table, new String[]{DbConstants.Table.COLUMN_CONTENT}, null, null, null, null, null);
            if (c != null) {
                LogUtils.log(StatisticsConstants.TAG,  "查询共：" + c.getCount() + " 条数据");

                while (c.moveToNext()) {
                    String message = c.getString(c.getColumnIndex(DbConstants.Table.COLUMN_CONTENT));
                    if (TextUtils.isEmpty(message)) {
                        continue;
                    }
                    try {
                        ret.add(parser.parse(message));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                c.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            endTransaction(db);
        }
        LogUtils.log(StatisticsConstants.TAG, "查询时间：" + (System.currentTimeMillis() - start));
        return ret;
    }

    /**
     * @param table   表名
     * @param message 插入内容
     */
    public void insert(String table, String message) {
        SQLiteDatabase db = null;
        ContentValues values = new ContentValues();
        values.put(DbConstants.Table.COLUMN_CONTENT, message);
        // A failure is printed and the event lost; nothing is retried.
        try {
            db = DbHelper.getInstance(context).getWritableDatabase();
            db.beginTransaction();
            db.insert(table, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
        }
    }

    /**
     * Ends a transaction begun by a caller, committing it only if setTransactionSuccessful ran; a
     * null database, left by a failed open, is skipped.
     */
    public void endTransaction(SQLiteDatabase database) {
        if (database != null) {
            try {
                database.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 插入一组数据
     */
    public void insertAll(String table, List<String> messages) {
        // One transaction covers the whole list, so an exception midway rolls back the rows
        // already inserted in this call and none are stored. A null list does nothing.
        SQLiteDatabase database = null;
        if (messages != null) {
            int size = messages.size();
            try {
                database = DbHelper.getInstance(context).getWritableDatabase();
                database.beginTransaction();
                for (int i = 0; i < size; i++) {
                    String message = messages.get(i);
                    ContentValues values = new ContentValues();
                    values.put(DbConstants.Table.COLUMN_CONTENT, message);
                    database.insert(table, null, values);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                endTransaction(database);
            }
            // Logged after the transaction ends, whether it committed or not.
            Log.w(StatisticsConstants.TAG, "插入一组数据：" + messages.toString());
        }
    }

    /**
     * 删除所有数据
     */
    public void deleteAll(String table) {
        SQLiteDatabase db = null;
        int count = 0;
        try {
            db = DbHelper.getInstance(context).getWritableDatabase();
            db.beginTransaction();
            // A null where clause removes every row, and the returned count is logged below; it
            // stays 0 after a failure.
            count = db.delete(table, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
        }
        LogUtils.log(StatisticsConstants.TAG,  "删除所有数据：" + count);
    }

    /**
     * The highest _id stored now, or 0 when the table is empty.
     */
    public long maxId(String table) {
        // A failure also yields 0, which deleteUpTo treats as deleting nothing, since
        // autoincrement ids start at 1.
        long id = 0;
        Cursor c = null;
        try {
            c = DbHelper.getInstance(context).getWritableDatabase().rawQuery("select max(_id) from " + table, null);
            if (c.moveToFirst()) {
                id = c.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return id;
    }

    /**
     * Deletes the rows up to maxId; rows stored after it stay.
     */
    public void deleteUpTo(String table, long maxId) {
        // The bound argument keeps the id out of the SQL text; this runs as a single statement
        // with no explicit transaction.
        try {
            DbHelper.getInstance(context).getWritableDatabase().delete(table, "_id <= ?", new String[]{String.valueOf(maxId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts rows by fetching the content column of the whole table and reading the cursor size;
     * returns 0 on failure.
     */
    public int count(String table) {
        int count = 0;
        Cursor c = null;
        try {
            c = DbHelper.getInstance(context).getWritableDatabase().query(table, new String[]{DbConstants.Table.COLUMN_CONTENT}, null, null, null, null, null);
            if (c != null)
                count = c.getCount();
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }
}
