/*
 * Singleton that places floating overlay views into an activity's content frame: an optional ad
 * image with a close button above it, and a subject button below. setFloatAd must be called before
 * showFloatAd, which reads the stored ad config. The ad is added only when that config is enabled
 * and has a non-empty image, while the subject button is added on every call and starts hidden.
 * The created views are kept in fields, so the visibility and alpha setters act on the views from
 * the latest showFloatAd call.
 */
package com.km.video.helper;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.entity.ConfigData;
import com.km.video.glide.GlideLoader;
import com.km.video.utils.ScreenUtils;

/**
 * 悬浮广告管理器
 */

public class FloatAdManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance;
     * after clearInstance, the next getInstance starts over with no ad config or listener.
     */
    private volatile static FloatAdManager instance;
    /**
     * Read only inside showFloatAd, so changing it later does not affect views already on screen.
     */
    private ConfigData.InfoEntity.FloatadEntity floatAd;
    /**
     * Both stay null until showFloatAd adds an ad, and they keep pointing at those views even
     * after a click removes them from the layout.
     */
    private ImageView adImageView = null;
    private ImageView closeButton = null;

    private ImageView subjectButton = null;
    /**
     * Looked up at click time, so it may be set before or after showFloatAd.
     */
    private OnSubjectClickListener subjectListener;

    public static FloatAdManager getInstance() {
        if (instance == null) {
            synchronized (FloatAdManager.class) {
                if (instance == null) {
                    instance = new FloatAdManager();
                }
            }
        }
        return instance;
    }


    /**
     * 显示悬浮广告
     *
     * @param activity activity
     */
    public void showFloatAd(final Activity activity) {
        final FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);

        if (floatAd != null && "1".equals(floatAd.getIs_use()) && !TextUtils.isEmpty(floatAd.getImage())) {


            adImageView = new ImageView(activity);
            FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            // Both views are anchored bottom-right: the ad sits 110dp above the bottom edge and
            // the close button 170dp, so the close button is placed 60dp higher.
            adLayoutParams.bottomMargin = ScreenUtils.dpToPx(activity, 110);
            adLayoutParams.rightMargin = ScreenUtils.dpToPx(activity, 10);
            adImageView.setVisibility(View.GONE);
            content.addView(adImageView, adLayoutParams);


            closeButton = new ImageView(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            params.bottomMargin = ScreenUtils.dpToPx(activity, 170);
            params.rightMargin = ScreenUtils.dpToPx(activity, 5);
            closeButton.setBackgroundResource(R.mipmap.ys_home_packetclosed);
            // The close button stays hidden until the image has loaded and onResourceReady shows
            // it.
            closeButton.setVisibility(View.GONE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes both views from the frame; the fields still reference them
                    // afterwards.
                    content.removeView(adImageView);
                    content.removeView(closeButton);
                }
            });
            content.addView(closeButton, params);

            String image = floatAd.getImage();
            adImageView.setVisibility(View.VISIBLE);


            // Aspect ratio of the configured size, used to derive the height from a fixed width.
            // Example: a 200x100 config gives scale 2.0; on a 1080px-wide screen the width is
            // 1080/5 - 25 = 191px and the height is (int)(191 / 2.0) = 95px.
            float scale = (float) floatAd.getWidth() / floatAd.getHeight();
            int width = (ScreenUtils.getScreenWidth(KmApplicationLike.mContext) / 5) - 25;
            // These are the FrameLayout params given to addView above, so gravity and margins are
            // kept while only the size changes.
            FrameLayout.LayoutParams imageViewParam = (FrameLayout.LayoutParams) adImageView.getLayoutParams();
            imageViewParam.width = width;
            imageViewParam.height = (int) (width / scale);
            adImageView.setLayoutParams(imageViewParam);
            adImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Uri uri = Uri.parse(image);
            GlideLoader.loadImageWithPlaceholderListener(KmApplicationLike.mContext, adImageView, uri, 0, new GlideLoader.LoadStateListener() {
                @Override
                public void onResourceReady() {
                    closeButton.setVisibility(View.VISIBLE);
                    // The tap handler is attached only after the image loads, so taps before that
                    // do nothing; an empty url also leaves the ad in place.
                    adImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String link = floatAd.getUrl();
                            if (!TextUtils.isEmpty(link)) {
                                Navigator.openWebPage(activity,link);
                                content.removeView(adImageView);
                                content.removeView(closeButton);
                            }
                        }
                    });
                }

                @Override
                public void onLoadFailed() {

                }
            });
        }

        // Added on every call, hidden, 50dp from the bottom and below the ad; calling showFloatAd
        // again adds another button, and the field moves to the newest one.
        subjectButton = new ImageView(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.bottomMargin = ScreenUtils.dpToPx(activity, 50);
        params.rightMargin = ScreenUtils.dpToPx(activity, 10);
        subjectButton.setBackgroundResource(R.mipmap.ic_special_subject);
        subjectButton.setVisibility(View.GONE);
        subjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subjectListener != null) {
                    subjectListener.onSubjectClick();
                }
            }
        });
        content.addView(subjectButton, params);
    }


    public void setFloatAd(ConfigData.InfoEntity.FloatadEntity floatAd) {
        this.floatAd = floatAd;
    }

    /**
     * 设置专题按钮是否可见
     */
    public void setSubjectVisible(boolean visible) {
        if (subjectButton != null) {
            subjectButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置专题按钮透明度
     */
    public void setSubjectAlpha(float alpha) {
        if (subjectButton != null) {
            subjectButton.setAlpha(alpha);
        }
    }
    /**
     * A non-zero currentRange gives alpha 0.5 and zero gives 0.9; it goes through getInstance, so
     * it acts on whichever instance is current.
     */
    public void updateSubjectAlpha(int currentRange) {
        if (currentRange !=0) {
            FloatAdManager.getInstance().setSubjectAlpha(0.5f);
        } else {
            FloatAdManager.getInstance().setSubjectAlpha(0.9f);
        }
    }

    /**
     * 设置视图控件可见
     */
    public void setViewsVisible(boolean visible) {
        // Shows or hides all three views together, including the close button even if the ad image
        // has not finished loading.
        if (subjectButton != null) {
            subjectButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (adImageView != null) {
            adImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (closeButton != null) {
            closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    public void setSubjectListener(OnSubjectClickListener listener) {
        this.subjectListener = listener;
    }

    /**
     * Only drops the static reference; views already added stay in the activity's layout.
     */
    public void clearInstance() {
        instance = null;
    }

    public interface OnSubjectClickListener {
        void onSubjectClick();
    }
}
