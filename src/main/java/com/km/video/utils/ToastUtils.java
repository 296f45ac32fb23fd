/*
 * Shows text messages as toasts. Three methods reuse one static Toast built on the application
 * context, so a new message replaces the text of the one on screen instead of queuing.
 * showCustomToast instead builds a fresh, centered toast from a custom layout on each call.
 */
package com.km.video.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.km.video.R;

/**
 * Toast辅助类
 */
public class ToastUtils {

    static Toast sToast;

    /**
     * Resets the duration to long on reuse because showCenteredToast shortens it; the gravity set
     * there is not reset and stays on the shared toast.
     */
    private static void obtainToast(Context context) {
        if (sToast == null) {
            sToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_LONG);
        } else {
            sToast.setDuration(Toast.LENGTH_LONG);
        }
    }

    public static void showToast(Context context, String text) {
        // A null context or empty text shows nothing.
        if (context == null || TextUtils.isEmpty(text)) return;

        obtainToast(context);
        sToast.setText(text);
        sToast.show();
    }

    public static void showNoNetworkToast(Context context) {
        if (context == null) return;

        obtainToast(context);
        sToast.setText("没有可用网络");
        sToast.show();
    }

    public static void showCenteredToast(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) return;

        obtainToast(context);
        sToast.setText(text);
        sToast.setDuration(Toast.LENGTH_SHORT);
        sToast.setGravity(Gravity.CENTER, 0, 0);
        sToast.show();
    }

    public static void showCustomToast(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) return;

        // Built from the caller's context rather than the application context and not shared, so
        // each call creates its own toast.
        Toast toast = new Toast(context);
        View toastView = LayoutInflater.from(context).inflate(R.layout.ys_custom_toast_layout, null);
        TextView customToastTxt = ((TextView) toastView.findViewById(R.id.toast_text));
        customToastTxt.setText(text);
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
