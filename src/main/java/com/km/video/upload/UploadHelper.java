/*
 * Uploads local videos and cover images to Qiniu cloud storage through one shared UploadManager
 * that is built on first use. Each upload first asks the app server for an upload token in
 * fetchUploadToken, then hands the file to putVideoFile or putImageFile, whose completion handlers
 * report the stored key and hash through an UploadListener. Video uploads are tracked in a static
 * map keyed by local id. A second request for a video already in flight is dropped until its token
 * fails, the user pauses before the token arrives, or the upload completes. For videos, the
 * listener's isCancelled2 is polled before the token request, after it, and during the transfer.
 */
package com.km.video.upload;

import android.text.TextUtils;
import android.util.Log;

import com.km.video.entity.upload.VideoUploadEntity;
import com.km.video.net.OkHttpHelper;
import com.km.video.net.RequestParams;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.LogUtils;
import com.km.video.widget.crop.VideoFrameHelper;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadHelper {

    private static final String TAG = "UploadHelper";
    /**
     * Shared by every upload; it stays null until initUploader runs, and both upload entry points
     * build it on demand.
     */
    static UploadManager uploadManager;
    /**
     * Video uploads in flight, keyed by local id. An entry is put before the token request and
     * removed on token failure, on pause or cancel when the token arrives, or when the upload
     * completes with any outcome; image uploads never touch it.
     */
    private static HashMap<Long, VideoUploadEntity> tasks = new HashMap<Long, VideoUploadEntity>();
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    /**
     * Builds the manager once; later calls do nothing while uploadManager is set. If the record
     * directory cannot be created, the recorder stays null and the manager is still built with it.
     */
    public static void initUploader() {
        if (uploadManager == null) {
            FileRecorder recorder = null;
            try {
                VideoFrameHelper.createDirs();
                recorder = new FileRecorder(VideoFrameHelper.rootDir);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            // Names each resume record after both the upload key and the file by joining them with
            // _._ and the reversed absolute path, e.g. key k and path /sd/v.mp4 give
            // k_._4pm.v/ds/, so one key used for different files keeps separate records.
            KeyGenerator keyGen = new KeyGenerator() {
                public String gen(String key, File file) {
                    return key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
                }
            };

            // With a 1 MiB threshold and 512 KiB chunks, a 3 MiB video is sent as 6 chunks whose
            // progress the recorder keeps, while a 300 KiB cover goes in a single request.
            Configuration config =
                    new Configuration.Builder().
                            chunkSize(512 * 1024)
                            // 分片上传时，每块的大小
                            .putThreshhold(1024 * 1024)
                            // 启用分片上传阀值
                            .connectTimeout(10)
                            // 链接超时
                            .useHttps(true)
                            // 是否使用https上传域名
                            .responseTimeout(60)
                            // 服务器响应超时
                            .recorder(recorder, keyGen)
                            // recorder分片上传时，已上传片记录器
                            .zone(new FixedZone(new String[]{"up.qiniu.com"}))
                            // 设置上传域名
                            .build();

            uploadManager = new UploadManager(config);

        }
    }

    public static boolean isInitialized() {
        return uploadManager != null;
    }

    public static void uploadVideo(VideoUploadEntity entity, final UploadListener listener) {
        LogUtils.debug(TAG, "callBack.isCancle()\uff1a " + listener.isCancelled2()
                + " entity.isPause(): " + entity.isPause()
                + " mTasks: " + String.valueOf(tasks.get(entity.getLocalId())));
        // Returns early if the listener already reports cancel, the entity is paused, or this
        // local id is already uploading; no listener callback fires in any of these cases.
        if (listener.isCancelled2() ||
                entity.isPause() ||
                tasks.get(entity.getLocalId()) != null) {
            if (tasks.get(entity.getLocalId()) != null) {
                LogUtils.debug(TAG, "Task is excuting ，without to create an new task");
            }
            return;
        }

        if (!isInitialized()) {
            initUploader();
        }

        // Registered before the asynchronous token request, so a repeated call made while the
        // request runs is rejected by the check above.
        tasks.put(entity.getLocalId(), entity);

        final VideoUploadEntity task = entity;
        LogUtils.debug(TAG, "To get the upload token");
        fetchUploadToken(TYPE_VIDEO, new TokenCallback() {
            @Override
            public void onTokenSuccess(String token) {
                // Checked again because the user can pause or cancel while the token request runs;
                // the entry is dropped so a later call can start anew.
                if (listener.isCancelled2() || entity.isPause()) {
                    LogUtils.debug(TAG, "Success to get token , but task is paused by user,remove the task");
                    tasks.remove(task.getLocalId());
                    return;
                }
                LogUtils.debug(TAG, "Success to get token, and begin to upload video now!");
                putVideoFile(entity, token, listener);
            }

            @Override
            public void onTokenFailure() {
                // Removed before the cancel check, so the id is freed for a retry whether or not
                // the error is reported.
                tasks.remove(task.getLocalId());
                LogUtils.debug(TAG, "Failed to get token, remove the task");
                if (listener.isCancelled2() || entity.isPause()) {
                    return;
                }

                // onError gets a null key because no upload was attempted.
                if (null != listener) {
                    listener.onError(null);
                }
            }

        });
    }

    /**
     * Unlike uploadVideo, image uploads are not tracked for duplicates and never consult
     * isCancelled2; a token is fetched even for a path that putImageFile will not upload.
     */
    public static void uploadImage(final String path, final UploadListener listener) {

        if (!isInitialized()) {
            initUploader();
        }

        fetchUploadToken(TYPE_IMAGE, new TokenCallback() {
            @Override
            public void onTokenSuccess(String token) {
                putImageFile(path, token, listener);
            }

            @Override
            public void onTokenFailure() {
                if (null != listener) {
                    listener.onError(null);
                }
            }

        });
    }

    /**
     * Sends the file at the entity's video_url with a null key, so the key onSuccess receives is
     * the one read from the service's JSON response.
     */
    private static void putVideoFile(final VideoUploadEntity task,
                                     String token,
                                     final UploadListener listener) {
        UpCompletionHandler completion = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                //response包含hash、key等信息
                Log.e("UploadHelper", "info: " + info.error);
                // A successful response that lacks key or hash is treated as an error and reported
                // with the handler's key.
                if (null != listener) {
                    if (info.isOK()) {
                        try {
                            String keyTag = response.getString("key");
                            String hash = response.getString("hash");
                            Log.e("UploadHelper", "keyTag: " + keyTag + " hash: " + hash);
                            listener.onSuccess(keyTag, hash);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError(key);
                        }

                    } else {
                        listener.onError(key);
                    }
                }
                // Runs for success, failure and a null listener alike, freeing the local id for
                // the next uploadVideo call.
                tasks.remove(task.getLocalId());
                LogUtils.debug(TAG, "Task is finished ,and to remove it");
            }
        };

        UpProgressHandler progressHandler = new UpProgressHandler() {
            public void progress(String key, double percent) {
                if (null != listener) {
                    listener.onProgress(key, percent);
                }
            }
        };
        // Polled by the upload manager during the transfer, so setting the listener's cancel flag
        // stops a running video upload; a null listener never cancels.
        UpCancellationSignal cancellationSignal = new UpCancellationSignal() {
            public boolean isCancelled() {
                return listener == null ? false : listener.isCancelled2();
            }
        };
        UploadOptions options = new UploadOptions(null, null, false, progressHandler, cancellationSignal);
        uploadManager.put(task.getVideo_url(), null, token, completion, options);
    }

    private static void putImageFile(final String path, String token, final UploadListener listener) {
        // A path starting with http is taken as already stored: the listener gets the path as both
        // key and hash and nothing is sent.
        if (path.startsWith("http")) {
            if (null != listener) {
                listener.onSuccess(path, path);
            }
            return;
        }

        // Parses the response as the video handler does, but removes nothing from tasks, since
        // images are not tracked there.
        UpCompletionHandler completion = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                //response包含hash、key等信息
                if (null != listener) {
                    Log.e("UploadHelper", "image keyTag: " + response);
                    if (info.isOK()) {
                        try {
                            String keyTag = response.getString("key");
                            String hash = response.getString("hash");
                            Log.e("UploadHelper", "image keyTag: " + keyTag + " hash: " + hash);
                            listener.onSuccess(keyTag, hash);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError(key);
                        }

                    } else {
                        listener.onError(key);
                    }
                }
            }
        };

        UpProgressHandler progressHandler = new UpProgressHandler() {
            public void progress(String key, double percent) {
                if (null != listener) {
                    listener.onProgress(key, percent);
                }
            }
        };
        // Image uploads cannot be cancelled once started.
        UpCancellationSignal cancellationSignal = new UpCancellationSignal() {
            public boolean isCancelled() {
                return false;
            }
        };
        UploadOptions options = new UploadOptions(null, null, false, progressHandler, cancellationSignal);
        uploadManager.put(path, null, token, completion, options);
    }

    /**
     * Asks the app server for an upload token: TYPE_IMAGE sends type=pic and any other value sends
     * type=video. The JSON reply must carry a non-empty uptoken; an empty token, an unparseable
     * body, a missing field or a network error each end in onTokenFailure, and a null callback
     * hears nothing.
     */
    private static void fetchUploadToken(int type, final TokenCallback callback) {
        RequestParams params = new RequestParams();
        params.addParam("ctl", "qiniuToken");
        params.addParam("act", "get");
        params.addParam("api_ver", "v2.5");
        params.addParam("vcode", "2.0");

        if (type == TYPE_IMAGE) {
            params.addParam("type", "pic");
        } else {
            params.addParam("type", "video");
        }
        params.setUrl("https://uploads.example/app/index.php");
        OkHttpHelper.enqueueRaw(params, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object body) {
                String res = (String) body;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(res);
                    String token = jsonObject.getString("uptoken");
                    if (callback != null) {
                        if (!TextUtils.isEmpty(token)) {
                            callback.onTokenSuccess(token);
                            return;
                        }
                        callback.onTokenFailure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onTokenFailure();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (callback != null) {
                    callback.onTokenFailure();
                }
            }
        });
    }

    /**
     * Receives the outcome of one upload: onSuccess carries the stored key and hash, and onError
     * carries the key, or null when no token was obtained.
     */
    public interface UploadListener {
        /**
         * For implementations that never cancel, such as VideoUploadManager's cover upload.
         */
        boolean CANCELLED_DEFAULT = false;

        void onSuccess(String key, String hash);

        void onProgress(String key, double percent);

        void onError(String key);

        /**
         * For videos, true before the token request drops the call silently, true when the token
         * arrives drops the tracked entry, and true during the transfer stops it.
         */
        boolean isCancelled2();
    }

    /**
     * Outcome of fetchUploadToken: the token string on success, no details on failure.
     */
    public interface TokenCallback {
        void onTokenSuccess(String token);

        void onTokenFailure();
    }

}
