/*
 * Stores rows of the emoticon table and reads back the five text columns of one row. Both
 * operations use getDatabase, which gets a writable handle from DbHelper's shared helper. If no
 * context is held, it falls back to KmApplicationLike.mContext. Rows are keyed on type, so saving
 * values with an existing type overwrites that row.
 */
package com.km.video.db2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.km.video.activity.KmApplicationLike;
import com.km.video.db.DbConstants;
import com.km.video.db.DbHelper;

import java.util.LinkedList;
import java.util.List;

public class EmoticonDao {
	private static volatile EmoticonDao instance;

	private String tableName = DbConstants.EMOTICON_TABLE;
	private Context context;

	public EmoticonDao(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Double-checked singleton: the first caller's context is kept, and later ones are ignored.
	 */
	public static EmoticonDao getInstance(Context context) {
		if (instance == null) {
			synchronized (EmoticonDao.class) {
				if (instance == null) {
					instance = new EmoticonDao(context);
				}
			}
		}
		return instance;
	}
	
	public synchronized SQLiteDatabase getDatabase() {
		if (context == null) {
			context = KmApplicationLike.mContext;
		}
		return DbHelper.getInstance(context).getWritableDatabase();
	}
	
	/**
	 * replace inserts the row or, on a type conflict, deletes the old row and inserts the new one.
	 * The row id that replace returns is not examined, so false comes back only when an exception
	 * is thrown.
	 */
	public Boolean replaceEmoticon(ContentValues mContentValues) {
		try {
			getDatabase().replace(tableName, null, mContentValues);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the five values of the row whose type sorts highest as text. Given types "1" and
	 * "2", it returns the "2" row's values. An empty table or a failed query yields an empty list,
	 * and NULL columns add null entries.
	 */
	public List<String> getEmoticons() {
        List<String> emoticons = new LinkedList<>();
        Cursor cursor = null;
        try {
            // "where 1" matches every row, and "limit 0,1" keeps only the first, so the loop below
            // runs at most once.
            String how = "Select * from " + tableName + " where 1 order by type desc limit 0,1";
            cursor = getDatabase().rawQuery(how, null);
            while (cursor.moveToNext()) {
            	emoticons.add(cursor.getString(cursor.getColumnIndex(DbConstants.EmoticonColumns.FIRST)));
            	emoticons.add(cursor.getString(cursor.getColumnIndex(DbConstants.EmoticonColumns.SECOND)));
            	emoticons.add(cursor.getString(cursor.getColumnIndex(DbConstants.EmoticonColumns.THIRD)));
            	emoticons.add(cursor.getString(cursor.getColumnIndex(DbConstants.EmoticonColumns.FOURTH)));
            	emoticons.add(cursor.getString(cursor.getColumnIndex(DbConstants.EmoticonColumns.FIFTH)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return emoticons;
	}
}
