/*
 * Base ad view that takes the next entry from a queue of ad descriptors, requests its content over
 * the network and routes the reply to creation hooks that subclasses override. requestAd pops the
 * head of mAdList and picks one of three AdRequestBuilder calls by the entry's type. The reply
 * arrives in mKmCallBack or mKmOtherCallBack, which pass it through the parseData and init methods
 * to createAd, createAPIVideoAd, createOtherAd or an SDK creator. Outcomes go to the
 * AdSdkListener, which must be set before requestAd to hear prepared and failed events, and three
 * statistics methods map page and position to AdStatistics reports.
 */
package com.km.video.ad.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.km.video.ad.AdLogger;
import com.km.video.ad.AdSdkListener;
import com.km.video.ad.bean.AdCommEntity;
import com.km.video.ad.bean.AdDataEntity;
import com.km.video.ad.bean.AdEntity;
import com.km.video.ad.bean.AdOtherEntity;
import com.km.video.ad.helper.AdStatistics;
import com.km.video.ad.helper.HtmlEntities;
import com.km.video.ad.player.AdRequestBuilder;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.LogUtils;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class AdBaseView extends AdViewBase implements Serializable {

	public static final String TAG = "km_ad";

	private String mAdType;
	protected int mAdNativeType = 0;
	/**
	 * API 广告ID
	 */
	protected String API_AD_ID = "";
	/**
	 * mPage, mPosition and mSource are fixed at construction and passed to AdRequestBuilder; mPage
	 * and mPosition also pick which statistics report is sent.
	 */
	protected String mPage = "";
	protected String mPageName = "";
	protected String mPosition = "";
	/**
	 * Empty unless the position is comment_above or play_list (see init); it is the label sent
	 * with detail-page statistics.
	 */
	protected String mPositionName = "";
	protected String mSource = "";
	/**
	 * Copied from the popped entry in requestKmAd and sent with every statistics report.
	 */
	protected String advertiser = "";
	/**
	 * 样式名称
	 */
	protected String mStyleName = "";
	/**
	 * Taken from the current entry; sent with detail and player statistics but not with headline
	 * ones.
	 */
	protected String mPgcId = "";
	/**
	 * 此广告是否为 API类型广告
	 */
	protected boolean isApiAd = false;
	/**
	 * 是否是 额外添加到布局的View
	 */
	public boolean isExtraView = true;
	/**
	 * 是否显示关闭按钮
	 */
	protected boolean showClose = false;

	/**
	 * failedAd posts through this context's main looper, so with a null context a failure is never
	 * reported.
	 */
	public Context mContext = null;
	protected View mView = null;

	/**
	 * 广告实体类，广告实体类中包含平台信息与广告信息
	 */
	protected AdEntity mAdEntity = null;
	/**
	 * 广告列表
	 */
	public List<AdEntity> mAdList = new ArrayList<AdEntity>();
	/**
	 * Built once in init; each request passes it the sort id of the current entry.
	 */
	public AdRequestBuilder mAdRequestHelper = null;

	/**
	 * Receives the lifecycle events; every notifier checks it for null, so events raised before it
	 * is set are dropped.
	 */
	protected AdSdkListener mAdSDKListener = null;

	public AdBaseView(Context context, View view, String page, String pageName, String position, String source) {
		super(context);
		mContext = context;
		mView = view;
		mPage = page;
		mPageName = pageName;
		mPosition = position;
		mSource = source;
		init();
	}

	private void init() {
		mAdRequestHelper = new AdRequestBuilder(mContext, mPage, mPosition, mSource);
		// True only when the caller passed a view; a subclass that inflates its own view after
		// this constructor returns sees false and adds that view to this layout with addView, as
		// AdForDetailHalf does.
		isExtraView = (mView != null) ? true : false;

		// Only these two positions get a display name; any other position leaves mPositionName
		// empty.
		if ("comment_above".equals(mPosition)) {
			mPositionName = "评论上方";
		} else if ("play_list".equals(mPosition)) {
			mPositionName = "播放列表";
		}
	}

	@Override
	public void setAdList(List<AdEntity> adList) {
		// Keeps the caller's list itself, not a copy, so remove(0) in requestKmAd also shrinks the
		// caller's list; each requestAd consumes one entry, e.g. a list of three allows three
		// attempts before the fourth reports failure.
		mAdList = adList;
	}

	@Override
	public void setAdNativeType(int nativeType) {
		this.mAdNativeType = nativeType;
	}

	@Override
	public void setAdSDKListener(AdSdkListener adSDKListener) {
		mAdSDKListener = adSDKListener;
	}

	@Override
	public void setVideoType(int type) {
	}

	@Override
	public void setChangeScreen(int orientation) {
	}

	@Override
	public void showClose(boolean isShow) {
		showClose = isShow;
	}

	/**
	 * 请求广告， 开放给外部adtype 的修改权
	 *
	 * @param adType
	 */
	@Override
	public void requestAd(String adType) {
		// Routing in requestKmAd goes by the popped entry's getType(), not by this argument.
		mAdType = adType;
		requestKmAd();
	}

	/**
	 * 请求广告，KM广告，判断广告是否存在，如果存在，则初始化
	 *
	 */
	private void requestKmAd() {
		boolean isExist = isExistAd();
		if (isExist) {
			AdLogger.logWarn(TAG, "是否存在广告大小：" + mAdList.size());
			// Consumes the head entry so a later requestAd moves on to the next one; the
			// descriptor fields are copied out before the type dispatch.
			mAdEntity = mAdList.remove(0);// 取出一个广告
			API_AD_ID = mAdEntity.getAd_id();
			mStyleName = mAdEntity.getStyle_name();
			mPgcId = mAdEntity.getPgc_id();
			AdLogger.logWarn(TAG, "取出当前广告：" + mAdEntity);
			if (mAdEntity != null) {
				// 广告排序ID
				String sort = mAdEntity.getSort();
				// 广告类型
				String adType = mAdEntity.getType();
				advertiser = mAdEntity.getAdvertiser();
				// Reset on each request so successAd reports the kind of the current entry, not
				// the previous one.
				isApiAd = false;
				AdLogger.logWarn(TAG, "请求广告类型： " + adType);
				AdLogger.logWarn(TAG, "请求广告样式： " + mStyleName);
				// api entries use the device-info request; detail, tab, topic and pgc use the
				// endpoint whose reply is an AdOtherEntity; every other type, sdk included, goes
				// through requestAdComm; token and isSdkAd come from the superclass.
				if ("api".equals(adType)) {
					isApiAd = true;
					mAdRequestHelper.requestAdCommWithDevice(sort, token, mKmCallBack, isSdkAd);
				} else if ("detail".equals(adType) || "tab".equals(adType)
						|| "topic".equals(adType) || "pgc".equals(adType)) {
					//详情广告，专题广告， 频道tab广告
					mAdRequestHelper.requestAdOther(sort, token, mKmOtherCallBack, isSdkAd);
				} else {
					// 其它 请求接口方式
					mAdRequestHelper.requestAdComm(sort, token, mKmCallBack, isSdkAd);
				}
			} else {
				// 广告获取种类失败
				failedAd();
			}
		} else {
			AdLogger.logWarnDebug(TAG, "不存在广告");
			failedAd();
		}
	}

	/**
	 * Handles replies to both comm requests and routes by mAdEntity's type again: sdk goes to
	 * parseDataForSDK, api to parseDataForApi and any other type to parseDataForCustom.
	 */
	private SimpleResultListener mKmCallBack  = new SimpleResultListener() {
		@Override
		public void onSuccess(Call call, int errorCode, Object dataObject) {
			// onAdPrepared fires before the reply is checked, so a failed reply produces prepared
			// followed by failed.
			preparedAd();
			AdCommEntity adEntity = (AdCommEntity) dataObject;
			LogUtils.info(TAG, "请求结果：" + adEntity);
			// A null body or one whose success() is false counts as a failure.
			if (adEntity != null && adEntity.success()) {
				String adType = mAdEntity.getType();
				if ("sdk".equals(adType)) {
					AdLogger.logWarnDebug(TAG, "广告类型：sdk");
					parseDataForSDK(adEntity);
				} else if ("api".equals(adType)) {
					AdLogger.logWarnDebug(TAG, "广告类型：api");
					parseDataForApi(adEntity);
				} else {
					AdLogger.logWarnDebug(TAG, "广告类型：custom");
					parseDataForCustom(adEntity);
				}
			} else {
				failedAd();
			}
		}
		@Override
		public void onError(Call call, Exception e) {
			failedAd();
		}
	};

	/**
	 * Handles detail, tab, topic and pgc replies; the try also covers parsing and the subclass's
	 * createOtherAd, so any exception there, including a reply of the wrong type, ends in
	 * failedAd.
	 */
	private SimpleResultListener mKmOtherCallBack = new SimpleResultListener() {
		@Override
		public void onSuccess(Call call, int errorCode, Object dataObject) {
			try {
				AdLogger.logWarn(TAG, "广告请求成功");
				preparedAd();
				AdLogger.logWarn(TAG, "广告类型：other");
				AdOtherEntity adEntity = (AdOtherEntity) dataObject;
				if (adEntity != null && adEntity.success()) {
					parseDataForOther(adEntity);
				} else {
					failedAd();
				}
			} catch (Exception e) {
				e.printStackTrace();
				failedAd();
			}
		}

		@Override
		public void onError(Call call, Exception e) {
			failedAd();
		}
	};

	/**
	 * 创建api类型广告，由子类复写，只可实现其中一个
	 *
	 * @Params adInfo 广告数据
	 */
	public void createAd(AdCommEntity.InfoEntity adInfo) {
		// Base behaviour only logs whether the entry carries HTML; subclasses call super and then
		// build the view.
		AdLogger.logWarn(TAG, !TextUtils.isEmpty(adInfo.getHtml()) ? "网页广告" : "非网页广告");
	}

	/**
	 * 创建自建视频广告，由子类复写
	 *
	 * @Params adInfo 广告数据
	 */
	public void createAPIVideoAd(AdCommEntity.InfoEntity adInfo) {
	}

	/**
	 * 创建其它类型广告，由子类复写
	 *
	 * @Params adInfo 广告数据
	 */
	public void createOtherAd(AdOtherEntity.InfoEntity adInfo, String adType) {
	}

	/**
	 * 创建百度图文广告
	 */
	public void createBaiduAd() {
	}

	/**
	 * 创建百度Native图文广告
	 */
	public void createBaiduNativeAd(int stayTime) {
	}

	/**
	 * 创建百度Native视频广告
	 *
	 * @Params stayTime 广告停留时长
	 */
	public void createBaiduNativeVideoAd(int stayTime) {
	}

	/**
	 * 创建360 Native图文广告
	 */
	public void create360NativeAd() {
	}

	/**
	 * 创建广点通广告
	 */
	public void createQQGdtAd(int stayTime, int showNum) {
	}

	/**
	 * 创建广点通视频广告
	 */
	public void createQQGdtVideoAd(int time) {
	}

	/**
	 * 初始化SDK广告
	 */
	private void initSDKAd(boolean isVideo, int stayTime, int showNum) {
		// Each branch needs a non-empty API_AD_ID, which parseDataForSDK has already checked; an
		// unknown SDK name fails the ad, and with a null mAdEntity nothing is reported at all.
		if (mAdEntity != null) {
			String adName = mAdEntity.getName();
			Log.e(TAG, "init SDK Name: " + adName);
			if ("baidu".equals(adName) && !TextUtils.isEmpty(API_AD_ID)) {
				createBaiduAd();
			} else if ("qq_gdt".equals(adName) && !TextUtils.isEmpty(API_AD_ID)) {
				// 广点通广告
				createQQGdtAd(stayTime, showNum);
			} else if ("baidu_native".equals(adName) && !TextUtils.isEmpty(API_AD_ID)) {
				// 百度 native广告
				if (!isVideo) {
					// isVideo only matters for baidu_native; stayTime is the reply's adstaytime
					// passed through unchanged.
					createBaiduNativeAd(stayTime);
				} else {
					createBaiduNativeVideoAd(stayTime);
				}
			} else if ("qh_native".equals(adName) && !TextUtils.isEmpty(API_AD_ID)) {
				create360NativeAd();
			} else {
				Log.e(TAG, "不存在此SDK广告");
				failedAd();
			}
		}
	}

	/**
	 * 初始化其它类型(详情等)广告
	 */
	private void initOtherAd(AdOtherEntity.InfoEntity adOtherEntity) {
		// Passes the entry type, e.g. detail or pgc, so one override can lay out each kind.
		createOtherAd(adOtherEntity, mAdEntity.getType());
	}

	/**
	 * 初始化自建广告
	 */
	private void initAPIAd(AdCommEntity.InfoEntity adInfo) {
		try {
			AdLogger.logWarn(TAG, "initAPIAd");
			String html = adInfo.getHtml();
			// The HTML is unescaped and written back into adInfo before createAd reads it, so
			// subclasses see the unescaped markup.
			if (!TextUtils.isEmpty(html)) {
				html = unEscapeHtml(html);
				adInfo.setHtml(html);
			}
			createAd(adInfo);
		} catch (Exception e) {
			// Any exception from unescaping or from the subclass's createAd becomes a failure
			// report.
			failedAd();
			e.printStackTrace();
		}
	}

	/**
	 * 初始化自建视频广告
	 */
	private void initAPIVideoAd(AdCommEntity.InfoEntity adInfo) {
		createAPIVideoAd(adInfo);
	}

	/**
	 * 解析数据，进行分发。SDK
	 */
	private void parseDataForSDK(AdCommEntity adEntity) {
		// 解析数据
		AdCommEntity.InfoEntity dataInfo = adEntity.getInfo();
		if (dataInfo != null) {
			// An SDK entry without an ad id cannot be created, so it fails before any SDK creator
			// runs.
			if (!TextUtils.isEmpty(API_AD_ID)) {
				initSDKAd(dataInfo.isVideoAd(), dataInfo.adstaytime, dataInfo.show_num);
			} else {
				failedAd();
			}
		} else {
			// 广告获取种类失败
			failedAd();
		}
	}

	/**
	 * 解析数据，进行分发。自建
	 */
	private void parseDataForCustom(AdCommEntity adEntity) {
		// 解析数据
		AdCommEntity.InfoEntity dataInfo = adEntity.getInfo();
		// Custom and api entries are handled the same way: video replies go to createAPIVideoAd
		// and the rest through initAPIAd.
		if (dataInfo != null) {
			// 判断是否为视频广告
			if (dataInfo.isVideoAd()) {
				initAPIVideoAd(dataInfo);
			} else {
				initAPIAd(dataInfo);
			}
		} else {
			// 广告获取种类失败
			failedAd();
		}
	}

	/**
	 * 解析数据，进行分发。其它类型
	 */
	private void parseDataForOther(AdOtherEntity adOtherEntity) {
		// 解析数据
		AdOtherEntity.InfoEntity dataInfo = adOtherEntity.getInfo();
		if (dataInfo != null) {
			initOtherAd(dataInfo);
		} else {
			// 广告获取种类失败
			failedAd();
		}
	}

	/**
	 * 解析数据，进行分发。API
	 */
	private void parseDataForApi(AdCommEntity adEntity) {
		// 解析数据
		AdCommEntity.InfoEntity dataInfo = adEntity.getInfo();
		if (dataInfo != null) {
			// 判断是否为视频广告
			if (dataInfo.isVideoAd()) {
				initAPIVideoAd(dataInfo);
			} else {
				initAPIAd(dataInfo);
			}
		} else {
			// 广告获取种类失败
			failedAd();
		}
	}

	/**
	 * 是否存在广告
	 */
	private boolean isExistAd() {
		// A null list counts as empty, so requestAd then reports failure instead of throwing.
		return (mAdList != null && mAdList.size() > 0) ? true : false;
	}

	/**
	 * 广告准备好了
	 */
	public void preparedAd() {
		if (mAdSDKListener != null) {
			mAdSDKListener.onAdPrepared();
		}
	}

	/**
	 * 开始显示广告
	 */
	public void showAd() {
		if (mAdSDKListener != null) {
			mAdSDKListener.onAdShow();
		}
	}

	/**
	 * 广告请求失败，返回获取广告状态
	 */
	public void failedAd() {
		// Posting to the main looper delivers failures from network callbacks on the UI thread;
		// the listener is read when the runnable runs, not when failedAd is called, while the
		// other notifiers call it directly on the caller's thread.
		if (mContext != null) {
			new Handler(mContext.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					AdLogger.logWarn(TAG, "KM广告请求失败");
					if (mAdSDKListener != null) {
						mAdSDKListener.onAdFailed();
					}
				}
			});
		}
	}

	/**
	 * 广告请求成功
	 *
	 * @params unique 广告标识
	 */
	@Override
	public void successAd(String unique) {
		if (mAdSDKListener != null) {
			// isApiAd tells the listener whether the shown ad came from an api entry.
			mAdSDKListener.onAdSuccess(unique, isApiAd);
		}
	}

	/**
	 * 点击广告
	 */
	@Override
	public void clickAd() {
		if (mAdSDKListener != null) {
			mAdSDKListener.onAdClick();
		}
	}

	/**
	 * 关闭广告
	 */
	@Override
	public void closeAd() {
		if (mAdSDKListener != null) {
			mAdSDKListener.onAdClose();
		}
	}

	/**
	 * 暂停广告
	 */
	@Override
	public void onPauseAd() {
	}

	/**
	 * 恢复广告
	 */
	@Override
	public void onResumeAd() {
	}

	/**
	 * 全屏广告
	 */
	@Override
	public void fullscreenAd() {
		if (mAdSDKListener != null) {
			mAdSDKListener.onAdFullscreen();
		}
	}

	/**
	 * 广告被打断
	 */
	@Override
	public void interruptAd() {
		if (mAdSDKListener != null) {
			mAdSDKListener.onAdInterrupt();
		}
	}

	/**
	 * 广告消失
	 */
	@Override
	public void finishAd() {
		if (mAdSDKListener != null) {
			mAdSDKListener.onAdFinish();
		}
	}

	/**
	 * 重新播放广告
	 */
	@Override
	public void replay() {
		if (mAdSDKListener != null) {
			mAdSDKListener.onAdReplay();
		}
	}

	/**
	 * 摧毁此广告
	 */
	@Override
	public void destroyAd() {

	}

	@Override
	public void updateData(AdDataEntity adDataEntity) {
		if (mAdSDKListener != null) {
			mAdSDKListener.onAdDataUpdate(adDataEntity);
		}
	}

	/**
	 * Unescapes HTML entity escapes in the string.
	 *
	 * @param str
	 *            The string to unescape, may be null
	 * @return the unescaped string, {@code null} for null input, an empty
	 *         string if unescaping fails
	 */
	public static String unEscapeHtml(final String str) {
		if (str == null) {
			return null;
		}
		String result = "";
		try {
			// The capacity of 1.5 times the input length, e.g. 15 for a 10-character string, is
			// only a starting size; the writer grows as needed.
			StringWriter writer = new StringWriter((int) (str.length() * 1.5));
			if (writer == null) {
				throw new IllegalArgumentException("The Writer must not be null.");
			}
			HtmlEntities.DEFAULT.unescape(writer, str);
			result = writer.toString();
		} catch (IOException ioe) {
		}
		return result;
	}

	/**
	 * 广告点击统计
	 */
	public void clickStatistics() {
		// Routes by page: headline reports with the superclass's classifyTab, detail with the
		// position name, and player only for the behind and pause positions; any other page or
		// player position reports nothing.
		LogUtils.info("TJStatistics", "mPage = " + mPage);
		if ("headline".equals(mPage)) {
			// 首页
			AdStatistics.reportMainClick(mContext, classifyTab, mStyleName, advertiser);
		} else if ("detail".equals(mPage)) {
			AdStatistics.reportDetailClick(mContext, mPositionName, mStyleName, advertiser, mPgcId);
		} else if ("player".equals(mPage)) {
			if ("behind".equals(mPosition)) {
				AdStatistics.reportBehindClick(mContext, mStyleName, advertiser, mPgcId);
			} else if ("pause".equals(mPosition)) {
				AdStatistics.reportSpotClick(mContext, advertiser, mPgcId);
			}
		}
	}

	/**
	 * 广告请求统计
	 */
	public void requestStatistics() {
		// Same routing as clickStatistics for request events; AdForDetailHalf calls it at the
		// start of createAd.
		LogUtils.info("TJStatistics", "mPage = " + mPage);
		if ("headline".equals(mPage)) {
			// 首页
			AdStatistics.reportMainRequest(mContext, classifyTab, mStyleName, advertiser);
		} else if ("detail".equals(mPage)) {
			AdStatistics.reportDetailRequest(mContext, mPositionName, mStyleName, advertiser, mPgcId);
		} else if ("player".equals(mPage)) {
			if ("behind".equals(mPosition)) {
				AdStatistics.reportBehindRequest(mContext, mStyleName, advertiser, mPgcId);
			} else if ("pause".equals(mPosition)) {
				AdStatistics.reportSpotRequest(mContext, advertiser, mPgcId);
			}
		}
	}

	/**
	 * 广告展示统计
	 */
	public void exposuredStatistics() {
		// Same routing again for exposure events, sent after the ad has been shown.
		LogUtils.info("TJStatistics", "mPage = " + mPage);
		if ("headline".equals(mPage)) {
			// 首页
			AdStatistics.reportMainExposure(mContext, classifyTab, mStyleName, advertiser);
		} else if ("detail".equals(mPage)) {
			AdStatistics.reportDetailExposure(mContext, mPositionName, mStyleName, advertiser, mPgcId);
		} else if ("player".equals(mPage)) {
			if ("behind".equals(mPosition)) {
				AdStatistics.reportBehindExposure(mContext, mStyleName, advertiser, mPgcId);
			} else if ("pause".equals(mPosition)) {
				AdStatistics.reportSpotExposure(mContext, advertiser, mPgcId);
			}
		}
	}
}
