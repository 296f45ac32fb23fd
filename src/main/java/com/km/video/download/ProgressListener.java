package com.km.video.download;

/**
 * 进度监听器
 */

public interface ProgressListener {

	/**
	 * 进度回传方法
	 * @param progress 当前进度
	 * @param total    总进度
	 * @param done     进度结束
	 */
	void onProgress(long progress, long total, boolean done);

}
