package com.km.video.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.ad.bean.AdCfgEntity;
import com.km.video.helper.Navigator;
import com.km.server.KmServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the detail screen and host screens for ad slots, slot configs as the server sends them, server counters. */
class ShareAdRun {

    /** A list screen of the app opens the video's detail screen on Wi-Fi; its video view gets a surface. */
    static Activity openDetail(String vid) throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        Navigator.openPlayerWithId(Robolectric.setupActivity(Activity.class), vid);
        Activity detail = AppRunner.launch(AppRunner.nextStarted());
        detail.onEnterAnimationComplete();
        surface(detail.getWindow().getDecorView());
        return detail;
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The window hands a surface to each attached video view under the view, as a hardware-drawn window does (Robolectric draws nothing). */
    static void surface(View v) {
        if (v instanceof TextureView && v.isAttachedToWindow()) {
            ((TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                surface(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Taps the item at the index of the share panel shown last. */
    static void tapPanel(int index) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = (RecyclerView) popup.getContentView().findViewById(R.id.pop_share_listview);
        AppRunner.tap(list.getChildAt(index));
    }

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
