/*
 * Shows a half-screen ad row in the detail list, using an ad config carried in the bound model.
 * The constructor inflates the layout and caches its child views. bind resets those views to
 * placeholders and passes the root view with the config's ad list, page and position to
 * AdViewFactory.buildDetailHalfAd. The close button and the factory's onAdClosed callback both
 * call listener.onResult with the same model, so the owner removes the row the same way in either
 * case.
 */
package com.km.video.detail.brief2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.ad.bean.AdCfgEntity;
import com.km.video.ad.bean.AdDataEntity;
import com.km.video.ad.bean.AdEntity;
import com.km.video.callback.AdListener;
import com.km.video.entity.detail.ViewTypeModel;
import com.km.video.helper.AdViewFactory;

import java.util.List;

/**
 * 半屏广告
 */

public class AdHalfHolder extends BaseHolder {
    private View rootView = null;
    private Context context = null;
    private TextView adClose = null;
    private TextView adTitle;
    private TextView adName;
    private TextView adDownload;
    private ImageView adMore;
    private ImageView adView;

    public AdHalfHolder(Context context) {
        this.context = context;
        initViews();
    }

    /**
     * Inflation has to come first because findView reads children through getView(), which returns
     * rootView; any lookup before this would dereference a null root.
     */
    private void initViews() {
        rootView = LayoutInflater.from(this.context).inflate(R.layout.ys_ad_detail_half, null);
        adClose = (TextView) findView(R.id.ad_close);
        adMore = (ImageView) findView(R.id.ad_more);

        adTitle = (TextView) findView(R.id.ad_title);
        adName = (TextView) findView(R.id.ad_name);
        adView = (ImageView) findView(R.id.ad_view);
        adDownload = (TextView) findView(R.id.ad_download);
    }

    @Override
    public void bind(final ViewTypeModel model) {
        // A model with no payload leaves the views exactly as the previous bind left them.
        if (model.mObj == null) {
            return;
        }

        // Each bind starts with close shown and the more icon hidden, and a tap on the more icon
        // restores this same state.
        adClose.setVisibility(View.VISIBLE);
        adMore.setVisibility(View.INVISIBLE);

        adMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adClose.setVisibility(View.VISIBLE);
                adMore.setVisibility(View.INVISIBLE);
            }
        });

        adClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResult(model);
                }
            }
        });

        // The text is cleared, the small default image is set and the download button is hidden
        // before the factory runs, so a reused holder starts from blank fields.
        AdCfgEntity ad = (AdCfgEntity) model.mObj;
        if (null != ad) {
            adTitle.setText("");
            adName.setText("");
            adView.setImageResource(R.mipmap.ys_default_small_bg);
            adDownload.setVisibility(View.GONE);

            List<AdEntity> adEntities = ad.getAdList();
            String fid = ad.getPage();
            String position = ad.getPosition();

            //展示广告
            AdViewFactory.buildDetailHalfAd(context, getView(), adEntities, 10, fid, position, true, ad.hashCode(), new AdListener() {
                // The factory's close event goes to the same listener.onResult call as the close
                // button, while load and failure only fall through to the AdListener defaults.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (listener != null) {
                        listener.onResult(model);
                    }
                }

                @Override
                public void onAdLoaded(AdDataEntity adDataEntity) {
                    super.onAdLoaded(adDataEntity);
                }

                @Override
                public void onAdFailed() {
                    super.onAdFailed();
                }
            });
        }
    }

    @Override
    public View getView() {
        return rootView;
    }
}
