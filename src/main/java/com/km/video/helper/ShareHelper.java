/*
 * Prepares a ShareContent and starts a share through ShareManager's builders. The target URL is
 * first tagged with a platform parameter. The video media and share text are then built, and the
 * share type selects a plain text share, a text-with-media share or a video share. An empty target
 * URL ends in a toast instead of a share, and a listener records a share statistic when a result
 * arrives.
 */
package com.km.video.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.km.video.callback.ShareResultListener;
import com.km.video.statistic.StatisticReporter;
import com.km.video.share.content.ShareContent;
import com.km.video.utils.LogUtils;
import com.km.video.utils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareHelper extends ShareManager {

    public static void share(Activity activity, ShareContent shareInfo) {
        // Runs first so the media and share text below use the tagged URL.
        toSharePlatform(shareInfo);

        ShareStatisticListener shareListener = new ShareStatisticListener(activity);
        shareListener.setShareInfo(shareInfo);

        // A non-empty title is passed to setImage, together with the payload type, before the
        // media is built.
        if (!TextUtils.isEmpty(shareInfo.title)) {
            LogUtils.log("ShareHelper", "share_pic: " + shareInfo.title);
            shareInfo.setImage(activity, shareInfo.title, shareInfo.payloadType);
        }

        if (!TextUtils.isEmpty(shareInfo.targetUrl)) {
            String content;
            String title;
            // 7: 新浪微博
            if (shareInfo.type == 7) {
                // For type 7 the prefixed text goes into content and the link text into title, the
                // reverse of other types. Example: for a non-7 type, content "X" and default text
                // "Y" give title "【看点啥】X" and content "点击查看更多《Y》视频内容".
                content = "【看点啥】" + shareInfo.content;
                title = "点击查看更多《" + shareInfo.getDefaultText() + "》视频内容";
            } else {
                title = "【看点啥】" + shareInfo.content;
                content = "点击查看更多《" + shareInfo.getDefaultText() + "》视频内容";
            }
            shareInfo.setVideoMedia(title, shareInfo.targetUrl, content);

            // 6: 系统分享
            if (shareInfo.type == 6) {
                // The system share sends plain text: the raw content, a newline, then the URL.
                shareInfo.shareText = shareInfo.content + "\n" + shareInfo.targetUrl;
                createTextShare(activity, shareInfo)
                        .setCallback(shareListener)
                        .share();
            } else if (shareInfo.type == 7) {
                // Type 7 text is the prefixed content followed directly by the URL, with no
                // separator.
                shareInfo.shareText = content + shareInfo.targetUrl;
                createTextMediaShare(activity, shareInfo)
                        .setCallback(shareListener)
                        .share();
            } else {
                createVideoShare(activity, shareInfo)
                        .setCallback(shareListener)
                        .share();
            }

        } else {
            ToastUtils.showToast(activity.getApplicationContext(), "分享连接为空!");
        }
    }


    public static void toSharePlatform(ShareContent shareInfo) {
        String platform = "";
        // Types without a case, such as 4, leave platform empty, so the URL comes back unchanged.
        switch (shareInfo.type) {
            case 0:
                platform = "qq";
                break;

            case 1:
                platform = "qqzone";
                break;

            case 2:
                platform = "wx";
                break;

            case 3:
                platform = "wx_circle";
                break;

            case 5:
                platform = "app_copy";
                break;

            case 6:
                platform = "system";
                break;

            case 7:
                platform = "sina_wb";
                break;

            default:
                break;
        }
        String shareUrl = shareInfo.targetUrl;

        try {
            if (!TextUtils.isEmpty(platform) && !TextUtils.isEmpty(shareUrl)) {
                // For example, "a?b=1&c=2" becomes "a?b=1&c=2&platform=wx", and "a" becomes
                // "a?platform=wx". A URL with "?" but no "&", such as "a?b=1", becomes
                // "a?b=1&platform=wx".
                if (shareUrl.contains("&") || shareUrl.contains("?")) {
                    shareUrl += "&platform=" + platform;
                } else if (!shareUrl.contains("?")) {
                    shareUrl += "?platform=" + platform;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Written back on every call, even when no parameter was added.
        shareInfo.targetUrl = shareUrl;
    }

    static class ShareStatisticListener extends ShareResultListener {

        public ShareStatisticListener(Activity activity) {
            super(activity);
        }

        /**
         * Calls the parent handler first, then records the platform name with the share's image
         * URL and content; activity and shareInfo are fields inherited from ShareResultListener.
         */
        @Override
        public void onResult(SHARE_MEDIA shareMedia) {
            LogUtils.log("gex", "onResult: " + shareMedia);
            super.onResult(shareMedia);

            StatisticReporter.recordDetailShareSuccess(activity.getApplicationContext(),
                    shareMedia.toString(), shareInfo.imageUrl, shareInfo.content);
        }
    }
}
