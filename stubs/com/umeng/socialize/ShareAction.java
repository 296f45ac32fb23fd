// Stand-in for Umeng share SDK's ShareAction (share service): reports the share as done to its UMShareListener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    /** 已送到各平台的分享，按先后：平台、文字、链接、标题 */
    public static final java.util.List<String[]> delivered = new java.util.ArrayList<>();

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private Object media;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction withMedia(UMVideo video) {
        this.media = video;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        final UMShareListener listener = callback;
        final SHARE_MEDIA target = platform;
        if (target == null || !UMShareAPI.get(activity).isInstall(activity, target)) {
            if (listener != null) {
                // 2008：没有可用的分享客户端
                final Throwable error = new IllegalStateException("2008 no client for " + target);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(target, error);
                    }
                });
            }
            return;
        }
        if (listener != null) listener.onStart(target);
        String url = media instanceof BaseMediaObject ? ((BaseMediaObject) media).url : null;
        String title = media instanceof BaseMediaObject ? ((BaseMediaObject) media).title : null;
        synchronized (delivered) {
            delivered.add(new String[]{target.name(), text, url, title});
        }
        if (target == SHARE_MEDIA.MORE) {
            // 系统分享：交给系统的分享面板
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivity(Intent.createChooser(send, null));
        }
        // Reports success as soon as the share is recorded, and only MORE opens anything, the
        // system chooser; Umeng's own share hands the content to the platform's app and reports
        // the result that app gives back.
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(target);
                }
            });
        }
    }
}
