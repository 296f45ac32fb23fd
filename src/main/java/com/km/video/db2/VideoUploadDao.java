/*
 * Stores video upload tasks in the VideoUploadInfo SQLite table, keyed by the local video id in
 * the video_id column and tagged with the logged-in user's id. Each operation gets its handle
 * through getDatabase, which reuses the writable database of the shared DbHelper. insert2 creates
 * a row, update2 rewrites one by video_id, delete2 removes one, and the three query methods map
 * rows back into VideoUploadEntity objects column by column. The query methods take an extra
 * reference on the handle before reading and close it in finally, so each read leaves the
 * reference count where it found it. Failures in any method are printed and swallowed rather than
 * thrown.
 */
package com.km.video.db2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.km.video.activity.KmApplicationLike;
import com.km.video.db.DbHelper;
import com.km.video.entity.upload.VideoUploadEntity;
import com.km.video.helper.TimeFormatter;
import com.km.video.helper.UserSessionHelper;
import com.km.video.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 上传视频数据库操作类
 */
public class VideoUploadDao {

    /**
     * Created lazily by getInstance. It is volatile so that, under double-checked locking, a
     * thread that sees it non-null also sees the fully built object.
     */
    private static volatile VideoUploadDao instance = null;
    private Context context;
    /**
     * Every statement in this class targets this one table name.
     */
    private String tableName = "VideoUploadInfo";

    /**
     * Keeps the application context rather than the context passed in, so an activity handed to
     * the constructor is not retained. The constructor is public, so callers may also build
     * instances apart from the shared one.
     */
    public VideoUploadDao(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the context passed on the first call is used. Later calls return the same instance and
     * ignore their argument.
     */
    public static VideoUploadDao getInstance(Context context) {
        if (null == instance) {
            synchronized (VideoUploadDao.class) {
                if (null == instance) {
                    instance = new VideoUploadDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized on the instance so the context fallback and the helper lookup run one thread at
     * a time. Each call asks the shared DbHelper for its writable database rather than caching it
     * here.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (null == context) {
            // Falls back to the application-wide context held by KmApplicationLike, used only when
            // no context is set.
            context = KmApplicationLike.mContext;
        }
        return DbHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Builds the full row from the entity and inserts it only for a logged-in user; otherwise it
     * shows a toast and writes nothing. crop_state is not written here, so a new row keeps the
     * column default until update2 sets it. The row id returned by insert is discarded, so the
     * caller cannot tell success from failure.
     */
    public void insert2(VideoUploadEntity videoEntity) {
        ContentValues cv = new ContentValues();
        cv.put("video_title", videoEntity.getTitle());
        cv.put("video_id", videoEntity.getLocalId());
        cv.put("video_ablum", videoEntity.getAblum());
        cv.put("video_ablum_id", videoEntity.getAblumId());
        cv.put("video_ablum_type", videoEntity.getAblumType());
        cv.put("video_catgory", videoEntity.getCategory());
        cv.put("video_catgory_id", videoEntity.getCategory_id());
        cv.put("video_tag", videoEntity.getVideo_tags());
        cv.put("video_original", videoEntity.getVideo_original());
        cv.put("cover_path", videoEntity.getPic());
        cv.put("video_path", videoEntity.getVideo_url());
        // Wall-clock milliseconds. The queries sort on this column, so a row just inserted or
        // updated comes first in update_time desc order.
        cv.put("update_time", System.currentTimeMillis());
        cv.put("video_duration", videoEntity.getDuration());
        cv.put("action_state", videoEntity.getState());
        cv.put("video_size", videoEntity.getVideo_size());
        cv.put("video_upload_size", videoEntity.getUpload_size());
        cv.put("exact_tag_id", videoEntity.getExact_tag_id());
        cv.put("exact_tag", videoEntity.getExact_tag());
        cv.put("brief", videoEntity.getBrief());
        // The owner id is stored only on this path. queryByAlbum later filters by it, so rows
        // inserted here appear there only for the same user.
        if (UserSessionHelper.isLoggedIn(context)) {
            cv.put("user_passid", UserSessionHelper.getUserInfo(context).id);
            try {
                // SQLiteDatabase.insert reports constraint failures by returning -1 instead of
                // throwing. This catch handles other errors, which are only printed.
                getDatabase().insert(tableName, null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToast(context, "账号没有登录，任务添加失败");
        }
    }

    /**
     * Rewrites every editable column of the row whose video_id matches the entity's local id, and
     * leaves video_id and user_passid unchanged. Returns true only when exactly one row changed:
     * no match, several matches or an exception all give false.
     */
    public Boolean update2(VideoUploadEntity videoEntity) {
        ContentValues cv = new ContentValues();
        cv.put("video_title", videoEntity.getTitle());
        cv.put("video_ablum", videoEntity.getAblum());
        cv.put("video_ablum_id", videoEntity.getAblumId());
        cv.put("video_ablum_type", videoEntity.getAblumType());
        cv.put("video_catgory", videoEntity.getCategory());
        cv.put("video_catgory_id", videoEntity.getCategory_id());
        cv.put("video_tag", videoEntity.getVideo_tags());
        cv.put("video_original", videoEntity.getVideo_original());
        cv.put("cover_path", videoEntity.getPic());
        cv.put("video_path", videoEntity.getVideo_url());
        // Refreshing the timestamp moves the task to the top of the update_time ordering.
        cv.put("update_time", System.currentTimeMillis());
        cv.put("action_state", videoEntity.getState());
        cv.put("video_size", videoEntity.getVideo_size());
        cv.put("video_duration", videoEntity.getDuration());
        cv.put("video_upload_size", videoEntity.getUpload_size());
        cv.put("crop_state", videoEntity.getCrop_state());
        cv.put("exact_tag_id", videoEntity.getExact_tag_id());
        cv.put("exact_tag", videoEntity.getExact_tag());
        cv.put("brief", videoEntity.getBrief());
        Boolean result = false;
        String where2 = "video_id=?";
        String[] args = new String[]{String.valueOf(videoEntity.getLocalId())};
        int ret = 0;
        try {

            ret = getDatabase().update(tableName, cv, where2, args);
            // For example, an id with no row gives ret 0 and so false, and two rows sharing an id
            // give ret 2, which is also false.
            if (ret == 1) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns every row, with no user_passid filter, newest update_time first. If an exception
     * occurs mid-read, it returns the rows mapped before the error. Unlike the other queries, it
     * does not copy update_time into upload_time.
     */
    public ArrayList<VideoUploadEntity> queryAll() {
        ArrayList queryResultList = new ArrayList();
        SQLiteDatabase db = getDatabase();
        // Pairs with the close in finally, so this method's use of the shared handle is counted
        // separately.
        db.acquireReference();
        Cursor cursor = null;
        try {
            String aliasUpdateTime = "update_time desc";
            cursor = db.query(tableName, null, null, null, null, null, aliasUpdateTime);
            while (cursor.moveToNext()) {
                VideoUploadEntity video = new VideoUploadEntity();
                video.setLocalId(cursor.getLong(cursor.getColumnIndex("video_id")));
                video.setTitle(cursor.getString(cursor.getColumnIndex("video_title")));
                video.setAblum(cursor.getString(cursor.getColumnIndex("video_ablum")));
                video.setAblumId(cursor.getString(cursor.getColumnIndex("video_ablum_id")));
                video.setAblumType(cursor.getString(cursor.getColumnIndex("video_ablum_type")));
                video.setCategory(cursor.getString(cursor.getColumnIndex("video_catgory")));
                video.setCategory_id(cursor.getString(cursor.getColumnIndex("video_catgory_id")));
                video.setVideo_tags(cursor.getString(cursor.getColumnIndex("video_tag")));
                video.setPic(cursor.getString(cursor.getColumnIndex("cover_path")));
                video.setVideo_url(cursor.getString(cursor.getColumnIndex("video_path")));
                video.setOriginal(cursor.getString(cursor.getColumnIndex("video_original")));
                video.setState(cursor.getInt(cursor.getColumnIndex("action_state")));
                video.setDuration(cursor.getInt(cursor.getColumnIndex("video_duration")));
                video.setVideo_size(cursor.getInt(cursor.getColumnIndex("video_size")));
                video.setUpload_size(cursor.getInt(cursor.getColumnIndex("video_upload_size")));
                // crop_state is stored as an integer. Only 1 maps to cropped; any other value,
                // including 0, maps to not cropped.
                video.setCroped(cursor.getInt(cursor.getColumnIndex("crop_state"))==1);
                video.setExact_tag_id(cursor.getString(cursor.getColumnIndex("exact_tag_id")));
                video.setExact_tag(cursor.getString(cursor.getColumnIndex("exact_tag")));
                video.setBrief(cursor.getString(cursor.getColumnIndex("brief")));
                queryResultList.add(video);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            // Releases only the reference taken above; the shared handle stays open for other
            // threads.
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return queryResultList;
    }

    /**
     * Lists the current user's tasks in one album. Without a login it shows a toast and returns an
     * empty list without touching the database.
     */
    public ArrayList<VideoUploadEntity> queryByAlbum(String ablumname) {
        ArrayList queryResultList = new ArrayList();
        if (!UserSessionHelper.isLoggedIn(context)) {
            ToastUtils.showToast(context, "账号没有登录，任务添加失败");
            return queryResultList;
        }
        SQLiteDatabase db = getDatabase();
        db.acquireReference();
        Cursor cursor = null;
        try {
            String selection = "video_ablum=? and user_passid=?";
            // Sorts by state first, then newest first within each state. For example, rows with
            // state 0 at times 5 and 9 and a row with state 1 at time 7 come out as (0,9), (0,5),
            // (1,7).
            String aliasUpdateTime = "action_state asc,update_time desc";
            // Both values are bound as arguments, so the album name is never spliced into the SQL
            // text. The user id is turned into its string form to match the column.
            String[] selectionArgs = new String[]{ablumname, String.valueOf(UserSessionHelper.getUserInfo(context).id)};
            cursor = db.query(tableName, null, selection, selectionArgs,  null, null, aliasUpdateTime);
            while (cursor.moveToNext()) {
                VideoUploadEntity video = new VideoUploadEntity();
                video.setLocalId(cursor.getLong(cursor.getColumnIndex("video_id")));
                video.setTitle(cursor.getString(cursor.getColumnIndex("video_title")));
                video.setAblum(cursor.getString(cursor.getColumnIndex("video_ablum")));
                video.setAblumId(cursor.getString(cursor.getColumnIndex("video_ablum_id")));
                video.setAblumType(cursor.getString(cursor.getColumnIndex("video_ablum_type")));
                video.setCategory(cursor.getString(cursor.getColumnIndex("video_catgory")));
                video.setCategory_id(cursor.getString(cursor.getColumnIndex("video_catgory_id")));
                video.setVideo_tags(cursor.getString(cursor.getColumnIndex("video_tag")));
                video.setPic(cursor.getString(cursor.getColumnIndex("cover_path")));
                video.setVideo_url(cursor.getString(cursor.getColumnIndex("video_path")));
                video.setOriginal(cursor.getString(cursor.getColumnIndex("video_original")));
                video.setState(cursor.getInt(cursor.getColumnIndex("action_state")));
                video.setDuration(cursor.getInt(cursor.getColumnIndex("video_duration")));
                video.setVideo_size(cursor.getInt(cursor.getColumnIndex("video_size")));
                video.setUpload_size(cursor.getInt(cursor.getColumnIndex("video_upload_size")));
                // Converts the stored milliseconds into display text through TimeFormatter for the
                // entity's upload time.
                video.setUpload_time(TimeFormatter.formatDateTimeFromMillis(cursor.getLong(cursor.getColumnIndex("update_time"))));
                video.setCroped(cursor.getInt(cursor.getColumnIndex("crop_state"))==1);
                video.setExact_tag_id(cursor.getString(cursor.getColumnIndex("exact_tag_id")));
                video.setExact_tag(cursor.getString(cursor.getColumnIndex("exact_tag")));
                video.setBrief(cursor.getString(cursor.getColumnIndex("brief")));
                queryResultList.add(video);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                // As in queryAll, this close gives back the reference acquired before the query.
                db.close();
            }
        }
        return queryResultList;
    }

    /**
     * Returns null when no row has this video_id or when the query fails before any row is read.
     */
    public VideoUploadEntity queryById(long id) {
        VideoUploadEntity videoUploadEntity = null;
        Cursor cursor = null;
        SQLiteDatabase db = getDatabase();
        db.acquireReference();
        try {
            String selection = "video_id=?";
            String aliasUpdateTime = "update_time desc";
            String[] selectionArgs = new String[]{String.valueOf(id)};
            cursor = db.query(tableName, null, selection, selectionArgs, null, null, aliasUpdateTime);
            // Each matching row replaces the previous result, so with duplicates the last row read
            // wins. Under update_time desc, that is the row with the oldest timestamp.
            while (cursor.moveToNext()) {
                VideoUploadEntity video = new VideoUploadEntity();
                videoUploadEntity=video;
                video.setLocalId(cursor.getLong(cursor.getColumnIndex("video_id")));
                video.setTitle(cursor.getString(cursor.getColumnIndex("video_title")));
                video.setAblum(cursor.getString(cursor.getColumnIndex("video_ablum")));
                video.setAblumId(cursor.getString(cursor.getColumnIndex("video_ablum_id")));
                video.setAblumType(cursor.getString(cursor.getColumnIndex("video_ablum_type")));
                video.setCategory(cursor.getString(cursor.getColumnIndex("video_catgory")));
                video.setCategory_id(cursor.getString(cursor.getColumnIndex("video_catgory_id")));
                video.setVideo_tags(cursor.getString(cursor.getColumnIndex("video_tag")));
                video.setPic(cursor.getString(cursor.getColumnIndex("cover_path")));
                video.setVideo_url(cursor.getString(cursor.getColumnIndex("video_path")));
                video.setOriginal(cursor.getString(cursor.getColumnIndex("video_original")));
                video.setState(cursor.getInt(cursor.getColumnIndex("action_state")));
                video.setDuration(cursor.getInt(cursor.getColumnIndex("video_duration")));
                video.setVideo_size(cursor.getInt(cursor.getColumnIndex("video_size")));
                video.setUpload_size(cursor.getInt(cursor.getColumnIndex("video_upload_size")));
                video.setUpload_time(TimeFormatter.formatDateTimeFromMillis(cursor.getLong(cursor.getColumnIndex("update_time"))));
                video.setCroped(cursor.getInt(cursor.getColumnIndex("crop_state"))==1);
                video.setExact_tag_id(cursor.getString(cursor.getColumnIndex("exact_tag_id")));
                video.setExact_tag(cursor.getString(cursor.getColumnIndex("exact_tag")));
                video.setBrief(cursor.getString(cursor.getColumnIndex("brief")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return videoUploadEntity;
    }


    /**
     * Deletes by local video id alone, with no user filter. A missing id deletes nothing, and
     * errors are only printed.
     */
    public void delete2(VideoUploadEntity videoEntity) {
        try {
            getDatabase().delete(tableName, "video_id=?", new String[]{String.valueOf(videoEntity.getLocalId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
