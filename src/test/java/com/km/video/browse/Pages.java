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
}
