package com.km.video.home;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.MainActivity;
import com.km.video.entity.MainEntity;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.widget.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** List playback in the feed and the "one more" recommendation it brings. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @Before
    public void setUp() throws Exception {
        HomeRunner.fresh();
    }

    @Test
    public void playInListInsertsOneMore() throws Exception {
        // on Wi-Fi: the player starts without the mobile-data prompt
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = HomeRunner.startMain();
        HomeRunner.click(main, "影视");
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.shows(main, HomeRunner.title("影视视频 第1集")), 8000));
        XListView list = HomeRunner.visibleList(main);
        HomeRunner.tap(list.findViewById(R.id.ys_item_video_small_logo));
        surfaceReady(list);
        assertTrue(VideoPlayerHelper.getInstance().isSameVid("v15"));
        // past the recommend node of the video the server's next one of the channel comes in below it
        assertTrue(AppRunner.idleUntil(() -> HomeRunner.rows(list) == 9, 10000));
        MainEntity added = (MainEntity) list.getAdapter().getItem(list.getHeaderViewsCount() + 1);
        assertEquals("v16", added.getVid());
        assertEquals("v15", added.oldId);
    }

    /** The window hands the row's video view a surface, as a hardware-drawn window does (Robolectric draws nothing). */
    static void surfaceReady(View view) {
        if (view instanceof TextureView && view.isAttachedToWindow()) {
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaceReady(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
