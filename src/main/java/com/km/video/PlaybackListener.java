package com.km.video;

/**
 * 播放信息接口
 */
public interface PlaybackListener {
	/** 播放进度 */
	public void onProgress(int progress);
	
	/** 播放完成 */
	public void onFinished();
}
