/*
 * Runs an ad video by tying together a KmTextureView player, the AdPlayerController bar, the
 * AdPlayerStatusView overlay, a cover image and an AdGestureListener, all found inside the given
 * player view. The helper registers itself for the player's completion, info, error, prepared and
 * buffering callbacks. Playback state lives in the prepared, completed, released and quitScreen
 * flags, which player callbacks, the lifecycle calls onResume, onPause and release, and a
 * connectivity receiver all read and change. play() either starts a prepared player or reloads the
 * path through setVideoPath, and onPrepared then clears the overlays. The receiver is registered
 * at construction, and release() unregisters it and destroys the player.
 */
package com.km.video.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.km.video.R;
import com.km.video.callback.SimpleCallback;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.AppPrefs;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.KmTextureView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频广告帮助类
 */

public class AdPlayerHelper implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {
    public final static String TAG = "ad_player";
    /**
     * Last non-empty path given to setVideoPath; play() reloads it when the player is not
     * prepared.
     */
    private String videoPath = null; //播放路径

    private String cachedPath = null;

    /**
     * Set by release(). The network receiver and the delayed network re-check test it, so neither
     * acts after release.
     */
    private boolean released = false; //是否被销毁


    /**
     * Set on completion and cleared by setVideoPath. While it is set, onResume doesn't restart
     * playback and toggleController won't show the bar.
     */
    private boolean completed = false; //是否完成播放

    /**
     * True from onPrepared until completion, error, network loss seen without the error UI,
     * release, or a new path. play() uses it to choose between starting the player and reloading.
     */
    private boolean prepared = false; //是否完成加载

    /**
     * Set by onPause and cleared by onResume; while it is set, regaining wifi does not resume
     * playback.
     */
    private boolean quitScreen = false; //是否退出界面

    /**
     * Chooses whether errors and completion show overlays, and which network handler the receiver
     * calls.
     */
    private boolean showErrorUi = false; //是否显示错误UI

    /**
     * Passed to the gesture listener as its consumeDown flag; it is only set by the three-argument
     * constructor.
     */
    private boolean interruptOnMobile = false; //手势是否消费按下事件

    private View playerView = null;
    private RelativeLayout rootLayout = null;
    private Context context = null;

    private ImageView coverImage = null;

    private KmTextureView textureView = null;
    private AdPlayerStatusView statusView = null;
    private AdGestureListener gestureListener = null;
    private AdPlayerListener listener = null;
    private AdPlayerController controllerView = null;
    private SimpleCallback backCallback;

    /**
     * Created with the helper and registered in initViews; only release() unregisters it.
     */
    private NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();


    /**
     * 手势不消费按下事件
     *
     * @param context
     * @param playerView
     */
    public AdPlayerHelper(Context context, View playerView) {
        this.context = context;
        this.playerView = playerView;
        initViews();
    }

    /**
     * 可以选择手势是否消费按下事件
     *
     * @param context
     * @param playerView
     * @param consumeDown 是否消费滑动页面的手势
     */
    public AdPlayerHelper(Context context, View playerView, boolean consumeDown) {
        this.context = context;
        this.playerView = playerView;
        this.interruptOnMobile = consumeDown;
        initViews();
    }

    /**
     * 初始化内容
     */
    private void initViews() {
        textureView = (KmTextureView) playerView.findViewById(R.id.ad_km_player);
        // The player view itself is cast to RelativeLayout, because setVideoPath removes and
        // re-adds the texture view as its child.
        rootLayout = (RelativeLayout) playerView;

        controllerView = (AdPlayerController) playerView.findViewById(R.id.ad_km_controller);
        // Each child view gets a back-reference to this helper, so controller, gesture and status
        // callbacks route back here.
        controllerView.setAdPlayerHelper(this);
        controllerView.hideBottom();

        gestureListener = new AdGestureListener(context);
        gestureListener.setConsumeDown(interruptOnMobile);
        gestureListener.attachTo(playerView);
        gestureListener.setAdPlayerHelper(this);

        statusView = (AdPlayerStatusView) playerView.findViewById(R.id.ad_km_status);
        statusView.setAdPlayerHelper(this);
        // Initial UI state: bar hidden and loading overlay shown until onPrepared or an error
        // replaces it.
        statusView.showLoading();

        coverImage = (ImageView) playerView.findViewById(R.id.ad_km_holder);

        textureView.setOnCompletionListener(this);
        textureView.setOnInfoListener(this);
        textureView.setOnErrorListener(this);
        textureView.setOnPreparedListener(this);
        textureView.setOnBufferingUpdateListener(this);

        // Registered at construction, so release() must be called to unregister the receiver.
        registerNetworkReceiver();
    }

    public AdPlayerHelper setCoverUrl(String covercUrl) {
        // A null or empty URL leaves the cover image unchanged.
        if (!TextUtils.isEmpty(covercUrl)) {
            GlideLoader.loadImageOrGif(context, coverImage, Uri.parse(covercUrl));
        }
        return this;
    }

    /**
     * 设置是否显示错误界面
     *
     * @param showError
     */
    public AdPlayerHelper setShowErrorUi(boolean showError) {
        this.showErrorUi = showError;
        return this;
    }

    /**
     * 将Helper的手势设置应用到手势监听器
     */
    public AdPlayerHelper applyGestureState() {
        // Re-sends the value stored at construction to the gesture listener.
        gestureListener.setConsumeDown(interruptOnMobile);
        return this;
    }

    /**
     * 设置播放路径
     *
     * @param videoPath
     */
    public AdPlayerHelper setVideoPath(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            // An empty path keeps the previous path and player. It only shows the error overlay
            // when showErrorUi is set.
            if (showErrorUi) {
                showErrorState();
            }
        } else {
            this.videoPath = videoPath;
            // Flags are reset before loading, so callbacks from the new video start from a clean
            // state.
            prepared = false;
            completed = false;
            if (textureView != null) {
                // The player is destroyed and re-inserted as a full-size child at index 1, so each
                // load gets a fresh surface at the same stacking position among the root's
                // children.
                textureView.destroy();
                rootLayout.removeView(textureView);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rootLayout.addView(textureView, 1, params);
            }
            // Also cancels the controller's pending update and hide messages left over from the
            // previous video.
            controllerView.resetProgress();
            textureView.setVideoPath(videoPath);
        }
        return this;
    }

    /**
     * 尝试继续播放
     */
    public void onResume() {
        quitScreen = false;
        // Playback is not resumed after completion or while an error, no-network or mobile-data
        // panel is showing; that panel's button must be tapped instead.
        if (!completed && !statusView.isInterruptShowing()) {
            startPlayback();
        }
    }

    /**
     * 尝试暂停播放
     */
    public void onPause() {
        // Setting quitScreen here keeps the wifi handler from restarting playback while the screen
        // is away.
        quitScreen = true;
        pausePlayback();
    }

    /**
     * 销毁播放器
     */
    public void release() {
        prepared = false;
        released = true;

        // Destroys the player, then stops the controller's handler messages, then unregisters the
        // receiver.
        textureView.destroy();
        controllerView.releaseUpdates();
        unregisterNetworkReceiver();
    }

    /**
     * 当返回按钮被点击时
     */
    public void onBackClicked() {
        if (backCallback != null) {
            backCallback.onDone();
        }
    }


    /**
     * 继续播放
     *
     * @UI 隐藏状态层与覆盖层，并播放视频
     */
    public void play() {
        // When offline, the only effect is a toast; flags and overlays stay as they are.
        if (NetworkUtils.isNetworkAvailable(context)) {
            statusView.hideStatus();
            coverImage.setVisibility(View.GONE);
            // If not prepared, the loading overlay is shown and the stored path is reloaded;
            // onPrepared later hides the status overlay and the cover.
            if (prepared) {
                startPlayback();
            } else {
                showLoadingState();
                if (!TextUtils.isEmpty(videoPath)) {
                    setVideoPath(videoPath);
                } else {
                    statusView.showError();
                    ToastUtils.showToast(context, "播放地址为空!");
                }
            }
        } else {
            ToastUtils.showNoNetworkToast(context);
        }
    }

    /**
     * 继续进度刷新
     */
    public void startControllerUpdates() {
        controllerView.onPlayStarted();
    }

    /**
     * 隐藏控制器
     */
    public void hideController() {
        controllerView.stopProgressUpdate();
        controllerView.hideBottom();
    }

    /**
     * 是否中断
     */
    public boolean isInterrupted() {
        return statusView.isInterruptShowing();
    }

    /**
     * 当前播放进度
     */
    public int getCurrentPosition() {
        return textureView.getCurrentPosition();
    }

    /**
     * 获取总长度
     */
    public int getDuration() {
        return textureView.getDuration();
    }

    /**
     * 状态栏隐藏显示切换
     */
    public void toggleController() {
        // A visible bar is hidden. A hidden bar is shown only before completion, and showBottom
        // then schedules its own hide after six seconds.
        if (controllerView.isBottomVisible()) {
            controllerView.hideBottom();
        } else if (!completed) {
            controllerView.showBottom();
        }
    }

    /**
     * 内部播放实现
     *
     * @UI 开始播放，并开始更新进度
     */
    private void startPlayback() {
        textureView.start2();
        // Also starts the controller's one-second progress loop.
        controllerView.onPlayStarted();
    }

    /**
     * 暂停播放，并停止进度更新
     */
    private void pausePlayback() {
        textureView.pause();
        // Pausing also stops the progress loop, so the shown time freezes at the paused position.
        controllerView.onPlayPaused();
    }

    /**
     * 显示在加载状态下的UI
     *
     * @UI 显示加载状态层，隐藏底部控制栏
     */
    private void showLoadingState() {
        statusView.showLoading();
        controllerView.hideBottom();
    }

    /**
     * 显示在错误状态下的UI
     *
     * @UI 显示错误状态层，隐藏控制器，已加载时隐藏覆盖层，并销毁播放器
     */
    private void showErrorState() {
        statusView.showError();
        hideController();
        // The cover is hidden only if a video had been prepared; before that it stays visible
        // behind the error panel.
        if (prepared) {
            coverImage.setVisibility(View.GONE);
        }
        textureView.destroy();
    }

    /**
     * 显示在无网络状态下的UI
     */
    private void showNoNetworkState() {
        // The player is paused only when prepared; otherwise there is nothing playing to pause.
        if (prepared) {
            pausePlayback();
        }
        statusView.showNoNetwork();
        controllerView.hideBottom();
        coverImage.setVisibility(View.GONE);
    }

    /**
     * 处理移动数据逻辑
     *
     * @return 是否需要许可
     */
    private boolean handleMobileData() {
        // 是否允许非wifi播放
        boolean playable = AppPrefs.isPlayVideoForMobile(context);
        // The stored preference gates mobile playback. When it is not allowed, playback is paused
        // and the continue tip replaces the bar and cover, and true is returned.
        if (!playable) {
            pausePlayback();
            // An amount of 0 selects the generic mobile-data tip rather than the formatted one.
            statusView.showInterruptTips(0, "KB");
            controllerView.hideBottom();
            coverImage.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // Marks the video finished, so onResume and toggleController don't restart it or show the
        // bar; replay goes through play(), which reloads because prepared is false.
        prepared = false;
        completed = true;
        hideController();
        if (showErrorUi) {
            statusView.showComplete();
        }
        if (listener != null) {
            listener.onCompletion(mp);
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // prepared is cleared, so a later play() reloads the path instead of starting the failed
        // player.
        prepared = false;
        if (showErrorUi) {
            showErrorState();
        }
        if (listener != null) {
            listener.onError(mp, what, extra);
        }
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Clears the loading overlay and the cover once the player reports it is ready.
        prepared = true;
        if (listener != null) {
            listener.onPrepared(mp);
        }
        statusView.hideStatus();
        coverImage.setVisibility(View.GONE);
    }

    /**
     * 缓冲进度回调，不做处理
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
    }

    /**
     * 设置播放监听器
     *
     * @param listener
     */
    public void setListener(AdPlayerListener listener) {
        this.listener = listener;
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts that arrive after release are ignored.
            if (!released && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                // With the error UI on, the full resume, mobile-data and no-network flow runs;
                // otherwise only a lost connection is reported to the listener.
                if (showErrorUi) {
                    handleNetworkChange(context, info);
                } else {
                    handleNetworkLost(context, info);
                }
            }
        }
    }

    /**
     * 注册网络状态
     */
    private void registerNetworkReceiver() {
        // Failures are logged and swallowed, so construction continues even if registration
        // throws.
        try {
            LogUtils.debug(TAG, "--- 注册网络状态 ---");
            // 监听网络状态
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(networkReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注销网络状态
     */
    private void unregisterNetworkReceiver() {
        try {
            LogUtils.debug(TAG, "--- 注销网络状态 ---");
            // Android throws IllegalArgumentException when a receiver that isn't registered is
            // unregistered, such as on a second release(); the catch logs it instead.
            context.unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBackCallback(SimpleCallback backCallback) {
        this.backCallback = backCallback;
    }


    /**
     * 处理网络切换
     *
     * @param context
     * @param info
     */
    private void handleNetworkChange(Context context, NetworkInfo info) {
        if (info != null && info.isAvailable()) {
            // On wifi, playback is resumed only when all three hold. For example, if the
            // no-network panel is showing, the video was prepared and the screen is in front,
            // play() runs.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                LogUtils.info(TAG, "KmPlayer Wifi网络"
                        + "  isInteript(): " + isInterrupted() + "  isPrepared(): " + prepared
                        + " isQuitScreen: " + quitScreen);
                if (isInterrupted() && prepared && !quitScreen) {
                    LogUtils.info(TAG, "KmPlayer Wifi网络" + "--恢复播放");
                    play();
                }
            } else {
                // Any other connected network type goes to the mobile-data check, which may pause
                // playback and show the continue tip.
                handleMobileData();
                LogUtils.info(TAG, "KmPlayer " + "非Wifi网络");
            }
        } else {
            // 延时后再次检查网络状态
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (released) {
                        return;
                    }
                    if (isMobileNetwork(context)) {
                        LogUtils.info(TAG, "KmPlayer " + "非Wifi网络");
                        handleMobileData();

                    } else {
                        LogUtils.info(TAG, "KmPlayer " + "无网络");
                        showNoNetworkState();
                    }
                }
            }, 2 * 1000);
        }
    }

    /**
     * 处理网络断线
     *
     * @param context
     * @param info
     */
    private void handleNetworkLost(Context context, NetworkInfo info) {
        // Only a missing or unavailable network is handled. The listener gets onError with a null
        // player and -1 codes, so it must accept a null player.
        if (info == null || !info.isAvailable()) {
            prepared = false;
            if (listener != null) {
                listener.onError(null, -1, -1);
            }
        }
    }

    /**
     * 是否处于移动网络（已联网且不是wifi）
     *
     * @param context
     */
    public boolean isMobileNetwork(Context context) {
        // Returns true only when a network is available and it is not wifi; no network and wifi
        // both give false.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return false;

        } else if (NetworkUtils.isWifi(context)) {
            return false;

        } else {
            return true;
        }
    }
}
