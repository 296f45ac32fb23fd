/*
 * Manages two ad slots built by AdViewFactory: a banner from loadBanner and a popup from
 * loadPopup. Each slot is fed the ad list, page and position of an AdCfgEntity. The AdBuilder
 * results are kept in fields, and the later calls forward to them. A call does nothing while its
 * slot has not been loaded, and a null config leaves the earlier slot in place.
 */
package com.km.video;

import android.content.Context;
import android.view.View;

import com.km.video.ad.AdBuilder;
import com.km.video.ad.bean.AdCfgEntity;
import com.km.video.ad.bean.AdEntity;
import com.km.video.callback.AdListener;
import com.km.video.helper.AdViewFactory;

import java.util.List;

/**
 * 广告管理器
 *
 */
public class AdManager {
	private Context context;
	private AdBuilder bannerAd;
	private AdBuilder popupAd;
	
	public AdManager(Context con) {
		this.context = null;
		this.bannerAd = null;
		this.popupAd = null;
		context = con;
	}
	
	/**
	 * 加载banner
	 * @param container
	 * @param bannerConfig
	 */
	public void loadBanner(View container, AdCfgEntity bannerConfig) {
		if (bannerConfig != null) {
			List<AdEntity> ads = bannerConfig.getAdList();
			String pageName = bannerConfig.getPage();
			String posName = bannerConfig.getPosition();
			// Banner events go to an empty AdListener, so no caller receives banner callbacks.
			// Loading again overwrites bannerAd without closing the earlier one.
			bannerAd = AdViewFactory.buildSpotAd(context, container, ads, new AdListener(){}, pageName, posName, null);
		}
	}
	
	/**
	 * 加载插屏广告
	 * @param container
	 * @param popupConfig
	 * @param listener
	 * @param isLand 
	 */
	public void loadPopup(View container, AdCfgEntity popupConfig, AdListener listener, boolean isLand) {
		if (popupConfig != null) {
			List<AdEntity> ads = popupConfig.getAdList();
			String pageName = popupConfig.getPage();
			String posName = popupConfig.getPosition();
			popupAd = AdViewFactory.buildVideoBehindAd(context, container, ads, listener, pageName, posName, null, isLand);
		}
	}
	
	/**
	 * 设置插屏广告的显示隐藏状态
	 * @param hidden
	 */
	public void setPopupShown(boolean hidden) {
		if (popupAd != null) {
			// The hidden argument is passed unchanged to setShowTopLay.
			popupAd.setShowTopLay(hidden);
		}
	}
	
	/**
	 * 销毁banner广告
	 */
	public void destroyBanner() {
		if (bannerAd != null) {
			bannerAd.closeAd();
		}
	}
	
	/**
	 * 销毁插屏、banner
	 */
	public void destroyAll() {
		if (bannerAd != null) {
			bannerAd.closeAd();
		}
		// Only closeAd is called here; releaseAd on the popup happens only through destroyPopup.
		if (popupAd != null) {
			popupAd.closeAd();
		}
	}
	
	/**
	 * 重新开始广告
	 */
	public void resumePopup() {
		if (popupAd != null) {
			popupAd.pauseAd();
		}
	}
	
	/**
	 * 暂停广告
	 */
	public void pausePopup() {
		if (popupAd != null) {
			popupAd.resumeAd();
		}
	}
	
	/**
	 * 彻底销毁广告
	 */
	public void destroyPopup() {
		if (popupAd != null) {
			popupAd.releaseAd();
		}
	}
}
