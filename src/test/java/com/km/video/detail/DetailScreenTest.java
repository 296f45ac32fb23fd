package com.km.video.detail;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.km.video.AppRunner;
import com.km.video.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
        DetailRun.network(true);
    }

    /** J14: the video plays in the stand-in player and another definition switches the play link. */
    @Test
    public void playsAndSwitchesDefinition() throws Exception {
        Activity a = DetailRun.open("1001");
        assertTrue(AppRunner.idleUntil(() -> DetailRun.player().isPrepared2(), 8000));
        TextView definition = (TextView) DetailRun.player().findViewById(R.id.controller_defination);
        assertEquals("高清", definition.getText().toString());
        assertTrue(DetailRun.playing().contains("/1001/heigh.mp4"));

        AppRunner.tap(definition);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.player_defination_listview);
        View hd = list.getAdapter().getView(2, null, list);
        assertEquals("超清", ((TextView) hd.findViewById(R.id.ys_player_defination_item)).getText().toString());
        AppRunner.tap(hd.findViewById(R.id.ys_player_defination_item));
        assertEquals("超清", definition.getText().toString());
        assertTrue(DetailRun.playing().contains("/1001/hd.mp4"));
        assertTrue(AppRunner.idleUntil(() -> DetailRun.player().isPrepared2(), 5000));
    }
}
