/*
 * Event naming an activity by its simple class name; isFinish tells a receiving activity whether
 * it is the target, and null gives false.
 */
package com.km.video.eventbus;

import android.app.Activity;

public class FinishEvent {

    public boolean isFinish(Activity activity) {
        if (activity == null) {
            return false;
        }
        return activityName.equals(activity.getClass().getSimpleName());
    }

    public FinishEvent(String tag) {
        this.activityName = tag;
    }

    public String activityName;
}
