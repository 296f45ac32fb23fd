/*
 * Reports connectivity of the active network: whether one is connected, whether it is Wi-Fi or
 * mobile, a coarse generation label, plus the operator name and received bytes. The connectivity
 * checks all go through getActiveNetworkInfo, which turns a missing service or an exception into
 * null, and each treats null as no network.
 */
package com.km.video.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具类
 */
public class NetworkUtils {

    /**
     * Returning null instead of throwing lets callers handle every failure with one null test.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 无网络时弹出"没有可用网络"提示
     */
    public static boolean checkNetworkAvailable(Context context) {
        // Shows the no-network toast itself, so callers only need to stop on false.
        if (isNetworkAvailable(context)) {
            return true;
        }
        ToastUtils.showNoNetworkToast(context);
        return false;
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * wifi / 2g / 3g / 4g / unknown，无网络时为""
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that exists but is not yet connected counts as none and gives an empty string.
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Connected networks that are neither Wi-Fi nor mobile, e.g. Ethernet, report unknown.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "unknown";
        }
        // Maps the mobile subtype to a generation; LTE is 4g, and any subtype not listed here,
        // including newer ones, falls to unknown.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            default:
                return "unknown";
        }
    }

    public static String getOperatorName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 本应用已接收的字节数（不支持时取全部接收字节数，仍不支持为0）
     */
    public static long getTrafficBytes(Context context) {
        // Tries this app's own received bytes by its uid first; if the platform reports
        // UNSUPPORTED it falls back to the device-wide total, and gives 0 when that is also
        // unsupported so callers never see the negative marker.
        long bytes = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
        if (bytes == TrafficStats.UNSUPPORTED) {
            bytes = TrafficStats.getTotalRxBytes();
        }
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }
}
