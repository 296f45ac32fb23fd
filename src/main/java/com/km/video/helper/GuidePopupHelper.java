/*
 * Shows full-screen, transparent PopupWindows over an activity's content view, which are dismissed
 * by tapping anywhere on their content. The two guide methods check and set a preference flag
 * before building the popup, so each guide is attempted at most once for as long as the stored
 * flag stays set, even if showing it fails.
 */
package com.km.video.helper;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.km.video.R;

/**
 * 引导图弹窗帮助类
 */

public class GuidePopupHelper {

    /**
     * 显示关注引导图
     */
    public static void showFollowGuide(Activity activity) {
        if (AppPrefs.isGuideFollowShown(activity)) return;
        AppPrefs.setGuideFollowShown(activity, true);
        showPopupFromLayout(activity, R.layout.ys_follow_guide_view);
    }

    /**
     * 显示首页引导图
     */
    public static void showMainGuide(Activity activity) {
        if (AppPrefs.isGuideMainShown(activity)) return;
        AppPrefs.setGuideMainShown(activity, true);
        showPopupFromLayout(activity, R.layout.ys_view_main_guide_view);
    }


    /**
     * Returns null when activity is null; errors from showAtLocation are only logged, and the
     * built popup is still returned.
     */
    public static PopupWindow showPopupFromLayout(final Activity activity, int layoutId) {
        PopupWindow popup = null;
        if (activity != null) {
            popup = new PopupWindow(activity);
            final View view = LayoutInflater.from(activity).inflate(layoutId, null);
            popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setContentView(view);
            popup.setAnimationStyle(R.style.PopupFadeAnimation);
            // Not focusable, unlike showPopupFromView, so key events such as Back stay with the
            // activity.
            popup.setFocusable(false);
            popup.setOutsideTouchable(true);
            popup.update();
            // Color 0 is fully transparent, so only the inflated layout is visible.
            popup.setBackgroundDrawable(new ColorDrawable(0));
            popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // With clipping off, the popup is not held inside the screen bounds; together with the
            // fullscreen layout flags on the view, this lets the content draw behind the status
            // bar.
            popup.setClippingEnabled(false);
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // An effectively final copy so the click listener can capture it, because popup itself
            // is reassigned above.
            final PopupWindow finalPopup = popup;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        finalPopup.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            try {
                // Anchored to the content view with no gravity at offset 0,0, which is the
                // top-left of the window.
                popup.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.NO_GRAVITY, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return popup;
    }

    /**
     * Same setup as showPopupFromLayout but for a caller-supplied view, and focusable; any click
     * listener already on that view is replaced by the dismiss handler.
     */
    public static PopupWindow showPopupFromView(final Activity activity, View view) {
        if (activity == null) return null;
        final PopupWindow popup = new PopupWindow(activity);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setContentView(view);
        popup.setAnimationStyle(R.style.PopupFadeAnimation);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.update();
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popup.setClippingEnabled(false);
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    popup.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        try {
            popup.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.NO_GRAVITY, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return popup;
    }
}
