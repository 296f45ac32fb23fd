/*
 * Robolectric tests of two browse screens opened through Navigator from a plain caller Activity,
 * after the local test server has started. One checks that the worth "more" list for a tab shows
 * the title, heading and exactly the rows the server returns for that tab. The other checks that
 * the full-screen photo loads its image and closes on a tap.
 */
package com.km.video.browse;

import android.app.Activity;
import android.widget.ImageView;

import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.helper.Navigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WorthPhotoTest {

    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
    }

    /** The "more" list of a worth tab shows the server's items for that tab. */
    @Test
    public void worthMoreListsTheTabsItems() throws Exception {
        Activity caller = Robolectric.setupActivity(Activity.class);
        Activity more = Pages.open(c -> Navigator.openWorthMore(caller, "精选合集", "album", "w1", "album"));
        Pages.shows(more, "精选合集", "电影幕后合集", "幕后故事一网打尽");
        android.widget.ListView list = (android.widget.ListView) more.findViewById(R.id.worth_more_listview);
        // The adapter's count includes the list's header and footer views, so both are subtracted;
        // six items remain, matching the six titles checked next.
        assertTrue(AppRunner.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 6, 3000));
        Rows.show(more, list, "电影幕后合集", "小城日常", "空合集", "电影话题", "老王说电影", "排行榜");
    }

    /** A feedback image opens full screen and a tap closes it. */
    @Test
    public void photoShowsAndClosesOnTap() throws Exception {
        Activity caller = Robolectric.setupActivity(Activity.class);
        Activity photo = Pages.open(c -> Navigator.openShowPhoto(caller, "http://img1.video.example/img/browse/v1.jpg"));
        ImageView image = (ImageView) photo.findViewById(R.id.show_photo_iv);
        // The image is fetched from the server, so the test waits up to 8000 ms for a drawable
        // before tapping.
        assertTrue(AppRunner.idleUntil(() -> image.getDrawable() != null, 8000));
        AppRunner.tap(photo.findViewById(R.id.show_photo_rl));
        assertTrue(photo.isFinishing());
    }
}
