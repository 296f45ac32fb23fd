package com.km.video.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.km.video.AppRunner;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.Navigator;
import com.km.video.helper.UserSessionHelper;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.player.PlayerView;
import com.km.video.player.helper.VideoPlayerHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: opens the detail screen the way the app's lists open it, on Wi-Fi or mobile data. */
class DetailRun {

    /** A list screen of the app starts the detail screen of the video; the system then starts it. */
    static Activity open(String vid) throws Exception {
        Navigator.openPlayerWithId(Robolectric.setupActivity(Activity.class), vid);
        Intent intent = AppRunner.nextStarted();
        Activity detail = AppRunner.launch(intent);
        detail.onEnterAnimationComplete();
        surfaceReady(detail.getWindow().getDecorView());
        return detail;
    }

    static void network(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The window hands a surface to each video view when it is attached, as a hardware-drawn window does on its
     * next frame (Robolectric draws nothing).
     */
    static void surfaceReady(View view) {
        if (view instanceof TextureView) {
            final TextureView texture = (TextureView) view;
            if (texture.isAttachedToWindow()) {
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
            }
            texture.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    texture.post(() -> texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360));
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaceReady(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The texts of every row of the list, scrolled through as a user does. */
    static String scrollText(Activity activity, int listId) {
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(listId);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            AppRunner.idleUntil(() -> false, 40);
            out.append(AppRunner.screenText(activity));
        }
        return out.toString();
    }

    /** The row of the list that shows the text, scrolled to. */
    static View rowWith(Activity activity, int listId, String text) {
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            AppRunner.idleUntil(() -> false, 40);
            for (int c = 0; c < list.getChildCount(); c++) {
                View row = list.getChildAt(c);
                StringBuilder texts = new StringBuilder();
                collect(row, texts);
                if (texts.toString().contains(text)) {
                    return row;
                }
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static PlayerView player() {
        return VideoPlayerHelper.getInstance().getPlayer();
    }

    /** The address the player's video view was given last. */
    static String playing() throws Exception {
        PlayerView player = player();
        Field video = PlayerView.class.getDeclaredField("videoView");
        video.setAccessible(true);
        Object view = video.get(player);
        Field path = view.getClass().getDeclaredField("videoPath");
        path.setAccessible(true);
        return (String) path.get(view);
    }

    /** Signs a user of the server's seed in, as the login screen leaves it. */
    static void login(int id, String nickname, String token) {
        UserInfoEntity user = new UserInfoEntity();
        user.id = id;
        user.nickname = nickname;
        user.token = token;
        AppPrefs.setToken(RuntimeEnvironment.getApplication(), token);
        UserSessionHelper.saveUserInfo(user);
    }
}
