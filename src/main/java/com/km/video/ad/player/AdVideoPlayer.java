/*
 * Wraps a KmTextureView to play one ad video and report its progress to a single AdPlayerListener.
 * The constructor subscribes to the view's player callbacks and to connectivity broadcasts. After
 * loadVideo sets a path, onPrepared starts a once-per-second tick that reports the remaining whole
 * seconds. pause and resume stop and restart that tick along with playback, and destroy tears
 * everything down. The prepared, paused and released flags are shared between these calls and the
 * callbacks.
 */
package com.km.video.ad.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.km.video.ad.AdLogger;
import com.km.video.ad.listener.AdPlayerListener;
import com.km.video.widget.KmTextureView;

import java.lang.ref.WeakReference;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频广告播放器
 */
public class AdVideoPlayer implements IMediaPlayer.OnBufferingUpdateListener,
		IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
		IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {
	public static final int MSG_PROGRESS = 1;

	private boolean released = false;// 是否已经被销毁
	private boolean prepared = false;// 是否准备完成
	private boolean paused = false;

	private Context context = null;
	private NetworkChangeReceiver networkReceiver;// 网络监听器
	private KmTextureView videoView = null;


	private AdPlayerListener listener;
	private ProgressHandler progressHandler = null;


	private boolean started = false;

	public AdVideoPlayer(Context context, KmTextureView videoView) {
		this.context = context;
		this.videoView = videoView;
		networkReceiver = new NetworkChangeReceiver();

		progressHandler = new ProgressHandler(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnInfoListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnBufferingUpdateListener(this);
		registerNetworkReceiver();
	}

	/**
	 * Sends -1 seconds to mark a new load, clears prepared so that resume waits for onPrepared,
	 * and drops any pending ticks left from the previous video.
	 */
	public void loadVideo(String videoPath) {
		if (null != listener) {
			listener.onRemainingSeconds(-1);
		}
		prepared = false;
		progressHandler.removeCallbacksAndMessages(null);
		videoView.setVideoPath(videoPath);
	}

	// 开始播放视频
	private void startPlayback() {
		videoView.start2();
		progressHandler.removeMessages(MSG_PROGRESS);
		progressHandler.sendEmptyMessage(MSG_PROGRESS);
	}

	// 暂停播放视频
	private void stopPlayback() {
		videoView.pause();
		progressHandler.removeMessages(MSG_PROGRESS);

	}

	/**
	 * Restarts playback and ticking only once the video is prepared; before that, onPrepared
	 * checks paused to decide whether ticks begin.
	 */
	public void resume() {
		paused = false;
		if(!started && prepared){
			startPlayback();
		}
	}

	public void pause() {
		paused = true;
		stopPlayback();
	}

	/**
	 * Clears the listener first so no callbacks fire during teardown, and removes pending ticks
	 * before nulling videoView, since a tick reads the view's duration and position. This must be
	 * the last call, because later calls such as loadVideo would dereference the nulled view.
	 */
	public void destroy() {
		prepared = false;
		released = true;
		listener = null;

		progressHandler.removeCallbacksAndMessages(null);
		if (videoView != null) {
			videoView.destroy();
			videoView = null;
		}

		unregisterNetworkReceiver();
		AdLogger.logWarn("km_ad","视频广告销毁");
	}

	/**
	 * Static with a weak reference so queued messages don't keep the player alive. Each
	 * MSG_PROGRESS reports the time left and reposts itself after 1000 ms, so the loop runs until
	 * its messages are removed.
	 */
	private static class ProgressHandler extends Handler {
		private WeakReference<AdVideoPlayer> playerRef;
		private final int progressIntervalMs = 1000;

		public ProgressHandler(AdVideoPlayer player) {
			playerRef = new WeakReference<>(player);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_PROGRESS:
					playerRef.get().notifyRemainingTime();
					this.sendEmptyMessageDelayed(MSG_PROGRESS, progressIntervalMs);
					break;
			}
		}
	}

	// 通知广告视频剩余的秒数
	public void notifyRemainingTime() {
		// Remaining milliseconds are truncated to whole seconds: a duration of 15000 and a
		// position of 3400 give 11600, reported as 11.
		int remaining = videoView.getDuration() - videoView.getCurrentPosition();
		if (listener != null) {
			listener.onRemainingSeconds(remaining / 1000);
		}
	}


	@Override
	public void onCompletion(IMediaPlayer iMediaPlayer) {
		if (null != listener) {
			listener.onAdCompleted(iMediaPlayer);
		}
	}

	@Override
	public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
		return false;
	}

	@Override
	public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
		// Clearing prepared keeps a later resume from starting playback after an error.
		prepared = false;
		if (null != listener) {
			listener.onAdError(iMediaPlayer, i, i1);
		}
		return false;
	}

	@Override
	public void onPrepared(IMediaPlayer iMediaPlayer) {
		prepared = true;
		// Ticks start here only if not paused; otherwise resume starts them.
		if (!paused) {
			progressHandler.removeMessages(MSG_PROGRESS);
			progressHandler.sendEmptyMessage(MSG_PROGRESS);
		}
		if (null != listener) {
			listener.onAdPrepared(iMediaPlayer);
		}
	}

	@Override
	public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {

	}



	public void setListener(AdPlayerListener listener) {
		this.listener = listener;
	}


	private void registerNetworkReceiver() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(networkReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterNetworkReceiver() {
		try {
			context.unregisterReceiver(networkReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private class NetworkChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The released check ignores broadcasts that arrive after destroy. Having no available
			// active network is reported as an ad error with a null player and zero codes.
			if (!released && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
				if (activeNetwork != null && activeNetwork.isAvailable()) {
					if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {

					}
				} else {
					if (null != listener) {
						listener.onAdError(null, 0, 0);
					}
				}
			}

		}

	}

}
