/*
 * Opens and creates the SQLite file that holds the statistics table, shared through one lazily
 * built instance.
 */
package com.km.video.statistics.store;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 封装SQLiteOpenHelper
 */
public class DbHelper extends SQLiteOpenHelper {
	private static volatile DbHelper instance = null;
	/**
	 * Double-checked locking on the volatile field builds the helper once, with the application
	 * context so that no activity is held.
	 */
	public static DbHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (DbHelper.class) {
				if (instance == null) {
					instance = new DbHelper(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * The name and version arguments are ignored; every constructor opens DbConstants.DB_FILE at
	 * DbConstants.DB_VERSION.
	 */
	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
		super(context, DbConstants.DB_FILE, factory, DbConstants.DB_VERSION, errorHandler);
	}

	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DbConstants.DB_FILE, factory, DbConstants.DB_VERSION);
	}

	public DbHelper(Context context) {
		super(context, DbConstants.DB_FILE, null, DbConstants.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Errors are printed and swallowed, so a failed create leaves no table and raises no
		// exception for the caller.
		try {
			db.beginTransaction();
			db.execSQL("create table if not exists " + DbConstants.Table.TABLE_NAME + "("
					+ "_id Integer primary key autoincrement,"
					+ DbConstants.Table.COLUMN_CONTENT + " text " + ");");
			db.setTransactionSuccessful();
		} catch (Exception e) {
            e.printStackTrace();
        } finally {
			try {
				if (db != null) {
					db.endTransaction();
				}
			} catch (Exception e) {
                e.printStackTrace();
            }
		}
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only databases at version 1 or lower gain the table; e.g. an upgrade from 1 to 2 runs
		// the create, while one from 2 to 3 changes nothing.
		if (oldVersion <= 1) {
			db.execSQL("create table if not exists " + DbConstants.Table.TABLE_NAME + "("
					+ "_id Integer primary key autoincrement,"
					+ DbConstants.Table.COLUMN_CONTENT + " text " + ");");
		}
	}

}
