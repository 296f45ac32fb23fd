/*
 * Holds the application startup logic as Tinker's delegate. onBaseContextAttached installs Tinker
 * through Bugly Beta. onCreate publishes the Application in the static mContext, then sets up
 * several services: Bugly hot-fix on a background thread, Umeng analytics and sharing, StatAgent
 * statistics, Xiaomi push (main process only, with its logging silenced) and the cache manager.
 * Memory callbacks are logged, and trim requests are forwarded to Glide.
 */
package com.km.video.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.analytics.collector.StatAgent;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.CacheManager;
import com.km.video.utils.DeviceInfo;
import com.km.video.utils.ExecutorUtils;
import com.km.video.utils.LogUtils;
import com.km.video.utils.SharedPrefsUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * <p/>
 * Title: KmApplicationLike
 * <p/>
 * Description: 应用层处理
 */
public class KmApplicationLike extends DefaultApplicationLike {

    private static final String PUSH_APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String PUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";
    /**
     * The Application instance, set at the start of onCreate and null before it. shouldInit, the
     * statistics setup and initFix's background task all read it.
     */
    public static Context mContext;
    public static boolean sMianActive;

    {
        // This instance initializer runs when the object is constructed, before onCreate, and
        // registers the app credentials for WeChat, Sina Weibo and QQ with PlatformConfig.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        // 微信 appid appsecret
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com");
        // 新浪微博 appid appsecret
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // QQ和Qzone appid appkey
    }

    public static String sVersionName;

    public KmApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must be set first, because every init call below reads mContext.
        mContext = getApplication();
        sVersionName = DeviceInfo.getAppVersionName(mContext.getApplicationContext());
        // Turns off the Umeng social SDK's debug mode.
        Config.DEBUG = false;

        String channel = DeviceInfo.getChannel(mContext.getApplicationContext());
        // initFix returns at once because its work runs on an executor, so Bugly may finish
        // initialising after the analytics setup below.
        initFix();
        initUmengAnalytics(channel);
        initStatics(channel);

        // Push is registered only when shouldInit finds this pid among the running processes under
        // the expected process name.
        if (shouldInit()) {
            // 仅在主进程注册推送服务
            MiPushClient.registerPush(mContext, PUSH_APP_ID, PUSH_APP_KEY);
        }
        // 小米推送输出日志替换
        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {

            }

            @Override
            public void log(String content, Throwable t) {

            }

            @Override
            public void log(String content) {

            }
        };
        // Installs the no-op logger, so all push SDK log output is discarded.
        Logger.setLogger(mContext, newLogger);

        com.km.video.statistics.DeviceInfo.init(mContext);
        CacheManager.getInstance().init(mContext);
    }

    /**
     * Sets up Bugly hot-fix on a cached executor thread. Patches are downloaded and applied
     * automatically, and the user is never asked to restart. The listener only logs progress.
     * Whether the device counts as a development device comes from the "key_hotfix_debug"
     * preference.
     */
    private void initFix() {
        ExecutorUtils.executeCached(new Runnable() {
            @Override
            public void run() {
                // 自动下载补丁
                Beta.enableHotfix = true;
                Beta.canAutoDownloadPatch = true;
                Beta.canAutoPatch = true;
                Beta.canNotifyUserRestart = false;
                Beta.betaPatchListener = new BetaPatchListener() {
                    @Override
                    public void onPatchReceived(String s) {
                        LogUtils.info("FixPatch", "补丁下载地址: " + s);
                    }

                    @Override
                    public void onDownloadReceived(long savedLength, long totalLength) {
                        // Logs a whole-number percentage, so 512 of 2048 bytes logs 25. A zero
                        // total logs 0 instead of dividing by zero.
                        LogUtils.info("FixPatch", "补丁正在下载: " + (int) (totalLength == 0 ? 0 : savedLength * 100 / totalLength));
                    }

                    @Override
                    public void onDownloadSuccess(String msg) {
                        LogUtils.info("FixPatch", "补丁下载成功: " + msg);
                    }

                    @Override
                    public void onDownloadFailure(String msg) {
                        LogUtils.info("FixPatch", "补丁下载失败: " + msg);
                    }

                    @Override
                    public void onApplySuccess(String msg) {
                        LogUtils.info("FixPatch", "补丁应用成功：" + msg);
                    }

                    @Override
                    public void onApplyFailure(String msg) {
                        LogUtils.info("FixPatch", "补丁应用失败: " + msg);
                    }

                    @Override
                    public void onPatchRollback() {

                    }
                };
                boolean debugMode = SharedPrefsUtils.getBoolean2(KmApplicationLike.mContext, "key_hotfix_debug");
                Bugly.setIsDevelopmentDevice(getApplication(), debugMode);
                Bugly.init(getApplication(), "YOUR_BUGLY_APP_ID", debugMode);
            }
        });
    }

    /**
     * Starts StatAgent with the install channel and thresholds of 5 and 10, and turns on its
     * logging only when LogUtils.isDebug is set.
     */
    private void initStatics(String channel) {
        CacheManager.getInstance().init(mContext.getApplicationContext());

        StatAgent.init(mContext.getApplicationContext());

        StatAgent.setChannel(mContext, channel);

        StatAgent.setMinThreshold(mContext, 5);

        StatAgent.setMaxThreshold(mContext, 10);

        StatAgent.setLogEnabled(LogUtils.isDebug);// 设置日志开关
        com.km.video.statistics.StatisticsInitializer.init(mContext);
    }

    /**
     * Starts Umeng analytics with the channel in the normal scenario and turns off automatic
     * activity duration tracking. It then initialises the Umeng share API with the same app key.
     */
    private void initUmengAnalytics(String channel) {
        Log.e("Umeng", "channel : " + channel);
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(mContext, "YOUR_UMENG_APP_KEY", channel);
        MobclickAgent.startWithConfigure(config);
        MobclickAgent.setScenarioType(mContext, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.openActivityDurationTrack(false);
        UMShareAPI.get(mContext);
        UMShareAPI.init(mContext, "YOUR_UMENG_APP_KEY");
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        Beta.installTinker(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtils.debug("glide", "onLowMemory () ");
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * Returns true only when the running process list has an entry with this pid whose name equals
     * the value returned by a_2.b(). A null process list gives false.
     */
    private boolean shouldInit() {
        ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();
        if (processInfos != null) {
            String currentProcName = com.umeng.socialize.utils.a_2.b();
            int myPid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && currentProcName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtils.debug("glide", "onTrimMemory () " + level);
        GlideLoader.trimMemory(getApplication().getApplicationContext(), level);
    }
}
