/*
 * Manages the app's cache. init stores the application context and creates the post_json folder.
 * getCacheSize sums file sizes under the internal and external cache directories and formats the
 * total. clearCache deletes files in both while keeping every directory. Before init runs, the
 * context falls back to the application's static one.
 */
package com.km.video.helper;

import android.content.Context;

import com.km.video.activity.KmApplicationLike;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 应用缓存管理：接口缓存目录、缓存大小统计与清理
 */
public class CacheManager {

    private static final String POST_JSON_DIR = "post_json";

    private static CacheManager sInstance;
    private static Context sContext;

    public static synchronized CacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new CacheManager();
        }
        return sInstance;
    }

    /**
     * 保存应用Context并创建缓存目录，可重复调用
     */
    public void init(Context context) {
        // The application context is stored, not the one passed in.
        sContext = context.getApplicationContext();
        new File(getPostJsonDir()).mkdirs();
    }

    private static Context getContext() {
        return sContext != null ? sContext : KmApplicationLike.mContext;
    }

    /**
     * OkHttp 接口缓存目录
     */
    public String getPostJsonDir() {
        return new File(getContext().getCacheDir(), POST_JSON_DIR).getAbsolutePath();
    }

    private File[] getCacheDirs() {
        Context context = getContext();
        // getExternalCacheDir can return null when shared storage is unavailable; fileSize and
        // clearCache skip a null entry.
        return new File[]{context.getCacheDir(), context.getExternalCacheDir()};
    }

    /**
     * 缓存大小，保留两位小数，如 "0.00B"、"1.25M"
     */
    public String getCacheSize() {
        long size = 0;
        for (File dir : getCacheDirs()) {
            size += fileSize(dir);
        }
        return formatSize(size);
    }

    /**
     * Thresholds are powers of 1024, shown with two decimals: 1023 gives 1023.00B, 1536 gives
     * 1.50K and 3145728 gives 3.00M.
     */
    private static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return df.format(size) + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "M";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "G";
    }

    /**
     * 删除各缓存目录下的文件
     */
    public boolean clearCache() {
        boolean success = true;
        for (File dir : getCacheDirs()) {
            if (dir == null || !dir.exists()) continue;
            File[] children = dir.listFiles();
            if (children == null) continue;
            for (File child : children) {
                // &= does not short-circuit, so every child is still tried after a failure, and
                // the result is false if any deletion failed.
                success &= deleteFile(child);
            }
        }
        return success;
    }

    /**
     * 删除文件；目录只删其中的文件，目录本身保留（Glide、OkHttp仍在使用）
     */
    private static boolean deleteFile(File file) {
        if (file.isDirectory()) {
            boolean success = true;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    success &= deleteFile(child);
                }
            }
            return success;
        }
        // A delete that fails because the file is already gone still counts as success.
        return file.delete() || !file.exists();
    }

    /**
     * 文件（或目录下所有文件）的字节数，不存在时为0
     */
    public static long fileSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (!file.isDirectory()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += fileSize(child);
            }
        }
        return size;
    }
}
