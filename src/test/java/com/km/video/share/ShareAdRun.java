package com.km.video.share;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.km.video.ad.bean.AdCfgEntity;
import com.km.server.KmServer;

import org.robolectric.Robolectric;

/** Test helper: a host screen for ad slots, slot configs as the server sends them, server counters. */
class ShareAdRun {

    /** A plain screen whose content is one RelativeLayout, like the player's ad containers. */
    static RelativeLayout host() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout box = new RelativeLayout(activity);
        activity.setContentView(box);
        return box;
    }

    /** An ad slot config (AdCfgEntity) with one entry of the given type and sort, parsed as the app parses it. */
    static AdCfgEntity slot(String page, String position, String type, String sort) {
        return new Gson().fromJson("{\"page\":\"" + page + "\",\"position\":\"" + position + "\",\"adList\":[{\"name\":\"km\",\"type\":\""
                + type + "\",\"sort\":\"" + sort + "\",\"advertiser\":\"km\"}]}", AdCfgEntity.class);
    }

    /** The first visible image that has loaded under the view, or null. */
    static ImageView loadedImage(View v) {
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null && v.isShown()) {
            return (ImageView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ImageView found = loadedImage(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static int tracked(String key) {
        com.google.gson.JsonObject counts = KmServer.obj("ad_tracking");
        return counts.has(key) ? counts.get(key).getAsInt() : 0;
    }
}
