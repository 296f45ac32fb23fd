/*
 * Starts an activity with a shared-element scene transition when launched from an activity on API
 * 21 or later with a shared view set, and with a plain start otherwise. getInstance returns a
 * fresh object, withSharedView stores the view on it, and launch uses that view.
 */
package com.km.video.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;

/**
 * 带共享元素转场的页面跳转
 */
public class TransitionLauncher {

    private static final String DEFAULT_TRANSITION_NAME = "share_view";

    private View sharedView;

    /**
     * 每次返回新的实例（保存本次跳转的共享元素）
     */
    public static TransitionLauncher getInstance() {
        return new TransitionLauncher();
    }

    public TransitionLauncher withSharedView(View view) {
        this.sharedView = view;
        return this;
    }

    public void launch(Context context, Intent intent) {
        if (context instanceof Activity && Build.VERSION.SDK_INT >= 21 && sharedView != null) {
            String name = ViewCompat.getTransitionName(sharedView);
            // A view without a transition name falls back to "share_view", so the target page must
            // use the same name for the animation to match.
            if (TextUtils.isEmpty(name)) name = DEFAULT_TRANSITION_NAME;
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, sharedView, name);
            ActivityCompat.startActivity(context, intent, options.toBundle());
        } else {
            if (!(context instanceof Activity)) {
                // A start from a non-activity context needs the new-task flag, which Android
                // requires outside an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
