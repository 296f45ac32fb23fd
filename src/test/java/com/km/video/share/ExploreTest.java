package com.km.video.share;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.km.video.AdManager;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.ad.bean.AdCfgEntity;
import com.km.video.callback.AdListener;
import com.km.video.entity.MainEntity;
import com.km.video.helper.AdItemAdapter;
import com.km.server.KmServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
    }

    static AdCfgEntity cfg(String page, String pos, String type, String sort) {
        return new Gson().fromJson("{\"page\":\"" + page + "\",\"position\":\"" + pos + "\",\"adList\":[{\"name\":\"km\",\"type\":\"" + type + "\",\"sort\":\"" + sort + "\",\"advertiser\":\"km\"}]}", AdCfgEntity.class);
    }

    static ImageView firstImage(View v) {
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null && v.getVisibility() == View.VISIBLE) return (ImageView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { ImageView r = firstImage(((ViewGroup) v).getChildAt(i)); if (r != null) return r; }
        return null;
    }

    static void dump(View v, String ind) {
        System.out.println("DUMP" + ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void pause() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout box = new RelativeLayout(host);
        host.setContentView(box);
        new AdManager(host).loadBanner(box, cfg("player", "pause", "custom", "201"));
        boolean ok = AppRunner.idleUntil(() -> host.findViewById(R.id.ad_spot_logo) != null && ((ImageView) host.findViewById(R.id.ad_spot_logo)).getDrawable() != null, 8000);
        System.out.println("PAUSE shown=" + ok + " text=" + AppRunner.screenText(host) + " track=" + KmServer.obj("ad_tracking"));
        if (ok) {
            host.findViewById(R.id.ad_spot_logo).performClick();
            Intent next = AppRunner.nextStarted();
            System.out.println("PAUSE next=" + next + " " + (next == null ? "" : next.getExtras()));
        }
    }

    @Test
    public void listVideo() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout box = new RelativeLayout(host);
        host.setContentView(box);
        MainEntity e = new Gson().fromJson("{\"style\":\"ad_video_list\",\"ad\":{\"page\":\"recommend\",\"position\":\"play_list\",\"adList\":[{\"name\":\"km\",\"type\":\"custom\",\"sort\":\"204\"}]}}", MainEntity.class);
        View v = new AdItemAdapter(host).getView(0, null, e);
        System.out.println("LIST view=" + v);
        box.addView(v);
        boolean ok = AppRunner.idleUntil(() -> firstImage(v) != null, 8000);
        System.out.println("LIST shown=" + ok + " text=" + AppRunner.screenText(host) + " track=" + KmServer.obj("ad_tracking"));
        ((ViewGroup) v).getChildAt(0).performClick();
        Intent next = AppRunner.nextStarted();
        System.out.println("LIST next=" + next);
        if (next != null) {
            System.out.println("ENTITY " + next.getParcelableExtra("detail_player"));
            Activity p = AppRunner.launch(next);
            System.out.println("TEXT0 " + AppRunner.screenText(p).replace("\n","/"));
            System.out.println("TITLE " + ((android.widget.TextView) p.findViewById(R.id.ad_details_title)).getText()+ " vis " + p.findViewById(R.id.ad_details_title).isShown());
            AppRunner.idleUntil(() -> false, 3000);
            System.out.println("FIN " + p.isFinishing() + " shown " + p.findViewById(R.id.ad_details_title).isShown() + " decorvis " + p.getWindow().getDecorView().getVisibility());
            dump(p.getWindow().getDecorView(), " ");
            System.out.println("PLAYER text=" + AppRunner.screenText(p) + " track=" + KmServer.obj("ad_tracking"));
        }
    }

    @Test
    public void behind() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout box = new RelativeLayout(host);
        host.setContentView(box);
        final String[] ev = {""};
        android.view.LayoutInflater.from(host).inflate(R.layout.ys_ad_video, box);
        View cont = box.findViewById(R.id.ad_video_container);
        new AdManager(host).loadPopup(cont, cfg("player", "behind", "custom", "202"), new AdListener() {
            @Override public void onFinish() { ev[0] += "finish "; }
            @Override public void onFailed() { ev[0] += "failed "; }
            @Override public void onShow() { ev[0] += "show "; }
        }, false);
        AppRunner.idleUntil(() -> ev[0].contains("finish") || ev[0].contains("failed"), 12000);
        System.out.println("BEHIND ev=" + ev[0] + " text=" + AppRunner.screenText(host) + " track=" + KmServer.obj("ad_tracking"));
    }
}
