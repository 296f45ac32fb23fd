/*
 * Refresh event addressed by simple class name; either an activity or a support fragment can test
 * whether it is the target, and a null argument always yields false.
 */
package com.km.video.eventbus;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class RefreshEvent {
    public boolean isRefresh(Activity activity) {
        if (activity == null) {
            return false;
        }
        return activityName.equals(activity.getClass().getSimpleName());
    }

    public boolean isRefresh(Fragment fragment) {
        if (fragment == null) {
            return false;
        }
        return activityName.equals(fragment.getClass().getSimpleName());
    }

    public RefreshEvent(String tag) {
        this.activityName = tag;
    }

    public String activityName;
}
