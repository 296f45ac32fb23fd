package com.km.video.player;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.ad.bean.AdCfgEntity;
import com.km.video.AdManager;
import com.km.video.entity.player.Defination;
import com.km.video.entity.player.PlayerDefinition;
import com.km.video.entity.player.PlayerEntity;
import com.km.video.glide.GlideLoader;
import com.km.video.api.ApiRequests;
import com.km.video.dns.QiniuDnsHelper;
import com.km.video.statistic.StatisticReporter;
import com.km.video.statistic.StatisticReporter2;
import com.km.video.helper.TimeFormatter;
import com.km.video.helper.AppPrefs;
import com.km.video.callback.AdListener;
import com.km.video.net.OkHttpHelper;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.player.helper.PlayerManager;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.player.helper.VideoUriHelper;
import com.km.video.share.SharePopupWindow;
import com.km.video.share.content.ShareContent;
import com.km.video.analytics.EventTracker;
import com.km.video.utils.ClipboardUtil;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.KmTextureView;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements the controller's PlayerControl callbacks plus six IMediaPlayer listener interfaces;
 * initViews registers this instance as each of those listeners on the texture view.
 */
public class PlayerView extends RelativeLayout implements KmPlayerController.PlayerControl, IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener {

    private final String logTag = "KmPlayerView";
    private PlayerDefinitionPopup definitionPopup;
    private SharePopupWindow sharePopup;
    private KmTextureView videoView;
    private ImageView holderImage;
    private KmPlayerController controller;
    private KmPlayerStatusView statusView;
    private KmPlayerPubAccount pubAccountView;
    private TextView nextTips;
    private PlayerGestureHelper screenController;
    private String activityName;
    private KmPlayerController.ActionListener actionListener;
    private NetworkReceiver networkReceiver;
    private final int typeNone = 0;
    private final int typeDefault = 1;
    private boolean receiverRegistered = false;
    private boolean isPrepared;
    /**
     * Current definition type, compared with Defination constants. play() overwrites it from the
     * network-type preference, and chooseDefinition or a popup selection may then replace it;
     * updateCacheSize also reads it when the file size is unknown.
     */
    private int definitionType = typeDefault;
    private String videoUrl = "";
    private String vid = "";
    private String event;
    /**
     * Set once by onDestroy and never cleared here; the play-info callbacks, the network receiver,
     * onPrepared, onError and onAnimationEnd all return early or release when it is set.
     */
    private boolean isDestroyed = false;
    /**
     * True between onPause and onResume (setStyle also clears it); while true, canAutoResume
     * refuses to resume and the receiver's Wi-Fi recovery path does not restart playback.
     */
    private boolean isQuitScreen = false;
    public boolean isCompleted = false;//视频播放完成
    private PlayerEntity playerEntity;
    /**
     * True from the behind ad's onShow until any of its terminal callbacks; while true,
     * canAutoResume refuses to resume the main video.
     */
    private boolean isShowingAd = false;
    /*===================广告相关变量==================*/
    private TextView fullscreenButton = null;
    private AdManager adController = null;
    private RelativeLayout adContainer = null;
    private RelativeLayout adVideoContainer = null;
    /**
     * Ad configs taken from the latest successful play-info response: spotAd feeds the banner
     * shown on a user pause, and behindAd decides in onCompletion whether a popup ad runs before
     * handleCompletion.
     */
    private AdCfgEntity spotAd = null;
    private AdCfgEntity behindAd = null;
    /**
     * Baseline wall-clock time and traffic counter captured when a URL starts loading;
     * reportPlayResult subtracts them to get open time and average throughput.
     */
    private long startTime = 0;
    private long startTraffic = 0;
    /*===================广告相关变量结束==================*/

    /**
     * 播放器状态回调
     */
    private PlayerCallback callback;
    /**
     * Set by onAnimationEnd; a play-info response that arrives afterwards clears isDelay, so
     * onPrepared does not pause to wait for an animation that has already ended.
     */
    private boolean animationEnded = false;
    private boolean isFullStyle = false;
    /**
     * Copied from the entity passed to play() and carried onto the fetched entity; updateNextTips
     * only shows the countdown when it is true.
     */
    private boolean hasNextVideo = false;
    /**
     * Set by stop(); handleCompletion reads it to skip the onCompleted callback and then always
     * clears it.
     */
    private boolean isReplay = false;

    /**
     * resetStatus sets it to true and onPrepared replaces it with videoView.isWideVideo();
     * isMinimized and isFullScreen return it, and the full-screen actions receive it.
     */
    private boolean isPlayable = true;
    private boolean favourite = false;

    public PlayerView(Context context) {
        super(context);
        initViews(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Every constructor ends here, so each instance inflates the layout, wires the overlays to
     * this PlayerControl and registers the network receiver exactly once at construction.
     */
    private void initViews(final Context context) {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));

        LayoutInflater.from(context).inflate(R.layout.ys_player_view, this);
        videoView = new KmTextureView(context);
        // addVideoView inserts at index 0, so the texture view draws under the overlays inflated
        // from the layout.
        addVideoView();

        holderImage = (ImageView) findViewById(R.id.player_holder);
        controller = (KmPlayerController) findViewById(R.id.player_controller);
        controller.setPlayerControl(this);
        screenController = new PlayerGestureHelper(context);
        screenController.bindView(this);
        screenController.setPlayerControl(this);

        statusView = (KmPlayerStatusView) findViewById(R.id.player_status_view);
        statusView.setController(this);
        // Starts in the loading state before any URL is set, so the first frame of the view is not
        // blank.
        statusView.showLoading();

        pubAccountView = (KmPlayerPubAccount) findViewById(R.id.player_pub_account_layout);
        nextTips = (TextView) findViewById(R.id.player_next_pre_tips);
        adController = new AdManager(context);
        adContainer = (RelativeLayout) findViewById(R.id.player_ad_container);
        adVideoContainer = (RelativeLayout) findViewById(R.id.ad_video_container);
        adVideoContainer.setVisibility(GONE);
        fullscreenButton = (TextView) adVideoContainer.findViewById(R.id.ad_video_fullscreen);
        ImageView backButton = (ImageView) adVideoContainer.findViewById(R.id.ad_video_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onBack();
                }
            }
        });
        videoView.setOnCompletionListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnBufferingUpdateListener(this);
        videoView.setOnSeekCompleteListener(this);
        // The receiver is registered here and unregistered only in onDestroy; a host that never
        // calls onDestroy keeps it registered with the context.
        registerNetworkReceiver();
    }

    /**
     * 设置播放器风格
     *
     * @param type 播放器风格
     */
    public void setStyle(int type) {
        controller.setStyle(type);
        statusView.setStyle(type);
        // isFullStyle is true only for style value 3; in that style the public-account panel and
        // next tip are hidden immediately.
        isFullStyle = type == 3;
        if (isFullStyle) {
            pubAccountView.hideNow();
            nextTips.setVisibility(GONE);
        }
        // The behind-ad popup is told about the new style only while its container is visible.
        if (adController != null && isBehindAdShown()) {
            adController.setPopupShown(isFullStyle);
        }
        // A style change clears any pending isQuitScreen from onPause, so canAutoResume is no
        // longer blocked by it.
        isQuitScreen = false;
    }

    /**
     * 设置来源，用以统计
     */
    public void setActivityName(String activityName) {
        this.activityName = activityName;
        // The page name is also handed to the PlayerManager singleton, which uses it when
        // reporting played videos.
        PlayerManager.getInstance().setPageName(activityName);
    }

    /**
     * 设置是否收藏
     */
    public void setFavourite(boolean isCollected) {
        favourite = isCollected;
        if (controller != null) {
            controller.setFavourite(isCollected);
        }
    }

    /**
     * 按最近一次 setFavourite 的状态刷新收藏按钮
     */
    public void updateFavouriteView() {
        if (controller != null) {
            controller.setFavourite(favourite);
        }
    }

    /**
     * 宽视频在详情页只占顶部小播放区，不展开到整屏
     */
    public boolean isMinimized() {
        // Returns isPlayable: true until onPrepared replaces it with videoView.isWideVideo(), and
        // true again after resetStatus.
        return isPlayable;
    }

    /**
     * 标记是否是用户手动点击暂停
     *
     * @param userPause 是否主动暂停
     */
    public void setUserPause(boolean userPause) {
        controller.setUserPause(userPause);
    }

    private void addVideoView() {
        // The texture view is destroyed before being re-added, so it carries no player from an
        // earlier URL; resetVideoView pairs this with removeVideoView to re-attach it at index 0.
        videoView.destroy();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(videoView, 0, layoutParams);
    }

    private void removeVideoView() {
        removeView(videoView);
    }

    /**
     * 进入全屏显示
     */
    public void enterFullScreen() {
        // Drops the pause banner first. When isFullScreen() is true or the style is not full, the
        // controller switches layout, the ad's toggle gets the full icon and gestures enter
        // full-screen mode; in full style with isFullScreen() false only the controls are hidden
        // before the switch. Both branches then close the share popup and, through onReleased, the
        // definition popup.
        adController.destroyBanner();
        if (isFullScreen() || !isFullStyle) {
            controller.switchToSmall();
            fullscreenButton.setBackgroundResource(R.mipmap.ys_player_full);
            screenController.setFullScreen(true);
        } else {
            controller.hideControls();
            controller.switchToSmall();
        }
        if (sharePopup != null) {
            sharePopup.dismiss();
        }
        onReleased();
    }

    /**
     * 退出全屏显示
     */
    public void exitFullScreen() {
        // Gesture full-screen is turned off only under the same condition enterFullScreen uses,
        // but seeking is re-enabled every time, undoing the list-mode lock that onHidden may set.
        controller.switchToFull();
        if (isFullScreen() || !isFullStyle) {
            fullscreenButton.setBackgroundResource(R.mipmap.ys_player_small);
            screenController.setFullScreen(false);
        }
        screenController.setSeekEnabled(true);
    }

    /**
     * 控制器是否隐藏
     */
    public boolean isControllerHidden() {
        return !controller.isControllerShowing();
    }

    /**
     * 设置播放器交互事件
     */
    public void setPlayerActionListener(final KmPlayerController.ActionListener listener) {
        this.actionListener = listener;
        controller.setActionListener(listener);
        statusView.setPlayerActionListener(listener);
        // The completion view's share option goes through fillShareInfo with the same listener the
        // controller uses.
        statusView.setOnCompleteActionCallback(new KmPlayerStatusView.CompleteActionCallback() {
            @Override
            public void onShareSelected(ShareContent shareContent) {
                fillShareInfo(shareContent, listener);
            }
        });
    }

    /**
     * 播放器状态回调
     */
    public void setOnKmPlayerCallBack(PlayerCallback callBack) {
        this.callback = callBack;
    }

    /**
     * 填入分享信息
     */
    private void fillShareInfo(ShareContent shareContent, KmPlayerController.ActionListener listener) {
        // Without a loaded entity the share content is left untouched and the listener is never
        // called.
        if (playerEntity == null) {
            return;
        }
        shareContent.title = playerEntity.getPic();
        shareContent.content = playerEntity.getTitle();
        shareContent.targetUrl = playerEntity.getWeburl();
        shareContent.imageUrl = playerEntity.getVid();
        // Default text is filled only when the public account and its title are both present.
        if (playerEntity.getPub_account() != null && playerEntity.getPub_account().getTitle() != null) {
            shareContent.defaultText = playerEntity.getPub_account().getTitle();

        }

        if (listener != null) {
            listener.onShareClicked(shareContent);
        }
    }

    private void setVideoPath(String url) {
        // Definition switches and manual replays come through here with an empty header map,
        // whereas play() passes null headers straight to playUrl.
        startPlay(url, new HashMap<String, String>());
    }

    /**
     * Unlike play(), this resets controls, status, ads and the timing baselines around a bare URL,
     * so reportPlayResult measures from this load rather than from the original play() call.
     */
    private void startPlay(String url, HashMap<String, String> headers) {
        videoUrl = url;
        resetControls();
        resetStatus();
        adController.destroyAll();
        LogUtils.debug(logTag, "videoPlayerUrl-->: " + url);

        startTime = System.currentTimeMillis();
        startTraffic = NetworkUtils.getTrafficBytes(getContext());
        playUrl(url, headers);
    }

    /**
     * With no known file size, the cache is 8 MiB for HD and 4 MiB otherwise. With a size, it is
     * size / 6 * 1024 bytes with a 1 MiB floor: 30000 gives 5000 * 1024 = 5,120,000 bytes, while
     * 3000 gives 512,000 and is raised to 1,048,576. formatSize treats the same value as
     * kilobytes, so this is roughly a sixth of the file.
     */
    private void updateCacheSize() {
        long cacheSize = 1024 * 1024;
        if (playerEntity == null || playerEntity.getFilesize() <= 0) {
            if (definitionType == Defination.HD) {
                cacheSize = 8 * 1024 * 1024;
                LogUtils.debug(logTag, "cacheSize  hd-->: " + cacheSize);
            } else {
                cacheSize = 4 * 1024 * 1024;
                LogUtils.debug(logTag, "cacheSize height normal -->: " + cacheSize);
            }
        } else {
            cacheSize = playerEntity.getFilesize() / 6 * 1024;
            if (cacheSize < 1024 * 1024) {
                cacheSize = 1024 * 1024;
            }
            LogUtils.debug(logTag, "cacheSize by fileSize-->: " + cacheSize + " fileSize: " + playerEntity.getFilesize());
        }
        videoView.setMaxCacheSize(cacheSize);
    }

    /**
     * 播放新的地址
     */
    private void playUrl(String url, HashMap<String, String> headers) {
        // On mobile data, checkMobileNetwork may show the warning and pause; in that case nothing
        // is loaded and the method returns before touching the texture view.
        if (isMobileNetwork(getContext())) {
            boolean isSHowMobile = checkMobileNetwork();
            LogUtils.debug(logTag, "isSHowMobile: " + statusView.isInterruptVisible());
            if (isSHowMobile) {
                return;
            }
        }
        boolean isUseHttpDns = AppPrefs.isUseDnsCdn();
        LogUtils.debug(logTag, "isUseHttpDns:  " + isUseHttpDns);
        // When the preference is on, the URL host is resolved by the DNS helper before loading;
        // the cache size is then computed from the current entity and definitionType.
        if (isUseHttpDns) {
            url = QiniuDnsHelper.resolveUrl(url);
        }

        updateCacheSize();

        videoView.setVideoPathWithHeaders(url, headers);
    }

    private void resetVideoView() {
        removeVideoView();
        addVideoView();
    }

    private boolean isInterrupted() {
        return statusView.isInterruptVisible();
    }

    /**
     * Resuming needs five conditions at once: no interrupt view visible in the status view, a
     * prepared player, no user pause, no onPause since the last onResume, and no behind ad
     * showing. When any fails, playPrevious pauses instead.
     */
    private boolean canAutoResume() {
        Log.e(logTag, "isInterrupt(): " + isInterrupted() + "  isPrepared(): " + isPrepared + " controller.isUserPause(): " + controller.isUserPaused() + " isQuitScreen: " + isQuitScreen);
        return !isInterrupted() && isPrepared && !(controller.isUserPaused()) && !isQuitScreen && !isShowingAd;
    }

    private boolean isStatusHidden() {
        return !statusView.isShowing();
    }

    /**
     * Reports the vid through ApiRequests.addWork with an empty first argument; a null entity
     * reports nothing.
     */
    private void reportEntity(PlayerEntity entity) {
        if (entity != null) {
            ApiRequests.addWork("", entity.getVid());
        }
    }

    /**
     * 播放视频
     */
    public void play(final PlayerEntity entity) {
        // A null entity goes straight to the error view, with infoMissing false and code -1.
        if (entity == null) {
            showPlayError(false, -1);
            return;
        }
        // The previous video's watch duration is sent before releasePlayer clears isPrepared,
        // because sendWatchEvent only reports while prepared.
        sendWatchEvent();
        releasePlayer();
        resetStatus();
        resetVideoView();
        resetControls();
        hasNextVideo = entity.isListPlayHasNext;

        // The starting definition comes from the Wi-Fi or mobile preference; chooseDefinition may
        // replace it once play info arrives.
        definitionType = getDefaultDefinition();

        // event is cleared, so no watch or duration event is sent for this video until play info
        // supplies one.
        event = "";
        playerEntity = entity;
        loadHolderPic(playerEntity.getPic());

        startTime = System.currentTimeMillis();
        startTraffic = NetworkUtils.getTrafficBytes(getContext());
        adController.destroyAll();
        // When the entity already carries links, its normal-definition link starts at once and the
        // request below only refreshes metadata; otherwise playback waits for that request to
        // choose a URL.
        final boolean hasUrl = entity.isHasUrlWithList();
        if (hasUrl) {
            String playInfoUrl = entity.getPlaylink().getNormal();
            LogUtils.debug(logTag, "秒开时间: 视频直接播放");
            vid = playerEntity.getVid();
            playUrl(playInfoUrl, null);
        }
        // Without a network no request is made; with hasUrl false, nothing in this method loads a
        // URL, so the view stays in the loading state set above.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            VideoUriHelper.requestPlayerInfo(playerEntity, new VideoUriHelper.PlayerInfoCallback() {
                @Override
                public void onSuccess(PlayerEntity videoInfo) {
                    // A response whose vid differs from the current entity belongs to an earlier
                    // play() call and is dropped, as is any response after onDestroy.
                    if (isDestroyed || !playerEntity.getVid().equals(videoInfo.getVid())) {
                        return;
                    }
                    // The fetched entity replaces the one passed in, but keeps the hasNextVideo
                    // flag taken from the original.
                    playerEntity = videoInfo;
                    playerEntity.isListPlayHasNext = hasNextVideo;
                    vid = playerEntity.getVid();
                    spotAd = playerEntity.getSpot_ad();
                    behindAd = playerEntity.getBehind_ad();
                    int count = playerEntity.definations.size();
                    event = playerEntity.getEvent();
                    // videoInfo is now playerEntity, so clearing isDelay here stops onPrepared
                    // from pausing when the host animation already finished.
                    if (animationEnded) {
                        videoInfo.isDelay = false;
                    }
                    LogUtils.debug(logTag, "onPrepared  : " + playerEntity.isDelay + "  videoInfo : " + videoInfo.isDelay);
                    // With at least one definition, a URL is chosen and the controller shows its
                    // name, enabling the selector only when there is more than one. On mobile data
                    // a toast shows the size; for example 2048 is formatted from 2.0 as megabytes.
                    if (count > 0) {
                        chooseDefinition();
                        controller.setDefinition(Defination.getDefination(definitionType));
                        controller.setDefinitionEnabled(count > 1);
                        controller.setTitle(playerEntity.getTitle());

                        int fileSize = playerEntity.getFilesize();
                        if (isMobileNetwork(getContext()) && fileSize > 0) {
                            String fileSizeStr = formatSize(fileSize);
                            String timeTips = getResources().getString(R.string.player_mobile_net_extra_tips);
                            ToastUtils.showCenteredToast(KmApplicationLike.mContext, String.format(timeTips, fileSizeStr));
                        }
                    } else {
                        // An empty definition list is recorded as an API failure, and the error
                        // view appears only when no direct link is already playing.
                        StatisticReporter.recordDetailPlayApiFailed(getContext(), vid, true);
                        if (!hasUrl) {
                            showPlayError(true, -1);
                        }
                    }
                    if (!TextUtils.isEmpty(event)) StatisticReporter.recordDetailPlayAction(getContext(), event);
                    if (isMobileNetwork(getContext())) StatisticReporter.recordDetailPlayByMobile(getContext());
                    pubAccountView.bind(playerEntity.getPub_account());
                }

                @Override
                public void onError(PlayerEntity videoInfo) {
                    // Applies the same destroyed, stale-vid and hasUrl checks as onSuccess before
                    // showing an error; any exception raised inside those checks is caught and
                    // only printed.
                    StatisticReporter.recordDetailPlayApiFailed(getContext(), vid, false);
                    try {
                        if (!isDestroyed
                                && playerEntity != null
                                && videoInfo != null
                                && playerEntity.getVid().equals(videoInfo.getVid())
                                && !hasUrl) {
                            showPlayError(true, -1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                /**
                 * 选择播放清晰度
                 */
                private void chooseDefinition() {
                    int defaultType = getDefaultDefinition();
                    final int storeType = AppPrefs.getPlayUserSelectDefinition(getContext());
                    int finalType = storeType == -1 ? defaultType : storeType;
                    switch (finalType) {
                        case Defination.NORMAL:
                            videoUrl = playerEntity.getPlaylink().getNormal();
                            break;
                        case Defination.HEIGH:
                            videoUrl = playerEntity.getPlaylink().getHeigh();
                            break;
                        case Defination.HD:
                            videoUrl = playerEntity.getPlaylink().getHd();
                            break;
                        default:
                            break;
                    }
                    definitionType = finalType;
                    if (TextUtils.isEmpty(videoUrl)) {
                        LogUtils.debug(logTag, "清晰度<" + Defination.getDefination(finalType) + "> 的地址为空: 播放标清地址");
                        videoUrl = playerEntity.definations.get(0).url;
                        definitionType = playerEntity.definations.get(0).type;
                    }
                    // With hasUrl true the direct link is already loading, so only videoUrl and
                    // definitionType change and the player is not restarted.
                    if (!hasUrl) {
                        LogUtils.debug(logTag, "地址过期，请求地址播放");
                        setVideoPath(videoUrl);
                    }
                }
            });
        }
        reportEntity(entity);
    }

    /**
     * Reads the Wi-Fi or mobile definition preference from the application context, depending on
     * whether the current network is Wi-Fi.
     */
    private int getDefaultDefinition() {
        int type;
        if (NetworkUtils.isWifi(KmApplicationLike.mContext)) {
            type = AppPrefs.getPlayWifiDefinition(KmApplicationLike.mContext);
        } else {
            type = AppPrefs.getPlayGDefinition(KmApplicationLike.mContext);
        }
        return type;
    }

    public void setNextVideo(PlayerEntity entity) {
        statusView.setNextVideoInfo(entity);
    }

    /**
     * 设置自动播放
     */
    public void setAutoPlayEnabled(boolean enabled) {
        statusView.setAutoPlayEnabled(enabled);
    }

    /**
     * 重置状态
     */
    private void resetStatus() {
        // Clears per-video flags, and isPlayable returns to true until the next onPrepared. play,
        // startPlay and onDestroy all call this.
        Log.e(logTag, "resetStatus");
        isPrepared = false;
        isCompleted = false;
        isPlayable = true;
        controller.reset();
        pubAccountView.hideNow();
        nextTips.setVisibility(GONE);
    }

    /**
     * 初始化清晰度菜单
     */
    private void showDefinitionMenu() {
        // The popup is created once and reused. On selection, the position is saved before
        // setVideoPath, so the new stream's onPrepared can seek back to it, and the choice is
        // stored as the user preference that chooseDefinition reads for later videos.
        if (definitionPopup == null) {
            definitionPopup = new PlayerDefinitionPopup(getContext());
            definitionPopup.setSelectListener(new PlayerDefinitionPopup.DefinitionSelectListener() {
                @Override
                public void onSelect(PlayerDefinition definition) {
                    definitionType = definition.type;
                    recordPlayPosition();
                    setVideoPath(definition.url);
                    controller.setDefinition(definition.name);
                    AppPrefs.setPlayUserSelectDefinition(KmApplicationLike.mContext, definition.type);
                }
            });
        }
        // Selection and list are refreshed on every opening, because playerEntity and
        // definitionType may have changed since the last one.
        definitionPopup.setSelectedType(definitionType);
        definitionPopup.setDefinitions(playerEntity.definations);
    }

    /**
     * infoMissing separates play-info failures (true) from player errors (false); errorCode
     * carries the player's what value, or -1.
     */
    private void showPlayError(final boolean infoMissing, final int errorCode) {
        statusView.showError();
        controller.hideControls();
        nextTips.setVisibility(GONE);
        // The holder image is hidden only if a video was prepared; before that it stays visible
        // behind the error view.
        if (isPrepared) {
            holderImage.setVisibility(GONE);
        }
        releasePlayer();
        try {
            // A request to a fixed external address tests general connectivity, and its outcome
            // becomes the reachable flag of the failure statistic, so that report is sent
            // asynchronously.
            OkHttpHelper.enqueueGet("https://www.baidu.com/", new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int statusCode, Object result) {
                    LogUtils.debug(logTag, "play test api invalid: " + result);
                    StatisticReporter.recordDetailPlayFailed(getContext(), vid, true, getCurrentPosition(), infoMissing, errorCode);
                }

                @Override
                public void onError(Call call, Exception error) {
                    StatisticReporter.recordDetailPlayFailed(getContext(), vid, false, getCurrentPosition(), infoMissing, errorCode);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // On Wi-Fi, the DNS helper prefetches so a later retry can resolve hosts sooner.
        if (NetworkUtils.isNetworkAvailable(getContext()) && NetworkUtils.isWifi(getContext())) {
            QiniuDnsHelper.getInstance().prefetch();
        }
    }

    /**
     * 加载视频占位图
     */
    private void loadHolderPic(final String pic) {
        // An empty pic leaves the previous holder image and visibility as they were.
        if (!TextUtils.isEmpty(pic)) {
            // setImageResource(0) clears the old picture before the new one loads.
            holderImage.setImageResource(0);
            holderImage.setVisibility(VISIBLE);
            GlideLoader.loadImageOrGif(getContext(), holderImage, Uri.parse(pic));
            LogUtils.debug(logTag, "holder pic : " + pic);
            GlideLoader.loadBitmapAsync(getContext(), pic, new GlideLoader.BitmapLoadCallback() {

                @Override
                public void onLoaded(File path, Bitmap bitmap) {
                    if (bitmap != null) {
                        holderImage.setImageBitmap(bitmap);
                    } else {
                        GlideLoader.loadImageOrGif(getContext(), holderImage, Uri.parse(pic));
                    }
                    // The bitmap may arrive after the video is prepared, so each callback
                    // re-checks isPrepared and hides the holder rather than covering the playing
                    // video.
                    if (!isPrepared) {
                        holderImage.setVisibility(VISIBLE);
                    } else {
                        holderImage.setVisibility(GONE);
                    }
                }

                @Override
                public void onError() {
                    GlideLoader.loadImageOrGif(getContext(), holderImage, Uri.parse(pic));
                    if (!isPrepared) {
                        holderImage.setVisibility(VISIBLE);
                    } else {
                        holderImage.setVisibility(GONE);
                    }
                }
            });
        }
    }

    private void resetControls() {
        // Also re-enables seeking, so any list-mode lock from onHidden is lifted whenever a new
        // load starts.
        statusView.showLoading();
        controller.hideControls();
        screenController.setSeekEnabled(true);
    }

    /**
     * 显示无网络
     */
    private void showNoNetwork() {
        // A prepared player is paused so it can be resumed later; an unprepared one has nothing to
        // pause, so only a log is written.
        if (isPrepared) {
            //onPause
            onHidden();
            LogUtils.debug(logTag, "show noNet stateView pause()");
        } else {
            LogUtils.debug(logTag, "show noNet stateView exit()");
        }
        statusView.showNoNetwork();
        controller.hideControls();
        holderImage.setVisibility(GONE);
    }

    /**
     * 检查移动网络
     */
    private boolean checkMobileNetwork() {
        // Returns true only when the warning preference is on and mobile playback has not been
        // allowed; it then pauses, shows the mobile prompt and hides controls, tip and holder.
        // Otherwise nothing changes and it returns false.
        boolean isSHowMobile = false;
        if (AppPrefs.isMobileNetWarning()) {
            LogUtils.debug(logTag, "KmPlayer 非Wifi网络  : " + AppPrefs.isPlayVideoForMobile(getContext()));
            if (!AppPrefs.isPlayVideoForMobile(getContext())) {
                nextTips.setVisibility(GONE);
                isSHowMobile = true;
                onHidden();
                statusView.showMobileNetwork();
                controller.hideControls();
                holderImage.setVisibility(GONE);
            }
        }
        return isSHowMobile;
    }

    private void showSpotAd() {
        // The pause banner is loaded only outside small mode.
        if (!controller.isSmallMode()) {
            adController.loadBanner(adContainer, spotAd);
        }
    }

    private boolean isBehindAdShown() {
        // The ad container's visibility is the only marker of a showing behind ad; setStyle and
        // onResume rely on it.
        return adVideoContainer.getVisibility() == VISIBLE;
    }

    /**
     * Every terminal ad callback clears isShowingAd, and all except a failure without network run
     * handleCompletion; that failure only hides the ad container. onShow hides the status view
     * and, through isShowingAd, blocks auto-resume. The pause banner is destroyed after the popup
     * load starts.
     */
    private void showBehindAd2() {
        LogUtils.debug(logTag, "showBehindAd()");
        adController.loadPopup(adVideoContainer, behindAd, new AdListener() {
            @Override
            public void onFinish() {
                super.onFinish();
                LogUtils.debug(logTag, "onFinishForAd()");
                handleCompletion();
                isShowingAd = false;
            }

            @Override
            public void onFailed() {
                super.onFailed();
                LogUtils.debug(logTag, "onFailedForAd()");

                if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
                    handleCompletion();
                } else {
                    adVideoContainer.setVisibility(GONE);
                }
                isShowingAd = false;
            }


            @Override
            public void onInterrupt() {
                super.onInterrupt();
                LogUtils.debug(logTag, "onInterruptForAd()");
                handleCompletion();
                isShowingAd = false;
            }

            @Override
            public void onClose() {
                super.onClose();
                LogUtils.debug(logTag, "onCloseForAd()");
                handleCompletion();
                isShowingAd = false;
            }

            @Override
            public void onShow() {
                super.onShow();
                LogUtils.debug(logTag, "onShowForAd()");
                statusView.hide();
                isShowingAd = true;
            }

            @Override
            public void onClickFullWindow() {
                super.onClickFullWindow();
                LogUtils.debug(logTag, "onClickFullWindow()");
                // Toggles by the controller's small mode, passing isPlayable to the host and
                // swapping the ad's full-screen icon to match.
                if (actionListener == null || controller == null) {
                    return;
                }
                if (controller.isSmallMode()) {
                    actionListener.onEnterFullScreen(isPlayable);
                    fullscreenButton.setBackgroundResource(R.mipmap.ys_player_small);
                } else {
                    actionListener.onExitFullScreen(isPlayable);
                    fullscreenButton.setBackgroundResource(R.mipmap.ys_player_full);
                }
            }

            @Override
            public void onReplay() {
                super.onReplay();
                LogUtils.debug(logTag, "onReplay()");
                // Autoplay is switched off before stop(), which reloads the video.
                statusView.setAutoPlayEnabled(false);
                stop();
            }
        }, isFullStyle);
        adController.destroyBanner();
    }

    @Override
    public void stop() {
        // Restarts playback. With a network it hides status and holder, then resumes a prepared
        // player through playPrevious, or else replays the entity, reloads videoUrl, or shows an
        // empty-link toast. Without a network it only shows a toast. isReplay makes the next
        // handleCompletion skip onCompleted.
        LogUtils.verbose("dyp", "replay");
        isReplay = true;
        controller.setPlayerControl(this);
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            statusView.hide();
            holderImage.setVisibility(GONE);
            if (isPrepared) {
                playPrevious();
            } else {
                resetControls();
                if (playerEntity != null) {
                    play(playerEntity);
                } else if (!TextUtils.isEmpty(videoUrl)) {
                    setVideoPath(videoUrl);
                } else {
                    ToastUtils.showToast(getContext(), getContext().getString(R.string.ys_player_empty_link));
                }
            }
        } else {
            ToastUtils.showNoNetworkToast(getContext());
        }
    }

    @Override
    public void playPrevious() {
        // Starts the texture view and controller only when canAutoResume holds, re-enabling
        // seeking; otherwise it pauses through onHidden. Callers therefore never get a blocked
        // player running, and any exception from that pause is caught and printed.
        if (canAutoResume()) {
            videoView.start2();
            controller.startPlayback();
            screenController.setSeekEnabled(true);
        } else {
            try {
                LogUtils.debug(logTag, "start-pause");
                onHidden();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHidden() {
        // Pauses both video and controller. In list mode while small, seeking stays disabled until
        // playPrevious, resetControls or exitFullScreen re-enables it.
        LogUtils.debug(logTag, "pause()");
        videoView.pause();
        controller.pausePlayback();
        if (VideoPlayerHelper.getInstance().isListMode() && controller.isSmallMode()) {
            screenController.setSeekEnabled(false);
        }
    }

    @Override
    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        videoView.seekTo(pos);
    }

    @Override
    public boolean isPrepared2() {
        // Returns whether the texture view is playing; togglePlay uses it to decide between
        // pausing and resuming.
        return videoView.isPlaying();
    }

    /**
     * 获取缓存进度
     */
    @Override
    public int getBufferPercentage() {
        return videoView.getBufferPercentage();
    }

    @Override
    public void setBuffer(int percent) {
    }

    @Override
    public void setVolume(int percent) {
        // Forwards the percent to the controller's updateProgress with the second argument set to
        // true.
        controller.updateProgress(percent, true);
    }

    @Override
    public void togglePlay() {
        // isLocked is true after a pause and false after a resume, and it is reported to the host
        // at the end.
        boolean isLocked = true;
        if (isPrepared2()) {
            pubAccountView.hideNow();
            // Showing controls depends on the status view being hidden, so an error or prompt view
            // keeps the controls from overlapping it.
            controller.showControls(isStatusHidden());
            onHidden();
            LogUtils.debug(logTag, "pauseOrResume--UserPause--true");
            controller.setUserPause(true);
            showSpotAd();
            StatisticReporter.recordPlayerPauseClick(getContext(), VideoPlayerHelper.getDetailPageSuffix(controller.getStyle()));
        } else {
            isLocked = false;
            LogUtils.debug(logTag, "pauseOrResume--UserResume--true");
            adController.destroyBanner();
            // The user-pause mark must be cleared before playPrevious, because canAutoResume
            // refuses to resume while it is set.
            controller.setUserPause(false);
            if (holderImage.getVisibility() == VISIBLE) {
                holderImage.setVisibility(GONE);
            }
            playPrevious();
        }
        if (actionListener != null) {
            actionListener.onLockChanged(isLocked);
        }
    }

    /**
     * 隐藏或显示 controller，显示时隐藏 pubAccount，隐藏时滑出 pubAccount
     */
    @Override
    public void pause3() {
        // Ignored after completion. Hiding the controls slides in the public-account panel and
        // refreshes the next tip in seconds: for example, 116000 and 120000 become 116 and 120, a
        // 4-second countdown.
        if (!isCompleted) {
            if (controller.isControllerShowing()) {
                controller.hideControls();
                pubAccountView.show();
                updateNextTips(getCurrentPosition() / 1000, getDuration() / 1000);
            } else {
                pubAccountView.hideNow();
                controller.showControls(isStatusHidden());
            }
        }
    }

    @Override
    public void start() {
        // Only hides the controller's center layout, and only while the controls are showing.
        if (controller.isControllerShowing()) {
            controller.hideCenterLayout();
        }
    }

    @Override
    public void showDefinitions() {
        // Needs at least one definition. The popup is centered above the button: with the button
        // at (600, 900), width 80, and a popup of 200 by 300, x = 600 + 40 - 100 = 540 and y = 900
        // - 300 = 600.
        if (playerEntity == null || playerEntity.definations == null || playerEntity.definations.size() == 0) {
            return;
        }
        showDefinitionMenu();
        TextView definitionButton = controller.getDefinitionView();
        int[] location = new int[2];
        definitionButton.getLocationOnScreen(location);
        definitionPopup.showAtLocation(definitionButton, Gravity.NO_GRAVITY,
                location[0] + definitionButton.getMeasuredWidth() / 2 - definitionPopup.getWidth() / 2,
                location[1] - definitionPopup.getHeight());
    }

    @Override
    public void onReleased() {
        // Only dismisses the definition popup; the share popup is closed separately in
        // enterFullScreen.
        if (definitionPopup != null && definitionPopup.isShowing()) {
            definitionPopup.dismiss();
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // The callback fires before the destroyed check, so a host may hear onPrepared2 for a
        // player that is released at once.
        if (callback != null) {
            callback.onPrepared2();
        }
        isPrepared = true;
        // isPrepared is set before the destroyed check, and releasePlayer then clears it again.
        isPlayable = videoView.isWideVideo();
        if (isDestroyed) {
            releasePlayer();
        } else {
            LogUtils.debug(logTag, "onPrepared");
            reportPlayResult(0);
            controller.startPlayback();
            holderImage.setVisibility(GONE);
            controller.hideControls();
            statusView.hide();
            // A saved position for this vid is used once: after the seek it is deleted, so a later
            // prepare of the same vid starts from the beginning.
            long position = VideoUriHelper.getPlayTime(vid);
            if (position > 0) {
                seekTo((int) position);
                VideoUriHelper.deleteRecord(vid);
            }
            LogUtils.debug(logTag, "onPrepared  : " + mp.getVideoWidth() + " X " + mp.getVideoHeight() + "  isDelay: " + playerEntity.isDelay);
            // isDelay means the host's entry animation is still running, so playback is paused
            // right away; onAnimationEnd clears the flag and resumes through playPrevious.
            if (playerEntity.isDelay) {
                playerEntity.isDelay = false;
                LogUtils.debug(logTag, "animEndPlay 动画没结束" + " : isPrepared " + isPrepared + " 暂停播放 ");
                onHidden();
            } else {
                if (actionListener != null) {
                    actionListener.onProgressChanged2(videoView.getVideoWidth(), videoView.getVideoHeight(), videoView.isRotated());
                }
            }
        }
    }

    /**
     * Open time runs from startTime to now, and the traffic delta is divided by whole seconds when
     * more than one second passed. For example, 5000 ms and 2,560,000 bytes give 512,000 per
     * second, reported as 500KB/S; at 1000 ms or less the raw delta is used. Type 0 reports
     * success, type 1 failure, and any exception is only printed.
     */
    private void reportPlayResult(int type) {
        try {
            long totalTime = System.currentTimeMillis() - startTime;
            long totalTraffic = NetworkUtils.getTrafficBytes(getContext()) - startTraffic;
            if (totalTime > 1000) {
                totalTraffic = totalTraffic / (totalTime / 1000);
            }
            String videoPath = "";
            if (videoView != null) {
                videoPath = videoView.getVideoPath();
            }
            switch (type) {
                case 0://成功
                    StatisticReporter.recordDetailPlaySuccess(getContext(), vid);
                    StatisticReporter.recordDetailPlaySuccessTime(getContext(), totalTime);
                    StatisticReporter.reportOpenTime(getContext(), totalTime, totalTraffic / 1024 + "KB/S", playerEntity.getVid(), videoPath, 1);
                    break;
                case 1://失败
                    StatisticReporter.reportOpenTime(getContext(), totalTime, totalTraffic / 1024 + "KB/S", playerEntity.getVid(), videoPath, 0);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onAnimationEnd() {
        // Ignored after onDestroy. It clears isDelay so a later onPrepared does not pause, and
        // when a video is already prepared it reports the size to the host, switches layout unless
        // isFullScreen(), and resumes.
        if (isDestroyed) {
            return;
        }
        if (playerEntity != null) {
            playerEntity.isDelay = false;
        }

        animationEnded = true;
        LogUtils.debug(logTag, "animEndPlay" + " : isPrepared " + isPrepared);
        if (isPrepared) {
            if (actionListener != null) {
                actionListener.onProgressChanged2(videoView.getVideoWidth(), videoView.getVideoHeight(), videoView.isRotated());
            }
            if (!isFullScreen()) {
                controller.switchToSmall();
            }
            playPrevious();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        LogUtils.debug(logTag, "onCompletion");
        controller.hideControls();
        // The watch event is sent before isPrepared is cleared, since sendWatchEvent needs it.
        // isCompleted is set before releasePlayer, so recordPlayPosition skips saving the end
        // position, and the saved record is deleted as well.
        sendWatchEvent();
        isPrepared = false;
        isCompleted = true;
        controller.stopProgressUpdate();
        nextTips.setVisibility(GONE);
        VideoUriHelper.deleteRecord(vid);
        releasePlayer();
        // A behind ad with a list hides the status view and defers handleCompletion to the ad's
        // callbacks; otherwise completion is handled at once.
        if (behindAd != null && behindAd.getAdList() != null) {
            statusView.setVisibility(GONE);
            showBehindAd2();
        } else {
            handleCompletion();
        }
        //视频播放完毕的回调
        if (callback != null) {
            // The same onPrepared2 callback used on prepare is invoked again here at completion.
            callback.onPrepared2();
        }
    }

    /**
     * 后插广告看完
     */
    private void handleCompletion() {
        // The completion view and onCompleted appear only if isCompleted is still set, for example
        // not after a replay reset it. onCompleted is skipped when isReplay is set, and isReplay
        // is cleared on both paths.
        LogUtils.debug(logTag, "completion() : " + isCompleted);
        if (isCompleted) {
            statusView.showComplete();
            controller.resetLayout();
            pubAccountView.hide();
            adVideoContainer.setVisibility(GONE);
            if (!isReplay) {
                //视频播放完毕 且广告看完 的回调
                if (callback != null) {
                    callback.onCompleted();
                }
            }
            isReplay = false;
        } else {
            isReplay = false;
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (!isDestroyed) {
            if (callback != null) {
                callback.onError2();
            }
            LogUtils.debug(logTag, "onError" + " what: " + what + " extra: " + extra);
            reportPlayResult(1);
            showPlayError(false, what);
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        controller.setBufferProgress(percent);
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        LogUtils.debug(logTag, "onPrepared" + "  what: " + what + " extra: " + extra);
        // Code 701 returns to the loading state and hides controls; 702 and 10001 hide the status
        // view and try to resume under canAutoResume; 3 only hides the status view; 703 and any
        // other code only log.
        switch (what) {
            case 701:
                resetControls();
                break;
            case 702:
            case 10001:
                statusView.hide();
                playPrevious();
                break;
            case 3:
                LogUtils.info(logTag, "onPrepared" + " what: " + what + " extra: " + extra);
                statusView.hide();
                break;
            case 703:
                LogUtils.verbose(logTag, "onPrepared" + " what: " + what + " extra: " + extra);
                break;
            default:
                break;
        }
        return true;
    }

    public void onPause() {
        // Stops progress updates, pauses, and sets isQuitScreen so nothing auto-resumes until
        // onResume; a frame is also captured from the texture view.
        controller.stopProgressUpdate();
        statusView.refreshNextVideoTip();
        LogUtils.debug(logTag, "onPause");
        onHidden();
        isQuitScreen = true;
        adController.resumePopup();
        videoView.captureFrame();
    }

    public void onResume() {
        // Clears isQuitScreen first, since canAutoResume checks it inside playPrevious. A
        // completed video is not resumed, and no controls are shown for it.
        isQuitScreen = false;
        if (!isCompleted) {
            playPrevious();
            controller.resumeProgressUpdate();
            controller.showControls(isStatusHidden());
        }
        if (isBehindAdShown()) {
            adController.pausePopup();
        }
    }

    public void onDestroy() {
        // The watch event must be sent before releasePlayer clears isPrepared. isDestroyed is set
        // before release, so late player or request callbacks return early. The views are then
        // removed, the receiver unregistered and the halfway flag reset.
        if (actionListener != null) {
            actionListener.onPlay();
        }
        sendWatchEvent();
        adController.destroyPopup();
        isDestroyed = true;
        LogUtils.debug(logTag, "player onDestroy");
        releasePlayer();
        resetStatus();
        statusView.setAutoPlayEnabled(false);
        controller.release();
        removeAllViews();
        unregisterNetworkReceiver();
        isHalfwayReported = false;
        actionListener = null;
    }

    /**
     * 在播放视频过程中，生命周期被切断时，发送播放事件
     */
    private void sendWatchEvent() {
        // Reports only while prepared, with a non-empty event, an entity and a non-zero duration.
        // The duration event appends seconds: event "x_" at 45000 of 120000 ms becomes "x_45_120".
        // The tracker event then carries the page name, the optional parentId and the position in
        // seconds.
        if (isPrepared && !TextUtils.isEmpty(event)) {
            if (playerEntity == null) {
                return;
            }
            if (getDuration() == 0) {
                return;
            }
            String playEvent = event + (getCurrentPosition() / 1000) + "_" + (getDuration() / 1000);
            StatisticReporter.recordDetailPlayDuration(getContext(), playEvent);
            // This local builder shadows the event field; the field was read just above.
            StringBuilder event = new StringBuilder();
            event.append("播放_总播放时长_").append(activityName);
            if (playerEntity.parentId != null) {
                event.append("_").append(playerEntity.parentId);
            }
            String category = playerEntity.category;
            if (category == null) {
                category = "";
            }
            EventTracker.baseEvent()
                    .setAction("watch")
                    .setVid(playerEntity.vid)
                    .setCategory(category)
                    .setEvent(event.toString())
                    .setRectype(playerEntity.from)
                    .setTraceId(playerEntity.traceId)
                    .setPage(playerEntity.page)
                    .setValue((String.valueOf(getCurrentPosition() / 1000)))
                    .send();
        }
    }

    private void releasePlayer() {
        // The position is saved before anything is torn down, then isPrepared is cleared and
        // progress updates stop before the texture view is destroyed; the entity is reported to
        // PlayerManager on every release.
        recordPlayPosition();
        Log.e(logTag, "release");
        isPrepared = false;
        controller.stopProgressUpdate();
        videoView.destroy();
        if (playerEntity != null) {
            PlayerManager.getInstance().reportSingleVideo(playerEntity);
        }
    }

    private void recordPlayPosition() {
        // Saves the controller's seek-bar progress under the current vid unless the video
        // completed; onPrepared later seeks to it.
        LogUtils.debug("xyc", "record vid" + vid + "getCurrentPosition" + controller.getSeekBarProgress());
        if (!isCompleted) {
            VideoUriHelper.setPlayTime(vid, controller.getSeekBarProgress());
        }
    }

    public void setInteractive(boolean isInteractive) {
        if (controller != null) {
            // Forwards the flag to the controller's previous-button enablement.
            controller.setPreviousEnabled(isInteractive);
        }
    }

    public void setLockMode(boolean isLocked) {
        // Forwards the flag to the controller's next-button enablement.
        controller.setNextEnabled(isLocked);
    }

    private void registerNetworkReceiver() {
        // If registration throws, the receiver is unregistered and registration is tried once
        // more; a second failure is only printed.
        try {
            doRegisterReceiver();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                unregisterNetworkReceiver();
                // 处理注册失败的重试
                doRegisterReceiver();
            } catch (Exception innerException) {
                innerException.printStackTrace();
            }
        }
    }

    private void doRegisterReceiver() {
        LogUtils.info(logTag, "--- 注册网络状态 ---");
        // receiverRegistered prevents a second registration; it is set only after registerReceiver
        // returns without throwing.
        if (!receiverRegistered) {
            networkReceiver = new NetworkReceiver();
            IntentFilter fileter = new IntentFilter();
            fileter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            try {
                getContext().registerReceiver(networkReceiver, fileter);
                receiverRegistered = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterNetworkReceiver() {
        // networkReceiver is always nulled, but receiverRegistered is cleared only when
        // unregisterReceiver does not throw.
        try {
            LogUtils.info(logTag, "--- 注销网络状态 ---");
            if (networkReceiver != null) {
                getContext().unregisterReceiver(networkReceiver);
            }
            receiverRegistered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        networkReceiver = null;
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        // Progress updates restart after every seek, including the seek to a saved position in
        // onPrepared.
        if (controller != null) {
            controller.startProgressUpdate();
        }
        LogUtils.debug(logTag, "isFromUser onSeekComplete");
    }

    public void saveEvent() {
        // Reports the current play-info event through StatisticReporter2; event is empty until
        // play info provides one.
        StatisticReporter2.reportFullscreenFav(KmApplicationLike.mContext, event);
    }

    /*===================下面是接口  KmPlayerController.PlayerControl===================*/
    @Override
    public boolean isFullScreen() {
        // Returns isPlayable; enterFullScreen and exitFullScreen use it to choose their branch.
        return isPlayable;
    }

    @Override
    public boolean isPlaying() {
        // Returns true outside list mode; onInterceptTouchEvent uses it to decide whether
        // interception is allowed at all.
        return !VideoPlayerHelper.getInstance().isListMode();
    }
    /*===================接口结束===================*/

    @Override
    public void toggleFavourite() {
        // Opens the share panel (type 1 in small mode, 2 otherwise) over the whole view; its
        // collect item copies the web URL to the clipboard. Autoplay on completion is then
        // switched off.
        if (sharePopup == null) {
            sharePopup = new SharePopupWindow(getContext());
        }
        int type = controller.isSmallMode() ? 1 : 2;
        sharePopup.showPanel(type);
        sharePopup.showAtLocation(this, Gravity.NO_GRAVITY, 0, 0);
        sharePopup.setItemClickListener(new SharePopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(ShareContent shareContent) {
                fillShareInfo(shareContent, actionListener);
            }

            @Override
            public void onCollectClick(ShareContent shareContent) {
                if (playerEntity != null) {
                    String weburl = playerEntity.getWeburl();
                    if (TextUtils.isEmpty(weburl)) {
                        ToastUtils.showToast(getContext(), "地址获取失败！");
                    } else {
                        ClipboardUtil.copyToClipboard(getContext(), weburl);
                        ToastUtils.showToast(getContext(), "视频地址复制成功");
                    }
                }
            }
        });
        setAutoPlayEnabled(false);
    }

    /**
     * 播放进度变化
     */
    @Override
    public void onProgressUpdate(int progress, int duration, boolean isFromUser) {
        // Only non-user progress refreshes the next tip. The halfway node is the preference
        // fraction (default 0.3) of duration: at duration 200 and 0.3 it is 60, so the first
        // progress above 60 fires onHalfway once, until onDestroy resets the flag.
        if (!isFromUser) {
            updateNextTips(progress, duration);
        }
        int node = (int) (AppPrefs.getVideoRecommendNode(0.3f) * duration);
        if (!isHalfwayReported && node < progress) {
            isHalfwayReported = true;
            if (callback != null) {
                callback.onHalfway();
            }
        }

        PlayerManager.getInstance().increaseWatchTime();
    }

    /**
     * Ensures onHalfway fires at most once per view lifetime; play() does not reset it.
     */
    private boolean isHalfwayReported = false;

    @SuppressLint("SetTextI18n")
    private void updateNextTips(int progress, int duration) {
        //小屏 或 没下一集 或 时间不够
        if (!VideoPlayerHelper.getInstance().isSmallMode()
                && hasNextVideo
                && duration - progress <= 5
                && duration - progress > 0) {
            if (nextTips.getVisibility() == GONE) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.ys_right_in);
                nextTips.clearAnimation();
                nextTips.startAnimation(animation);
                nextTips.setVisibility(VISIBLE);
            }
            nextTips.setText(String.valueOf(duration - progress) + getResources().getString(R.string.play_next_tips));
        } else {
            nextTips.setVisibility(GONE);
        }
    }

    /*===================各种回调===================*/
    public interface PlayerCallback {
        void onPrepared2();

        //播放完成  广告全部看完时的回调
        void onCompleted();

        //播放错误时的回调
        void onError2();

        void onBackClick();

        //视频播放进度达到推荐节点
        void onHalfway();
    }

    /**
     * Receives connectivity changes on the view's context; when the network is lost it re-checks
     * after 2000 ms on the main thread, choosing between the mobile prompt and the no-network
     * view.
     */
    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();

            if (isDestroyed || action == null || !action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return;
            }
            ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conManager != null) {
                NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isAvailable()) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The view may be destroyed during the 2000 ms delay, so the check is
                            // repeated before touching any state.
                            if (isDestroyed) {
                                return;
                            }
                            if (isMobileNetwork(context)) {
                                LogUtils.debug(logTag, "KmPlayer 非Wifi网络");
                                checkMobileNetwork();
                            } else {
                                LogUtils.debug(logTag, "KmPlayer 无网络");
                                showNoNetwork();
                            }
                        }
                    }, 2000L);
                } else {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {//Wifi网络
                        LogUtils.debug(logTag, "KmPlayer Wifi网络" + "  isInterrupt(): " + isInterrupted() + "  isPrepared(): " + isPrepared + " controller.isUserPause(): " + controller.isUserPaused() + " isQuitScreen: " + isQuitScreen);
                        // isPrepared is cleared before stop(), so stop() replays the entity
                        // through play() instead of just resuming a stream that was interrupted.
                        if (isInterrupted() && isPrepared && !(controller.isUserPaused()) && !isQuitScreen) {
                            LogUtils.debug(logTag, "KmPlayer Wifi网络--恢复播放");
                            isPrepared = false;
                            stop();
                        }
                    } else {//非Wifi网络
                        // Any non-Wi-Fi connection goes through the mobile warning check, which
                        // may pause playback.
                        checkMobileNetwork();
                        LogUtils.debug(logTag, "KmPlayer 非Wifi网络");
                    }
                }
            }
        }
    }

    private boolean isMobileNetwork(Context context) {
        // Counts any available non-Wi-Fi network as mobile.
        return NetworkUtils.isNetworkAvailable(context) && !NetworkUtils.isWifi(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // In list mode this view never intercepts touches, so children and the surrounding list
        // receive them.
        return isPlaying() && super.onInterceptTouchEvent(event);
    }


    public Bitmap getCurrentFrame() {
        // Returns the frame captured by the texture view; clearFrame recycles it.
        return videoView.captureFrame();
    }

    public void clearFrame() {
        videoView.recycleFrame();
    }

    private String formatSize(int fileSize) {
        // The size is in kilobytes: 512 gives "512KB", and 2048 gives 2.0, formatted with pattern
        // "0.0" and suffixed with "M".
        if (fileSize < 1024) {
            return (fileSize) + "KB";
        } else {
            Double sizeNum = fileSize / 1024.0;
            return TimeFormatter.roundToFormat(sizeNum, "0.0") + "M";
        }
    }

}
