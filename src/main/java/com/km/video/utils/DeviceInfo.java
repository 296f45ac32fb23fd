/*
 * Gathers device, app and network details as strings, turning nulls and exceptions from system
 * services into empty strings so callers can use the results directly. Device identity falls back
 * from the telephony device id to ANDROID_ID to a random UUID kept in shared preferences, so
 * getDeviceId2 returns a non-empty value. Apart from that stored UUID, the lookups keep no state.
 */
package com.km.video.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

/**
 * 设备信息（设备号、版本、渠道、系统等），返回值都不为null
 */
public class DeviceInfo {

    /**
     * Preference key holding the generated UUID; changing it would give existing installs a new
     * id.
     */
    private static final String KEY_DEVICE_UUID = "key_device_uuid";

    /**
     * 设备号：IMEI，取不到用ANDROID_ID，再取不到用本地生成的UUID
     */
    public static String getDeviceId2(Context context) {
        String id = "";
        // getDeviceId may throw, e.g. a SecurityException without phone-state permission, or
        // return null; both end as empty so the next fallback runs.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) id = tm.getDeviceId();
        } catch (Exception e) {
            id = "";
        }
        if (TextUtils.isEmpty(id)) id = getAndroidId(context);
        if (TextUtils.isEmpty(id)) id = getDeviceUuid(context);
        return id;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo packageInfo = AppUtils.getPackageInfo2(context);
        if (packageInfo == null || packageInfo.versionName == null) return "";
        return packageInfo.versionName;
    }

    public static String getChannel(Context context) {
        return AppUtils.getChannel(context);
    }

    /**
     * 首次调用时生成并保存，之后一直返回同一个值
     */
    public static synchronized String getDeviceUuid(Context context) {
        // synchronized so two first calls cannot each generate and store a different UUID.
        String uuid = SharedPrefsUtils.getString2(context, KEY_DEVICE_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPrefsUtils.putString2(context, KEY_DEVICE_UUID, uuid);
        }
        return uuid;
    }

    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getSubscriberId2(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddressSafe(Context context) {
        try {
            // The Wi-Fi service is taken from the application context; any failure along the chain
            // gives an empty string.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDensityDpi(Context context) {
        // The density from ScreenUtils is returned as its decimal text, e.g. 480 becomes "480".
        return String.valueOf(ScreenUtils.getDensityDpi(context));
    }

    /**
     * 第一个非回环的IPv4地址
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // Walks interfaces in system order and returns the first non-loopback IPv4 address,
            // skipping IPv6; with only loopback or on error the result is empty.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getUserAgent(Context context) {
        String ua = null;
        try {
            // The WebView user agent needs API 17; below that, or if it throws, the JVM http.agent
            // property is used, and empty if that too is absent.
            if (Build.VERSION.SDK_INT >= 17) {
                ua = WebSettings.getDefaultUserAgent(context);
            }
        } catch (Exception e) {
            ua = null;
        }
        if (ua == null) ua = System.getProperty("http.agent");
        return ua == null ? "" : ua;
    }
}
