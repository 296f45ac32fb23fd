/*
 * A RelativeLayout that stacks a VideoPlayer under a controller overlay, a status view, a
 * placeholder image and two ad containers, and acts as the PlayerControl that those overlays and
 * the full-screen helper call back into. Playback starts from loadEntity, which fetches history,
 * picks a definition URL and passes it to loadVideo; loadVideo opens the stream unless a
 * mobile-network prompt stops it. The player's prepare, info, error and completion callbacks move
 * the shared flags prepared, completed, released, quitScreen and showingAd, and canResume reads
 * them to decide whether playback may restart. A connectivity receiver registered in init reacts
 * to network changes until onPlayerDestroyed unregisters it and releases the player.
 */
package com.km.video.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.km.video.R;
import com.km.video.AdManager;
import com.km.video.ad.bean.AdCfgEntity;
import com.km.video.entity.player.Defination;
import com.km.video.entity.player.PlayerDefinition;
import com.km.video.entity.player.PlayerEntity;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.TimeFormatter;
import com.km.video.statistic.StatisticReporter;
import com.km.video.utils.ScreenUtils;
import com.km.video.callback.AdListener;
import com.km.video.player.history.PlayerHistory;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;

import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements the controller's PlayerControl plus the media player callbacks, so one object
 * receives both user commands and player events.
 */
public class KmPlayerView extends RelativeLayout implements
        KmPlayerController.PlayerControl, IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

    private DefinitionPopup definitionPopup;
    private VideoPlayer player;
    private KmPlayerController controller;
    private FullScreenHelper fullScreenHelper;
    private KmPlayerStatusView statusView;
    private final String logTag = "KmPlayerView";
    private ImageView holderImage;
    private KmPlayerController.ActionListener actionListener;
    private ConnectivityReceiver receiver = new ConnectivityReceiver();

    private PlayerEntity playerEntity;
    /**
     * True only between onPrepared and the next releasePlayer or resetState; it gates resume,
     * progress saving and pausing on network loss.
     */
    private boolean prepared;
    private String event;
    /**
     * Holds a Defination constant rather than a list position; the definition popup receives it
     * when first created.
     */
    private int definitionIndex = Defination.NORMAL;
    private String videoUrl = "";
    private String vid = "";
    /**
     * Set once in onPlayerDestroyed and never cleared, so late history callbacks, late prepares
     * and network broadcasts after destruction are ignored.
     */
    private boolean released = false;
    /**
     * Set while the host is paused (onPlayerPaused) so that buffering-end or network events cannot
     * restart playback in the background.
     */
    private boolean quitScreen = false;
    /**
     * Marks natural end of playback; releasePlayer skips saving progress while it is set, and
     * onAdFinished shows the completed state only when it is set.
     */
    private boolean completed = false;
    /**
     * Set when the end-of-video ad shows and cleared only by its close callback; while set,
     * canResume refuses to restart playback.
     */
    private boolean showingAd = false;

    private TextView fullscreenButton = null;
    private ImageView backButton = null;
    private AdManager adManager = null;
    private RelativeLayout adContainer = null;
    private RelativeLayout videoAdContainer = null;

    private AdCfgEntity spotAd = null;
    private AdCfgEntity behindAd = null;

    public KmPlayerView(Context context) {
        super(context);
        init(context);
    }

    public KmPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KmPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = 21)
    public KmPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Called by every constructor: inflates the layout, wires each overlay to this control, starts
     * in the loading state and registers the network receiver, so onPlayerDestroyed must be called
     * later to unregister it.
     */
    public void init(Context context) {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
        LayoutInflater.from(context).inflate(R.layout.ys_player_view, this);

        player = new VideoPlayer(context);

        // The player view goes in at child index 0, so it is drawn beneath the inflated
        // controller, status and ad overlays.
        addPlayerView();

        holderImage = (ImageView) findViewById(R.id.player_holder);

        controller = (KmPlayerController) findViewById(R.id.player_controller);
        controller.setPlayerControl(this);

        fullScreenHelper = new FullScreenHelper(context);
        fullScreenHelper.attachTo((ViewGroup) this);
        fullScreenHelper.setPlayerControl(this);

        statusView = (KmPlayerStatusView) findViewById(R.id.player_status_view);
        statusView.setPlayerControl(this);
        statusView.showLoading();

        adManager = new AdManager(context);
        adContainer = (RelativeLayout) findViewById(R.id.player_ad_container);
        videoAdContainer = (RelativeLayout) findViewById(R.id.ad_video_container);
        videoAdContainer.setVisibility(View.GONE);
        fullscreenButton = (TextView) videoAdContainer.findViewById(R.id.ad_video_fullscreen);
        backButton = (ImageView) videoAdContainer.findViewById(R.id.ad_video_back);
        // The back button inside the video-ad container forwards to the host's listener; nothing
        // happens if no listener has been set.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onBackPressed();
                }
            }
        });

        player.setOnCompletionListener(this);
        player.setOnInfoListener(this);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);

        registerNetworkReceiver();
    }

    /**
     * Adding at index 0 with MATCH_PARENT keeps the video surface behind all other children and
     * centred in this layout.
     */
    private void addPlayerView() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(player, 0, lp);
    }

    private void removePlayerView() {
        removeView(player);
    }

    /**
     * Stretches this view to the full screen height, switches the controller layout, resumes any
     * ad and updates the ad's full-screen button icon.
     */
    public void enterFullScreen() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = ScreenUtils.getScreenHeight(getContext());
        setLayoutParams(layoutParams);
        controller.switchToFullScreen();
        adManager.resumeAd();
        fullscreenButton.setBackgroundResource(R.mipmap.ys_player_full);
        fullScreenHelper.setFullScreen(true);
    }

    public void exitFullScreen() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        setLayoutParams(layoutParams);
        controller.switchToSmallScreen();
        // Toggling after the switch flips the controller's visibility, so its visibility after
        // leaving full screen depends on whether it was showing before.
        toggleController();
        fullscreenButton.setBackgroundResource(R.mipmap.ys_player_small);
        fullScreenHelper.setFullScreen(false);
    }

    /**
     * The same listener is shared with the controller and the status view so their buttons reach
     * the host directly.
     */
    public void setPlayerActionListener(KmPlayerController.ActionListener listener) {
        this.actionListener = listener;
        controller.setActionListener(listener);
        statusView.setActionListener(listener);
    }

    public void setVideoPath(String path) {
        loadVideo(path, null);
    }

    /**
     * Resets the controller, status views, flags, player attachment and ads before opening, so a
     * new URL never inherits the state of the last one.
     */
    public void loadVideo(String url, HashMap<String, String> headers) {
        videoUrl = url;

        controller.reset();
        resetStatusViews();
        resetState();
        reloadPlayer();
        adManager.reset();

        // Opens when not on a mobile network, or when on mobile and handleMobileNetwork returns
        // false because mobile playback is allowed; if it returns true the file-size prompt stays
        // up and nothing opens until play is called again.
        if (!isMobileNetworkAvailable(getContext()) || !handleMobileNetwork()) {
            LogUtils.debug(logTag, "videoPlayerUrl-->: " + url);
            // Start time is taken just before open so onPrepared can report how long preparing
            // took.
            startTime = System.currentTimeMillis();
            player.open(url, headers);
        }
    }

    /**
     * Detaches and re-adds the player view so it goes back to the bottom of the stack before a new
     * source is opened.
     */
    private void reloadPlayer() {
        removePlayerView();
        addPlayerView();
    }

    public boolean isInterrupted() {
        return statusView.isInterrupted();
    }

    /**
     * Playback may restart only when the status view is not interrupted, the player is prepared,
     * the user has not paused, the host is in the foreground and no end-of-video ad is showing.
     */
    public boolean canResume() {
        LogUtils.debug(logTag, "isInteript(): " + isInterrupted() + "  isPrepared(): " + prepared + " controller.isUserPause(): " + controller.isUserPause() + " isQuitScreen: " + quitScreen);
        return !isInterrupted() && prepared && !controller.isUserPause() && !quitScreen && !showingAd;
    }

    public boolean isStatusIdle() {
        return !statusView.isBusy();
    }

    /**
     * Progress is reported before releasePlayer, because releasePlayer clears prepared and
     * saveWatchProgress does nothing unless prepared is true.
     */
    public void loadEntity(PlayerEntity entity) {
        saveWatchProgress();

        releasePlayer();

        resetState();
        event = "";

        playerEntity = entity;
        showHolderPic(playerEntity.getPic());

        // Without a network a toast appears and the method stops here, leaving the placeholder
        // image visible and skipping the history fetch.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            adManager.reset();
            resetStatusViews();
        }
        else {
            ToastUtils.showNoNetworkToast(getContext());
            return;
        }

        PlayerHistory.fetch(playerEntity, new PlayerHistory.HistoryCallback() {
            @Override
            public void onLoaded(PlayerEntity history) {
                // Drops the result if the view was destroyed meanwhile or if another entity with a
                // different vid has been loaded since this fetch began.
                if (released || !playerEntity.getVid().equals(history.getVid())) {
                    return;
                }

                playerEntity = history;
                vid = playerEntity.getVid();
                spotAd = playerEntity.getSpot_ad();
                behindAd = playerEntity.getBehind_ad();
                int definationCount = playerEntity.definations.size();
                event = playerEntity.getEvent();

                // An entity with no definitions cannot be played, so it goes straight to the error
                // state.
                if (definationCount > 0) {
                    selectDefinition();
                    controller.setDefination(Defination.getDefination(definitionIndex));
                    controller.setDefinitionEnabled(definationCount > 1);
                    controller.setTitle(playerEntity.getTitle());
                }
                else {
                    onPlaybackFailed();
                }

                if (!TextUtils.isEmpty(event)) {
                    StatisticReporter.recordDetailPlayAction(getContext(), event);
                }

                if (isMobileNetworkAvailable(getContext())) {
                    StatisticReporter.recordDetailPlayByMobile(getContext());
                }
            }

            @Override
            public void onFailed() {
                onPlaybackFailed();
            }

            // Maps the saved definition preference to its play link; when that link is empty it
            // falls back to the first entry in definations and records NORMAL as the index.
            private void selectDefinition() {
                int definition = AppPrefs.getDefinition(getContext());
                switch (definition) {
                    case Defination.HD:
                        videoUrl = playerEntity.getPlaylink().getHd();
                        break;
                    case Defination.HEIGH:
                        videoUrl = playerEntity.getPlaylink().getHeigh();
                        break;
                    case Defination.NORMAL:
                        videoUrl = playerEntity.getPlaylink().getNormal();//标清
                        break;
                }

                definitionIndex = definition;

                if (TextUtils.isEmpty(videoUrl)) {
                    LogUtils.debug(logTag, Defination.getDefination(definition) + "> 的地址为空: 播放标清地址");
                    videoUrl = playerEntity.definations.get(0).url;
                    definitionIndex = Defination.NORMAL;
                }

                setVideoPath(videoUrl);
            }
        });
    }

    private void resetState() {
        prepared = false;
        completed = false;
    }

    /**
     * Builds the popup only once, with a listener that reloads from the chosen URL; the definition
     * list is pushed again on every call so it follows the current entity.
     */
    private void showDefinitionMenu() {
        if (definitionPopup == null) {
            definitionPopup = new DefinitionPopup(getContext());
            definitionPopup.setDefinitionListener(new DefinitionPopup.DefinitionListener() {
                @Override
                public void onSelected(PlayerDefinition definition) {
                    setVideoPath(definition.url);
                    controller.setDefination(definition.name);
                }
            });
            definitionPopup.setDefinitionIndex(definitionIndex);
        }

        definitionPopup.setDefinitions(playerEntity.definations);
    }

    /**
     * Shows the error view, hides controls, reports the failure with the current network state and
     * releases the player, which also saves progress unless playback had completed.
     */
    private void onPlaybackFailed() {
        statusView.showError();
        controller.hide();
        if (prepared) {
            holderImage.setVisibility(GONE);
        }
        StatisticReporter.recordDetailPlayApiFailed(getContext(), vid, NetworkUtils.isNetworkAvailable(getContext()));
        releasePlayer();
    }

    private void showHolderPic(String loadUrl) {
        holderImage.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(loadUrl)) {
            LogUtils.debug(logTag, "holder pic : " + loadUrl);

            // Raises Glide's memory category before loading the placeholder; the image view is
            // made visible even when the URL is empty.
            Glide.get(getContext()).setMemoryCategory(MemoryCategory.HIGH);
            GlideLoader.loadImage(getContext(), holderImage, Uri.parse(loadUrl));
        }
    }

    private void resetStatusViews() {
        statusView.showLoading();
        controller.hide();
    }

    /**
     * Pauses only when prepared, since an unprepared player has nothing to pause; the no-network
     * view and hidden placeholder apply in both cases.
     */
    private void showNoNetwork() {
        if (prepared) {
            pause2();
            LogUtils.debug(logTag, "show nonet stateView pause()");
        }
        else {
            LogUtils.debug(logTag, "show nonet stateView release()");
        }
        statusView.showNoNetwork();
        controller.hide();
        holderImage.setVisibility(GONE);
    }

    /**
     * Returns true when the preference forbids playing over mobile data: playback is paused and
     * the status view asks the user, showing a size; returns false when mobile playback is
     * allowed.
     */
    private boolean handleMobileNetwork() {
        LogUtils.debug(logTag, "KmPlayer 非Wifi网络  : " + AppPrefs.isPlayVideoForMobile(getContext()));
        if (!AppPrefs.isPlayVideoForMobile(getContext())) {
            pause2();
            int filesize = 0;
            LogUtils.debug(logTag, "KmPlayer 非Wifi网络  playerEntity: " + playerEntity);
            if (playerEntity != null) {
                filesize = playerEntity.getFilesize();
            }
            LogUtils.debug(logTag, "KmPlayer 非Wifi网络  filesize: " + filesize);

            // Below 1024 the raw filesize (0 when there is no entity) is shown unchanged.
            if (filesize < 1024) {
                statusView.showFileSize(filesize, "");
            }
            else {
                // share of the file still to be played, shown in KB
                double nonePlayer = (double) getCurrentPosition() / getDuration();
                // Example: position 30000 and duration 120000 give 0.25 played, so per is 0.75;
                // with filesize 20480 that is 15360, divided by 1024 gives 15.0.
                double per = 1 - nonePlayer;
                LogUtils.debug(logTag, "KmPlayer 非Wifi网络  per: " + per);
                double extraSize = per * filesize;
                extraSize = extraSize / 1024;
                extraSize = TimeFormatter.roundToFormat(extraSize, "0.0");
                LogUtils.debug(logTag, "KmPlayer 非Wifi网络  extraSize: " + extraSize);
                statusView.showFileSize(extraSize, "");
            }

            controller.hide();
            holderImage.setVisibility(GONE);
            return true;
        }

        return false;
    }

    /**
     * The pause ad shows only in the small-screen layout.
     */
    private void showSpotAd() {
        if (controller.isFullScreen()) {
            return;
        }

        adManager.showSpotAd(adContainer, spotAd);
    }

    private boolean isVideoAdVisible() {
        return videoAdContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the end-of-video ad in the video-ad container; every way the ad can end (finish,
     * failure, interruption or close) leads to onAdFinished, which shows the completed state.
     */
    private void showBehindAd2() {
        LogUtils.debug(logTag, "showBehindAd()");
        adManager.showBehindAd(videoAdContainer, behindAd, new AdListener() {
            @Override
            public void onFinish() {
                super.onFinish();
                LogUtils.debug(logTag, "onFinishForAd()");
                onAdFinished();
            }

            @Override
            public void onFailed() {
                super.onFailed();
                LogUtils.debug(logTag, "onFailedForAd()");
                onAdFinished();
            }

            @Override
            public void onInterrupt() {
                super.onInterrupt();
                LogUtils.debug(logTag, "onInteruptForAd()");
                onAdFinished();
            }

            @Override
            public void onClose() {
                super.onClose();
                LogUtils.debug(logTag, "onCloseForAd()");
                onAdFinished();
                showingAd = false;
            }

            @Override
            public void onShow() {
                super.onShow();
                LogUtils.debug(logTag, "onShowForAd()");
                // Hiding the status view and setting showingAd while the ad runs keeps canResume
                // false until the ad is closed.
                statusView.hideStatus();
                showingAd = true;
            }

            @Override
            public void onClickFullWindow() {
                super.onClickFullWindow();

                LogUtils.debug(logTag, "onClickFullWindow()");
                // Switching screen mode goes through the host listener, and the icon is changed
                // here to match the new mode.
                if (actionListener != null && controller != null) {
                    if (controller.isFullScreen()) {
                        actionListener.onExitFullScreen();
                        fullscreenButton.setBackgroundResource(R.mipmap.ys_player_small);
                    }
                    else {
                        actionListener.onEnterFullScreen();
                        fullscreenButton.setBackgroundResource(R.mipmap.ys_player_full);
                    }
                }
            }

            @Override
            public void onReplay() {
                super.onReplay();
                LogUtils.debug(logTag, "onReplay()");
                // Replay goes through play, which reloads the entity because prepared is false
                // after completion.
                play();
            }
        });
        adManager.resumeAd();
    }

    @Override
    public void play() {
        controller.setPlayerControl(this);

        if (NetworkUtils.isNetworkAvailable(getContext())) {
            statusView.hideStatus();
            holderImage.setVisibility(GONE);
        }
        else {
            ToastUtils.showNoNetworkToast(getContext());
            return;
        }

        // A prepared player is only resumed; anything else needs a full reload because
        // releasePlayer or completion has torn the player down.
        if (prepared) {
            resume();
        }
        else {
            resetStatusViews();
            if (playerEntity != null) {
                loadEntity(playerEntity);
            }
            else if (!TextUtils.isEmpty(videoUrl)) {
                setVideoPath(videoUrl);
            }
            else {
                ToastUtils.showToast(getContext(), "播放地址为空!");
            }
        }
    }

    @Override
    public void resume() {
        // When canResume refuses, the player is paused instead, so the controller shows a paused
        // state rather than a stale playing one.
        if (canResume()) {
            player.start();
            controller.showPlaying();
        }
        else {
            try {
                pause2();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void pause2() {
        player.pause();
        controller.showPaused();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return player.getBufferPercentage();
    }

    @Override
    public void setBufferProgress(int progress) {
        controller.setBufferProgress(progress);
    }

    /**
     * A user pause sets the user-pause flag, which blocks automatic resumes from buffering,
     * lifecycle and network events until the user resumes again.
     */
    @Override
    public void togglePause() {
        if (isPlaying()) {
            pause2();
            LogUtils.debug(logTag, "pauseOrResume--UserPause--true");
            controller.setUserPause(true);
            showSpotAd();
        }
        else {
            LogUtils.debug(logTag, "pauseOrResume--UserResume--true");
            adManager.resumeAd();
            // The flag must be cleared before resume, because canResume checks it.
            controller.setUserPause(false);
            resume();
        }
    }

    @Override
    public void toggleController() {
        if (controller.isShowing()) {
            controller.hide();
        }
        else {
            // Passes whether the status view is idle so the controller can decide which controls
            // to show.
            controller.showControls(isStatusIdle());
        }
    }

    @Override
    public void hideController() {
        if (controller.isShowing()) {
            controller.hideSettings();
        }
    }

    /**
     * Centres the popup horizontally over the definition button and places it just above; for
     * example an anchor at x 600 and 80 wide with a popup 200 wide gives x = 600 + 40 - 100 = 540.
     */
    @Override
    public void showDefinitionPopup() {
        showDefinitionMenu();
        TextView anchor = controller.getDefinitionButton();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        definitionPopup.showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] + anchor.getMeasuredWidth()/2 - definitionPopup.getWidth()/2,
                location[1] - definitionPopup.getHeight());
    }

    @Override
    public void dismissDefinitionPopup() {
        if (definitionPopup != null && definitionPopup.isShowing()) {
            definitionPopup.dismiss();
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // prepared is set before the released check so the releasePlayer call that follows also
        // saves the progress of a prepare that finished after destruction.
        prepared = true;

        if (released) {
            releasePlayer();
            return;
        }

        LogUtils.debug(logTag, "onPrepared");

        try {
            // Seeks to the saved position and then clears it, so a later prepare of the same vid
            // starts from the start unless new progress is saved; failures here are logged and
            // playback continues.
            long position = PlayerHistory.getProgress(vid);
            if (position > 0) {
                seekTo((int) position);
                PlayerHistory.clearProgress(vid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        controller.showPlaying();
        controller.hide();
        statusView.hideStatus();
        holderImage.setVisibility(GONE);
        StatisticReporter.recordDetailPlaySuccess(getContext(), vid);
        // Reports the time from the open call in loadVideo until this prepare.
        StatisticReporter.recordDetailPlaySuccessTime(getContext(), System.currentTimeMillis() - startTime);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        LogUtils.debug(logTag, "");
        controller.hide();
        saveWatchProgress();

        prepared = false;
        completed = true;

        controller.stopUpdates();
        PlayerHistory.clearProgress(vid);

        releasePlayer();

        // Shows the end-of-video ad only when one is configured with a non-null ad list; otherwise
        // it goes straight to the completed state.
        if (behindAd != null && behindAd.getAdList() != null) {
            showBehindAd2();
        }
        else {
            onAdFinished();
        }
    }

    /**
     * Acts only after natural completion; it requires actionListener to have been set, then shows
     * the completed view and hides the video-ad container.
     */
    private void onAdFinished() {
        LogUtils.debug(logTag, "completion() : " + completed);
        if (completed) {
            statusView.showCompleted();
            actionListener.onEnterFullScreen();
            videoAdContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {

    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        Log.e(logTag, "what: " + what + " extra: " + extra);
        // Buffering start pauses and shows loading; buffering end or first rendered frame hides
        // the status and calls resume, which restarts only if canResume allows.
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                pause2();
                resetStatusViews();
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                statusView.hideStatus();
                resume();
                break;
        }
        return true;
    }

    /**
     * Host lifecycle hook: stops progress updates, pauses and sets quitScreen so no event restarts
     * playback in the background.
     */
    public void onPlayerPaused() {
        controller.stopUpdates();
        pause2();
        quitScreen = true;
        adManager.pauseAd();
    }

    /**
     * Clears quitScreen before resume so canResume can pass, and resumes the ad only if the
     * video-ad container is visible.
     */
    public void onPlayerResumed() {
        controller.startUpdates();
        quitScreen = false;
        resume();
        if (isVideoAdVisible()) {
            adManager.resumeIfVisible();
        }
    }

    /**
     * Order matters: progress is reported while prepared still holds, then released blocks pending
     * callbacks, flags are reset, the player and controller are released and the receiver is
     * unregistered.
     */
    public void onPlayerDestroyed() {
        saveWatchProgress();
        adManager.destroy();
        released = true;
        resetState();
        LogUtils.debug(logTag, "player onDestory");
        releasePlayer();
        controller.release();
        removeAllViews();
        unregisterNetworkReceiver();
    }

    /**
     * Appends whole seconds to the event prefix; for example prefix "abc_" at 65000 of 300000 ms
     * gives "abc_65_300". The local event shadows the field.
     */
    private void saveWatchProgress() {
        if (prepared && !TextUtils.isEmpty(event)) {
            String event = this.event + getCurrentPosition() / 1000 + "_" + getDuration() / 1000;
            StatisticReporter.recordDetailPlayDuration(getContext(), event);
        }
    }

    /**
     * Reads the current position before player.release, because the player's state is torn down
     * after that call; completed playback keeps no resume point.
     */
    public void releasePlayer() {
        if (!completed) {
            PlayerHistory.saveProgress(vid, getCurrentPosition());
        }
        prepared = false;
        controller.stopUpdates();
        player.release();
    }

    public void setControllerVisible(boolean visible) {
        controller.setVisible(visible);
    }

    public void setFullScreenState(boolean full) {
        controller.setFullScreenMode(full);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        LogUtils.debug(logTag, "onError");
        onPlaybackFailed();
        return true;
    }

    /**
     * Reacts to connectivity broadcasts while the view is not released: on Wi-Fi it replays an
     * interrupted, prepared, not user-paused, foreground player, and on other networks it applies
     * the mobile-data check.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if (!released && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {

                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {

                        LogUtils.debug(logTag, "KmPlayer Wifi网络  isInteript(): " + isInterrupted() + "  isPrepared(): " + prepared + " controller.isUserPause(): " + controller.isUserPause() + " isQuitScreen: " + quitScreen);

                        // Same conditions as canResume except the interrupted check is inverted
                        // and showingAd is not checked: Wi-Fi returning restarts only a player
                        // that was stopped by the network.
                        if (isInterrupted() && prepared && !controller.isUserPause() && !quitScreen) {
                            LogUtils.debug(logTag, "");
                            play();
                        }
                    }

                    else {
                        handleMobileNetwork();
                        LogUtils.debug(logTag, "KmPlayer 非Wifi网络");
                    }
                }
                else {
                    // With no active network it re-checks after 2000 ms on the main thread: a
                    // mobile connection by then gets the mobile-data check, otherwise the
                    // no-network view.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isMobileNetworkAvailable(context)) {
                                LogUtils.debug(logTag, "KmPlayer 非Wifi网络");
                                handleMobileNetwork();
                            }
                            else {
                                LogUtils.debug(logTag, "");
                                showNoNetwork();
                            }
                        }
                    }, 2 * 1000);
                }
            }
        }
    }

    /**
     * Registration errors are only logged, leaving the view without network handling.
     */
    private void registerNetworkReceiver() {
        try {
            LogUtils.info(logTag, "");
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getContext().registerReceiver(receiver, filter);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wrapped because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private void unregisterNetworkReceiver() {
        try {
            LogUtils.info(logTag, "");
            getContext().unregisterReceiver(receiver);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when a network is available and it is not Wi-Fi.
     */
    public boolean isMobileNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context) && !NetworkUtils.isWifi(context);
    }

    /**
     * Set just before each open in loadVideo and read in onPrepared to report preparation time.
     */
    long startTime = 0L;
}
