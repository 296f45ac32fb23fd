/*
 * Shows a large-image ad row in the detail list. The constructor inflates the layout, caches the
 * child views and sizes the image to a 16:9 box across the screen width less the side margins.
 * bind resets the views and passes the config's ad list, page and position to
 * AdViewFactory.buildLargeAd, then hides the detail text once an ad loads. Closing goes through
 * closeAd, whether it comes from the close button or from the factory's onAdClosed callback;
 * closeAd reports the model to the listener and collapses the bottom spacer.
 */
package com.km.video.detail.brief2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.ad.bean.AdCfgEntity;
import com.km.video.ad.bean.AdDataEntity;
import com.km.video.ad.bean.AdEntity;
import com.km.video.callback.AdListener;
import com.km.video.entity.detail.ViewTypeModel;
import com.km.video.helper.AdViewFactory;
import com.km.video.utils.LogUtils;
import com.km.video.utils.ScreenUtils;

import java.util.List;

/**
 * 大图
 */

public class AdLargeHolder extends BaseHolder {
    private View rootView = null;
    private View bottomSpace = null;
    private Context context = null;
    private TextView adClose;
    private TextView adTitle;
    private TextView adName;
    private TextView adDownload;
    private TextView adDetail;
    private ImageView adView;
    private ImageView adMore;

    public AdLargeHolder(Context context) {
        this.context = context;
        // rootView must be assigned before any findView call, since findView looks up children
        // through getView().
        this.rootView = LayoutInflater.from(context).inflate(R.layout.ys_ad_large, null, false);
        adClose = (TextView) findView(R.id.ad_close);
        bottomSpace = findView(R.id.ad_bottom_space);
        adTitle = (TextView) findView(R.id.ad_title);
        adName = (TextView) findView(R.id.ad_name);
        adDownload = (TextView) findView(R.id.ad_download);
        adDetail = (TextView) findView(R.id.ad_detail);
        adView = (ImageView) findView(R.id.ad_view);
        adMore = (ImageView) findView(R.id.ad_more);

        TextView adTitle = (TextView) rootView.findViewById(R.id.ad_title);

        ImageView adImageView = (ImageView) rootView.findViewById(R.id.ad_view);
        // The width is the screen width less 8 dp on each side, and the height is that width times
        // 9/16 using integer division, plus 4 px. Example: a 1080 px screen at 3x density gives a
        // 24 px margin, (1080 - 48) / 16 = 64, 64 * 9 = 576, so the height is 580.
        int margin = ScreenUtils.dpToPx(this.context, 8);
        int bmpW = (ScreenUtils.getScreenWidth(this.context) - margin * 2) / 16 * 9;
        int height = bmpW + 4;
        // The left, right and bottom margins equal the margin subtracted above, so when the parent
        // spans the screen, the drawn width matches the width the height was computed from.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        layoutParams.setMargins(margin, 0, margin, margin);
        adImageView.setLayoutParams(layoutParams);
    }

    @Override
    public void bind(final ViewTypeModel model) {
        // An empty payload is logged and leaves the views untouched.
        if (model.mObj == null) {
            LogUtils.debug("ad", "ad config is null");
            return;
        }

        // Each bind starts with close shown and the more icon hidden.
        adClose.setVisibility(View.VISIBLE);
        adMore.setVisibility(View.INVISIBLE);
        adClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd(model);
            }
        });

        AdCfgEntity ad = (AdCfgEntity) model.mObj;
        if (null != ad) {
            // The spacer is shown again on every bind because closeAd hides it; without this, a
            // reused holder would keep the collapsed gap.
            bottomSpace.setVisibility(View.VISIBLE);
            adTitle.setText("");
            adName.setText("");
            adView.setImageResource(R.mipmap.ys_default_large_bg);
            adDownload.setVisibility(View.GONE);

            List<AdEntity> adEntities = ad.getAdList();
            String fid = ad.getPage();
            String position = ad.getPosition();

            //展示广告
            AdViewFactory.buildLargeAd(context, getView(), adEntities, 8, fid, position, true, ad.hashCode(), new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    closeAd(model);
                }

                @Override
                public void onAdLoaded(AdDataEntity adDataEntity) {
                    // After the factory reports a loaded ad, the detail text view is hidden; a
                    // failure leaves it as it is.
                    super.onAdLoaded(adDataEntity);
                    if (adDetail != null) {
                        adDetail.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAdFailed() {
                    super.onAdFailed();
                }
            });
        }
    }

    /**
     * The spacer is hidden only when a listener exists, so a close with no listener changes
     * nothing on screen.
     */
    private void closeAd(ViewTypeModel model) {
        if (listener != null) {
            listener.onResult(model);
            bottomSpace.setVisibility(View.GONE);
        }
    }


    @Override
    public View getView() {
        return rootView;
    }
}
