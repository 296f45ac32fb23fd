/*
 * Downloads an OkHttp response body into a file and reports progress, and every user callback runs
 * on the main thread. onProgress only stores the counters. Its first call posts onStart and starts
 * a main-thread loop that calls updateProgress every 500 ms. The call with done set stops that
 * loop and posts onComplete. onResponse writes the body starting at the given offset, then posts
 * onSuccess with the file path, or onError through onFailure.
 */
package com.km.video.download;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 文件下载回调
 * 
 * <li>注意: 回调方法均在主线程
 */

public abstract class FileDownloadCallback implements ProgressListener, okhttp3.Callback {

	private String saveDir;			// 保存目录
	private String fileName;  	    // 文件名称
	/**
	 * Bytes already on disk. They are added to both reported progress and total, and they are also
	 * the write position, so a resumed download reports progress for the whole file.
	 */
	private long offset;			// 文件下载进度偏移量
	private boolean initialProgress;// 进度标志 (控制在首次进度回传时执行onStart()方法)
	private long downloadedBytes;	// 当前下载进度
	private long totalBytes;		// 文件总进度
	private final int status = 1;	// 刷新进度的消息标识
	
	/**
	 * Each status message reports progress and queues the next one 500 ms later, so reports repeat
	 * until removeMessages(status) cancels the loop.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == status) {
				// Example: offset 1000 with 200 of 500 bytes read reports updateProgress(1200,
				// 1500).
				updateProgress(downloadedBytes + offset, totalBytes + offset);
				handler.sendEmptyMessageDelayed(status, 500);
			} 
		};
	};
	
	/** 开始下载回调 */
	public abstract void onStart(long count);
	/** 结束下载回调 */ 
	public abstract void onComplete();
	/** 更新文件进度 */
	public abstract void updateProgress(long progress, long total);
	/** 下载成功回调 */ 
	public abstract void onSuccess(String filepath);
	/** 下载失败回调 */ 
	public abstract void onError();

	/**
	 * 文件下载回调构造方法
	 * @param saveDir 文件保存目录 (可置空为默认下载目录)
	 * @param fileName 文件保存名称
	 * @param offset 下载进度偏移量
	 */
	public FileDownloadCallback(String saveDir, String fileName, long offset) {
		// Defaults to the external storage root and is replaced only when a non-empty directory is
		// passed.
		this.saveDir = Environment	.getExternalStorageDirectory()
									.getAbsolutePath();
		initialProgress = true;
		downloadedBytes = 0;
		totalBytes = 0;
		if (!TextUtils.isEmpty(saveDir)) {
			this.saveDir = saveDir;
		}
		this.fileName = fileName;
		this.offset = offset;
	}

	@Override
	public void onProgress(final long progress, final long total, boolean done) {
		// Only the first progress call starts the loop, so onStart runs once, before any
		// updateProgress.
		if (initialProgress) {
			initialProgress = false;
			handler.post(new Runnable() {
				public void run() {
					onStart(total);
					handler.sendEmptyMessage(status);
				}
			});
		}
		totalBytes = total;
		downloadedBytes = progress;
		// The loop is removed before onComplete, so no queued progress report arrives after
		// completion.
		if (done) {
			handler.post(new Runnable() {
				public void run() {
					handler.removeMessages(status);
					onComplete();
				}
			});
		}
	}

	@Override
	public void onFailure(Call call, IOException e) {
		handler.post(new Runnable() {
			public void run() {
				handler.removeMessages(status);
				onError();
			}
		});
	}

	@Override
	public void onResponse(Call call, Response response) {
		// A non-success status closes the body without writing anything and reports failure with a
		// null exception.
		if (!response.isSuccessful()) {
			response.body().close();
			onFailure(call, null);
			return;
		}
		final String path = writeResponseToFile(response, offset);
		// A null path means writing failed and a failure callback has already been posted.
		if (path == null) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				onSuccess(path);
			}
		});
	}

	/** 写文件 */
	private String writeResponseToFile(Response response, long offset) {
		InputStream in = response.body().byteStream();
		File dir = new File(saveDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		// An existing file with this name is deleted first when downloading from the beginning.
		if (offset <= 0 && file.isFile()) {
			file.delete();
		}
		RandomAccessFile out = null;
		try {
			out = new RandomAccessFile(file, "rwd");
			// With offset 0 the old file was deleted, so writing starts fresh. Otherwise new bytes
			// go after the part already downloaded. Mode "rwd" writes content to storage
			// synchronously.
			out.seek(offset);
			byte[] buffer = new byte[4096];
			int n = 0;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
        } catch (IOException e) {
            e.printStackTrace();
            handler.post(new Runnable() {
				public void run() {
					handler.removeMessages(status);
					onFailure(null, null);
				}
			});
            return null;
        } finally {
            // A failed close also counts as failure. The return null in this finally block
            // replaces the path that would otherwise be returned.
            try {
                in.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            	e.printStackTrace();
            	handler.post(new Runnable() {
        			public void run() {
        				handler.removeMessages(status);
        				onFailure(null, null);
        			}
        		});
            	return null;
            }
        }
		return file.getAbsolutePath();
	}
}
