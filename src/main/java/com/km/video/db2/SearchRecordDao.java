/*
 * Keeps a history of search strings in the search record table. Saving a string already stored
 * refreshes its time, and saving a new string inserts a row. Reading returns the ten newest
 * entries and deletes all older ones. saveSearchRecord and getSearchRecords acquire an extra
 * reference on the shared handle before use and close it in finally, which releases just that
 * reference. deleteRecordById and clearRecords use the handle without either step.
 */
package com.km.video.db2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.km.video.db.DbConstants;
import com.km.video.db.DbHelper;
import com.km.video.entity.search.SearchRecordInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchRecordDao {

    private DbHelper dbHelper;

    public SearchRecordDao(Context context) {
        dbHelper = DbHelper.getInstance(context);
    }

    /**
     * 保存搜索记录
     * 
     * @param content
     */
    public long saveSearchRecord(String content) {
        // Null or empty content returns 0 without touching the database. A string of only spaces
        // passes this check and is stored as an empty string after trim.
        if (TextUtils.isEmpty(content)) {
            return 0;
        }
        content = content.trim();
        
        long result = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.acquireReference();
            ContentValues values = new ContentValues();
            values.put("content", content);
            // Stored in milliseconds; getSearchRecords orders by this value, so refreshing an
            // existing string moves it to the top.
            values.put("searchTime", System.currentTimeMillis());
            // queryRecordId gives -1 when no row matches and 0 when its query throws, and both
            // cases lead to an insert. The result is then the updated row count (1) for a known
            // string, or the new _id for a new one, or -1 if the insert fails.
            long recordId = queryRecordId(db, content);
            if (recordId > 0) {
                result = updateRecord(db, values, recordId);
            } else {
                result = insertRecord(db, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * 插入记录
     * 
     * @param db
     * @param value
     */
    private long insertRecord(SQLiteDatabase db, ContentValues value) {
        return db.insert(DbConstants.SEARCH_RECORD_TABLE, null, value);
    }

    /**
     * 更新记录
     * 
     * @param db
     * @param value
     * @param id
     */
    private int updateRecord(SQLiteDatabase db, ContentValues value, long id) {
        int result = 0;
        try {
            result = db.update(DbConstants.SEARCH_RECORD_TABLE, value, "_id=?",
                    new String[] { String.valueOf(id) });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks up the _id of the first row whose content matches exactly, with content bound as a
     * parameter.
     */
    private long queryRecordId(SQLiteDatabase db, String content) {
        long id = 0;
        Cursor cursor = null;
        try {
            String sql = "select _id from " + DbConstants.SEARCH_RECORD_TABLE + " where content=?";
            cursor = db.rawQuery(sql, new String[] { content });
            id = -1;
            id = cursor.moveToNext() ? cursor.getLong(0) : -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * 获取记录
     */
    public List<SearchRecordInfoEntity> getSearchRecords() {
        // Reads every row newest first, keeps the first ten, and collects the ids of the rest.
        // With 13 rows, it returns the 10 newest and deletes the 3 oldest, so reading also trims
        // the table. Values are read by position 0, 1 and 2, which relies on the table's create
        // order: _id, content, searchTime.
        List<SearchRecordInfoEntity> result = new ArrayList<SearchRecordInfoEntity>();
        List<Long> deleteId = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            db.acquireReference();
            cursor = db.query(DbConstants.SEARCH_RECORD_TABLE, null, null, null, null, null,
                    "searchTime desc");
            while (cursor.moveToNext()) {
                // 保留最新的 10 条，其余删除
                if (result.size() < 10) {
                    SearchRecordInfoEntity info = new SearchRecordInfoEntity();
                    info.setId(cursor.getLong(0));
                    info.setContent(cursor.getString(1));
                    info.setSearchTime(cursor.getLong(2));
                    result.add(info);
                } else {
                    if (deleteId == null) {
                        deleteId = new ArrayList<Long>();
                    }
                    deleteId.add(cursor.getLong(0));
                }
            }

            // Deletions run after the cursor loop ends, one row at a time. A failed delete is
            // swallowed by deleteRecord and does not stop the rest.
            if (deleteId != null && deleteId.size() > 0) {
                for (long id : deleteId) {
                    deleteRecord(db, id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return result;
    }

    /**
     * 删除记录
     * 
     * @param db
     * @param rowId
     */
    private int deleteRecord(SQLiteDatabase db, long rowId) {
        // Returns the number of rows deleted, or -1 if the delete threw.
        int result = -1;
        try {
            result = db.delete(DbConstants.SEARCH_RECORD_TABLE, "_id=?",
                    new String[] { String.valueOf(rowId) });
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 删除记录
     * 
     * @param rowId
     */
    public int deleteRecordById(long rowId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return deleteRecord(db, rowId);

    }

    /**
     * 清空历史记录
     */
    public int clearRecords() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where clause deletes every row. The return value is how many rows were removed.
        return db.delete(DbConstants.SEARCH_RECORD_TABLE, null, null);
    }
}
