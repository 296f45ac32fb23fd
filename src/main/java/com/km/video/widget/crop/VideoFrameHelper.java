/*
 * Keeps one shared MediaMetadataRetriever and the facts about the current video in static fields,
 * so every caller in the process sees the same state. init creates the retriever and the
 * KmCropVideo and cover folders under external storage. setDataSource then loads a file and
 * records its path, size, name and aspect ratio, and getDuration, getBitrate, getFrameAt and
 * getFrameAsync read from whatever source was set last. saveCover writes PNG covers into the cover
 * folder and deleteCover empties and removes it. release frees the retriever, so the next
 * setDataSource or saveCover builds a fresh one through init.
 */
package com.km.video.widget.crop;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

/**
 * @desc: 视频工具类
 */
public class VideoFrameHelper {

    public static String videoPath = "";
    /**
     * Null before init and after release. The frame methods use it without a null check, so when
     * it is null they end in their catch blocks.
     */
    public static MediaMetadataRetriever retriever;
    /**
     * Height divided by width of the current video; .56 until a source sets it.
     */
    public static float aspectRatio = .56f;
    public static long fileSize = 0;
    public static String rootDir = "";
    public static String coverDir = "";
    public static String fileName = "";
    /**
     * Cleared by each setDataSource on an existing file; otherwise only changed through setDirty.
     */
    public static boolean dirty = false;

    public VideoFrameHelper() {
    }

    public static void init() {
        if (retriever == null) {
            retriever = new MediaMetadataRetriever();
        }

        createDirs();
    }

    /**
     * Also sets rootDir and coverDir, which stay empty strings until this runs; mkdirs creates any
     * missing parent folders as well.
     */
    public static void createDirs() {
        rootDir = Environment.getExternalStorageDirectory().getPath() + "/KmCropVideo/";
        coverDir = rootDir + "cover/";

        File rootFileDir = new File(rootDir);
        File coverFileDir = new File(coverDir);

        if (!rootFileDir.exists()) {
            rootFileDir.mkdirs();
        }

        if (!coverFileDir.exists()) {
            coverFileDir.mkdirs();
        }
    }

    public static void setDirty(boolean dir) {
        dirty = dir;
    }

    /**
     * When the path does not exist this returns before touching any field, dirty included, so the
     * previous video stays current.
     */
    public static void setDataSource(String filePath) {
        if (retriever == null) {
            init();
        }

        File file = new File(filePath);
        if (!file.exists()) return;
        dirty = false;
        videoPath = filePath;
        fileSize = file.length();
        fileName = file.getName();
        retriever.setDataSource(videoPath);
        String videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        // Height over width: a 1920x1080 video gives 1080 / 1920 = 0.5625, close to the .56
        // default. A file with no video size, such as audio only, keeps the previous ratio.
        try {
            aspectRatio = Float.valueOf(videoHeight) / Integer.parseInt(videoWidth);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public static float getScale() {
        return 1.0f;
    }

    /**
     * The duration comes back in milliseconds. It is 0 when there is no retriever or when the
     * value is missing, because Long.valueOf also throws NumberFormatException on null.
     */
    public static long getDuration() {
        long duration = 0;
        try {
            if (retriever != null) {
                duration = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return duration;
    }

    public static Bitmap getFrameAt(long time) {
        Bitmap bitmap = null;
        try {
            // time is in milliseconds, and times 1000 gives the microseconds getFrameAtTime
            // expects, so 2500 asks for 2,500,000. OPTION_CLOSEST_SYNC takes the nearest sync
            // frame, which can lie before or after that time.
            bitmap = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            final String videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            final String videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (!TextUtils.isEmpty(videoWidth) && !TextUtils.isEmpty(videoHeight)) {
                // Scales and center-crops the frame to the reported video size and recycles the
                // original bitmap. If either size is missing, the raw frame is returned; any
                // exception, including a null retriever, gives null.
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, Integer.parseInt(videoWidth), Integer.parseInt(videoHeight), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Bitrate in kbps.
     */
    public static String getBitrate() {
        // Divides bits per second by 1024: 2,048,000 becomes "2000". Returns the fixed "1204" when
        // there is no retriever or no bitrate value.
        try {
            return retriever != null ?
                    "" + Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)) / 1024L : "1204";
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "1204";
        }
    }

    /**
     * Does the same work as getFrameAt on a new thread for each call. onFrameReady runs on that
     * worker thread, not the UI thread, and is never called when anything throws, including a
     * missing size (parseInt of null) or a null retriever.
     */
    public static void getFrameAsync(final long time, final FrameCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    final String videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    final String videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                            Integer.parseInt(videoWidth), Integer.parseInt(videoHeight), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    callback.onFrameReady(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static long getFileSize() {
        return fileSize;
    }

    /**
     * Turns bytes into megabytes with two decimals: 1,572,864 gives 1.5 and so "1.50M".
     */
    public static String formatSize(long size) {
        double fSize = size / 1024.0 / 1024.0;
        return new DecimalFormat("0.00").format(fSize) + "M";
    }


    /**
     * Writes the bitmap as a PNG named by the current millisecond time, then recycles it, so the
     * caller must not draw it afterwards. PNG is lossless, so the quality 90 has no effect. The
     * path is returned even when the write threw.
     */
    public static String saveCover(Bitmap bitmap) {
        if (retriever == null)
            init();

        // This local coverDir hides the static field, so the field is named through the class.
        File coverDir = new File(VideoFrameHelper.coverDir);
        if (!coverDir.exists()) {
            coverDir.mkdirs();
        }

        File targetFile = new File(coverDir, System.currentTimeMillis() + ".png");
        FileOutputStream outputStream = null;
        try {
            if (targetFile.exists()) {
                targetFile.delete();
                targetFile.createNewFile();
            }

            outputStream = new FileOutputStream(targetFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.flush();
            outputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return targetFile.getAbsolutePath();
    }

    /**
     * Setting the field to null lets init create a new retriever on the next setDataSource or
     * saveCover.
     */
    public static void release() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            retriever = null;
        }
    }

    public static void deleteCover() {
        // This targets the cover directory itself; File.delete removes only an empty
        // directory, so its files are deleted first.
        File cover = new File(coverDir);
        File[] covers = cover.listFiles();
        if (covers != null) {
            for (File f : covers) {
                f.delete();
            }
        }
        if (cover != null)
            cover.delete();
    }

    public interface FrameCallback {
        void onFrameReady(Bitmap bitmap);
    }
}
