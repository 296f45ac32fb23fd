/*
 * Screen metric, brightness and notch helpers. Screen width, height, density and status-bar height
 * are computed on first request and kept in static fields for the life of the process; a value is
 * recomputed only while it is still 0. Notch detection runs three vendor-specific probes, each
 * through a system feature or reflection, and any failure counts as no notch. ImmersiveUtils
 * relies on hasNotch, getScreenHeight and dpToPx.
 */
package com.km.video.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * @description: 屏幕大小，密度，宽高
 */
public class ScreenUtils {

    /**
     * A value of 0 means not yet computed, so a failed lookup is retried on the next call.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static int densityDpi = 0;

    public static final int FEATURE_FLAG_8 = 8;


    public static int getScreenWidth(Context context) {
        // Captured once, so a later rotation or display change does not update the cached width.
        if (screenWidth == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (manager != null && manager.getDefaultDisplay() != null) {
                manager.getDefaultDisplay().getMetrics(dm);
                screenWidth = dm.widthPixels;
            }
        }
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        // Same caching as width: the first successful reading is returned from then on.
        if (screenHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (manager != null && manager.getDefaultDisplay() != null) {
                manager.getDefaultDisplay().getMetrics(dm);
                screenHeight = dm.heightPixels;
            }
        }
        return screenHeight;
    }

    public static int getDensityDpi(Context context) {
        // Read from resources rather than the window manager, and cached the same way.
        if (densityDpi == 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            densityDpi = dm.densityDpi;
        }
        return densityDpi;
    }


    private static int statusBarHeight = 0;

    /**
     * 获得状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        // Reads the dimension id by reflection on an internal platform class, then converts it to
        // pixels. Any failure leaves 0, and the 25 dp fallback applies (75 px at density 3.0).
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (statusBarHeight == 0) {
                statusBarHeight = dpToPx(context, 25);
            }
        }
        return statusBarHeight;
    }

    /**
     * dp转px
     */
    public static int dpToPx(Context context, int dp) {
        // The cast truncates toward zero: 1 dp at density 2.75 gives 2.75, returned as 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, context.getResources().getDisplayMetrics());
    }

    public static int dpToPx(Context context, float dp) {
        // Float overload with the same truncation; 1.5 dp at density 2 gives exactly 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }


    public static void setWindowBrightness(Activity activity, int brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Maps a 0–255 level onto the window's 0.0–1.0 brightness, e.g. 128 gives about 0.502.
        // Only this window changes, not the system setting.
        lp.screenBrightness = brightness / 255.0f;
        window.setAttributes(lp);
    }

    public static int getScreenBrightness(Context context) {
        // Returned unchanged when the system brightness setting cannot be found.
        int value = 115;
        try {
            value = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**********************************************
     *            获取刘海屏信息                    *
     **********************************************/


    public final static int FEATURE_NOTCH = 0x00000020;


    /**
     * @description 判断是否是刘海屏手机
     */
    public static boolean hasNotch(Context context) {
        // Short-circuits in order, so a later probe runs only when the earlier ones report no
        // notch.
        return hasOppoNotch(context) || hasHuaweiNotch(context) || hasVivoNotch(context);
    }

    /**
     * 判断是否是OPPO刘海屏手机
     */
    public static boolean hasOppoNotch(Context context) {
        // Asks the package manager for a vendor system-feature flag; no reflection is involved.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 判断是否是华为刘海屏手机
     */
    public static boolean hasHuaweiNotch(Context context) {
        boolean notch = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is looked up and invoked by reflection. Every throwable, including
            // linkage errors, is swallowed, so a device without the class reports false.
            notch = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return notch;
    }

    /**
     * 华为刘海屏手机尺寸
     */
    public static int[] getHuaweiNotchSize(Context context) {
        // Returned as {0, 0} if the reflective call fails at any step.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * vivo刘海屏手机
     */
    public static boolean hasVivoNotch(Context context) {
        boolean notch = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> ftFeature = cl.loadClass("com.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // Passes FEATURE_NOTCH as the feature code to the reflected query. Failures leave the
            // result false.
            notch = (boolean) get.invoke(ftFeature, FEATURE_NOTCH);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return notch;
    }

    /**
     * Follows the same probe order as hasNotch but returns a height: a fixed 80 for the first
     * probe, element [1] of the reflected size array for the second, 27 dp for the third, and 0
     * when none match.
     */
    public static int getNotchHeight(Context context) {
        int statusBarHeight = 0;
        if (hasOppoNotch(context)) {
            statusBarHeight = 80;
        } else if (hasHuaweiNotch(context)) {
            statusBarHeight = getHuaweiNotchSize(context)[1];
        } else if (hasVivoNotch(context)) {
            statusBarHeight = dpToPx(context, 27);
        }
        return statusBarHeight;
    }


}
