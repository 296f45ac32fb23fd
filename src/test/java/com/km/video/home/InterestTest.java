/*
 * Checks the interest picker for a new user. The home screen is started only after the start-up
 * config has cached the interest list, and it must then open SelectInterestActivity with the
 * recommend type. Choosing interests and finishing submits their ids to the server under a device
 * key and returns home, and later starts skip the picker. Skipping instead goes home and submits
 * nothing.
 */
package com.km.video.home;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.km.server.KmServer;
import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.MainActivity;
import com.km.video.activity.SelectInterestActivity;
import com.km.video.utils.SharedPrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The new user's interest picker, opened from the home screen with the interests the start-up config cached. */
@RunWith(RobolectricTestRunner.class)
public class InterestTest {

    @Before
    public void setUp() throws Exception {
        HomeRunner.fresh();
    }

    private Activity openPicker() throws Exception {
        // The splash is left only once the interest list is cached under interest_list_key,
        // because the picker is opened from that cache.
        MainActivity main = HomeRunner.startMain("1",
                () -> SharedPrefsUtils.getObject(RuntimeEnvironment.getApplication(), "interest_list_key") != null);
        // The home screen must start the picker directly, with its type extra set to
        // TYPE_RECOMMEND.
        Intent picker = AppRunner.nextStarted();
        assertEquals(SelectInterestActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(SelectInterestActivity.TYPE_RECOMMEND, picker.getIntExtra("type", 0));
        Activity screen = AppRunner.launch(picker);
        // Two known interests must be shown before the test clicks any of them.
        assertTrue(HomeRunner.shows(screen, "搞笑") && HomeRunner.shows(screen, "美食"));
        return screen;
    }

    @Test
    public void chosenInterestsAreSubmittedThenHome() throws Exception {
        Activity picker = openPicker();
        HomeRunner.click(picker, "搞笑");
        HomeRunner.click(picker, "音乐");
        HomeRunner.tap(picker.findViewById(R.id.select_interest_finish));
        assertTrue(AppRunner.idleUntil(picker::isFinishing, 8000));
        assertEquals(MainActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
        // The server must hold ids i1 and i3, in that order, for the clicked labels.
        assertEquals("[\"i1\",\"i3\"]", String.valueOf(deviceChoice()));

        // once only: the next start goes straight home
        HomeRunner.startMain("1", () -> true);
        Intent next = AppRunner.nextStarted();
        assertTrue(next == null || !SelectInterestActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void skipGoesHomeWithoutSubmitting() throws Exception {
        Activity picker = openPicker();
        HomeRunner.click(picker, "跳过");
        assertTrue(picker.isFinishing());
        assertEquals(MainActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
        // Skipping must leave no entry under a device key.
        assertNull(deviceChoice());
    }

    /** The interests the server keeps for this (logged-out) device. */
    private static JsonArray deviceChoice() {
        // A logged-out device's interests are stored under a key starting with "device:"; the
        // first such key is returned, or null when there is none.
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : KmServer.obj("me_user_interests").entrySet()) {
            if (e.getKey().startsWith("device:")) {
                return e.getValue().getAsJsonArray();
            }
        }
        return null;
    }
}
