/*
 * Moves a video post through its stages. The entity's state is stored in the upload database, and
 * the video file is handed to a per-id helper object kept in memory; after onVideoUploaded, the
 * cover image is uploaded and the post is committed to the server. State-changing methods persist
 * the state through the DAO before acting, so the stored state outlives the in-memory helper map.
 * A commit success deletes the local cover, a cropped video file and the database row, while an
 * image or commit failure marks the entity failed through queueTask.
 */
package com.km.video.upload;

import com.km.video.activity.KmApplicationLike;
import com.km.video.api.VideoApi;
import com.km.video.db2.VideoUploadDao;
import com.km.video.entity.upload.VideoUploadEntity;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class VideoUploadManager {

    private final String tag = "KmUploadManager";
    /**
     * One upload helper per local id; entries leave on video success, on delete, or in pauseAll.
     */
    private HashMap<Long, com.km.video.upload.helper.UploadHelper> tasks = new HashMap<>();
    private VideoUploadDao taskStore;
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built manager.
     */
    public static volatile VideoUploadManager instance = null;

    public VideoUploadManager() {
        taskStore = new VideoUploadDao(KmApplicationLike.mContext);
    }

    public static VideoUploadManager getInstance() {
        if (instance == null) {
            synchronized (VideoUploadManager.class) {
                if (instance == null) {
                    instance = new VideoUploadManager();
                }
            }
        }
        return instance;
    }

    public interface UploadCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Inserts or updates the row with STATE_PREPARED and starts at once with no listener;
     * startUpload then rewrites the state as STATE_UPLOADING.
     */
    public void addTask(VideoUploadEntity entity) {
        LogUtils.debug(tag, "addTask isCroped: " + entity.isCroped());
        entity.setState(VideoUploadEntity.STATE_PREPARED);
        if (taskStore.queryById(entity.getLocalId()) != null) {
            saveTask(entity);
        } else {
            taskStore.insert2(entity);
        }
        startUpload(entity, null);
    }

    /**
     * Only records STATE_FAILED in the database; nothing is restarted here.
     */
    public void queueTask(VideoUploadEntity entity) {
        entity.setState(VideoUploadEntity.STATE_FAILED);
        taskStore.update2(entity);
    }

    /**
     * Second stage, after the video itself is stored: the helper is released, then the cover
     * upload and the commit follow.
     */
    public void onVideoUploaded(final VideoUploadEntity entity, final UploadCallback callback) {
        tasks.remove(entity.getLocalId());
        LogUtils.debug(tag, "video upload success");
        uploadImage(entity, callback);
    }

    /**
     * The uploading state is saved before the helper starts, and the map entry is replaced
     * afterwards, so the helper for this id is the one pauseTask and pauseAll will reach.
     */
    public void startUpload(VideoUploadEntity entity, com.km.video.upload.helper.UploadHelper.UploadListener listener) {
        entity.setState(VideoUploadEntity.STATE_UPLOADING);
        taskStore.update2(entity);
        // An existing upload helper for this id is reused, so starting twice does not create a second
        // one.
        com.km.video.upload.helper.UploadHelper helper = tasks.get(entity.getLocalId());
        if (helper == null) {
            helper = new com.km.video.upload.helper.UploadHelper();
        }
        LogUtils.debug("UploadHelper", "Click to begin upload task");
        helper.start(entity);
        tasks.remove(entity.getLocalId());
        tasks.put(entity.getLocalId(), helper);
        helper.setListener(listener);
    }

    /**
     * The paused state is persisted even when no helper exists for this id, e.g. after pauseAll
     * has cleared the map; the helper gets the current entity before pausing.
     */
    public void pauseTask(VideoUploadEntity entity) {
        entity.setState(VideoUploadEntity.STATE_PAUSE);
        taskStore.update2(entity);
        com.km.video.upload.helper.UploadHelper helper = tasks.get(entity.getLocalId());
        if (helper == null) {
            return;
        }
        LogUtils.debug("UploadHelper", "Click to pause upload task");
        helper.setTask(entity);
        helper.pause();
    }

    public void saveTask(VideoUploadEntity entity) {
        taskStore.update2(entity);
    }

    /**
     * Resets to STATE_DRAFT and upserts the row without starting an upload.
     */
    public void retryTask(VideoUploadEntity entity) {
        entity.setState(VideoUploadEntity.STATE_DRAFT);
        if (taskStore.queryById(entity.getLocalId()) != null) {
            saveTask(entity);
        } else {
            taskStore.insert2(entity);
        }
    }

    /**
     * Removes both the database row and the in-memory helper entry.
     */
    public void deleteTask(VideoUploadEntity task) {
        taskStore.delete2(task);
        tasks.remove(task.getLocalId());
    }

    private void uploadImage(final VideoUploadEntity entity, final UploadCallback callback) {
        LogUtils.debug(tag, "image upload : " + entity.getPic());
        // A cover already at a remote http address needs no upload; its state becomes
        // STATE_WAIT_CHECK in memory only and the commit goes ahead.
        if (entity.getPic().startsWith("http")) {
            entity.setState(VideoUploadEntity.STATE_WAIT_CHECK);
            commitVideo(entity, callback);
            return;
        }
        UploadHelper.uploadImage(entity.getPic(), new UploadHelper.UploadListener() {

            @Override
            public void onSuccess(String keyTag, String hash) {
                LogUtils.debug(tag, "image upload success");
                // Only a real upload fills pic_hash and pic_key. Both branches move to
                // STATE_WAIT_CHECK, which is not written to the database before commitVideo.
                if (keyTag.startsWith("http")) {
                    entity.setState(VideoUploadEntity.STATE_WAIT_CHECK);
                    commitVideo(entity, callback);
                } else {
                    entity.setPic_hash(hash);
                    entity.setPic_key(keyTag);
                    entity.setState(VideoUploadEntity.STATE_WAIT_CHECK);
                    commitVideo(entity, callback);
                }
            }

            @Override
            public void onProgress(String key, double percent) {

            }

            @Override
            public void onError(String key) {
                LogUtils.debug(tag, "image upload Error");
                queueTask(entity);
                if (null != callback)
                    callback.onFailure();
            }

            @Override
            public boolean isCancelled2() {

                return UploadHelper.UploadListener.CANCELLED_DEFAULT;
            }

        });
    }

    private void commitVideo(final VideoUploadEntity entity, final UploadCallback callback) {
        // On success, local files are removed before the row: the cover always, the video only
        // when cropped, so an uncropped original stays on the device. A remote cover string names
        // no local file, so its delete is skipped, and errors in this cleanup are caught so the
        // row is still deleted.
        VideoApi.uploadVideo(entity, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object body) {
                LogUtils.debug(tag, "products commit success");
                try {
                    File file = new File(entity.getPic());
                    if (file.exists()) {
                        file.delete();
                    }
                    LogUtils.debug(tag, "products commit isCroped: " + entity.isCroped());
                    if (entity.isCroped()) {
                        file = new File(entity.getVideo_url());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The server's reply is copied into the entity, then its database row is deleted
                // and the caller is told.
                VideoUploadEntity bean = (VideoUploadEntity) body;
                entity.copy(bean);
                taskStore.delete2(entity);
                if (null != callback)
                    callback.onSuccess();
            }

            @Override
            public void onError(Call call, Exception e) {
                // The entity goes back to STATE_FAILED in the database, where retryTask can later
                // pick it up.
                LogUtils.debug("upload", "commit upload Error");
                queueTask(entity);
                if (null != callback)
                    callback.onFailure();
            }
        });
    }

    public void pauseAll() {
        // Each paused task's entity is saved, and the map is emptied so the next startUpload
        // builds fresh upload helpers.
        for (Map.Entry<Long, com.km.video.upload.helper.UploadHelper> i : tasks.entrySet()) {
            i.getValue().pause();
            // The entity saved is the one held by the helper, not one passed in by a caller.
            taskStore.update2(i.getValue().task);
        }
        tasks.clear();
    }
}
