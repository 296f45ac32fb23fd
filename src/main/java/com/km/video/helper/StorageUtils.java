/*
 * Measures free and total space, on a given path or on external storage, with StatFs, and decides
 * whether at least 30 MiB is free. getTotalBytes lets errors propagate, while the free-space
 * methods catch them and return 0, so a failed check reads as no space. checkStorageAndWarn builds
 * on hasEnoughStorage to log an event and show a warning dialog.
 */
package com.km.video.helper;

import android.app.Activity;
import android.os.Environment;
import android.os.StatFs;

import com.sdk.statistics.EventTracker;
import com.km.video.widget.WarningDialog;

public class StorageUtils {


	public static long getTotalBytes(String path) throws Exception{
		StatFs stat = new StatFs(path);
		// Casting to long before multiplying keeps the product from overflowing int: 4096-byte
		// blocks times 1,000,000 blocks is 4,096,000,000, above Integer.MAX_VALUE.
		long blockSize = (long)stat.getBlockSize();
		long blocks = (long)stat.getBlockCount();
		return blockSize * blocks;
	}

	public static long getAvailableBytes(String path) {
		long bytes = 0;
		try{
			StatFs stat = new StatFs(path);
			long blockSize = (long)stat.getBlockSize();
			long availableBlocks = (long)stat.getAvailableBlocks();
			bytes = blockSize * availableBlocks;
		}catch (Exception e) {
			e.printStackTrace();
		}

		return bytes;
	}

	public static long getExternalAvailableBytes() {
		long bytes = 0;
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
			long blockSize = (long) stat.getBlockSize();
			long availableBlocks = (long) stat.getAvailableBlocks();
			bytes = blockSize * availableBlocks;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bytes;
	}

	public static boolean hasEnoughStorage() {
		// 30*1024*1024 is 31,457,280 bytes; because errors yield 0, a failed query returns false.
		return StorageUtils.getExternalAvailableBytes() >= 30*1024*1024 ;
	}

	/** 检查sd卡空间 */
	public static boolean checkStorageAndWarn(Activity activity) {
		if (!hasEnoughStorage()) {
			EventTracker.onEvent(activity.getApplicationContext(), "手机内存空间不足");
			// The dialog has all buttons hidden and an empty left label, so it only shows the
			// message.
			new WarningDialog(activity).setContent("SD卡空间不足，避免影响功能正常使用,建议清理空间").setLeftText("").hideAllButtons().show();
			return false;
		}
		return true;
	}

	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

}
