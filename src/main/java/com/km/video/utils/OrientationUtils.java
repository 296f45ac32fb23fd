/*
 * Switches an Activity between portrait and landscape requested orientations, pairing each switch
 * with showing or hiding the bottom navigation through ImmersiveUtils. autoRotateAllowed is a
 * static flag shared by all callers: forcePortrait clears it, switchToPortrait and
 * enableAutoRotate set it, and isAutoRotateEnabled combines it with the system auto-rotate
 * setting. Landscape switches leave the flag as it is.
 */
package com.km.video.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.provider.Settings;

public class OrientationUtils {
    private static boolean autoRotateAllowed = true;

    //是否竖屏
    public static boolean isPortrait(Activity activity) {
        // A null activity counts as portrait; otherwise either the current configuration or the
        // requested orientation being portrait is enough, so a portrait screen with a pending
        // landscape request still reports true.
        return activity == null || activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    //切换成竖屏 如果是横屏则切换到默认的竖屏
    public static void switchToPortrait(Activity activity) {
        // With a null activity isPortrait returns true, so this call does nothing instead of
        // throwing.
        if (!OrientationUtils.isPortrait(activity)) {
            ImmersiveUtils.showBottomNav(activity);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Re-enables the auto-rotate flag that forcePortrait may have cleared.
            setAutoRotateAllowed(true);
        }
    }

    //强制设置成 竖屏，不跟着设备角度
    public static void forcePortrait(Activity activity) {
        // Unlike switchToPortrait, there is no current-state check, so the orientation is
        // requested and the flag cleared on every call; the activity must not be null.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ImmersiveUtils.showBottomNav(activity);
        setAutoRotateAllowed(false);

    }


    public static boolean isLandscape(Activity activity) {
        // Only the requested orientation is checked, so an activity requesting
        // SCREEN_ORIENTATION_SENSOR or UNSPECIFIED returns false even while the display is
        // physically landscape.
        return (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }


    /**
     * activity切换成横屏
     */
    public static void switchToLandscape(Activity activity) {
        if (!OrientationUtils.isLandscape(activity)) {
            ImmersiveUtils.hideBottomNav(activity);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    /**
     * activity切换成反向横屏
     */
    public static void switchToReverseLandscape(Activity activity) {
        // Only the reverse-landscape value is compared, so an activity already in plain landscape
        // still hides the navigation and gets a new request.
        if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ) {
            ImmersiveUtils.hideBottomNav(activity);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }


    // 切换成跟随设备传感器的横屏
    public static void switchToSensorLandscape(Activity activity) {
        if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            ImmersiveUtils.hideBottomNav(activity);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    // 允许自动旋转
    public static void enableAutoRotate(Activity activity) {
        // Only the static flag changes; the requested orientation of the activity is left
        // untouched.
        OrientationUtils.setAutoRotateAllowed(true);
    }

    public static boolean isAutoRotateEnabled(Context context) {
        try {
            // Both the system accelerometer-rotation setting equal to 1 and the app flag must
            // hold; if the setting is absent, the catch reports false.
            return (Settings.System.getInt(context.getContentResolver(),Settings.System.ACCELEROMETER_ROTATION) ==1 ) && autoRotateAllowed;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setAutoRotateAllowed(boolean allowed) {
        OrientationUtils.autoRotateAllowed = allowed;
    }
}
