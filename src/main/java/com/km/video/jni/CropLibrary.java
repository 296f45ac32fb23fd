/*
 * Makes the native libraries listed in an asset index available: prepare ensures the external
 * library folder exists, tries to load the libraries from the app-private lib directory, and
 * starts a FileDownloader for the library archive when loading fails. All state is static and
 * shared across callers: libDir, the downloading flag that the downloader callbacks set, and a
 * single callback that receives progress and then one terminal event before it is cleared.
 */
package com.km.video.jni;

import android.content.Context;
import android.os.Environment;

import com.km.video.utils.LogUtils;

import java.io.File;

public class CropLibrary {

    private static String downloadUrl = "http://downloads.example/tv/plugin/cutvideolibrary.zip";
    private static String indexFileName = "dynamic_link_library_ffmpeg.json";
    private static String archiveName = "cropvideo_so.zip";
    /**
     * Reassigned from context.getDir("lib", 0), the app-private directory, by both checkLoaded and
     * startDownload before it is used.
     */
    private static String libDir;
    private static String logTag = "FFmpegLibHelper";

    /**
     * Only one listener is kept at a time; it is nulled after onFinish or onStart, so it must be
     * set again to hear about a later download.
     */
    private static CropLibraryListener callback;

    private static String libraryDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoCropLibrary/";
    /**
     * Read by checkLoaded so that a second download is not started while one is marked running;
     * start and progress callbacks set it, completion and failure clear it.
     */
    private static boolean downloading = false;

    public static void setCallback(CropLibraryListener callback) {
        CropLibrary.callback = callback;
    }

    /**
     * initialize ff library
     */
    public static void prepare(Context context) {
        // 判断目录是否可用
        File file = new File(libraryDir);
        if (!file.exists()) {
           file.mkdirs();
        }

        // Passing false keeps checkLoaded from starting a download itself, so a failed load here
        // leads to exactly one startDownload call, which does not consult the downloading flag.
        if (!checkLoaded(context, false)) {
            startDownload(context);
        }
    }

    private static void startDownload(Context context) {
        libDir = context.getDir("lib", 0).getAbsolutePath();
        new FileDownloader(context.getApplicationContext(), libDir)
            .setUrl(downloadUrl)
            .setFileName(archiveName)
            .setRefreshListener(new FileDownloader.RefreshListener() {
                @Override
                public void onRefreshProgress(int progress) {
                    LogUtils.log(logTag, archiveName + " download progress: " + progress);
                    downloading = true;
                    if (null != callback) {
                        callback.onProgress(progress);
                    }
                }

                @Override
                public void onRefreshFailed() {
                    downloading = false;
                    if (null != callback) {
                        callback.onFinish();
                        callback = null;
                    }
                }

                @Override
                public void onRefreshStart() {
                    downloading = true;
                }
            })
            .setJsonName(indexFileName)
            .setDownloadDir(libraryDir)
            .setListener(new FileDownloader.DownloadListener2() {
                @Override
                public void onStart() {
                    downloading = true;
                }

                @Override
                public void onFailed() {
                    LogUtils.log(logTag, archiveName + " download error");
                    downloading = false;
                    if (null != callback) {
                        callback.onFinish();
                        callback = null;
                    }
                }

                @Override
                public void onFinished() {
                    LogUtils.log(logTag, archiveName + " download complete");
                    downloading = false;
                    if (null != callback) {
                        // A completed download is reported through onStart, and the callback is
                        // then dropped just as on failure.
                        callback.onStart();
                        callback = null;
                    }
                }
            }).start();
    }

    public static boolean checkLoaded(Context context, Boolean startDownload) {
        boolean ret = false;
        try {
            libDir = context.getDir("lib", 0).getAbsolutePath();
            LibraryLoader loader = new LibraryLoader(context);
            if (loader.areLibrariesPresent(context, libDir, indexFileName)) {
                ret = loader.checkAndLoad(context, libDir, indexFileName);
            }
            // A download is attempted only when nothing was loaded, the caller asked for one, and
            // no download is already marked running.
            if (!ret && startDownload && !downloading) {
                startDownload(context);
            }
        } catch (Exception e) {
            // Any exception is swallowed, and the method returns whatever ret held at that point.
            e.printStackTrace();
        }

        return ret;
    }

    public interface CropLibraryListener {
        void onStart();
        void onProgress(int progress);
        void onFinish();
    }
}
