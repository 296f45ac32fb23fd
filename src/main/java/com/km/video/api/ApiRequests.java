/*
 * Builds and sends the app's HTTP API calls and applies some of their results locally. Every
 * request starts from createBaseRequest, which fills a fresh RequestParams with the signing key,
 * device, channel, version, playback definition and, for logged-in users, the token. Each method
 * then adds ctl/act routing parameters, an API version and a URL, and hands the request to
 * OkHttpHelper, either asynchronously with a listener or synchronously on an ExecutorUtils thread.
 * Several callbacks write server answers into AppPrefs, FloatAdManager, RewardManager or
 * InteractionHelper, or post FollowEvents on EventBus. The two preload methods instead open a
 * short ranged HttpURLConnection to the decoded play link.
 */
package com.km.video.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.km.video.RewardManager;
import com.km.video.activity.KmApplicationLike;
import com.km.video.ad.bean.AdSplashEntity;
import com.km.video.entity.CategoryData;
import com.km.video.entity.ConfigData;
import com.km.video.entity.DataEntity;
import com.km.video.entity.FeedbackData;
import com.km.video.entity.FollowData;
import com.km.video.entity.InterestData;
import com.km.video.entity.KmConfigEntity;
import com.km.video.entity.MainEntity;
import com.km.video.entity.detail.DetailEntity;
import com.km.video.entity.user.EarnKdsCoinDataEntity;
import com.km.video.entity.user.MyGradeDataEntity;
import com.km.video.entity.user.PlayRecordCollectDataEntity;
import com.km.video.entity.user.ReceiveKdsCoinDataEntity;
import com.km.video.entity.user.UserResponse;
import com.km.video.entity.wallet.BankEntity;
import com.km.video.entity.wallet.MoneyDetailEntity;
import com.km.video.entity.wallet.WalletEntity;
import com.km.video.entity.wallet.WithdrawCashEntity;
import com.km.video.eventbus.FollowEvent;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.CacheManager;
import com.km.video.helper.FloatAdManager;
import com.km.video.helper.InteractionHelper;
import com.km.video.helper.UserSessionHelper;
import com.km.video.net.OkHttpHelper;
import com.km.video.net.RequestParams;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.Base64Codec;
import com.km.video.utils.DeviceInfo;
import com.km.video.utils.ExecutorUtils;
import com.km.video.utils.LogUtils;
import com.km.video.utils.Md5Utils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.SharedPrefsUtils;
import com.km.video.utils.SymbolMap;
import com.km.video.widget.webview.KmWebView;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import okhttp3.Call;

/**
 * Has no fields of its own; every method reads KmApplicationLike's static context and version name
 * when it is called, so those must be set before any request is built.
 */
public class ApiRequests {

	/**
	 * Returns a new RequestParams on each call, so callers can add or replace parameters without
	 * affecting other requests.
	 */
	public static RequestParams createBaseRequest() {
		RequestParams params = new RequestParams();
		// The sign key is the MD5 of whatever SymbolMap maps the current version name to, so it
		// changes whenever the version name changes.
		params.setSignKey(Md5Utils.md5(SymbolMap.symbolMap.get(KmApplicationLike.sVersionName)));
		params.setPackChannel(DeviceInfo.getChannel(KmApplicationLike.mContext));
		params.setPackageName(KmApplicationLike.mContext.getPackageName());
		params.setDeviceNo(DeviceInfo.getDeviceId2(KmApplicationLike.mContext));
		params.setCacheDir(CacheManager.getInstance().getPostJsonDir());
		params.setVcode(KmApplicationLike.sVersionName);
		params.setOpenUdid(DeviceInfo.getDeviceUuid(KmApplicationLike.mContext));
		params.setOs("Android");
		params.setOsVersion(DeviceInfo.getOsVersion());
		params.setDeviceModel(DeviceInfo.getDeviceModel());
		// The empty-string prefix turns the stored definition into a String. The Wi-Fi preference
		// is used when NetworkUtils reports Wi-Fi and the other preference otherwise, judged when
		// the request is built rather than when it is sent.
		params.setDefinition("" + (NetworkUtils.isWifi(KmApplicationLike.mContext) ? AppPrefs.getPlayWifiDefinition(KmApplicationLike.mContext) : AppPrefs.getPlayGDefinition(KmApplicationLike.mContext)));
		// The token is set only for a logged-in session; anonymous requests go out without it.
		if (UserSessionHelper.isLoggedIn(KmApplicationLike.mContext)) {
			params.setToken(AppPrefs.getToken(KmApplicationLike.mContext));
		}
		return params;

	}

	/**
	 * 加载App的配置参数
	 */
	public static void loadAppConfig(final SimpleResultListener listener) {
		// Server errors are ignored, so every stored setting keeps its previous value. Results are
		// applied only when the response reports success and carries an info object.
		fetchHomeConfig(new SimpleResultListener() {
			@Override
			public void onSuccess(Call call, int respCode, Object result){
				ConfigData configData = (ConfigData) result;
				if (configData != null && configData.isSuccess() && configData.getInfo() != null) {
					ConfigData.InfoEntity configInfo = configData.getInfo();
					FloatAdManager.getInstance().setFloatAd(configInfo.floatad);
					// This is the only place the caller's listener is invoked, and it receives the
					// channel icon string rather than the ConfigData. When the first-launch flag
					// is false or the icon is empty, the listener is never called.
					if (configInfo.isFirst() && !TextUtils.isEmpty(configInfo.channel_icon)) {
						if (listener != null) {
							listener.onSuccess(call, respCode, configInfo.channel_icon);
						}
					}
					String iconUrl = configInfo.logo_icon;
					String imgUrl = AppPrefs.getLogoIconUrl();

					// Both branches store any non-empty server logo that differs from the stored
					// one. For example, stored "" and server "x" takes the first branch, and
					// stored "a" and server "b" takes the second. An empty server value keeps
					// whatever is already stored.
					if (TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(iconUrl)) {
						AppPrefs.setLogoIconUrl(iconUrl);
					} else if (!TextUtils.isEmpty(iconUrl) && !iconUrl.equals(imgUrl)) {
						AppPrefs.setLogoIconUrl(iconUrl);
					}
					// The list is persisted only when it has entries, so an empty or missing list
					// leaves the previously saved interests in place.
					if (configInfo.interestList != null&& configInfo.interestList.size() > 0){
						SharedPrefsUtils.putObject(KmApplicationLike.mContext, "interest_list_key", configInfo.interestList);
					}
					// Unlike the icon and interest fields, the recommend node and reward are
					// written on every successful response without any emptiness check.
					AppPrefs.setVideoRecommendNode(configInfo.getOneNote);
					RewardManager.getInstance().setReward(configInfo.reward);
				}
			}
			@Override
			public void onError(Call call, Exception e) {
			}
		});
	}

	public static void fetchCategories() {
		// The result is the raw JSON string. It is parsed only to check the success flag, and then
		// the unparsed string is what gets stored, so readers of the main tab preference must
		// parse it themselves.
		VideoApi2.getCategory( new SimpleResultListener() {
			@Override
			public void onSuccess(Call call, int respCode, Object result) {
				if (result != null) {
					String categoryJson = (String) result;
					CategoryData data = null;
					try {
						Gson gson = new Gson();
						data = gson.fromJson(categoryJson, CategoryData.class);
						if (data != null && data.isSuccess() ) {
							AppPrefs.setMainRecTab(KmApplicationLike.mContext, categoryJson);
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onError(Call call, Exception e) {
			}
		});
	}

	public static void fetchStartAd(SimpleResultListener listener) {
		// The stored splash date is compared with today's date, formatted as year-month-day, to
		// decide the is_first flag.
		String mSplashDate = AppPrefs.getSplashDate(KmApplicationLike.mContext);
		String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		RequestParams params = createBaseRequest();
		params.addParam("ctl", "homepage");
		params.addParam("act", "getStartAd");
		params.addParam("channel", DeviceInfo.getChannel(KmApplicationLike.mContext));
		params.addParam("android_id", DeviceInfo.getAndroidId(KmApplicationLike.mContext));
		params.setApiVer("v1");
		// The first request of each day is flagged with is_first = 1
		if (!currentDate.equals(mSplashDate)) {
			LogUtils.info("info", "is_first = 1");
			params.addParam("is_first", "1");
			// The date is saved as soon as the flag is set and before the request is enqueued. So
			// is_first=1 goes out at most once per calendar day, whether or not that request
			// succeeds.
			AppPrefs.setSplashDate(KmApplicationLike.mContext, currentDate);
		} else {
			LogUtils.info("info", "is_first = 0");
			params.addParam("is_first", "0");
		}
		// Gzip is turned off for this call only; the base request does not set it.
		params.setGzip(false);
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/index.php");
		OkHttpHelper.enqueueTyped(params, AdSplashEntity.class,listener);
	}

	/**
	 * Here the API version is sent as an ordinary api_ver parameter instead of through setApiVer.
	 */
	public static void checkFollowing(SimpleResultListener listener, String id, String type) {
		RequestParams params = createBaseRequest();
		params.addParam("ctl", "toutiao");
		params.addParam("act", "isfollow");
		params.addParam("api_ver", "v2.5");
		params.addParam("id", id);
		params.addParam("type", type);
		params.setUrl("http://api.video.example/app/index.php");
		OkHttpHelper.enqueueTyped(params, FollowData.class, listener);
	}

	/**
	 * On a reported success, the local follow count is incremented, the listener gets the
	 * DataEntity and a FollowEvent with status 1 is posted. On a reported failure, the listener's
	 * onError receives a null exception and the event carries status 0. A null result reaches
	 * neither the listener nor EventBus. The follow argument is passed through unchanged into the
	 * event.
	 */
	public static void followUser(final SimpleResultListener listener, final String uid, String type, final boolean follow) {
		RequestParams params = createBaseRequest();
		params.addParam("ctl", "toutiao");
		params.addParam("act", "follow");
		params.addParam("api_ver", "v2.5");
		params.addParam("id", uid);
		params.addParam("type", type);
		params.setUrl("http://api.video.example/app/index.php");
		OkHttpHelper.enqueueTyped(params, DataEntity.class, new SimpleResultListener() {
			@Override
			public void onSuccess(Call call, int respCode, Object result) {
				if (result != null) {
					DataEntity data = (DataEntity) result;
					if (data != null && data.isSuccess()) {
						// The count is updated before the listener runs, so a listener that reads
						// it already sees the new value.
						InteractionHelper.updateFollowCount(KmApplicationLike.mContext, true);
						listener.onSuccess(call, respCode, result);
						EventBus.getDefault().post(new FollowEvent(uid, 1, follow));
					} else {
						// Listeners must accept a null exception here, because it signals a
						// server-side refusal rather than a transport error.
						listener.onError(call,null);
						EventBus.getDefault().post(new FollowEvent(uid, 0, follow));
					}
				}
			}
			@Override
			public void onError(Call call, Exception e) {
				listener.onError(call,e);
			}
		});

	}

	/**
	 * Mirrors followUser with the status values swapped. Status 0 is posted after a successful
	 * unfollow and status 1 when the server refuses, since the user is then still followed.
	 */
	public static void unfollowUser(final SimpleResultListener listener, final String uid, String type, final boolean follow) {
		RequestParams params = createBaseRequest();
		params.addParam("ctl", "toutiao");
		params.addParam("api_ver", "v2.5");
		params.addParam("act", "unfollow");
		params.addParam("id", uid);		
		params.addParam("type", type);
		params.setUrl("http://api.video.example/app/index.php");
		OkHttpHelper.enqueueTyped(params, DataEntity.class, new SimpleResultListener() {
			@Override
			public void onSuccess(Call call, int respCode, Object result) {
				if (result != null) {
					DataEntity data = (DataEntity) result;
					if (data != null && data.isSuccess()) {
						// The false flag makes InteractionHelper take the unfollow direction of
						// the count update.
						InteractionHelper.updateFollowCount(KmApplicationLike.mContext, false);
						listener.onSuccess(call, respCode, result);
						EventBus.getDefault().post(new FollowEvent(uid, 0, follow));
					} else {
						listener.onError(call,null);
						EventBus.getDefault().post(new FollowEvent(uid, 1, follow));
					}
				}
			}
			@Override
			public void onError(Call call, Exception e) {
				listener.onError(call,e);
			}
		});
	}

	/**
	 * Fire-and-forget: a null listener is passed, so neither success nor failure is observed. The
	 * session type is sent as the cate parameter.
	 */
	public static void addWork(String sessionType, String vid) {
		RequestParams params = createBaseRequest();
		params.setApiVer("v1");
		params.addParam("ctl", "index");
		params.addParam("act", "addWork");
		params.addParam("vid", vid);
		params.addParam("cate", sessionType);
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/index.php");
		OkHttpHelper.enqueueRaw(params,null);
	}

	/**
	 * Shared by loadAppConfig, which supplies the listener that applies the parsed ConfigData.
	 */
	public static void fetchHomeConfig(SimpleResultListener listener) {
		RequestParams params = createBaseRequest();
		params.setApiVer("v1");
		params.addParam("ctl", "homepage");
		params.addParam("act", "config");
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/index.php");
		OkHttpHelper.enqueueTyped(params, ConfigData.class,listener);
	}

	public static void syncSettings() {
		// Runs on a cached-pool thread because requestString is a blocking call that returns the
		// response body directly.
		ExecutorUtils.executeCached(new Runnable() {
			@Override
			public void run() {
				try {
					RequestParams params = createBaseRequest();
					params.setApiVer("v1");
					params.addParam("ctl", "config");
					params.addParam("act", "index");
					params.setVcode(KmApplicationLike.sVersionName);
					params.setUrl("http://api.video.example/app/index.php");
					String response = OkHttpHelper.requestString(params);
					DataEntity data = DataEntity.newInstance(response);
					if (data != null && data.isSuccess()) {
						// The info payload is converted to KmConfigEntity by
						// DataEntity.getInfoEntity. A null result takes the else branch below and
						// turns HTTPS off.
						KmConfigEntity dataInfo = (KmConfigEntity) DataEntity.getInfoEntity(data.getInfo(), KmConfigEntity.class);
						if (dataInfo != null) {
							AppPrefs.setHttps(dataInfo.isHttps());
							// A value of 0 is replaced by 100 before storing, so the stored point
							// count is never 0 after a successful sync.
							if (dataInfo.aliyun_point_num == 0) {
								dataInfo.aliyun_point_num = 100;
							}
							AppPrefs.setAliyunPointNum(dataInfo.aliyun_point_num);
							// The display mode is overwritten only by a non-empty value, so an
							// absent mode keeps the earlier setting.
							if (!TextUtils.isEmpty(dataInfo.switch_display_mode)) {
								AppPrefs.setSwitchDisplayMode(dataInfo.switch_display_mode);
							}
						} else {
							AppPrefs.setHttps(false);
						}
					}else{
						AppPrefs.setHttps(false);
					}
					LogUtils.debug("KmPlayerView", "xxxx   isHttps: "+ AppPrefs.isHttps());
				} catch (Exception e) {
					e.printStackTrace();
					AppPrefs.setHttps(false);
				}
			}
		});
	}

	/**
	 * Sends a phone number together with the device id and hands the raw response back to the
	 * hosting web page. The version comes from the package's version name instead of
	 * KmApplicationLike.sVersionName.
	 */
	public static void submitPhoneNumber(final Context context, String phoneNumber, final KmWebView webView){
		Log.e("info", "result number : " + phoneNumber);
		RequestParams params = createBaseRequest();
		params.setApiVer("v1");
		params.setVcode(DeviceInfo.getAppVersionName(context.getApplicationContext()));
		// Parameters go in as an insertion-ordered map, so they keep the order in which they are
		// put here.
		LinkedHashMap<String, String> maps = new LinkedHashMap<String, String>();
		maps.put("ctl", "activity");
		maps.put("act", "savePhoneNumber");
		maps.put("phoneCode", phoneNumber);
		maps.put("phoneUid", DeviceInfo.getDeviceId2(context.getApplicationContext()));
		maps.put("encode", "1");
		params.setParams(maps);
		params.setUrl("http://api.video.example/app/index.php");
		OkHttpHelper.enqueueRaw(params, new SimpleResultListener() {
			@Override
			public void onStart() { }
			@Override
			public void onSuccess(Call call, int respCode, Object result) {
				LogUtils.debug("info", "result : " + result.toString());
				if (webView != null) {
					// The response is escaped before being spliced into the single-quoted
					// JavaScript literal, so quotes or backslashes in it cannot end the string
					// early.
					webView.loadUrl("javascript:submitObj.appCallback('" + escapeJsString(result.toString()) + "')");
				}
			}
			@Override
			public void onFinish() { }
			@Override
			public void onError(Call call, Exception e) {
				// Only transport errors reach here. The message is shown through the application
				// context so that it does not depend on a live activity.
				Toast.makeText(context.getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')) {
				sb.append(ch);
			} else {
				// Locale.US keeps the hex digits in ASCII whatever the device locale is.
				sb.append(String.format(Locale.US, "\\u%04x", (int) ch));
			}
		}
		return sb.toString();
	}

	/**
	 * Sends the push registration id, with the push type as the account parameter, to the push
	 * receive action. The outcome goes only to the caller's listener.
	 */
	public static void receivePush(String regId, String pushType, SimpleResultListener listener) {
		LinkedHashMap<String, String> maps = new LinkedHashMap<String, String>();
		maps.put("act", "receive");
		maps.put("ctl", "push");
		maps.put("regid", regId);
		maps.put("account", pushType);
		RequestParams params = createBaseRequest();	
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/index.php");
		params.setApiVer("v1");
		params.setParams(maps);
		OkHttpHelper.enqueueRaw(params, listener);
	}

	/**
	 * Reports a forward event string to the forward receive action. As with receivePush, the
	 * parameters are supplied as an ordered map.
	 */
	public static void receiveForward(String forward, SimpleResultListener listener) {
		LinkedHashMap<String, String> maps = new LinkedHashMap<String, String>();
		maps.put("act", "receive");
		maps.put("ctl", "forward");
		maps.put("event", forward);
		RequestParams params = createBaseRequest();	
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/index.php");
		params.setApiVer("v1");
		params.setParams(maps);
		OkHttpHelper.enqueueRaw(params, listener);
	}

	public static void fetchUserInfo(){
		// Runs only for logged-out users. It fetches the last login type so that the login screen
		// can read it from AppPrefs.
		if (!UserSessionHelper.isLoggedIn(KmApplicationLike.mContext)) {
			UserApi.getLastLogin(new SimpleResultListener() {
				@Override
				public void onSuccess(Call call, int respCode, Object result) {
					if (result != null) {
						UserResponse mLastLogin = (UserResponse) result;
						if (mLastLogin != null && mLastLogin.info != null) {
							AppPrefs.setLastLoginType(KmApplicationLike.mContext, mLastLogin.info.type);
						}
					}
				}
				@Override
				public void onError(Call call, Exception e) {
					e.printStackTrace();
				}
			});
		}
	}

	/**
	 * Fetches the upload-image configuration. The server's is_show and coin string are stored for
	 * later reads from AppPrefs.
	 */
	public static void refreshUserState() {
		UserApi.getUploadImageConfig(new SimpleResultListener() {
			@Override
			public void onSuccess(Call call, int respCode, Object result) {
				if (result != null) {
					UserResponse mUserResponse = (UserResponse) result;
					if (mUserResponse != null && mUserResponse.info != null) {
						if (!TextUtils.isEmpty(mUserResponse.info.is_show)) {
							// "1" stores true and any other non-empty value stores false. An empty
							// value leaves the stored flag unchanged, while coinStr below is
							// written unconditionally.
							AppPrefs.setUploadImageShow(mUserResponse.info.is_show.equals("1"));
						}
						AppPrefs.setOwnFeedbackAddCoin(mUserResponse.info.coinStr);
					}
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Blocking send on a cached-pool thread. The response from requestString is discarded, so a
	 * failure is silent.
	 */
	public static void reportSpeed(final String event) {
		ExecutorUtils.executeCached(new Runnable() {
			@Override
			public void run() {
				LinkedHashMap<String, String> maps = new LinkedHashMap<String, String>();
				maps.put("ctl", "speed");
				maps.put("act", "index");
				maps.put("event", event);
				RequestParams params = createBaseRequest();
				params.setVcode(KmApplicationLike.sVersionName);
				params.setUrl("http://api.video.example/app/index.php");
				params.setApiVer("v2");
				params.setParams(maps);
				OkHttpHelper.requestString(params);
			}
		});
	}
	public static void preloadVideo(final Context mContext, final MainEntity entity) {
		// Preloads only for a non-null entity on Wi-Fi that is still flagged for preload. The work
		// runs on the fixed pool, so preloads queue behind each other instead of each getting a
		// thread.
		if (entity != null && NetworkUtils.isWifi(mContext) && entity.isPreLoad()) {
			ExecutorUtils.executeFixed(new Runnable() {
				@Override
				public void run(){
					if (!TextUtils.isEmpty(entity.getPlaylink())) {
						HttpURLConnection urlConnection = null;
						// The play link is stored Base64-encoded and decoded into the URL string
						// here. A malformed result raises MalformedURLException, which the
						// IOException handler catches.
						final String s = new String(Base64Codec.decode(entity.getPlaylink()));
						final URL url;
						try {
							url = new URL(s);
							urlConnection = (HttpURLConnection) url.openConnection();
							if (urlConnection != null) {
								// Fetch only the first bytes of the stream; mark it as no longer needing preload on success
								urlConnection.setFixedLengthStreamingMode(1024);
								urlConnection.setConnectTimeout(1000);
								urlConnection.setRequestMethod("GET");
								urlConnection.setReadTimeout(1000);
								// HTTP ranges are inclusive, so bytes 0 to 1024 asks for 1025
								// bytes. The one-second timeouts keep the attempt short on a slow
								// server.
								urlConnection.setRequestProperty("Range", "bytes=0-1024");
								urlConnection.connect();
								int responseCode = urlConnection.getResponseCode();
								// 206 means the server honoured the range and 200 means it sent
								// the whole body; either counts as warmed. Clearing the flag makes
								// later calls for this entity skip the preload.
								if (responseCode == HttpURLConnection.HTTP_PARTIAL || responseCode == HttpURLConnection.HTTP_OK) {
									entity.setPreload("0");
								}
								urlConnection.getResponseCode();
								// The body stream is closed without being read, so only the
								// headers and whatever the connection buffered are fetched.
								urlConnection.getInputStream().close();
								urlConnection.disconnect();
								LogUtils.debug("gex", "list_disconnect()");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (urlConnection != null) {
								urlConnection.disconnect();
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Same ranged warm-up as preloadVideo, applied to a related video from a detail page.
	 */
	public static void preloadRelatedVideo(final Context mContext, final DetailEntity.RelateVideoEntity entity) {
		if (entity != null && NetworkUtils.isWifi(mContext) && entity.isPreLoad()) {
			ExecutorUtils.executeFixed(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(entity.getPlaylink())) {
						HttpURLConnection urlConnection = null;
						final URL url;
						final String s = new String(Base64Codec.decode(entity.getPlaylink()));
						try {
							url = new URL(s);
							urlConnection = (HttpURLConnection) url.openConnection();
							if (urlConnection != null) {
								// Fetch only the first bytes of the stream; mark it as no longer needing preload on success
								urlConnection.setFixedLengthStreamingMode(1024);
								urlConnection.setConnectTimeout(1000);
								urlConnection.setRequestMethod("GET");
								urlConnection.setReadTimeout(1000);
								urlConnection.setRequestProperty("Range", "bytes=0-1024");
								urlConnection.connect();
								int responseCode = urlConnection.getResponseCode();
								if (responseCode == HttpURLConnection.HTTP_PARTIAL || responseCode == HttpURLConnection.HTTP_OK) {
									entity.setPreload("0");
								}
								urlConnection.getResponseCode();
								urlConnection.getInputStream().close();
								urlConnection.disconnect();
								LogUtils.debug("gex", "details_disconnect()");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (urlConnection != null) {
								urlConnection.disconnect();
							}
						}
					}
				}
			});
		}

	}

	/**
	 * Sends a like for the video. thumbDown below uses the same ctl and differs only in the act
	 * value.
	 */
	public static void thumbUp(String vid, SimpleResultListener listener) {
		RequestParams params = createBaseRequest();
		params.addParam("ctl", "thumbUp");
		params.addParam("act", "thumbUp");
		params.addParam("api_ver", "v2.4");
		params.addParam("vid", vid);
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/index.php");
		OkHttpHelper.enqueueTyped(params, DataEntity.class,listener);
	}

	public static void thumbDown(String vid, SimpleResultListener listener) {
		RequestParams params = createBaseRequest();
		params.addParam("ctl", "thumbUp");
		params.addParam("act", "thumbDown");
		params.addParam("api_ver", "v2.4");
		params.addParam("vid", vid);
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/index.php");
		OkHttpHelper.enqueueTyped(params, DataEntity.class,listener);
	}

	/**
	 * Submits every field verbatim through enqueueTypedForm, the method the other
	 * content-submitting calls (sendPrivateMessage, bindBank) also use.
	 */
	public static void addSpecial(String id, String pic, String title,String category_id, String category, String tag, String rank, String desc,SimpleResultListener listener) {
		RequestParams params = createBaseRequest();
		params.addParam("ctl", "special");
		params.addParam("act", "addSpecial");
		params.addParam("api_ver", "v2.5");
		params.addParam("id",id);
		params.addParam("pic",pic);
		params.addParam("title",title);
		params.addParam("category_id",category_id);
		params.addParam("category",category);
		params.addParam("tag",tag);
		params.addParam("rank",rank);
		params.addParam("desc",desc);
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/index.php");
		OkHttpHelper.enqueueTypedForm(params, DataEntity.class,listener);
	}

	/**
	 * Requests the special with the given id under the editSpecial action; the response is parsed
	 * as DataEntity.
	 */
	public static void editSpecial(String id, SimpleResultListener listener) {
		RequestParams params = createBaseRequest();
		params.addParam("ctl", "special");
		params.addParam("act", "editSpecial");
		params.addParam("api_ver", "v2.5");
		params.addParam("id", id);
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/index.php");
		OkHttpHelper.enqueueTyped(params, DataEntity.class,listener);
	}

	/**
	 * The type argument is sent under the isUser key, matching sendPrivateMessage's isUser
	 * parameter.
	 */
	public static void fetchPrivateMessages(String id, String type, SimpleResultListener listener) {
		RequestParams params = createBaseRequest();
		params.addParam("ctl", "privateMsg");
		params.addParam("act", "getPrivateMsg");
		params.addParam("api_ver", "v2.5");
		params.addParam("id", id);
		params.addParam("isUser", type);
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/index.php");
		OkHttpHelper.enqueueTyped(params, FeedbackData.class,listener);
	}

	public static void sendPrivateMessage(String uid, String content, String isUser, SimpleResultListener listener) {
		RequestParams params = createBaseRequest();
		params.addParam("ctl", "privateMsg");
		params.addParam("act", "index");
		params.addParam("api_ver", "v2.5");
		params.addParam("id", uid);
		params.addParam("content", content);
		params.addParam("isUser", isUser);
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/index.php");
		OkHttpHelper.enqueueTypedForm(params, FeedbackData.class,listener);
	}

	/**
	 * The wallet and money-detail calls disable gzip and pass v2.5 through setApiVer.
	 */
	public static void fetchWalletInfo(SimpleResultListener listener) {
		RequestParams params = createBaseRequest();
		params.setGzip(false);
		params.addParam("ctl", "catcoin");
		params.addParam("act", "index");
		params.setApiVer("v2.5");
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/index.php");
		OkHttpHelper.enqueueTyped(params, WalletEntity.class,listener);
	}

	/**
	 * page and type are passed as strings, so the caller formats the page number.
	 */
	public static void fetchMoneyDetail(String page, String type, SimpleResultListener listener) {
		RequestParams params = createBaseRequest();
		params.setGzip(false);
		params.addParam("ctl", "catcoin");
		params.addParam("act", "detail");
		params.addParam("page", page);
		params.addParam("type", type);
		params.setApiVer("v2.5");
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/index.php");
		OkHttpHelper.enqueueTyped(params, MoneyDetailEntity.class,listener);
	}

	/**
	 * Uses the safe endpoint path, and neither this call nor the other withdraw and bank calls set
	 * an API version.
	 */
	public static void fetchWithdrawInfo(SimpleResultListener listener) {
		RequestParams params = createBaseRequest();
		params.addParam("ctl", "withdraw");
		params.addParam("act", "index");
		params.setGzip(false);
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/html/safe/index.php");
		OkHttpHelper.enqueueTyped(params, WithdrawCashEntity.class,listener);
	}

	public static void fetchBankList(SimpleResultListener listener) {
		RequestParams params = createBaseRequest();
		params.setGzip(false);
		params.addParam("ctl", "safe");
		params.addParam("act", "getBankList");
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/html/safe/index.php");
		OkHttpHelper.enqueueTyped(params, BankEntity.class,listener);
	}

	/**
	 * The explicit token parameter is sent alongside whatever token createBaseRequest set. The
	 * response is parsed as BankEntity.
	 */
	public static void withdrawCash(String bankcard, String cash, String token, SimpleResultListener listener) {
		RequestParams params = createBaseRequest();
		params.setGzip(false);
		params.addParam("ctl", "withdraw");
		params.addParam("act", "withdraw");
		params.addParam("bankcard", bankcard);
		params.addParam("cash", cash);
		params.addParam("token", token);
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/html/safe/index.php");
		OkHttpHelper.enqueueTyped(params, BankEntity.class,listener);
	}

	/**
	 * The id argument is sent under the bankInfo key, not as id.
	 */
	public static void bindBank(String id, String bankcard, String name, String token, String subBankInfo, String taxId, String userType,SimpleResultListener listener) {
		RequestParams params = createBaseRequest();
		params.setGzip(false);
		params.addParam("ctl", "safe");
		params.addParam("act", "bindBank");
		params.addParam("bankInfo", id);
		params.addParam("bankcard", bankcard);
		params.addParam("name", name);
		params.addParam("token", token);
		params.addParam("subBankInfo", subBankInfo);
		params.addParam("taxId", taxId);
		params.addParam("userType", userType);
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/html/safe/index.php");
		OkHttpHelper.enqueueTypedForm(params, BankEntity.class,listener);
	}

	public static void fetchPgcGrade(SimpleResultListener listener) {
		RequestParams params = createBaseRequest();
		params.addParam("ctl", "pgcLevel");
		params.addParam("act", "index");
		params.addParam("api_ver", "v2.5");
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/index.php");
		OkHttpHelper.enqueueTyped(params, MyGradeDataEntity.class,listener);
	}

	/**
	 * The only call here that uses api_ver v2.7.
	 */
	public static void fetchEarnCoinData(SimpleResultListener listener) {
		RequestParams params = createBaseRequest();
		params.addParam("ctl", "award");
		params.addParam("act", "workindex");
		params.addParam("api_ver", "v2.7");
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/index.php");
		OkHttpHelper.enqueueTyped(params, EarnKdsCoinDataEntity.class,listener);
	}

	public static void receiveCoinAward(String type, SimpleResultListener listener) {
		RequestParams params = createBaseRequest();
		params.addParam("ctl", "award");
		params.addParam("act", "awardReceive");
		params.addParam("api_ver", "v2.5");
		params.addParam("type", type);
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/index.php");
		OkHttpHelper.enqueueTyped(params, ReceiveKdsCoinDataEntity.class,listener);
	}

	/**
	 * action selects the fav act, such as listing play records or collections, and the int page is
	 * sent as its decimal string.
	 */
	public static void fetchPlayRecords(String action, int curPage, SimpleResultListener listener){
		LinkedHashMap<String, String> maps = new LinkedHashMap<String, String>();
		maps.put("ctl", "fav");
		maps.put("act", action);
		maps.put("page", curPage + "");
		RequestParams params = createBaseRequest();
		params.setApiVer("v2.2");
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/index.php");
		params.setGzip(false);
		params.setParams(maps);
		OkHttpHelper.enqueueTyped(params, PlayRecordCollectDataEntity.class,listener);
	}

	/**
	 * "all" is sent as type=all, and any other value is treated as a video id and sent as vid. For
	 * example, "123" becomes vid=123. No version code is set beyond the one from
	 * createBaseRequest.
	 */
	public static void manageFavorite(String action, String type, SimpleResultListener listener){
		RequestParams params = createBaseRequest();
		params.addParam("ctl","fav");
		params.addParam("api_ver","v1");
		params.addParam("act", action);
		if("all".equals(type)){
			params.addParam("type",type);
		}else {
			params.addParam("vid", type);
		}
		params.setUrl("http://api.video.example/app/index.php");
		OkHttpHelper.enqueueRaw(params, listener);
	}

	public static void fetchInterests(SimpleResultListener listener){
		RequestParams params = createBaseRequest();
		params.addParam("ctl", "homepage");
		params.addParam("act", "getInterest");
		params.addParam("api_ver", "v1");
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/index.php");
		OkHttpHelper.enqueueTyped(params, InterestData.class, listener);
	}

	/**
	 * Sends the chosen interest under the tag key. The response is parsed as DataEntity, so only
	 * its success flag and info are available to the listener.
	 */
	public static void updateInterest(String value, SimpleResultListener listener){
		RequestParams params = createBaseRequest();
		params.addParam("ctl", "homepage");
		params.addParam("act", "updateInterest");
		params.addParam("tag", value);
		params.addParam("api_ver", "v1");
		params.setVcode(KmApplicationLike.sVersionName);
		params.setUrl("http://api.video.example/app/index.php");
		OkHttpHelper.enqueueTyped(params, DataEntity.class, listener);
	}
}
