/*
 * Half-size detail-page ad that renders only api or custom image entries: the four SDK creators it
 * overrides report failure at once, and HTML entries fail as well. createAd fills the title, wires
 * one click listener to the close, more and root views, and loads the image. It then hands an
 * AdDataEntity carrying that listener to the ad listener, attaches the view when the caller gave
 * none, and reports show and exposure.
 */
package com.km.video.ad.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.ad.AdLogger;
import com.km.video.R;
import com.km.video.ad.bean.AdCommEntity;
import com.km.video.ad.bean.AdDataEntity;
import com.km.video.ad.helper.AdHelper;
import com.km.video.ad.helper.ListUtils;
import com.km.video.ad.listener.AdViewListener;
import com.km.video.glide.GlideLoader;

public class AdForDetailHalf extends AdBaseView {
	private View mTopSpace;
	private ImageView mAdView;
	private TextView mAdTitle;
	private TextView mAdClose;
	private TextView mAdName;
	private TextView mAdDownload;
	private TextView mAdDetail;
	private ImageView mAdMore;

	public AdForDetailHalf(Context context, View view, String page, String pageName, String position, String source) {
		super(context, view, page, pageName, position, source);
		// When no view is passed the layout is inflated here, after the base constructor has
		// already set isExtraView to false, so createAd later adds this inflated view to this
		// layout.
		if (mView == null) {
			mView = LayoutInflater.from(mContext).inflate(R.layout.ys_ad_detail_half, null);
		}
		initView();
	}

	/**
	 * Maps native view callbacks to ad events: pause clears and closes the ad, attaching a view
	 * removes it and fails, resume records a click statistic, and detaching a view adds it when
	 * not extra, then reports show and exposure.
	 */
	private AdViewListener mOnNativeListener = new AdViewListener() {
		@Override
		public void onAdStart() {

		}

		@Override
		public void onAdPause() {
			removeAllViews();
			closeAd();
		}

		@Override
		public void onAdViewAttached(View view) {
			removeView(view);
			failedAd();
		}

		@Override
		public void onAdResume() {
			clickStatistics();
		}

		@Override
		public void onAdViewDetached(View view) {
			if (!isExtraView) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				addView(view, params);
			}
			showAd();
			exposuredStatistics();
		}
		
		@Override
		public void onAdComplete() {
		}


		@Override
		public void onAdDataReady(AdDataEntity adData) {
			updateData(adData);
		}

		@Override
		public void onAdSkip() {}

		@Override
		public void onAdError() {}
	};

	
	private void initView() {
		// Runs once from the constructor after mView is known to be non-null; the click and render
		// code reads these fields.
		mTopSpace = mView.findViewById(R.id.ad_top_space);
		mAdView = (ImageView) mView.findViewById(R.id.ad_view);
		mAdTitle = (TextView) mView.findViewById(R.id.ad_title);
		mAdClose = (TextView) mView.findViewById(R.id.ad_close);
		mAdName = (TextView) mView.findViewById(R.id.ad_name);
		mAdDownload = (TextView) mView.findViewById(R.id.ad_download);
		mAdDetail = (TextView) mView.findViewById(R.id.ad_detail);
		mAdMore = (ImageView) mView.findViewById(R.id.ad_more);
	}

	@Override
	public void createQQGdtAd(int stayTime, int showNum) {
		super.createQQGdtAd(stayTime, showNum);
		// This view does not render SDK ads, so the request ends as a failure; the three overrides
		// below do the same.
		failedAd();
	}

	@Override
	public void createBaiduAd() {
		super.createBaiduAd();
		failedAd();
	}

	@Override
	public void createBaiduNativeAd(int stayTime) {
		super.createBaiduNativeAd(stayTime);
		failedAd();
	}

	@Override
	public void create360NativeAd() {
		super.create360NativeAd();
		failedAd();
	}

	/**
	 * 创建广告, api类型的广告,不包含视频广告
	 * 
	 * @params adInfo 广告实体
	 */
	@Override
	public void createAd(final AdCommEntity.InfoEntity adInfo) {
		super.createAd(adInfo);
		// Request statistics go out before any check, so even an HTML or image-less entry counts
		// as a request.
		requestStatistics();
		// 加载其它信息
		mAdTitle.setText(adInfo.title);
		// One listener serves the close button, the more button and the whole view, branching on
		// the clicked view's id.
		final OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = v.getId();
				if (i == R.id.ad_close) {
					removeAllViews();
					closeAd();
				} else if (i == R.id.ad_more) {
					// More hides itself and reveals close, so closing takes two taps.
					mAdMore.setVisibility(View.INVISIBLE);
					mAdClose.setVisibility(View.VISIBLE);
				} else if (!TextUtils.isEmpty(adInfo.landing_url)) {
					if (!ListUtils.isEmpty(adInfo.click_url)) {
						for (String url : adInfo.click_url) {
							AdHelper.reportClick(url);
						}
					}
					clickAd();
					clickStatistics();
					if (adInfo.isDownload()) {
						AdHelper.downloadApk(mContext, adInfo.landing_url, adInfo.title);
					} else {
						AdHelper.openLinkWithWebShowFallback(mContext, adInfo.landing_url, adInfo.deeplink);
					}
				}
			}
		};
		mAdClose.setOnClickListener(clickListener);
		mAdMore.setOnClickListener(clickListener);
		mView.setOnClickListener(clickListener);
		// HTML entries are not rendered by this view; it clears itself and reports failure.
		if (!TextUtils.isEmpty(adInfo.getHtml())) {
			AdLogger.logWarnDebug(TAG, "图文 网页广告，暂时不支持");
			removeAllViews();
			failedAd();
		} else {
			AdLogger.logWarnDebug(TAG, "图文 图片广告");
			AdLogger.logWarnDebug(TAG, "图文 图片地址：" + adInfo.image);
			if (!TextUtils.isEmpty(adInfo.image)) {
				// 加载图片资源
				AdHelper.loadAdImage(mContext, mAdView, adInfo.image, R.mipmap.ys_default_small_bg, new GlideLoader.LoadStateListener() {
					@Override
					public void onResourceReady() {}
					@Override
					public void onLoadFailed() {}
				});
				// The title set above is replaced by desc when one exists, e.g. title "A" with
				// desc "B" shows "B".
				if (!TextUtils.isEmpty(adInfo.desc)) {
					mAdTitle.setText(adInfo.desc);
				} else {
					mAdTitle.setText(adInfo.title);
				}
				mAdName.setVisibility(View.GONE);
				// 传递广告数据
				AdDataEntity dataEntity = new AdDataEntity();
				dataEntity.setUrl(adInfo.image);
				// The title is read back from the view so it matches what is displayed.
				dataEntity.setTitle(mAdTitle.getText().toString());
				dataEntity.setUnique(unique);
				dataEntity.setDesc(adInfo.desc);
				dataEntity.setShowDownload(adInfo.isDownload());
				// The same click listener travels with the data, so a click on a view built from
				// it runs the landing branch unless that view uses the ad_close or ad_more ids.
				dataEntity.setOnClickListener(clickListener);
				updateData(dataEntity);
				// 附着到当前布局
				if (!isExtraView) {
					// Only a view this class inflated is added to itself; a caller-supplied view
					// stays where the caller placed it.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					addView(mView, params);
				}
				// 广告展示
				showAd();
				exposuredStatistics();
				// 展示上报
				if (!ListUtils.isEmpty(adInfo.impr_url)) {
					// Impression URLs are reported after showAd, once per createAd call.
					for (String url : adInfo.impr_url) {
						AdHelper.reportExposure(url);
					}
				}
			} else {
				// With no image there is nothing to draw, so the view clears itself and fails.
				Log.e(TAG, "图文 展示图片为空");
				removeAllViews();
				failedAd();
			}
		}
	}
}
