/*
 * Stores the app's settings, flags and small cached values in shared preferences through
 * SharedPrefsUtils, with one string key constant per value. Each getter and setter pair binds one
 * key to a typed put or get. Some methods take the caller's Context, while others always go
 * through KmApplicationLike.mContext and so need no Context argument. getToken and getUserId first
 * read the stored value; when it is empty, they fall back to UserSessionHelper's user info and
 * write the result back so later reads hit the store directly. The class keeps no state of its own
 * beyond the key names.
 */
package com.km.video.helper;

import android.content.Context;
import android.text.TextUtils;

import com.km.video.activity.KmApplicationLike;
import com.km.video.entity.player.Defination;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.SharedPrefsUtils;
import com.km.video.utils.StringUtils;

/**
 * Every member is static, so callers use AppPrefs.method(...) and never need an instance.
 */
public class AppPrefs {

	public static final String SELECT_MANUALLY_MODE_KEY = "select_manually_mode";

	/** 是否已从新手引导进到兴趣选择(新用户指南时用)*/
	public static final String ALREADY_TO_INTEREST_KEY = "already_to_interest";

	/** 是否已经过引导(新用户指南时用) */
	public static final String ALREADY_TO_GUIDE_KEY = "already_to_guide";

	/**
	 * Key used by setFlag(Context, boolean) and isFlag; it is also concatenated onto the session
	 * user id in getUserId and saveUserId.
	 */
	private static final String EMPTY_KEY = "";

	/** 启动后，首页推荐标签页 */
	private static final String MAIN_REC_TAB_KEY = "main_rec_tab";

	/** 启动页广告 */
	private static final String SPLASH_AD_CFG_KEY = "splash_ad_cfg";

	/** 启动页广告展示时间 */
	private static final String SPLASH_AD_TIME_KEY = "splash_ad_time";


	/** 新用户指引页是否已显示 */
	private static final String GUIDE_DETAIL_SHOWN_KEY = "guide_detail_is_show";
	/**
	 * Each guide page has its own key, so marking one guide as shown leaves the other guide flags
	 * unchanged.
	 */
	private static final String GUIDE_FOLLOW_SHOWN_KEY = "guide_follow_is_show";
	private static final String GUIDE_MAIN_SHOWN_KEY = "guide_main_is_show";
	private static final String GUIDE_OWN_SHOWN_KEY = "guide_own_is_show";

	/** 存储首页悬浮广告 */
	private static final String MAIN_FLOAT_AD_KEY = "main_float_ad";

	/** 视频是否已加入收藏 */
	private static final String VIDEO_ADDED_TO_FAV_KEY = "video_is_add_to_fav";

	/** 允许移动网络下播放视频 */
	private static final String PLAY_VIDEO_FOR_MOBILE_KEY = "is_play_video_for_mobile";
	
	/** 用户TOKEN */
	public static final String TOKEN_KEY = "Token";
	
	/** 用户ID */
	public static final String USER_ID_KEY = "user_id";
	
	/** 最近一次登录方法 */
	public static final String LAST_LOGIN_TYPE_KEY = "last_login_type";

	/** WIFI播放默认清晰度 */
	public static final String PLAY_WIFI_DEFINITION_KEY = "play_wifi_defination";

	/** 移动数据播放默认清晰度 */
	public static final String PLAY_G_DEFINITION_KEY = "play_g_defination";

	/** 用户选择的播放默认清晰度 */
	public static final String PLAY_USER_SELECT_DEFINITION_KEY = "play_user_select_defination";

	/** 消息中心红点标识 */
	public static final String MY_MESSAGE_RED_KEY = "my_message_red";
	
	/** 版本有更新标识 */
	public static final String MY_VERSION_UPDATE_RED_KEY = "my_version_update_red";

	/** 意见反馈有新回复标识 */
	public static final String FEEDBACK_RED_KEY = "feedback_red";

	/** 快叮星和用户升级红点标识 */
	public static final String KDS_COIN_RED_KEY = "kdscoin_red";

	/** 是否使用https */
	public static final String IS_HTTPS_KEY = "is_https";
	
	/** 播放时移动网络是否提示 */
	public static final String MOBILE_NET_WARNING_KEY = "is_mobile_net_warning";

	/** 是否使用DnsCdn地址，默认为false */
	public static final String USE_DNS_CDN_KEY = "is_UseDnsCdn_url";

	/** 详情表情切换 */
	public static final String DETAIL_EMOTICON_KEY = "detail_emoticon";

	/** wifi环境下，自动播放开关 */
	public static final String WIFI_AUTO_PLAY_KEY = "wifi_auto_play";

	/*上传图片是否显示*/
	public static final String UPLOAD_IMAGE_SHOW_KEY="upload_image_show";

	// 用户观看视频时间标识，默认为2
	public static final String USER_WATCH_VIDEO_TIME_KEY = "user_watch_video_time";

	// 用户上一次操作时间
	public static final String USER_LATEST_OPTION_TIME_KEY = "user_latest_option_time";

	public static final String EMPTY_KEY_2 = "";

	/** 阿里云播放点数量 */
	public static final String ALIYUN_POINT_NUM_KEY = "aliyun_point_num";


	/**
	 * Key for a float value; the caller of getVideoRecommendNode supplies the fallback, so nothing
	 * here fixes a default for it.
	 */
	public static final String VIDEO_RECOMMEND_NODE_KEY = "video_recommend_node";


	/**
	 * Stored as a String flag rather than a boolean, through setOwnFeedbackAddCoin and
	 * getOwnFeedbackAddCoin.
	 */
	public static final String OWN_FEEDBACK_ADD_COIN_KEY = "own_feedback_add_coin";

	/** 启动页日期 */
	public static String splashDateKey = "splash_date";

	/** logo icon图标url */
	public static final String LOGO_ICON_URL_KEY = "logo_icon_url";

	/**
	 * Integer key read with SharedPrefsUtils.getInteger, which takes no caller fallback, unlike
	 * the definition keys that use getIntegerWithDefault.
	 */
	public static final String RECOMMEND_LIST_MODE_KEY = "recommend_list_mode";

	/**
	 * Holds a String mode, not an int, unlike RECOMMEND_LIST_MODE_KEY.
	 */
	public static final String SWITCH_DISPLAY_MODE_KEY = "switch_display_mode";


	/**
	 * Writes through the application-wide KmApplicationLike.mContext, so it can be called from
	 * code that has no Context at hand.
	 */
	public static void setHttps(boolean shown) {
		SharedPrefsUtils.putBoolean2(KmApplicationLike.mContext,IS_HTTPS_KEY, shown);
	}

	public static boolean isHttps() {
		return SharedPrefsUtils.getBoolean2(KmApplicationLike.mContext, IS_HTTPS_KEY);
	}

	public static void setMobileNetWarning(boolean shown) {
		SharedPrefsUtils.putBoolean2(KmApplicationLike.mContext,MOBILE_NET_WARNING_KEY, shown);
	}

	/**
	 * Passes false as the fallback for an unset key.
	 */
	public static boolean isUseDnsCdn() {
		return SharedPrefsUtils.getBooleanWithDefault(KmApplicationLike.mContext,
				USE_DNS_CDN_KEY, false);
	}

	public static void setUseDnsCdn(boolean shown) {
		SharedPrefsUtils.putBoolean2(KmApplicationLike.mContext,
				USE_DNS_CDN_KEY, shown);
	}

	/**
	 * Unlike isHttps and isKmPush, this passes true as the fallback, so the mobile-network warning
	 * counts as on until setMobileNetWarning(false) is stored.
	 */
	public static boolean isMobileNetWarning() {
		return SharedPrefsUtils.getBooleanWithDefault(KmApplicationLike.mContext,
				MOBILE_NET_WARNING_KEY, true);
	}

	/**
	 * Private key declared next to its accessors setKmPush and isKmPush; no other class can reach
	 * it by name.
	 */
	private static final String KM_PUSH_KEY = "KmPushKey";
	public static void setKmPush(boolean shown) {
		SharedPrefsUtils.putBoolean2(KmApplicationLike.mContext,KM_PUSH_KEY, shown);
	}

	public static boolean isKmPush() {
		return SharedPrefsUtils.getBoolean2(KmApplicationLike.mContext, KM_PUSH_KEY);
	}

	/** 设置wifi环境下，自动播放开关 */
	public static void setWifiAutoPlay(boolean autoPlay) {
		SharedPrefsUtils.putBoolean2(KmApplicationLike.mContext,WIFI_AUTO_PLAY_KEY, autoPlay);
	}

	/** wifi环境下，是否自动播放*/
	public static boolean isWifiAutoPlay(Context context) {
		// Passes true as the fallback, so Wi-Fi autoplay counts as on until setWifiAutoPlay(false)
		// is stored.
		return SharedPrefsUtils.getBooleanWithDefault(KmApplicationLike.mContext,
				WIFI_AUTO_PLAY_KEY, true);
	}

	/**
	 * Shares the EMPTY_KEY slot with isFlag. This overload takes a Context, while setFlag(String,
	 * boolean) writes under a key the caller chooses.
	 */
	public static void setFlag(Context context, boolean isFirstStart) {
		SharedPrefsUtils.putBoolean2(context, 	EMPTY_KEY,
				isFirstStart);
	}

	public static boolean isFlag(Context context) {
		return SharedPrefsUtils.getBoolean2(context, EMPTY_KEY);
	}


	/** 新用户指引-是否已从引导页进到兴趣选择 */
	public static void setAlreadyToInterest(Context context, boolean alreadyToInterest) {
		SharedPrefsUtils.putBoolean2(context, ALREADY_TO_INTEREST_KEY,
				alreadyToInterest);
	}

	/** 是否已从引导页进到兴趣选择  */
	public static boolean isAlreadyToInterest(Context context) {
		return SharedPrefsUtils.getBoolean2(context, ALREADY_TO_INTEREST_KEY);
	}


	/** 新用户指引-是否已经过引导 */
	public static void setAlreadyToGuide(Context context, boolean alreadyToGuide) {
		SharedPrefsUtils.putBoolean2(context, ALREADY_TO_GUIDE_KEY,
				alreadyToGuide);
	}

	/** 是否已经过引导  */
	public static boolean isAlreadyToGuide(Context context) {
		return SharedPrefsUtils.getBoolean2(context, ALREADY_TO_GUIDE_KEY);
	}



	/** 保存启动后，首页推荐标签页  */
	public static void setMainRecTab(Context context, String reTab) {
		SharedPrefsUtils.putString2(context, MAIN_REC_TAB_KEY,
				reTab);
	}

	public static String getMainRecTab(Context context) {
		return SharedPrefsUtils.getString2(context, MAIN_REC_TAB_KEY);
	}


	/** 保存启动页广告展示时间  */
	public static void setSplashAdTime(Context context, String appTime) {
		SharedPrefsUtils.putString2(context, SPLASH_AD_TIME_KEY,
				appTime);
	}

	public static String getSplashAdTime(Context context) {
		return SharedPrefsUtils.getString2(context, SPLASH_AD_TIME_KEY);
	}



	/** 获取用户的TOKEN */
	public static String getToken(Context context) {
		// Reads the cached token first; the session is consulted only when that value is empty.
		String value = SharedPrefsUtils.getString2(context,TOKEN_KEY);

		// A non-empty stored token is returned as is, even if the session user holds a different
		// token.
		if(StringUtils.isEmptySequence(value)){
			// Both the session lookup and the write-back use the application context rather than
			// the caller's context.
			UserInfoEntity userInfo = UserSessionHelper.getUserInfo(context.getApplicationContext());
			if(userInfo != null){
				value = userInfo.token;
				// Writes the session token back so the next call finds it in the store and skips
				// the lookup.
				setToken(context.getApplicationContext(),userInfo.token);
			}
		}
		// If there is no stored token and no session user, this returns the empty value that was
		// read.
		return value;
	}

	/** 保存用户的TOKEN  */
	public static void setToken(Context context, String token) {
		// Overwrites any cached token; getToken returns this value as long as it is non-empty.
		SharedPrefsUtils.putString2(context,TOKEN_KEY, token);
	}

	/**
	 * 获得wifi环境下播放的清晰度，默认为2
	 */
	public static int getPlayWifiDefinition(Context context) {
		// On a fresh install with nothing stored, Wi-Fi playback starts at Defination.HEIGH.
		return SharedPrefsUtils.getIntegerWithDefault(context, PLAY_WIFI_DEFINITION_KEY, Defination.HEIGH);
	}


	/** 保存wifi环境下播放的清晰度 */
	public static void setPlayWifiDefinition(Context context, int definition) {
		SharedPrefsUtils.putInt2(context,PLAY_WIFI_DEFINITION_KEY, definition);
	}



	/**
	 * 获得移动数据下播放的清晰度，默认为1
	 */
	public static int getPlayGDefinition(Context context) {
		// With nothing stored, mobile playback starts at Defination.NORMAL, so the Wi-Fi and
		// mobile defaults differ until the user saves a value.
		return SharedPrefsUtils.getIntegerWithDefault(context, PLAY_G_DEFINITION_KEY, Defination.NORMAL);
	}

	/** 按当前网络取默认清晰度：wifi 用wifi清晰度，否则用移动数据清晰度 */
	public static int getDefinition(Context context) {
		// Example: on Wi-Fi with no saved values this returns Defination.HEIGH, and on mobile data
		// it returns Defination.NORMAL. It does not consult getPlayUserSelectDefinition, so
		// callers that honour a manual choice must check that separately.
		return NetworkUtils.isWifi(context) ? getPlayWifiDefinition(context) : getPlayGDefinition(context);
	}


	/** 保存移动数据下播放的清晰度  */
	public static void setPlayGDefinition(Context context, int duration) {
		SharedPrefsUtils.putInt2(context,PLAY_G_DEFINITION_KEY, duration);
	}

	/**
	 * 获得用户手动选择的清晰度，-1表示没有指定
	 */
	public static int getPlayUserSelectDefinition(Context context) {
		// -1 is the sentinel for no manual choice; any other stored value, including 0, is
		// returned as is.
		return SharedPrefsUtils.getIntegerWithDefault(context, PLAY_USER_SELECT_DEFINITION_KEY, -1);
	}

	/** 保存用户手动选择的清晰度，-1表示没有指定 */
	public static void setPlayUserSelectDefinition(Context context, int duration) {
		// Storing -1 returns the manual choice to the unset state that getPlayUserSelectDefinition
		// reports on a fresh install.
		SharedPrefsUtils.putInt2(context,PLAY_USER_SELECT_DEFINITION_KEY, duration);
	}

	/** 获取详情新用户引导页是否显示  */
	public static boolean isGuideDetailShown(Context context) {
		return SharedPrefsUtils.getBoolean2(context, GUIDE_DETAIL_SHOWN_KEY);
	}

	/** 设置详情新用户引导页是否显示 */
	public static void setGuideDetailShown(Context context, boolean shown) {
		SharedPrefsUtils.putBoolean2(context,GUIDE_DETAIL_SHOWN_KEY, shown);
	}

	/** 获取最近关注新用户引导页是否显示  */
	public static boolean isGuideFollowShown(Context context) {
		return SharedPrefsUtils.getBoolean2(context, GUIDE_FOLLOW_SHOWN_KEY);
	}

	/** 设置最近关注新用户引导页是否显示 */
	public static void setGuideFollowShown(Context context, boolean shown) {
		SharedPrefsUtils.putBoolean2(context,GUIDE_FOLLOW_SHOWN_KEY, shown);
	}

	/** 获取用户最近一次登录方法 */
	public static String getLastLoginType(Context context) {
		return SharedPrefsUtils.getString2(context, LAST_LOGIN_TYPE_KEY);
	}
	
	/** 保存用户最近一次登录方法 */
	public static void setLastLoginType(Context context, String loginType) {
		SharedPrefsUtils.putString2(context, LAST_LOGIN_TYPE_KEY, loginType);
	}


	/** 获取首页新用户引导页是否显示  */
	public static boolean isGuideMainShown(Context context) {
		return SharedPrefsUtils.getBoolean2(context, GUIDE_MAIN_SHOWN_KEY);
	}

	/** 设置首页新用户引导页是否显示 */
	public static void setGuideMainShown(Context context, boolean shown) {
		SharedPrefsUtils.putBoolean2(context,GUIDE_MAIN_SHOWN_KEY, shown);
	}

	/** 获取我的新用户引导页是否显示  */
	public static boolean isGuideOwnShown(Context context) {
		return SharedPrefsUtils.getBoolean2(context, GUIDE_OWN_SHOWN_KEY);
	}

	/** 设置我的新用户引导页是否显示 */
	public static void setGuideOwnShown(Context context, boolean shown) {
		SharedPrefsUtils.putBoolean2(context,GUIDE_OWN_SHOWN_KEY, shown);
	}

	/** 视频是否已加入收藏  */
	public static void setVideoAddedToFav(Context context, String uuid, boolean isAdded) {
		// The key is per video: for uuid "abc123" it becomes "video_is_add_to_fav_abc123", so each
		// video keeps its own flag. A null uuid gives the suffix "null" through string
		// concatenation.
		SharedPrefsUtils.putBoolean2(context, VIDEO_ADDED_TO_FAV_KEY + "_"
				+ uuid, isAdded);
	}

	/** 是否允许移动网络下播放视频  */
	public static boolean isPlayVideoForMobile(Context context) {
		// No fallback is passed here, unlike isMobileNetWarning.
		return SharedPrefsUtils.getBoolean2(context, PLAY_VIDEO_FOR_MOBILE_KEY);
	}

	/** 允许移动网络下播放视频 */
	public static void enablePlayVideoForMobile(Context context) {
		// The enable and disable methods write fixed values, so callers switch the setting without
		// passing a boolean.
		SharedPrefsUtils.putBoolean2(context, PLAY_VIDEO_FOR_MOBILE_KEY, true);
	}

	/** 禁止移动网络下播放视频  */
	public static void disablePlayVideoForMobile(Context context) {
		SharedPrefsUtils.putBoolean2(context, PLAY_VIDEO_FOR_MOBILE_KEY, false);
	}

	/**
	 * splashDateKey is a non-final static field, so this getter and the setter below use whatever
	 * key it holds at call time; reassigning the field redirects both reads and writes.
	 */
	public static String getSplashDate(Context context){
		return SharedPrefsUtils.getString2(context,splashDateKey);
	}
	public static void setSplashDate(Context context,String dateStr){
		SharedPrefsUtils.putString2(context,splashDateKey, dateStr);
	}

	/**
	 * 设置消息中心红点标识
	 */
	public static void setMyMessageRed(Context context,boolean isRed){
		SharedPrefsUtils.putBoolean2(context,MY_MESSAGE_RED_KEY, isRed);
	}
	
	/**
	 * 获取消息中心红点标识
	 */
	public static boolean isMyMessageRed(Context context){
		return  SharedPrefsUtils.getBoolean2(context,MY_MESSAGE_RED_KEY);
	}

	/**
	 * 设置意见反馈有新回复标识
	 */
	public static void setFeedbackRed(Context context,boolean isRed){
		SharedPrefsUtils.putBoolean2(context,FEEDBACK_RED_KEY, isRed);
	}
	
	/**
	 * 获取意见反馈有新回复标识
	 */
	public static boolean isFeedbackRed(Context context){
		return  SharedPrefsUtils.getBoolean2(context,FEEDBACK_RED_KEY);
	}
	
	/**
	 * 设置版本有更新标识
	 */
	public static void setMyVersionUpdateRed(Context context,boolean isRed){
		SharedPrefsUtils.putBoolean2(context,MY_VERSION_UPDATE_RED_KEY, isRed);
	}
	
	/**
	 * 获取版本有更新标识
	 */
	public static boolean isMyVersionUpdateRed(Context context){
		return  SharedPrefsUtils.getBoolean2(context,MY_VERSION_UPDATE_RED_KEY);
	}

	/**
	 * 获取用户id
	 */
	public static String getUserId(Context context){
		// Reads the cached id first and consults the session only when that value is null or
		// empty.
		String userId = SharedPrefsUtils.getString2(context, USER_ID_KEY);
		// Uses TextUtils.isEmpty, which is true for null or zero length, where getToken uses
		// StringUtils.isEmptySequence.
		if (TextUtils.isEmpty(userId)){
			UserInfoEntity userInfo = UserSessionHelper.getUserInfo(context);
			if (userInfo != null){
				// Builds a String from the session user's id and caches it, so later calls skip
				// the session lookup.
				userId = userInfo.id + EMPTY_KEY;
				SharedPrefsUtils.putString2(context,USER_ID_KEY, userId);
			}else {
				// With no stored id and no session user, the result is EMPTY_KEY and nothing is
				// written, so the next call tries the session again.
				userId = EMPTY_KEY;
			}
		}
		return userId;
	}

	/**
	 * Refreshes the cached id from the session without reading the store first; if no session user
	 * exists, the old cached id stays.
	 */
	public static void saveUserId(Context context){
		UserInfoEntity userInfo = UserSessionHelper.getUserInfo(context);
		if (userInfo != null){
			String userId = userInfo.id + EMPTY_KEY;
			SharedPrefsUtils.putString2(context,USER_ID_KEY, userId);
		}
	}
	/**
	 * 设置首页悬浮广告
	 */
	public static void setMainFloatAd(Context context,boolean shown){
		SharedPrefsUtils.putBoolean2(context,MAIN_FLOAT_AD_KEY, shown);
	}

	/**
	 * 获取首页悬浮广告
	 */
	public static boolean isMainFloatAd(Context context){
		return  SharedPrefsUtils.getBoolean2(context,MAIN_FLOAT_AD_KEY);
	}

	/**
	 * 获取应用启动时间
	 * */
	public static long getKmStartTime(){
		// Returns the epoch milliseconds last stored by saveKmStartTime under the literal key
		// "KmStartTime".
		return SharedPrefsUtils.getLong2(KmApplicationLike.mContext,"KmStartTime");
	}

	public static void saveKmStartTime(){
		// Stores System.currentTimeMillis(), which is wall-clock time, so changing the device
		// clock shifts any later comparison against this value.
		SharedPrefsUtils.putLong2(KmApplicationLike.mContext,"KmStartTime",System.currentTimeMillis());
	}




	/**
	 * Generic boolean lookup with false as the fallback. The caller supplies the key, so it shares
	 * one namespace with every key constant here and can read them.
	 */
	public static boolean getFlag(String key){
		return SharedPrefsUtils.getBooleanWithDefault(KmApplicationLike.mContext,
		key, false);
	}

	/**
	 * Writes under any caller key; passing one of this class's constants, such as IS_HTTPS_KEY,
	 * changes that setting too.
	 */
	public static void setFlag(String key,boolean value){
		SharedPrefsUtils.putBoolean2(KmApplicationLike.mContext, key, value);
	}


	/**
	 * 获取表情tab切换
	 */
	public static boolean isDetailEmoticon(){
		return SharedPrefsUtils.getBoolean2(KmApplicationLike.mContext,DETAIL_EMOTICON_KEY);
	}

	/**
	 * 设置表情tab切换
	 */
	public static void setDetailEmoticon(boolean value){
		SharedPrefsUtils.putBoolean2(KmApplicationLike.mContext,DETAIL_EMOTICON_KEY,value);
	}


	public static boolean isUploadImageShow(){
		return SharedPrefsUtils.getBoolean2(KmApplicationLike.mContext,UPLOAD_IMAGE_SHOW_KEY);
	}

	public static void setUploadImageShow(boolean isShow){
		SharedPrefsUtils.putBoolean2(KmApplicationLike.mContext,UPLOAD_IMAGE_SHOW_KEY,isShow);
	}

	public static void setAliyunPointNum(int aliyunPointNum){

		SharedPrefsUtils.putInt2(KmApplicationLike.mContext,ALIYUN_POINT_NUM_KEY,aliyunPointNum);
	}


	public static int getAliyunPointNum(){
		// Reads with getInteger, which takes no fallback argument, unlike the
		// getIntegerWithDefault calls elsewhere in this class.
		return SharedPrefsUtils.getInteger(KmApplicationLike.mContext, ALIYUN_POINT_NUM_KEY);
	}


	public static void setVideoRecommendNode(float videoRecommendNode){
		SharedPrefsUtils.putFloat2(KmApplicationLike.mContext,VIDEO_RECOMMEND_NODE_KEY,videoRecommendNode);
	}

	/**
	 * The caller supplies the fallback: for example, getVideoRecommendNode(0.5f) yields 0.5f until
	 * setVideoRecommendNode stores a value.
	 */
	public static float getVideoRecommendNode(float defaultNode){
		return SharedPrefsUtils.getFloat2(KmApplicationLike.mContext, VIDEO_RECOMMEND_NODE_KEY,defaultNode);
	}



	public static void setLogoIconUrl(String logoIconUrl){
		SharedPrefsUtils.putString2(KmApplicationLike.mContext,LOGO_ICON_URL_KEY,logoIconUrl);

	}


	public static String getLogoIconUrl(){
		return SharedPrefsUtils.getString2(KmApplicationLike.mContext, LOGO_ICON_URL_KEY);
	}








	/**
	 * The key "isSubmitAppKm" is an inline literal rather than a constant, shared with
	 * setSubmitAppKm.
	 */
	public static boolean isSubmitAppKm(){
		return SharedPrefsUtils.getBooleanWithDefault(KmApplicationLike.mContext,
				"isSubmitAppKm", false);
	}

	/**
	 * Takes no parameter and always stores true; no method in this class sets the flag back to
	 * false.
	 */
	public static void setSubmitAppKm(){
		SharedPrefsUtils.putBoolean2(KmApplicationLike.mContext, "isSubmitAppKm", true);
	}

	/**
	 * Falls back to false; the key "finish_coin_task" is an inline literal shared with
	 * setFinishCoinTask.
	 */
	public static boolean isFinishCoinTask(){
		return SharedPrefsUtils.getBooleanWithDefault(KmApplicationLike.mContext,
				"finish_coin_task", false);
	}

	public static void setFinishCoinTask(boolean isFinish){
		SharedPrefsUtils.putBoolean2(KmApplicationLike.mContext, "finish_coin_task", isFinish);
	}




	public static String getOwnFeedbackAddCoin(){
		return SharedPrefsUtils.getString2(KmApplicationLike.mContext, OWN_FEEDBACK_ADD_COIN_KEY);
	}

	public static void setOwnFeedbackAddCoin(String flag){
		SharedPrefsUtils.putString2(KmApplicationLike.mContext, OWN_FEEDBACK_ADD_COIN_KEY, flag);
	}



	/**
	 * 设置快叮星和用户升级红点标识
	 */
	public static void setKdsCoinRed(boolean isRed){
		// Unlike the other red-dot flags, this one writes through KmApplicationLike.mContext
		// instead of a caller-supplied Context.
		SharedPrefsUtils.putBoolean2(KmApplicationLike.mContext, KDS_COIN_RED_KEY, isRed);
	}

	/**
	 * 获取快叮星和用户升级红点标识
	 */
	public static boolean isKdsCoinRed(){
		return  SharedPrefsUtils.getBoolean2(KmApplicationLike.mContext, KDS_COIN_RED_KEY);
	}


	public static int getUserWatchVideoTime(Context context) {
		return SharedPrefsUtils.getIntegerWithDefault(context, USER_WATCH_VIDEO_TIME_KEY, 2);
	}

	public static void setUserWatchVideoTime(Context context, int d) {
		SharedPrefsUtils.putInt2(context, USER_WATCH_VIDEO_TIME_KEY, d);
	}

	/**
	 * 获得用户上一次操作时间
	 */
	public static String getUserLatestOptionTime(Context context) {
		// The time is stored as a String, so callers format and parse it themselves; nothing here
		// checks its format.
		return SharedPrefsUtils.getString2(context, USER_LATEST_OPTION_TIME_KEY);
	}

	/**
	 * 保存用户最近一次操作时间
	 */
	public static void setUserLatestOptionTime(Context context, String d) {
		SharedPrefsUtils.putString2(context, USER_LATEST_OPTION_TIME_KEY, d);
	}


	public static void setRecommendListMode(int modeNo){

		SharedPrefsUtils.putInt2(KmApplicationLike.mContext,RECOMMEND_LIST_MODE_KEY,modeNo);
	}


	/**
	 * Like getAliyunPointNum, this reads through getInteger with no caller fallback.
	 */
	public static int getRecommendListMode(){
		return SharedPrefsUtils.getInteger(KmApplicationLike.mContext, RECOMMEND_LIST_MODE_KEY);
	}



	public static void setSwitchDisplayMode(String modeType){

		SharedPrefsUtils.putString2(KmApplicationLike.mContext,SWITCH_DISPLAY_MODE_KEY,modeType);
	}


	public static String getSwitchDisplayMode(){
		return SharedPrefsUtils.getString2(KmApplicationLike.mContext, SWITCH_DISPLAY_MODE_KEY);
	}





	/**
	 * Writes the public SELECT_MANUALLY_MODE_KEY, which other code can also address directly
	 * through that constant.
	 */
	public static void setSelectManuallyMode(String value){
		SharedPrefsUtils.putString2(KmApplicationLike.mContext,SELECT_MANUALLY_MODE_KEY,value);
	}


	public static String getSelectManuallyMode(){
		return SharedPrefsUtils.getString2(KmApplicationLike.mContext, SELECT_MANUALLY_MODE_KEY);
	}


}
