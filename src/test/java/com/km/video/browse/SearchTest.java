/*
 * Robolectric tests of the search flow, each starting the test server first and mostly reaching
 * the search screen through the ranking page's title button. They type into the edit box, tap the
 * search button, and check the intent the app started, the records kept by SearchRecordDao, and
 * the URL loaded into the results WebView. Every screen is launched from the intent
 * AppRunner.nextStarted reports, so each launch must come right after the call that started it.
 * The history test drives the DAO directly, with no screen.
 */
package com.km.video.browse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.km.video.AppRunner;
import com.km.video.R;
import com.km.video.activity.DetailsPlayerActivity;
import com.km.video.activity.SearchActivity;
import com.km.video.activity.SearchResultActivity;
import com.km.video.db2.SearchRecordDao;
import com.km.video.entity.search.SearchRecordInfoEntity;
import com.km.video.helper.Navigator;
import com.km.video.widget.search.AssociateEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so the server is up before any screen loads its words and lists.
        AppRunner.startServer();
    }

    /** Hot words, suggestions while typing, the search recorded in history, the H5 results and a result's link. */
    @Test
    public void searchAWordShowsSuggestionsRecordsItAndOpensTheResults() throws Exception {
        // The search screen is reached as a user reaches it, from the ranking page rather than by
        // a direct launch.
        Activity search = openSearchFromRank();
        Pages.shows(search, "流浪地球", "春节档票房创新高");
        AssociateEditText edit = (AssociateEditText) search.findViewById(R.id.et_search_edit);
        edit.setText("小城");
        // the suggestion rows' text template is a hidden string: check the rows the server suggested
        android.widget.ListView rows = (android.widget.ListView) edit.getPopView().findViewById(R.id.lv_search_associate);
        // Typing alone is enough to show the suggestion popup; the wait ends once it is shown and
        // its adapter holds the server's four suggestions.
        assertTrue(AppRunner.idleUntil(() -> edit.isPopViewShown() && rows.getAdapter().getCount() == 4, 8000));
        assertEquals("小城夜市", ((com.km.video.entity.search.SAssociateItemEntity) rows.getAdapter().getItem(0)).getTitle());
        // The search button both starts the results page and records the word, so the intent and
        // the history are checked right after the tap.
        AppRunner.tap(search.findViewById(R.id.topSearch));
        Intent results = AppRunner.nextStarted();
        assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("小城", results.getStringExtra("key_content"));
        // The newest record comes first, at index 0.
        assertEquals("小城", new SearchRecordDao(search).getSearchRecords().get(0).getContent());

        Activity page = AppRunner.launch(results);
        WebView web = (WebView) page.findViewById(R.id.search_result_webview);
        // Only the prefix is fixed; the remaining query parameters are not checked beyond the
        // word.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://videosite.example/app/html/search/index.php?ctl=search&"));
        assertEquals("小城", Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("word"));
        // the results page's links call the bridge: openApp.toDetailsPlayerActivity(vid, keyword)
        Bridge.call(web, "toDetailsPlayerActivity", "bv17", "小城");
        Intent detail = AppRunner.nextStarted();
        assertEquals(DetailsPlayerActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("bv17", detail.getStringExtra("detail_id"));
    }

    /** The results page, handed a new word while it is open, searches that word. */
    @Test
    public void resultsPageTakesANewWord() throws Exception {
        Intent first = new Intent(Pages.app(), SearchResultActivity.class).putExtra("key_content", "小城");
        // setup() creates, starts and resumes the page with the first word before a second intent
        // arrives through newIntent.
        ActivityController<SearchResultActivity> page = Robolectric.buildActivity(SearchResultActivity.class, first).setup();
        page.newIntent(new Intent(first).putExtra("key_content", "夜市"));
        WebView web = (WebView) page.get().findViewById(R.id.search_result_webview);
        // The last loaded URL has to carry the new word, so the page must reload on a new intent,
        // not just on creation.
        assertEquals("夜市", Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("word"));
    }

    /** A word with spaces, an ampersand, a hash and an equals sign reaches the results page whole. */
    @Test
    public void wordWithSeparatorsReachesTheResultsWhole() throws Exception {
        Intent intent = new Intent(Pages.app(), SearchResultActivity.class).putExtra("key_content", "猫 & 狗 #1=2");
        Activity page = AppRunner.launch(intent);
        Uri url = Uri.parse(shadowOf((WebView) page.findViewById(R.id.search_result_webview)).getLastLoadedUrl());
        // Uri.parse decodes the query, so the word comes back whole only if it was encoded; left
        // raw, the ampersand would end it at "猫 " and the hash would start a fragment.
        assertEquals("猫 & 狗 #1=2", url.getQueryParameter("word"));
        assertEquals("search", url.getQueryParameter("ctl"));
    }

    /** The hot words' title row shows its "more" entry, which opens the hot-search ranking page. */
    @Test
    public void hotWordsMoreOpensTheRankingPage() throws Exception {
        Activity search = openSearchFromRank();
        Pages.shows(search, "流浪地球");
        TextView more = (TextView) search.findViewById(R.id.search_hot_words_view).findViewById(R.id.tv_common_title_more_rank);
        assertEquals(search.getString(R.string.browse_search_more), more.getText().toString());
        AppRunner.tap(more);
        Activity rank = AppRunner.launch(AppRunner.nextStarted());
        WebView web = (WebView) rank.findViewById(R.id.web_show_webview);
        assertEquals("https://search.example/app/html/search/index.php?ctl=search&act=rank", shadowOf(web).getLastLoadedUrl());
    }

    /** The ranking page's search button opens the search screen. */
    private static Activity openSearchFromRank() throws Exception {
        Activity rank = Pages.open(c -> Navigator.openRank(c, "s_rank"));
        // The title bar's right button is the one that opens search.
        AppRunner.tap(((com.km.video.widget.CommTitle) rank.findViewById(R.id.title)).getRightBtn());
        return AppRunner.launch(AppRunner.nextStarted());
    }

    @Test
    public void blankSearchIsNotRun() throws Exception {
        Activity search = openSearchFromRank();
        int before = new SearchRecordDao(search).getSearchRecords().size();
        ((EditText) search.findViewById(R.id.et_search_edit)).setText("   ");
        AppRunner.tap(search.findViewById(R.id.topSearch));
        // A word of only spaces starts nothing and adds no history record.
        assertNull(AppRunner.nextStarted());
        assertEquals(before, new SearchRecordDao(search).getSearchRecords().size());
    }

    @Test
    public void historyKeepsTheNewestTenAndARepeatMovesToTheTop() throws Exception {
        SearchRecordDao dao = new SearchRecordDao(Pages.app());
        // Twelve saves, w1 to w12, with a short pause between each; with ten kept, w1 and w2 drop
        // out.
        for (int i = 1; i <= 12; i++) {
            dao.saveSearchRecord("w" + i);
            Thread.sleep(2);
        }
        // The padded " w5 " matches the stored w5 once trimmed, so it moves to the top instead of
        // adding a row: w5, then w12 down to w6, then w4 and w3, ten in all.
        dao.saveSearchRecord(" w5 ");
        List<SearchRecordInfoEntity> rows = dao.getSearchRecords();
        assertEquals(10, rows.size());
        assertEquals("w5", rows.get(0).getContent());
        assertEquals("w3", rows.get(9).getContent());
        // A second read returns the same count, so reading does not change the history.
        assertEquals(10, dao.getSearchRecords().size());
    }
}
