/*
 * Downloads one file through LibraryLoader and then has the same loader unpack it. Configure it
 * through the chained setters, then call start. start runs on a cached executor: it posts a
 * message that fires RefreshListener.onRefreshStart on the main thread, then calls downloadFile.
 * Download progress, errors and cancels go to RefreshListener. When the download completes and the
 * file exists, the unpack outcome goes to DownloadListener2. setRefreshListener and setFileName
 * must be called before start, because the download callbacks throw when these are missing.
 */
package com.km.video.jni;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.km.video.utils.ExecutorUtils;

import java.io.File;

public class FileDownloader {

    private String url;
    private String downloadDir;
    private String fileName;
    private String unzipDir;
    /**
     * Passed unchanged to LibraryLoader.startLoad with the downloaded file. Replace it through
     * setJsonName.
     */
    private String jsonName = "dynamic_link_library_default.json";
    /**
     * Does both the download and the unpack. Its progress listener is set once in the constructor,
     * and its load listener is set again on each completed download.
     */
    private LibraryLoader unzipper;

    private Handler handler;
    /**
     * The only message code messageCallback accepts; any other code makes handleMessage throw.
     */
    private final int messageWhat = 1;

    private RefreshListener refreshListener;
    DownloadListener2 listener;
    private Context context;

    public interface DownloadListener2 {
        void onStart();

        void onFailed();

        void onFinished();
    }

    public interface RefreshListener {
        void onRefreshStart();

        void onRefreshProgress(int progress);

        void onRefreshFailed();
    }

    /**
     * Runs on the context's main looper, so onRefreshStart is delivered on the main thread even
     * though start sends the message from an executor thread.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case messageWhat:
                    if (refreshListener != null) {
                        refreshListener.onRefreshStart();
                    }
                    break;

                default:
                    throw new IllegalArgumentException("ERROR: Message.what UNKOWN !");
            }
            return true;
        }
    };

    /**
     * Receives the download events from unzipper. Progress, error and cancel all need
     * refreshListener and throw NullPointerException when it was never set.
     */
    private LibraryLoader.DownloadListener2 unzipCallback = new LibraryLoader.DownloadListener2() {
        @Override
        public void onProgress(int progress) {
            if (refreshListener == null) {
                throw new NullPointerException("mOnRefreshListener 没有正常初始化，请先调用setOnRefreshListener进行初始化操作");
            }
            refreshListener.onRefreshProgress(progress);
        }

        @Override
        public void onError(String url, int error_code) {

            Log.d("info", "错误: what :" + error_code + ", extra: " + url);
            if (refreshListener == null) {
                throw new NullPointerException("mOnRefreshListener 没有正常初始化，请先调用setOnRefreshListener进行初始化操作");
            }
            refreshListener.onRefreshFailed();
        }

        @Override
        public void onComplete() {
            // A null or empty fileName throws here, after the download has already run.
            if (TextUtils.isEmpty(fileName)) {
                throw new NullPointerException("filename 没有正常初始化， 请先调用setFilename 进行初始化操作");
            }

            // The file is looked up in downloadDir, the folder passed to downloadFile. If it is
            // missing, nothing happens: no listener hears success or failure.
            final File file = new File(downloadDir, fileName);
            if (file.exists()) {
                Log.e("info", "下载完成,准备解压...");
                // A new LoadListener is set before each startLoad call. It forwards onStart,
                // onFailure and onSuccess to listener, and drops them when listener is null.
                unzipper.setListener(new LibraryLoader.LoadListener() {
                    @Override
                    public void onStart() {
                        if (listener != null) {
                            listener.onStart();

                            Log.e("info", "开始解压...");

                        }
                    }

                    @Override
                    public void onFailure() {
                        if (listener != null) {
                            listener.onFailed();

                            Log.e("info", "解压失败...");

                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (listener != null) {
                            listener.onFinished();

                            Log.e("info", "解压完成...");
                        }
                    }
                });
                unzipper.startLoad(context, file, unzipDir, jsonName);
            }
        }

        @Override
        public void onCancel() {
            if (refreshListener == null) {
                throw new NullPointerException("mOnRefreshListener 没有正常初始化，请先调用setOnRefreshListener进行初始化操作");
            }
            refreshListener.onRefreshFailed();
        }
    };

    /**
     * The downloadDir argument becomes the unpack target (unzipDir). The folder the file downloads
     * into comes only from setDownloadDir, so that setter must also be called before start.
     */
    public FileDownloader(Context context, String downloadDir) {

        unzipper = new LibraryLoader(context);

        // The Handler is bound to the main looper of context, so it can be built from any thread.
        handler = new Handler(context.getMainLooper(), messageCallback);

        unzipper.setProgressListener(unzipCallback);

        this.unzipDir = downloadDir;

        this.context = context;
    }

    /**
     * The start message is sent before the download call. onRefreshStart is posted to the main
     * thread, so it may run before or after downloadFile begins on the executor thread.
     */
    public void start() {
        ExecutorUtils.executeCached(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(messageWhat);
                unzipper.downloadFile(url, fileName, downloadDir);
            }
        });
    }

    /**
     * Delegates to unzipper.cancel; any resulting cancel event reaches
     * refreshListener.onRefreshFailed through unzipCallback.
     */
    public void stop() {
        unzipper.cancel();
    }

    /**
     * Each setter stores its value and returns this, so the calls can be chained before start.
     */
    public FileDownloader setListener(DownloadListener2 listener) {
        this.listener = listener;
        return this;
    }

    public FileDownloader setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public FileDownloader setJsonName(String json) {
        this.jsonName = json;
        return this;
    }

    public FileDownloader setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    public FileDownloader setUrl(String url) {
        this.url = url;
        return this;
    }

    public FileDownloader setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
        return this;
    }

    public String getDownloadDir() {
        return this.downloadDir;
    }

}
