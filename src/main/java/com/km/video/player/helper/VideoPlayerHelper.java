/*
 * Keeps a single PlayerView and moves it between a list row, the top of a detail page and the
 * Activity content view for fullscreen. Each attach method obtains the player for the given
 * Activity, undoes fullscreen if needed, reparents it with moveTo and sets the matching controller
 * style, while mode and fullFromList record where it sits. The owner Activity is held weakly, and
 * a call from another Activity destroys the old player and creates a new one. release resets mode,
 * list position and the current entity.
 */
package com.km.video.player.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.km.video.entity.MainEntity;
import com.km.video.entity.player.PlayerEntity;
import com.km.video.player.KmPlayerController;
import com.km.video.player.PlayerView;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.OrientationUtils;

import java.lang.ref.WeakReference;

/**
 * 全局唯一的播放器，在列表行、详情页顶部和全屏之间移动。
 * 列表模式对应 KmPlayerController.STYLE_LIST，详情页顶部对应 STYLE_TOP，全屏对应 STYLE_FULL。
 * 注意：PlayerView.exitFullScreen() 切到全屏界面，enterFullScreen() 切回小屏界面。
 */
public class VideoPlayerHelper {

    /**
     * Placement states: none after release, list row, detail-page top, and fullscreen, whose
     * origin is kept in fullFromList.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_LIST = 1;
    private static final int MODE_SMALL = 2;
    private static final int MODE_FULL = 3;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile VideoPlayerHelper instance;

    private PlayerView player;
    private WeakReference<Activity> owner = new WeakReference<>(null);
    /**
     * Page or category name handed to the player before playback and matched by pauseByVid when
     * list playback is released.
     */
    private String tag = "";
    /**
     * position and itemCode identify the list row holding the player; -1 and 0 mean no row.
     */
    private int position = -1;
    private int itemCode = 0;
    private MainEntity mainEntity;
    private PlayerEntity playerEntity;
    private int mode = MODE_NONE;
    // 全屏是从列表进入的
    private boolean fullFromList = false;

    private VideoPlayerHelper() {
    }

    public static VideoPlayerHelper getInstance() {
        if (instance == null) {
            synchronized (VideoPlayerHelper.class) {
                if (instance == null) {
                    instance = new VideoPlayerHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 用列表数据构造播放实体，有直接播放地址时可以秒开
     */
    public static PlayerEntity createEntity(String vid, String pic, String playUrl) {
        PlayerEntity entity = new PlayerEntity();
        entity.vid = vid;
        entity.pic = pic;
        PlayerEntity.PlayLinkEntity link = new PlayerEntity.PlayLinkEntity();
        link.normal = playUrl;
        entity.setPlaylink(link);
        // An empty or null playUrl leaves the direct-URL flag false.
        entity.setHasUrlWithList(!TextUtils.isEmpty(playUrl));
        return entity;
    }

    public static PlayerEntity createPlayerEntity(String vid, String pic, String playUrl) {
        return createEntity(vid, pic, playUrl);
    }

    /**
     * 统计用的页面后缀
     */
    public static String getDetailPageSuffix(int style) {
        switch (style) {
            case KmPlayerController.STYLE_LIST:
                return "列表页";
            case KmPlayerController.STYLE_TOP:
                return "详情页";
            case KmPlayerController.STYLE_FULL:
                return "全屏";
            default:
                return "";
        }
    }

    private Activity getOwner() {
        return owner.get();
    }

    private PlayerView obtainPlayer(Activity activity) {
        // A player tied to another Activity is destroyed and recreated; release also sets mode to
        // none, so the following leaveFullScreen does nothing for the new player.
        if (player == null || getOwner() != activity) {
            release();
            player = new PlayerView(activity);
        }
        // The owner reference is refreshed on every call, even when the existing player is kept.
        owner = new WeakReference<>(activity);
        return player;
    }

    // 把播放器从当前父容器移到 container
    private void moveTo(ViewGroup container) {
        ViewParent parent = player.getParent();
        // When the player already sits in the target container, it is left attached instead of
        // being removed and re-added.
        if (parent == container) {
            return;
        }
        // A View can have only one parent, so it must leave the old one before addView, which
        // otherwise throws IllegalStateException.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(player);
        }
        container.addView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // 从全屏回来时恢复小屏界面
    private void leaveFullScreen(Activity activity) {
        // Only a fullscreen player needs its small-screen UI and status bar restored.
        if (mode == MODE_FULL) {
            player.enterFullScreen();
            if (activity != null) {
                ImmersiveUtils.showStatusBar(activity);
            }
        }
    }

    /**
     * 把播放器放进列表行
     */
    public VideoPlayerHelper attachToList(Activity activity, ViewGroup container, int position, int itemCode) {
        obtainPlayer(activity);
        leaveFullScreen(activity);
        moveTo(container);
        player.setStyle(KmPlayerController.STYLE_LIST);
        mode = MODE_LIST;
        fullFromList = false;
        // 同一条目重新绑定时保留 setTag 设的分类名，否则默认用页面名
        if (this.itemCode != itemCode || TextUtils.isEmpty(tag)) {
            tag = activity.getClass().getSimpleName();
        }
        this.position = position;
        this.itemCode = itemCode;
        return this;
    }

    public VideoPlayerHelper setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * 把播放器放进详情页顶部
     */
    public VideoPlayerHelper attachSmallPlayer(Activity activity, ViewGroup container) {
        obtainPlayer(activity);
        leaveFullScreen(activity);
        moveTo(container);
        player.setStyle(KmPlayerController.STYLE_TOP);
        mode = MODE_SMALL;
        fullFromList = false;
        // Clearing the row identity makes isSamePosition false for every list item while the
        // player is on the detail page.
        resetPosition();
        return this;
    }

    private void attachToContent(Activity activity) {
        obtainPlayer(activity);
        // android.R.id.content is the Activity content frame, so MATCH_PARENT there covers the
        // whole content area.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        moveTo(content);
        player.setStyle(KmPlayerController.STYLE_FULL);
        player.exitFullScreen();
        ImmersiveUtils.hideStatusBar(activity);
        // fullFromList is left to the callers, which know where fullscreen was entered from.
        mode = MODE_FULL;
    }

    /**
     * 详情页全屏：播放器铺满 Activity 内容区
     */
    public VideoPlayerHelper attachFullScreen(Activity activity) {
        attachToContent(activity);
        fullFromList = false;
        return this;
    }

    /**
     * 列表全屏；宽视频同时转为横屏。退出时列表刷新会通过 attachToList 放回原行
     */
    public void attachListFullScreen(Activity activity) {
        // The mode is read before attachToContent, which overwrites it with MODE_FULL.
        boolean fromList = mode == MODE_LIST;
        attachToContent(activity);
        fullFromList = fromList;
        if (player.isFullScreen()) {
            OrientationUtils.switchToLandscape(activity);
        }
    }

    /**
     * 转回竖屏后，把播放器放回详情页顶部
     */
    public void resumeTopSmallPlayer(Activity activity, ViewGroup container) {
        // Unlike the attach methods, this never creates a player and leaves the list row identity
        // unchanged.
        if (player == null) {
            return;
        }
        leaveFullScreen(activity);
        moveTo(container);
        player.setStyle(KmPlayerController.STYLE_TOP);
        mode = MODE_SMALL;
        fullFromList = false;
    }

    public void playVideo(PlayerEntity entity) {
        if (player == null) {
            return;
        }
        playerEntity = entity;
        // The tag is passed right before playback, so a setTag after attachToList takes effect on
        // this call.
        player.setActivityName(tag);
        player.play(entity);
    }

    /**
     * 复用的列表行里如果还挂着别的条目的播放器，就把它移走
     */
    public void detachListPlayer(ViewGroup container, int position) {
        // A recycled row loses the player only when it holds it and belongs to another position;
        // the row that owns it keeps it.
        if (player != null && player.getParent() == container && this.position != position) {
            container.removeView(player);
        }
    }

    /**
     * 播放器离开前，在容器里放一张当前画面，行内保持有图
     */
    public void showLastFrame(Context context, ViewGroup container) {
        if (player == null) {
            return;
        }
        // The snapshot is added to the container and stays there after the player moves away; a
        // null frame adds nothing.
        Bitmap frame = player.getCurrentFrame();
        if (frame != null) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(frame);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void resetPosition() {
        position = -1;
        itemCode = 0;
    }

    public boolean isSamePosition(int itemCode) {
        // Also true in fullscreen entered from the list, because isListMode counts that case.
        return player != null && isListMode() && this.itemCode == itemCode;
    }

    public int getCurPos() {
        return position;
    }

    public int getPlayingPosition() {
        return getCurPos();
    }

    public MainEntity getMainEntity() {
        return mainEntity;
    }

    public void setMainEntity(MainEntity mainEntity) {
        this.mainEntity = mainEntity;
    }

    public String getVid() {
        // An empty string instead of null lets isSameVid and isCurrentVideo compare without a null
        // check.
        return playerEntity == null || playerEntity.getVid() == null ? "" : playerEntity.getVid();
    }

    public boolean isSameVid(String vid) {
        // An empty vid never matches, even when no entity is loaded.
        return player != null && !TextUtils.isEmpty(vid) && vid.equals(getVid());
    }

    public boolean isPausedVid(String vid) {
        // The same video is loaded but isPrepared2 reports it is not playing.
        return isSameVid(vid) && !player.isPrepared2();
    }

    public boolean isCurrentVideo(PlayerEntity entity) {
        // Unlike isSameVid, this needs no live player, only a matching non-empty vid.
        return entity != null && !TextUtils.isEmpty(entity.getVid()) && entity.getVid().equals(getVid());
    }

    /**
     * 播放器存在且正在播放
     */
    public boolean isPlaying() {
        return player != null && player.isPrepared2();
    }

    public boolean isListMode() {
        // MODE_NONE counts as neither list nor small mode; fullscreen is assigned to one of them
        // by fullFromList.
        return mode == MODE_LIST || (mode == MODE_FULL && fullFromList);
    }

    /**
     * 详情页播放（顶部小屏或由其进入的全屏）
     */
    public boolean isSmallMode() {
        return mode == MODE_SMALL || (mode == MODE_FULL && !fullFromList);
    }

    public boolean isAttached(Activity activity) {
        // Also requires the player to be in a view hierarchy, whereas isActivityOf checks
        // ownership only.
        return player != null && getOwner() == activity && player.getParent() != null;
    }

    public boolean isActivityOf(Activity activity) {
        return player != null && getOwner() == activity;
    }

    /**
     * 播放器已被别的页面拿走（或已释放），调用方需要重新开始自己的播放
     */
    public boolean isFromOtherActivity(Activity activity) {
        return player == null || getOwner() != activity;
    }

    public boolean canAttachFullScreen(Activity activity) {
        // Fullscreen needs a player owned by this Activity and an entity set by playVideo.
        return player != null && getOwner() == activity && playerEntity != null;
    }

    public PlayerView getPlayer() {
        return player;
    }

    public PlayerView getPlayerView() {
        return player;
    }

    /**
     * 列表滑出、刷新或切换时调用，tag 为页面或分类名：释放该页面的列表播放器
     */
    public void pauseByVid(String tag) {
        // Matches either the current tag or the owner Activity's simple class name, so the page
        // name still works after setTag replaced it; detail-page playback is never released here.
        if (player != null && isListMode() && tag != null
                && (tag.equals(this.tag) || (getOwner() != null && tag.equals(getOwner().getClass().getSimpleName())))) {
            release();
        }
    }

    public void releasePlayer(String tag) {
        pauseByVid(tag);
    }

    public void pauseListPlayer() {
        if (player != null && isListMode()) {
            release();
        }
    }

    /**
     * 页面 onPause 时调用
     */
    public void pausePlayer(Activity activity) {
        if (player != null && getOwner() == activity) {
            player.onPause();
        }
    }

    public void resume(Activity activity) {
        pausePlayer(activity);
    }

    /**
     * 页面 onResume 时调用，用户主动暂停的不恢复
     */
    public void resumePlayer(Activity activity) {
        if (player != null && getOwner() == activity) {
            player.onResume();
        }
    }

    public void stopPlayer(Activity activity) {
        resumePlayer(activity);
    }

    /**
     * 页面 finish 时调用；activity 为 null 表示不管属于哪个页面都释放
     */
    public void releaseOnFinish(Activity activity) {
        // A null activity releases the player whichever Activity owns it.
        if (player != null && (activity == null || getOwner() == activity)) {
            release();
        }
    }

    public void exit2(Activity activity) {
        releaseOnFinish(activity);
    }

    private void release() {
        if (player != null) {
            // Fullscreen hid the status bar, so it is shown again before the player is destroyed.
            if (mode == MODE_FULL && getOwner() != null) {
                ImmersiveUtils.showStatusBar(getOwner());
            }
            player.onDestroy();
            ViewParent parent = player.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(player);
            }
            player = null;
        }
        // Owner, tag and mainEntity are kept; the kept tag still feeds the tag choice in
        // attachToList.
        playerEntity = null;
        mode = MODE_NONE;
        fullFromList = false;
        resetPosition();
    }

    public void setPlayerActionListener(KmPlayerController.ActionListener listener) {
        // Listeners go only to the current player; a player later created by obtainPlayer does not
        // receive them, so they must be set again after it is recreated.
        if (player != null) {
            player.setPlayerActionListener(listener);
        }
    }

    public void setPlayerCallback(PlayerView.PlayerCallback callback) {
        if (player != null) {
            player.setOnKmPlayerCallBack(callback);
        }
    }

    public void setFavourite(boolean favourite) {
        if (player != null) {
            player.setFavourite(favourite);
        }
    }

    public void setUserPause(boolean userPause) {
        if (player != null) {
            player.setUserPause(userPause);
        }
    }
}
