/*
 * Holds the share-channel lists shown in the share panels and builds Umeng ShareAction objects for
 * a chosen channel. A static initializer fills shareTargets, shareTargetMap and replayShareTargets
 * with ShareContent entries whose int type selects the channel. Each create method checks
 * permissions, converts that type to a SHARE_MEDIA with toSharePlatform, and attaches text or
 * media from the ShareContent. The returned action is configured but not started, so the caller
 * triggers the share.
 */
package com.km.video.helper;

import android.app.Activity;

import com.km.video.R;
import com.km.video.share.content.ShareContent;
import com.km.video.utils.PermissionUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用分享管理
 */

public class ShareManager {
    public static volatile ShareManager instance;

    /**
     * Returns the shared instance, creating it when none exists yet.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                instance = new ShareManager();
            }
        }
        return instance;
    }

    public ShareManager() {
        init();
    }
    /**
     * List order is the panel order: types 2, 3, 0, 1, 7, 5, 6.
     */
    public static ArrayList<ShareContent> shareTargets = new ArrayList<>();     // 分享面板 分享渠道配置
    /**
     * Holds only five channels, keyed "wechat", "friend", "qq", "qzone" and "system"; types 7 and
     * 5 have no map entry. Its values are ShareContent objects separate from those in
     * shareTargets.
     */
    public static Map<String, ShareContent> shareTargetMap = new HashMap<>();     // 分享面板 分享渠道配置

    /**
     * Starts with type 8, followed by types 2, 3, 0, 1 and 7.
     */
    public static ArrayList<ShareContent> replayShareTargets = new ArrayList<>(); // 回播分享渠道配置
    static {
        if(shareTargets.size() == 0){
            shareTargets.add(new ShareContent(2,"", R.drawable.ys_share_wechat));
            shareTargetMap.put("wechat",new ShareContent(2,"", R.drawable.ys_share_wechat));

            shareTargets.add(new ShareContent(3, "", R.drawable.ys_share_friend));
            shareTargetMap.put("friend",new ShareContent(3, "", R.drawable.ys_share_friend));

            shareTargets.add(new ShareContent(0,"QQ", R.drawable.ys_share_qq));
            shareTargetMap.put("qq",new ShareContent(0,"QQ", R.drawable.ys_share_qq));

            shareTargets.add(new ShareContent(1,"", R.drawable.ys_share_qzine));
            shareTargetMap.put("qzone",new ShareContent(1,"", R.drawable.ys_share_qzine));

            shareTargets.add(new ShareContent(7, "", R.drawable.ys_share_sina));

            shareTargets.add(new ShareContent(5, "", R.drawable.ys_share_line));

            shareTargets.add(new ShareContent(6, "", R.drawable.ys_share_more));
            shareTargetMap.put("system",new ShareContent(6, "", R.drawable.ys_share_more));

        }

        if(replayShareTargets.size() == 0) {
            replayShareTargets.add(new ShareContent(8, "", R.drawable.ys_share_inner_replay));
            replayShareTargets.add(new ShareContent(2, "", R.drawable.ys_share_wechat));
            replayShareTargets.add(new ShareContent(3, "", R.drawable.ys_share_friend));
            replayShareTargets.add(new ShareContent(0, "QQ", R.drawable.ys_share_qq));
            replayShareTargets.add(new ShareContent(1, "", R.drawable.ys_share_qzine));
            replayShareTargets.add(new ShareContent(7, "", R.drawable.ys_share_sina));
        }
    }

    public void init(){

    }

    /**
     * Checks permissions before building; the action carries only content.shareText.
     */
    public static ShareAction createTextShare(Activity context, ShareContent content) {
        PermissionUtils.checkPermissions(context);
        SHARE_MEDIA medias = toSharePlatform(content);
        ShareAction share = new ShareAction(context).setPlatform(medias)
                .withText(content.shareText);
        return share;
    }

    public static ShareAction createTextMediaShare(Activity context, ShareContent content) {
        PermissionUtils.checkPermissions(context);
        SHARE_MEDIA medias = toSharePlatform(content);
        // Attaches content.image and content.shareText together on one action.
        ShareAction share = new ShareAction(context).withMedia(content.image).withText(content.shareText).setPlatform(medias);

        return share;
    }

    public static ShareAction createPictureShare(Activity context, ShareContent content) {
        PermissionUtils.checkPermissions(context);
        SHARE_MEDIA medias = toSharePlatform(content);
        // Attaches content.webMedia, not content.image.
        ShareAction share = new ShareAction(context).setPlatform(medias)
                .withMedia(content.webMedia);
        return share;
    }

    public static ShareAction createVideoShare(Activity context, ShareContent content){
        PermissionUtils.checkPermissions(context);
        SHARE_MEDIA medias = toSharePlatform(content);
        // Attaches content.videoMedia as the only payload.
        ShareAction share = new ShareAction(context).setPlatform(medias)
                .withMedia(content.videoMedia);
        return share;
    }

    /**
     * Example: type 3 gives SHARE_MEDIA.WEIXIN_CIRCLE and type 6 gives SHARE_MEDIA.MORE. Type 4
     * maps to WEIXIN_FAVORITE although no list above uses it, and types without a case, such as 5
     * and 8, return null.
     */
    private static SHARE_MEDIA toSharePlatform(ShareContent content){
        SHARE_MEDIA share_medias = null;
        switch (content.type) {
            case 6:
                share_medias = SHARE_MEDIA.MORE;
                break;

            case 0:
                share_medias = SHARE_MEDIA.QQ;
                break;

            case 1:
                share_medias = SHARE_MEDIA.QZONE;
                break;

            case 7:
                share_medias = SHARE_MEDIA.SINA;
                break;

            case 2:
                share_medias = SHARE_MEDIA.WEIXIN;
                break;

            case 4:
                share_medias = SHARE_MEDIA.WEIXIN_FAVORITE;
                break;

            case 3:
                share_medias = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
        }
        return share_medias;
    }

}
