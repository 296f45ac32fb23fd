/*
 * Builds ad views for list rows whose view type maps to an ad format and that carry ad config.
 * getView configures an AdBuilder with the row's ad list, page, position and channel keyword, then
 * shows it. The result is tagged with the row entity so that entity can reuse it.
 */
package com.km.video.helper;

import android.content.Context;
import android.view.View;

import com.km.video.ad.AdBuilder;
import com.km.video.ad.bean.AdCfgEntity;
import com.km.video.ad.bean.AdDataEntity;
import com.km.video.ad.constants.AdConstants.AdFormatNames;
import com.km.video.callback.MainEntityListener;
import com.km.video.entity.MainEntity;

/**
 * 资讯列表中的广告行：按条目样式建广告视图，其它行原样返回
 */
public class AdItemAdapter {

    private Context context;
    private MainEntityListener clickListener;
    // 频道 id，作为广告的分类 tab
    private String keyword = "";

    public AdItemAdapter(Context context) {
        this.context = context;
    }

    public void setClickListener(MainEntityListener listener) {
        this.clickListener = listener;
    }

    public void setKeyword(String channelId) {
        this.keyword = channelId;
    }

    /**
     * View types 6 to 10 are ad layouts; any other type yields null, which makes getView return
     * convertView untouched.
     */
    private static String getAdFormat(int viewType) {
        switch (viewType) {
            case 6:
                return AdFormatNames.IMAGE_LARGE;
            case 7:
                return AdFormatNames.IMAGE_HALF;
            case 8:
                return AdFormatNames.IMAGE_DETAIL_HALF;
            case 9:
                return AdFormatNames.IMAGE_SMALL;
            case 10:
                return AdFormatNames.VIDEO_LIST;
            default:
                return null;
        }
    }

    public View getView(int position, View convertView, final MainEntity data) {
        if (data == null) {
            return convertView;
        }
        String format = getAdFormat(data.getViewType());
        AdCfgEntity ad = data.getAd();
        if (format == null || ad == null) {
            return convertView;
        }
        // 同一条广告重新绑定时沿用已建好的广告视图
        if (convertView != null && convertView.getTag() == data) {
            return convertView;
        }
        // A one-slot array lets the click listener, created before the view exists, reach the view
        // assigned below.
        final View[] adView = new View[1];
        AdBuilder builder = new AdBuilder(context)
                .setAdType(format)
                .setAdList(ad.getAdList())
                .setPageName(ad.getPage())
                .setPositionName(ad.getPosition())
                .setClassifyTab(keyword)
                .setSdkListener(new AdViewFactory.ListenerAdapter(null) {
                    @Override
                    public void onAdClick() {
                        if (clickListener != null) {
                            clickListener.onItemViewClick(data, adView[0]);
                        }
                    }

                    @Override
                    public void onAdDataUpdate(AdDataEntity entity) {
                        // Updated ad data is kept on the row entity itself.
                        data.setAdDataEntity(entity);
                    }
                })
                .show();
        adView[0] = builder.getView();
        if (adView[0] != null) {
            // The reuse check compares the tag by identity, so only the same MainEntity instance
            // reuses this view. The returned view may be null.
            adView[0].setTag(data);
        }
        return adView[0];
    }
}
