/*
 * Opens and versions the app's one SQLite database through SQLiteOpenHelper and gives the DAO
 * classes a shared helper. getInstance lazily builds a single helper per process.
 * getDefaultInstance and getDatabase take their context from KmApplicationLike.mContext and cache
 * a writable handle in a static field. onCreate and onUpgrade both run createTables, whose
 * statements are all "if not exists". onUpgrade then adds listed columns that an older table
 * lacks, so databases from earlier schemas gain them without losing rows.
 */
package com.km.video.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.km.video.activity.KmApplicationLike;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Volatile so that a helper published by getInstance's double-checked lock is seen fully built
     * by other threads.
     */
    private static volatile DbHelper instance;
    
    /**
     * Set on the first getDatabase call, so later calls return the same handle without asking the
     * helper again.
     */
    static SQLiteDatabase database;
    
    /**
     * Class-level synchronization makes the null check and the first open a single step, so the
     * field is assigned only once even under concurrent first calls.
     */
    public synchronized static SQLiteDatabase getDatabase(){
        if(database == null){
            database = getDefaultInstance().getWritableDatabase();
        }
        return database;
    }
    
    /**
     * The database name and version come from DbConstants, and the null factory selects the
     * default cursor type.
     */
    private DbHelper(Context context) {
        super(context, DbConstants.DB_NAME, null, DbConstants.DB_VERSION);
    }

    /**
     * Takes its context from KmApplicationLike.mContext rather than from the caller, and otherwise
     * delegates to getInstance.
     */
    public synchronized static DbHelper getDefaultInstance() {
        if (instance == null) {
            instance = getInstance(KmApplicationLike.mContext);
        }
        return instance;
    }

    /**
     * The unsynchronized first check skips the lock once the helper exists. The check inside the
     * lock stops two threads that both saw null from creating two helpers. The context from the
     * first successful call is kept, and contexts passed later are ignored.
     */
    public static DbHelper getInstance(Context context) {
    	if (instance == null) {
    		synchronized (DbHelper.class) {
    			if (instance == null) {
    				instance = new DbHelper(context);
    			}
    		}
    	}
        return instance;
    }

    private DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * SQLiteOpenHelper calls this only when the database has no schema version yet, and it creates
     * all four tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * Runs all four create statements in one transaction. If one statement throws, the transaction
     * is never marked successful, and endTransaction rolls back the others. Because each statement
     * uses "if not exists", running this on an existing database leaves present tables and their
     * rows untouched, which is what lets onUpgrade call it safely.
     */
    private void createTables(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            //搜索记录
            db.execSQL("create table if not exists " + DbConstants.SEARCH_RECORD_TABLE + "(_id Integer primary key autoincrement,"
                    + "content varchar(255),"
                    + "searchTime Integer" + ");");
            //用户信息
            db.execSQL("create table if not exists " + DbConstants.USER_INFO_TABLE + "( uid Integer,"
                    + "usex Integer,"
                    + "uqq varchar(255),"
                    + "uwechat varchar(255),"
                    + "utel varchar(50),"
                    + "unike varchar(255),"
                    + "utype char(5),"
                    + "uavatar varchar(255),"
                    + "ucdate varchar(20),"
                    + "token varchar(255),"
                    + "birthday varchar(255),"
                    + "brief varchar(255),"
                    + "reg_type varchar(255),"
                    + "pro_num Integer,"
                    + "fans Integer,"
                    + "follows Integer,"
                    + "pgname_id varchar(255),"
                    + "level varchar(255),"
                    + "level_icon varchar(255),"
                    + "money varchar(255),"
                    + "kds_coin varchar(255),"
                    + "primary key(uid)" + ");");
            // The emoticon table is keyed on type, which gives EmoticonDao's replace its
            // overwrite-by-type behaviour.
            db.execSQL("create table if not exists " + DbConstants.EMOTICON_TABLE + "( first varchar(255),"
                    + "second varchar(255),"
                    + "third varchar(255),"
                    + "fourth varchar(255),"
                    + "fifth varchar(255),"
                    + "type varchar(255),"
                    + "primary key(type)" + ");");
            //上传
            db.execSQL("create table if not exists " + DbConstants.VIDEO_UPLOAD_TABLE + "( video_title varchar(255),"
                    + "video_ablum varchar(255),"
                    + "video_ablum_id varchar(255),"
                    + "video_ablum_type varchar(255),"
                    + "video_catgory varchar(255),"
                    + "video_catgory_id varchar(255),"
                    + "video_tag varchar(255),"

                    + "cover_path varchar(255),"
                    + "video_path varchar(255),"
                    + "video_original varchar(255),"
                    + "update_time Integer,"
                    + "video_duration Integer,"

                    + "video_id Integer,"
                    + "action_state Integer,"
                    + "video_size Integer,"
                    + "video_upload_size Integer,"
                    + "user_passid Integer,"

                    + "crop_state Integer,"
                    + "exact_tag_id varchar(255),"
                    + "exact_tag varchar(255),"

                    + "brief varchar(255),"
                    
                    + "primary key(video_id)" + ");");

            // Reached only when every statement ran without throwing. It is the step that makes
            // endTransaction commit instead of rolling back.
            db.setTransactionSuccessful();
        } finally {
            // A failure in endTransaction is printed and swallowed, so it cannot replace an
            // exception already thrown from the try block.
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds column to tableName with ALTER TABLE when it is absent. The "limit 0" query returns no
     * rows, but its cursor still carries the column names. For example, on an old userinfo table
     * without reg_type, getColumnIndex("reg_type") is -1, so "ALTER TABLE userinfo ADD COLUMN
     * reg_type varchar(255);" runs. A second call then finds the column and does nothing. Any
     * exception, such as a missing table, ends the method quietly without adding the column.
     */
    public static void addColumnIfMissing(SQLiteDatabase db, String column, String tableName, String columnType) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from " + tableName + " limit 0", null);
            // A null cursor is treated the same as a missing column.
            if (cursor == null || cursor.getColumnIndex(column) == -1) {
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + column + " " +  columnType + ";");
            }
        } catch (Exception e) {
            return;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * oldVersion and newVersion are not consulted. Every step runs on each upgrade, and each step
     * is a no-op when already applied, so any starting version converges. Exceptions are printed
     * rather than rethrown, so the open still completes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Creating any missing tables first means the column checks below never hit an absent
            // table. On a freshly created table they find every column present and skip it.
            createTables(db);

            addColumnIfMissing(db, DbConstants.UserInfoColumns.REG_TYPE, DbConstants.USER_INFO_TABLE,"varchar(255)");
            addColumnIfMissing(db, DbConstants.UserInfoColumns.PRO_NUM, DbConstants.USER_INFO_TABLE,"Integer");
            addColumnIfMissing(db, DbConstants.UserInfoColumns.FANS, DbConstants.USER_INFO_TABLE,"Integer");
            addColumnIfMissing(db, DbConstants.UserInfoColumns.FOLLOWS, DbConstants.USER_INFO_TABLE,"Integer");
            addColumnIfMissing(db, DbConstants.UserInfoColumns.PGNAME_ID, DbConstants.USER_INFO_TABLE,"varchar(255)");
            addColumnIfMissing(db, DbConstants.UserInfoColumns.LEVEL, DbConstants.USER_INFO_TABLE,"varchar(255)");
            addColumnIfMissing(db, DbConstants.UserInfoColumns.LEVEL_ICON, DbConstants.USER_INFO_TABLE,"varchar(255)");
            addColumnIfMissing(db, DbConstants.UserInfoColumns.MONEY, DbConstants.USER_INFO_TABLE,"varchar(255)");
            addColumnIfMissing(db, DbConstants.UserInfoColumns.KDS_COIN, DbConstants.USER_INFO_TABLE,"varchar(255)");

            // The same idempotent step applied to the video upload table's later columns.
            addColumnIfMissing(db, DbConstants.VideoUploadColumns.CROP_STATE, DbConstants.VIDEO_UPLOAD_TABLE,"Integer");
            addColumnIfMissing(db, DbConstants.VideoUploadColumns.EXACT_TAG_ID, DbConstants.VIDEO_UPLOAD_TABLE,"varchar(255)");
            addColumnIfMissing(db, DbConstants.VideoUploadColumns.EXACT_TAG, DbConstants.VIDEO_UPLOAD_TABLE,"varchar(255)");
            addColumnIfMissing(db, DbConstants.VideoUploadColumns.BRIEF, DbConstants.VIDEO_UPLOAD_TABLE,"varchar(255)");


        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
