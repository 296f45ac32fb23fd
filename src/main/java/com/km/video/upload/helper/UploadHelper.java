/*
 * Runs the upload of one VideoUploadEntity. start marks the task uploading and forwards the
 * uploader's success, error and progress callbacks to an UploadListener, with the entity attached.
 * Each progress callback also checks the network and pauses the task on mobile data. Pausing
 * changes the task state that isCancelled2 reports back to the uploader.
 */
package com.km.video.upload.helper;

import com.km.video.activity.KmApplicationLike;
import com.km.video.entity.upload.VideoUploadEntity;
import com.km.video.upload.VideoUploadManager;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;

public class UploadHelper {

    private UploadListener listener;

    public interface UploadListener {
        void onUploadSuccess(VideoUploadEntity entity, String fileName, String filePath);

        void onUploadProgress(VideoUploadEntity entity, String key, double percent);

        void onUploadFailed(VideoUploadEntity entity, String msg);
    }

    /**
     * Shared by start, pause and the callbacks. start replaces it with the entity being uploaded,
     * and pause needs it set first.
     */
    public VideoUploadEntity task;

    public void setTask(VideoUploadEntity task) {
        this.task = task;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void start(final VideoUploadEntity entity) {
        task = entity;
        task.setState(VideoUploadEntity.STATE_UPLOADING);
        LogUtils.debug("UploadHelper", "To start upload task!");
        com.km.video.upload.UploadHelper.uploadVideo(entity, new com.km.video.upload.UploadHelper.UploadListener() {

            @Override
            public void onSuccess(String fileName, String fileUrl) {
                if (listener != null) {
                    listener.onUploadSuccess(entity, fileName, fileUrl);
                }
            }

            @Override
            public void onError(String err) {
                if (listener != null) {
                    listener.onUploadFailed(entity, err);
                }
            }

            @Override
            public void onProgress(String fileName, double percent) {
                // Pauses only when the previous callback saw a network and the device is now on
                // mobile data. Since networkConnected starts false, the first progress callback
                // never pauses.
                if(networkConnected && NetworkUtils.isMobileNetwork(KmApplicationLike.mContext)){
                    task.setState(VideoUploadEntity.STATE_PAUSE);
                    entity.setState(VideoUploadEntity.STATE_PAUSE);
                    VideoUploadManager.getInstance().pauseTask(entity);
                }else if (listener != null) {
                    listener.onUploadProgress(entity, fileName, percent);
                }
                // Updated after every callback, so the check above always uses the previous
                // callback's result.
                networkConnected = NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext);

            }

            @Override
            public boolean isCancelled2() {
                return task.isPause();
            }
        });
    }

    /**
     * Only changes the task state, which isCancelled2 reads back through task.isPause().
     */
    public void pause() {
        task.setState(VideoUploadEntity.STATE_PAUSE);
    }

    private boolean networkConnected;
}
