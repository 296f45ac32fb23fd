package com.km.video.browse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.km.video.AppRunner;

import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Test helper of the browse pages: starts a screen the way the app asks for it and waits for its texts. */
class Pages {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the app's own start call, then launches the screen it asked for. */
    static Activity open(Consumer<Context> start) throws Exception {
        start.accept(app());
        Intent next = AppRunner.nextStarted();
        assertNotNull("nothing was started", next);
        return AppRunner.launch(next);
    }

    /** Clicks the follow button of a page and waits for the server to hold the new state and the button to show it. */
    static void toggleFollow(Activity page, int buttonId, String type, String id, boolean follow) {
        android.widget.TextView button = (android.widget.TextView) page.findViewById(buttonId);
        AppRunner.idleUntil(() -> false, 600); // the click throttle lets one click through per half second
        AppRunner.tap(button);
        String key = "{\"id\":\"" + id + "\",\"type\":\"" + type + "\"}";
        assertTrue(AppRunner.idleUntil(() -> com.km.server.KmServer.obj("me_follows").toString().contains(key) == follow
                && button.getText().toString().equals(page.getString(follow ? com.km.video.R.string.followed : com.km.video.R.string.add_follow)), 8000));
    }

    /**
     * Taps the page's share button, then the item at the index of the share panel it opens (as the panel lays it out in
     * its window), and waits for the share to reach its platform; returns what was delivered (platform, text, link, title).
     */
    static String[] share(Activity page, int buttonId, int item) {
        java.util.List<String[]> delivered = com.umeng.socialize.ShareAction.delivered;
        int before = delivered.size();
        AppRunner.idleUntil(() -> false, 600); // the click throttle lets one click through per half second
        AppRunner.tap(page.findViewById(buttonId));
        android.widget.PopupWindow panel = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no share panel", panel != null && panel.isShowing());
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) panel.getContentView()
                .findViewById(com.km.video.R.id.pop_share_listview);
        AppRunner.tap(list.getChildAt(item));
        assertTrue(AppRunner.idleUntil(() -> delivered.size() > before, 8000));
        return delivered.get(before);
    }

    /** Drags a finger up the middle of the screen by the given pixels, slowly, as a user scrolls a page's header away. */
    static void dragUp(Activity page, int dy) {
        android.view.View window = page.getWindow().getDecorView();
        AppRunner.frames(window, 600); // a page turn still running comes to rest first
        float x = window.getWidth() / 2f, y = window.getHeight() * 0.8f;
        long down = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 20; step++) {
            AppRunner.idleUntil(() -> false, 20);
            long now = android.os.SystemClock.uptimeMillis();
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, now, android.view.MotionEvent.ACTION_MOVE, x, y - dy * step / 20f, 0));
        }
        AppRunner.idleUntil(() -> false, 100);
        long up = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(down, up, android.view.MotionEvent.ACTION_UP, x, y - dy, 0));
        AppRunner.frames(window, 600);
    }

    /** A list row's title as its holder shows it (StringUtils.normalizePunctuation, whose patterns are hidden). */
    static String title(String text) {
        return com.km.video.utils.StringUtils.normalizePunctuation(text).trim();
    }

    /** Waits until the screen shows every text. */
    static void shows(Activity activity, String... texts) {
        boolean ok = AppRunner.idleUntil(() -> {
            String screen = AppRunner.screenText(activity);
            for (String t : texts) {
                if (!screen.contains(t)) {
                    return false;
                }
            }
            return true;
        }, 8000);
        assertTrue("screen lacks " + String.join(", ", texts) + ":\n" + AppRunner.screenText(activity), ok);
    }

    /** Drags a finger 300 px down from the top of the list, a move each frame, and lets go, as a user pulls to refresh. */
    static void pullDown(Activity page, android.view.View list) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        AppRunner.pull(page.getWindow().getDecorView(), at[0] + list.getWidth() / 2f, at[1] + 10, 20,
                android.view.MotionEvent.ACTION_UP, () -> { });
    }
}
