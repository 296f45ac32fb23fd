/*
 * Static wrappers that show or dismiss the shared loading dialog, logging any exception instead of
 * throwing it.
 */
package com.km.video.helper;

import android.app.Activity;

import com.km.video.widget.LoadingDialogHelper;

public class LoadingHelper {
    public static void showLoading(Activity activity, String message) {
        try {
            // Skipped when a dialog is already showing, so repeated calls do not stack a second
            // dialog.
            if (activity != null && !LoadingDialogHelper.isShowing()) {
                LoadingDialogHelper.show(activity, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissLoading() {
        try {
            if (LoadingDialogHelper.isShowing()) {
                LoadingDialogHelper.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
