/*
 * Builds ffmpeg argument arrays and runs them through KmFFmpegJni.excute, treating a result of 0
 * as success. cutVideo copies a time range of a video on a new thread and delivers the result on
 * the main thread, while addWatermark blocks its caller. watermarkBitmap is a shared static bitmap
 * that recycleWatermark releases.
 */
package com.km.video.jni;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.km.video.helper.TimeFormatter;
import com.km.video.widget.crop.VideoFrameHelper;

public class FFmpegTools {

    public static Bitmap watermarkBitmap;

    /**
     * The class lock is held only while the worker thread is created and started, so concurrent
     * cuts are not serialized by it.
     */
    public static synchronized void cutVideo(final long startTime, final long endTime, final String inputVideoPath, final String outputName, final CutCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // -ss 为起始时间，-t 为截取时长，音视频流直接拷贝不重新编码
                try {
                    // rootDir and outputName are joined directly, with no separator added between
                    // them.
                    final String outputVideoPath = VideoFrameHelper.rootDir + outputName;
                    // Millisecond times become whole seconds by integer division: start 65500 and
                    // end 130900 give an -ss of 65 seconds and a -t of 65 seconds, both formatted
                    // by TimeFormatter.
                    final int excute = KmFFmpegJni.excute(new String[]{"ffmpeg"
                            , "-ss", TimeFormatter.formatSeconds((int) (startTime / 1000L)), "-t", TimeFormatter.formatSeconds((int) ((endTime - startTime) / 1000)), "-accurate_seek"
                            , "-i", inputVideoPath, "-vcodec", "copy", "-avoid_negative_ts", "1", "-acodec", "copy", outputVideoPath});
                    // Both outcomes are posted to the main looper, so callers may touch UI from
                    // onSuccess and onFailure.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (excute == 0) {
                                callback.onSuccess(outputVideoPath);
                            } else {
                                callback.onFailure();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure();
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Runs on the caller's thread until ffmpeg returns, and hands back the raw result code from
     * excute.
     */
    public static int addWatermark(String videoPath, String pngPath, String outputPath) {

        int marginXY = 40;

        // 水印图缩放为 45x45 后叠加在视频 (40,40) 处
        int excute = KmFFmpegJni.excute(new String[]{"ffmpeg"
                , "-i", videoPath, "-i", pngPath, "-q", "0"
                , "-filter_complex", "[1:v]scale=45:45[img1];[0:v][img1]overlay=" + marginXY + ":" + marginXY
                , "-b:v", VideoFrameHelper.getBitrate() + "k"
                , outputPath});
        Log.e("watermark", "addWaterMask : " + excute);

        return excute;
    }

    public static void recycleWatermark() {
        if (watermarkBitmap != null) {
            if (!watermarkBitmap.isRecycled()) {
                watermarkBitmap.recycle();
            }
            // Cleared even when the bitmap was already recycled, so a later call does nothing.
            watermarkBitmap = null;
        }
    }

    public interface CutCallback {
        void onSuccess(String outputVideoPath);

        void onFailure();
    }

    public interface ProcessCallback {
        void onStart();

        void onResult(String outPath);
    }
}
