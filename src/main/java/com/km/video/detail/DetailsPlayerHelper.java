/*
 * Drives the video detail screen: it plays an entity, fetches its detail, builds the row list
 * shown under the player, and steps back through a play history or forward to a random related
 * video. play resets per-video state and queues a start message. An executor thread then records
 * the entity in the history, asks the view to play it and blocks on the detail request. Results
 * reach the PlayerListener through a Handler that drops them once the helper is released or has no
 * view. Messages sent before the first detail request finishes are delayed. A single shared
 * instance is available from getInstance.
 */
package com.km.video.detail;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.km.video.activity.KmApplicationLike;
import com.km.video.ad.bean.AdCfgEntity;
import com.km.video.detail.callback.PlayerListener;
import com.km.video.entity.DataEntity;
import com.km.video.entity.detail.DetailEntity;
import com.km.video.entity.detail.ViewTypeModel;
import com.km.video.entity.player.PlayerEntity;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.eventbus.UpdateCommentEvent;
import com.km.video.eventbus.UpdateDetailsTabEvent;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.VideoActionApi;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.player.helper.VideoUriHelper;
import com.km.video.utils.ExecutorUtils;
import com.km.video.utils.LogUtils;
import com.km.video.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class DetailsPlayerHelper {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built object.
     */
    private static volatile DetailsPlayerHelper instance;

    public static DetailsPlayerHelper getInstance() {
        if (instance == null) {
            synchronized (DetailsPlayerHelper.class) {
                if (instance == null) {
                    instance = new DetailsPlayerHelper();
                }
            }
        }
        return instance;
    }

    private static final String TAG = "DetailsPlayer";

    /**
     * Holds the helper weakly and ignores messages when the helper is gone, has no view, or is
     * released.
     */
    private static class PlayerHandler extends Handler {
        private WeakReference<DetailsPlayerHelper> helper;
        public PlayerHandler(DetailsPlayerHelper helper) {
            this.helper = new WeakReference<DetailsPlayerHelper>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (this.helper.get() != null && this.helper.get().view != null) {
                DetailsPlayerHelper helper = this.helper.get();
                PlayerListener view = helper.view;
                if (!helper.isReleased) {
                    boolean isHasPreviousVideo;
                    boolean isHasNextVideo;
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_PLAY_START:
                            view.onPlayStart();
                            break;
                        case MSG_DETAIL_SUCCESS:
                            LogUtils.debug(TAG, "OnSuccess");
                            view.onDetailSuccess();
                            break;
                        case MSG_DETAIL_ERROR:
                            LogUtils.debug(TAG, "onError");
                            view.onDetailError();
                            break;
                        case MSG_PREV_STATE:
                            isHasPreviousVideo = helper.hasPrevious();
                            LogUtils.info(TAG,"isHasPreviousVideo : "+isHasPreviousVideo);
                            view.onPreviousState(isHasPreviousVideo);
                            break;
                        case MSG_NEXT_STATE:
                            isHasNextVideo = helper.hasRelated();
                            LogUtils.info(TAG,"isHasNextVideo : "+isHasNextVideo);
                            view.onNextState(isHasNextVideo);
                            break;
                        // Queues the previous-button state, which is delivered after this call
                        // returns, then hands the current player to the view.
                        case MSG_PLAY_REQUEST:
                            sendEmptyMessage(MSG_PREV_STATE);
                            view.onPlayRequest(helper.currentPlayer);
                            break;
                        // Shows the server's notice if there is one, then reports the next-button
                        // state and a detail error, as other failures do.
                        case MSG_ERROR_NOTICE:
                            String notice = (String) msg.obj;
                            if (!TextUtils.isEmpty(notice)) {
                                ToastUtils.showToast(KmApplicationLike.mContext, notice);
                            }
                            sendEmptyMessage(MSG_NEXT_STATE);
                            helper.sendErrorMessage();
                            break;
                    }
                }
            }
        }
    }

    private static final int MSG_PLAY_START = 0x01;
    private static final int MSG_DETAIL_SUCCESS = 0x02;
    private static final int MSG_DETAIL_ERROR = 0x04;
    private static final int MSG_PREV_STATE = 0x08;
    private static final int MSG_NEXT_STATE = 0x10;
    private static final int MSG_PLAY_REQUEST = 0x20;
    private static final int MSG_ERROR_NOTICE = 0x80;

    /**
     * Latest detail accepted for currentVid; null after reset until a matching response arrives.
     */
    public DetailEntity detail;
    public UserInfoEntity userInfo;
    private PlayerEntity currentPlayer;
    private PlayerHandler handler;
    /**
     * Row models for the detail list. The same list object is kept and refilled, so an adapter
     * holding it sees the updates.
     */
    private ArrayList<ViewTypeModel> viewTypes = new ArrayList<>();


    /**
     * Related video chosen at random as the next to play; null when there are no related videos.
     */
    private DetailEntity.RelateVideoEntity nextVideo;

    private PlayerListener view;

    /**
     * Position of the current entity in playHistory; hasPrevious is true only when it is above 0.
     */
    private int currentIndex = 0;

    private ArrayList<DetailEntity.RelateVideoEntity> relatedVideos = new ArrayList<>();

    /**
     * Entities in play order, each held at most once by equals; popPrevious trims it from the end.
     */
    private ArrayList<PlayerEntity> playHistory = new ArrayList<>();

    public String currentVid = "";

    public String title = "", relateHeadTitle = "";
    // 当前视频作者的关注状态，由简介页同步
    public boolean followed = false;
    // Until the first detail request has finished, messages to the view are delayed by delayMillis
    private boolean isUiShown = false;
    private int delayMillis = 600;
    public boolean isPrepared = false;
    public boolean isReleased = false;
    /**
     * The handler is bound to the looper of the constructing thread.
     */
    public DetailsPlayerHelper() {
        initHandler();
    }

    /**
     * Fetches user info only when the session reports a login.
     */
    public void loadUserInfo() {
        if (UserSessionHelper.isLoggedIn(KmApplicationLike.mContext)) {
            userInfo = UserSessionHelper.getUserInfo(KmApplicationLike.mContext);
        }
    }

    public void initHandler() {
        handler = new PlayerHandler(this);
        currentIndex = 0;
    }

    public void setListener(PlayerListener listener) {
        this.view = listener;
    }

    public String getCurrentVid() {
        return currentVid;
    }

    public PlayerEntity getCurrentPlayer() {
        return currentPlayer;
    }

    public ArrayList<ViewTypeModel> getViewTypes() {
        return viewTypes;
    }

    /**
     * Drops queued messages from the previous video before resetting, so nothing stale reaches the
     * view. currentPlayer is set at once so getCurrentPlayer answers before the worker runs. The
     * worker then does the history update, the play request and the blocking detail fetch.
     */
    public void play(final PlayerEntity entity) {
        handler.removeCallbacksAndMessages(null);
        reset();
        handler.sendEmptyMessage(MSG_PLAY_START);
        currentPlayer = entity;
        ExecutorUtils.executeCached(new Runnable() {
            @Override
            public void run() {
                if (entity == null) {
                    LogUtils.debug(TAG, "LoadData PlayerEntity is null s!");
                    sendErrorMessage();
                } else {
                    setCurrentPlayer(entity);
                    sendPlayRequestMessage();
                    markUiShown();
                }
            }
        });
    }

    /**
     * Replaying an entity already in the history moves currentIndex back to its position instead
     * of adding it again; for example, with [A, B, C], playing A gives index 0. isDelay is true
     * only before the first detail request has finished. The posted event tells the comment side
     * which video is current.
     */
    private void setCurrentPlayer(PlayerEntity entity) {
        if (!playHistory.contains(entity)) {
            playHistory.add(entity);
        }
        currentPlayer = entity;
        currentVid = currentPlayer.getVid();
        currentIndex = playHistory.indexOf(entity);
        currentPlayer.isDelay = !isUiShown;
        EventBus.getDefault().post(new UpdateCommentEvent(currentVid));
    }

    public void sendPlayRequestMessage() {
        handler.sendEmptyMessage(MSG_PLAY_REQUEST);
    }

    /**
     * Sets the flag only after the blocking detail request, so that first request's messages are
     * still delayed.
     */
    public void markUiShown() {
        requestDetail();
        if (!isUiShown) {
            isUiShown = true;
        }
        if(detail == null){
        }
    }

    private  void requestDetail(){
        // type_from is sent only when there is a player whose check did not succeed; otherwise it
        // is empty.
        String type_from = currentPlayer == null || currentPlayer.isCheckSuccess() ? "" : currentPlayer.type_from;

        String jsonData = VideoActionApi.getVideoDetail(currentVid,type_from);
        handleDetailResponse(jsonData);
    }


    /**
     * An unparseable response reports the next state and an error. A failure that is not "not
     * found" also reports the next state and an error.
     */
    private void handleDetailResponse(String jsonData){
        DataEntity entity = DataEntity.newInstance(jsonData);
        if (entity == null) {
            handler.sendEmptyMessage(MSG_NEXT_STATE);
            sendErrorMessage();
            return;
        }
        if (!entity.isSuccess()) {
            // Not found is shown as a toast notice through MSG_ERROR_NOTICE, whose handler also
            // reports the next state and an error.
            if (entity.isNotFound()) {
                Message msg = handler.obtainMessage();
                msg.obj = entity.getNotice();
                msg.what = MSG_ERROR_NOTICE;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(MSG_NEXT_STATE);
                sendErrorMessage();
            }
            return;
        }
        DetailEntity detailEntity = (DetailEntity) DataEntity.getInfoEntity(entity.getInfo(),DetailEntity.class);
        if(detailEntity != null){
            // a response for an earlier video is ignored
            if(detailEntity.getVid().equals(currentVid)&&!isReleased){
                this.detail = detailEntity;
                title = detail.getTitle();
                currentVid = detail.getVid();
                // The head title is taken only when it is present and non-empty; otherwise it
                // keeps the value reset left.
                if(detail.getRelate_head() != null && !TextUtils.isEmpty(detail.getRelate_head().getTitle())){
                    relateHeadTitle = detail.getRelate_head().getTitle();
                }

                // Sends the server's comment total to the tab before the rows are rebuilt and
                // success is reported.
                int commentTotal = detail.getCommentTotal();
                EventBus.getDefault().post(new UpdateDetailsTabEvent(commentTotal));
                buildViewTypes();
                sendSuccessMessage();
            }else {
                // A stale response only refreshes the next-button state; neither success nor error
                // is reported.
                handler.sendEmptyMessage(MSG_NEXT_STATE);
                LogUtils.debug(TAG,"this is previous video request ");
            }
        }else {
            handler.sendEmptyMessage(MSG_NEXT_STATE);
            sendErrorMessage();
        }
    }

    /**
     * Returns an empty string while no detail is held, as getPic does.
     */
    public String getWebUrl(){
        if(detail != null){
            return detail.getWebUrl();
        }
        return "";
    }

    public String getPic(){
        if(detail != null){
            return detail.getPic();
        }
        return "";
    }

    public boolean isFav() {
        return detail != null && detail.isFav();
    }

    /**
     * Changes only the cached detail; nothing is sent to the server.
     */
    public void setFav(boolean fav){
        if(detail != null){
            detail.setIs_fav(fav);
        }
    }

    /**
     * Rows come out in this order: the brief, an optional ad from the first related entry, one row
     * per remaining related video, then an optional ad from the detail itself. For example,
     * related [ad with style ad_image_large, v1, v2] and a detail ad with style ad_image_half give
     * BRIEF, AD_LARGE, REC v1, REC v2, AD_HALF.
     */
    private void buildViewTypes() {
       if(detail != null){
           viewTypes.clear();

           relatedVideos.clear();
           relatedVideos.addAll(detail.getRelate_video());

           viewTypes.add(new ViewTypeModel(ViewTypeModel.BRIEF, this));

           // the first related entry may carry an ad instead of a video
           if(relatedVideos.size() > 0 && relatedVideos.get(0) != null){
               AdCfgEntity adCfgEntity = relatedVideos.get(0).getAd();
               if (adCfgEntity != null) {
                   String adStyle  = adCfgEntity.getStyle();
                   // The ad entry is removed even when its style matches neither case, so it is
                   // never shown as a video nor picked as next.
                   relatedVideos.remove(0);
                   if ("ad_image_large".equals(adStyle)) {
                       viewTypes.add(new ViewTypeModel(ViewTypeModel.AD_LARGE, adCfgEntity));
                   } else if ("ad_image_detail_half".equals(adStyle)) {
                       viewTypes.add(new ViewTypeModel(ViewTypeModel.AD_HALF, adCfgEntity));
                   }
               }

           }
           // Picked after the ad entry is gone. The next-button state is then sent and computed
           // from the updated related list.
           pickRandomRelated();
           handler.sendEmptyMessage(MSG_NEXT_STATE);
           int size = relatedVideos.size();
           for(int i = 0;i<size;i++){
               viewTypes.add(new ViewTypeModel(ViewTypeModel.REC,relatedVideos.get(i)));
           }

           if(detail != null && detail.getAd() != null){
               AdCfgEntity adCfgEntity = detail.getAd();
               String adStyle = adCfgEntity.getStyle();
               if ("ad_image_half".equals(adStyle)) {
                   viewTypes.add(new ViewTypeModel(ViewTypeModel.AD_HALF, adCfgEntity));
               } else if ("ad_image_large".equals(adStyle)) {
                   viewTypes.add(new ViewTypeModel(ViewTypeModel.AD_LARGE, adCfgEntity));
               }
           }
       }
    }

    private void sendErrorMessage() {
        if(isUiShown){
            handler.sendEmptyMessage(MSG_DETAIL_ERROR);
        }else{
            handler.sendEmptyMessageDelayed(MSG_DETAIL_ERROR,delayMillis);
        }
    }

    private void sendSuccessMessage() {
        LogUtils.debug(TAG, "loadSuccess isUiShow: "+isUiShown);
        if(isUiShown){
            handler.sendEmptyMessage(MSG_DETAIL_SUCCESS);
        }else{
            handler.sendEmptyMessageDelayed(MSG_DETAIL_SUCCESS, delayMillis);
        }

    }

    /**
     * Copies the given elements into the owned list rather than replacing it.
     */
    public void setViewTypes(ArrayList<ViewTypeModel> viewTypes) {
        this.viewTypes.clear();
        this.viewTypes.addAll(viewTypes);
    }

    /**
     * Goes one step back in the history and plays that entry. With no earlier entry it shows a
     * toast, unless the helper is released.
     */
    public void playPrevious() {
        PlayerEntity previous = popPrevious();
        if (previous != null) {
            play(previous);
        } else {
            if(!isReleased){
                ToastUtils.showToast(KmApplicationLike.mContext, "没有历史视频了~");
            }
        }
    }

    public void playNext() {
        PlayerEntity entity = buildNextVideo();
        LogUtils.debug(TAG, "playNext()");
        if (entity != null) {
            play(entity);
        } else {
            if(!isReleased){
                ToastUtils.showToast(KmApplicationLike.mContext, "已经是最后一个视频了!");
            }
        }
    }

    /**
     * Returns the entry before the current one and removes the current one. With [A, B, C] at
     * index 2 it returns B and leaves [A, B]; play then finds B at index 1.
     */
    public PlayerEntity popPrevious() {
        PlayerEntity previous = null;
        if (hasPrevious() && (currentIndex - 1) <= playHistory.size()) {
            previous = playHistory.get(currentIndex - 1);
            playHistory.remove(currentIndex);
        }
        return previous;
    }

    private void pickRandomRelated() {
        nextVideo = null;
        if (hasRelated()) {
            // Uniform index from 0 to size minus 1.
            int random = new Random().nextInt(relatedVideos.size());
            if (random < relatedVideos.size()) {
                nextVideo = relatedVideos.get(random);
            }
        }
    }

    /**
     * Builds a fresh entity from the picked related video, with its play link validated; null when
     * none was picked. nextVideo is not cleared here.
     */
    public PlayerEntity buildNextVideo() {
        PlayerEntity playerEntity = null;
        if (nextVideo != null) {
            playerEntity = VideoPlayerHelper.createEntity(nextVideo.getVid(), nextVideo.getPic(), VideoUriHelper.validatePlayUrl(nextVideo.getPlaylink()));
            playerEntity.setTitle(nextVideo.getTitle());
        }
        return playerEntity;
    }

    public boolean hasPrevious() {
        return currentIndex > 0;
    }

    public boolean hasRelated() {
        return relatedVideos.size() > 0;
    }

    /**
     * Clears per-video state only: the history, related list, rows, view and isUiShown survive. It
     * also clears isReleased, so play after release makes the helper active again.
     */
    public void reset() {
        LogUtils.debug(TAG, "helper: reset()");
        detail = null;
        relateHeadTitle = "";
        currentVid = "";
        currentIndex = 0;
        currentPlayer = null;
        nextVideo = null;
        isPrepared = false;
        isReleased = false;
    }

    /**
     * isReleased is set after reset, which would otherwise clear it. isUiShown is cleared so the
     * next first load is delayed again.
     */
    public void release() {
        reset();
        view = null;
        isUiShown = false;
        isReleased = true;
        viewTypes.clear();
        relatedVideos.clear();
        playHistory.clear();
        handler.removeCallbacksAndMessages(null);
    }
}
