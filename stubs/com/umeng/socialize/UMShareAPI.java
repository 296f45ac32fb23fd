// Stand-in for Umeng share SDK's UMShareAPI (third-party sign-in service): a configured platform answers as an installed client signed in with a test account.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UMShareAPI {
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    // 回调投递到主线程，与客户端授权返回后一样异步到达
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<SHARE_MEDIA> authorized = EnumSet.noneOf(SHARE_MEDIA.class);

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public static void init(Context context, String appKey) {
        // 没有友盟服务端，appkey 不需要上报
    }

    // 设备上没有的客户端：默认都装着，只有测试自己的调用会改
    private final Set<SHARE_MEDIA> uninstalled = EnumSet.noneOf(SHARE_MEDIA.class);

    public synchronized void setInstalled(SHARE_MEDIA platform, boolean installed) {
        if (installed) {
            uninstalled.remove(platform);
        } else {
            uninstalled.add(platform);
        }
    }

    /**
     * Here a platform counts as installed when PlatformConfig has it configured and setInstalled
     * has not marked it missing; the Umeng SDK instead checks whether the platform's client app is
     * on the device.
     */
    public synchronized boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return PlatformConfig.isConfigured(platform) && !uninstalled.contains(platform);
    }

    public synchronized boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return authorized.contains(platform);
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        synchronized (this) {
            authorized.remove(platform);
        }
        if (listener == null) return;
        listener.onStart(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_DELETE, Collections.<String, String>emptyMap());
            }
        });
    }

    /** 授权并取用户资料：测试账号，uid/openid 按平台固定，accessToken 每次授权新发 */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!PlatformConfig.isConfigured(platform)) {
                    listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("platform not configured: " + platform));
                    return;
                }
                synchronized (UMShareAPI.this) {
                    authorized.add(platform);
                }
                String uid = "test_" + platform.name().toLowerCase(Locale.US);
                Map<String, String> data = new HashMap<>();
                data.put("uid", uid);
                data.put("openid", uid);
                data.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
                data.put("name", uid);
                data.put("gender", "男");
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }

    /**
     * The body is empty in this stub; in the Umeng SDK this call from the activity's
     * onActivityResult hands the sign-in client's result to the pending listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 授权不经过其他应用的界面，没有待处理的结果
    }

    /** 页面销毁时丢掉还没送达的回调 */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
