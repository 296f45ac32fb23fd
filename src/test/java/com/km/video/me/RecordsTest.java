/*
 * Drives the favourites, play-record and interest screens reached from the Me tab against the
 * local test server. setUp starts the server and logs in before each test, and each test checks
 * both what the list shows and what the server stored afterwards. Row counts come from rows(), and
 * edit mode is reached through the title bar's finish button before any delete.
 */
package com.km.video.me;

import android.app.Activity;
import android.widget.ListView;

import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.entity.user.PlayRecordCollectEntity;
import com.km.video.widget.XListView;
import com.km.server.KmServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    @Before
    public void setUp() throws Exception {
        AppRunner.startServer();
        MeApp.login();
    }

    /**
     * The adapter reports two entries more than there are records, so a favourites adapter
     * counting 5 gives 3 rows.
     */
    private static int rows(Activity a) {
        return ((ListView) a.findViewById(R.id.play_record_collect_listview)).getAdapter().getCount() - 2;
    }

    /** Favourites from the Me tab; deleting one in edit mode removes it from the server's list. */
    @Test
    public void favouritesDeleteOne() throws Exception {
        Activity favs = MeApp.open(MeApp.meTab(), R.id.own_favorite_video_rl);
        MeApp.shows(favs, "极简收纳术");
        assertEquals(3, rows(favs));
        AppRunner.tap(favs.findViewById(R.id.comm_title_finish));
        ListView list = favs.findViewById(R.id.play_record_collect_listview);
        AppRunner.idleUntil(() -> list.getChildCount() > 1, 2000);
        // Child index 1 is the row at adapter position first visible + 1, so the vid read here
        // belongs to the same row whose delete button is tapped next, and the server can then be
        // checked for its absence.
        String vid = ((PlayRecordCollectEntity) list.getItemAtPosition(list.getFirstVisiblePosition() + 1)).getVid();
        AppRunner.tap(list.getChildAt(1).findViewById(R.id.play_record_collect_delete));
        assertTrue(AppRunner.idleUntil(() -> rows(favs) == 2, 5000));
        assertEquals(2, KmServer.obj("me_favs").getAsJsonArray("1001").size());
        assertFalse(KmServer.obj("me_favs").toString().contains(vid));
    }

    /** Play records page by 10 and stop at the last page; "clear" empties the server's list and shows the empty view. */
    @Test
    public void playRecordsPageThenClearAll() throws Exception {
        Activity plays = MeApp.open(MeApp.meTab(), R.id.own_record_rl);
        MeApp.shows(plays, "城市夜景延时摄影");
        assertEquals(10, rows(plays));
        ((XListView.XListViewListener) plays).onLoadMore();
        assertTrue(AppRunner.idleUntil(() -> rows(plays) == 12, 5000));
        ((XListView.XListViewListener) plays).onLoadMore();
        // A third page has nothing left, so the call only raises the no-data toast.
        assertEquals(plays.getString(R.string.no_data), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        AppRunner.tap(plays.findViewById(R.id.comm_title_finish));
        AppRunner.tap(plays.findViewById(R.id.comm_title_delete));
        MeApp.clickInDialog(plays.getString(R.string.dialog_confirm));
        assertTrue(AppRunner.idleUntil(() -> rows(plays) == 0, 5000));
        assertEquals(0, KmServer.obj("me_plays").getAsJsonArray("1001").size());
        MeApp.shows(plays, "当前无内容");
    }

    /** Interests from the Me tab show the user's choice; changing it is saved on the server. */
    @Test
    public void interestsChangedAndSaved() throws Exception {
        Activity interests = MeApp.open(MeApp.meTab(), R.id.own_interest_rl);
        MeApp.shows(interests, "旅行");
        assertTrue(MeApp.find(interests.getWindow().getDecorView(), "影视").isSelected());
        // Each tap toggles an item: one selects 搞笑 and the other clears the preselected 影视, so the
        // saved list holds a single id.
        AppRunner.tap(MeApp.find(interests.getWindow().getDecorView(), "搞笑"));
        AppRunner.tap(MeApp.find(interests.getWindow().getDecorView(), "影视"));
        AppRunner.tap(interests.findViewById(R.id.select_interest_finish));
        assertTrue(AppRunner.idleUntil(interests::isFinishing, 5000));
        assertEquals("[\"i1\"]", KmServer.obj("me_user_interests").get("1001").toString());
    }
}
