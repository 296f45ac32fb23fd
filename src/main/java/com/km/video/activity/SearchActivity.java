/*
 * Runs the search entry screen. It shows hot words, hot news and saved search records, offers
 * suggestions while the user types, and opens the result screen for a chosen query while saving
 * that query as a record. onCreate finds the views, reads the hint text from the intent, wires the
 * listeners and requests hot data, and onResume reloads records on a background thread. Network
 * and background results reach the views through SearchHandler messages: records travel in the
 * shared records list and the hot-news update time in a field. Non-blank input enables the search
 * button and fetches suggestions, and empty input brings the hot panel back.
 */
package com.km.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.db2.SearchRecordDao;
import com.km.video.entity.search.SAssociateItemEntity;
import com.km.video.entity.search.SearchAssociateEntity;
import com.km.video.entity.search.SearchEntity;
import com.km.video.entity.search.SearchInfoEntity;
import com.km.video.entity.search.SearchRecordInfoEntity;
import com.km.video.helper.Navigator;
import com.km.video.api.SearchApi;
import com.km.video.statistic.StatisticReporter;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.ExecutorUtils;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.search.AssociateEditText;
import com.km.video.widget.search.SearchHotNewsView;
import com.km.video.widget.search.SearchHotWordView;
import com.km.video.widget.search.SearchRecordsView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onActivityResult clears the input and any suggestion popup when a result arrives with this
     * request code.
     */
    public static final int REQUEST_CODE = 100;
    public static final String EXTRA_SEARCH_TEXT = "search_text";
    /**
     * Message codes dispatched by SearchHandler.handleMessage; MSG_RECORDS carries no payload
     * because the handler reads the records field instead.
     */
    private static final int MSG_HOT_WORDS = 0X01;
    private static final int MSG_RECORDS = 0X02;
    private static final int MSG_HOT_NEWS = 0X03;
    /**
     * Hint passed in through EXTRA_SEARCH_TEXT; when Enter is pressed with an empty box, this
     * value is searched instead.
     */
    private String searchText;
    private InputMethodManager inputMethodManager;
    private TextView searchButton;
    private AssociateEditText searchEdit;
    private LinearLayout editBackground;
    private ImageView clearButton;
    private SearchHotWordView hotWordView;
    private SearchHotNewsView hotNewsView;
    private SearchRecordsView recordsView;
    private SearchHandler handler;
    private LinearLayout searchContainer;
    private Context context;
    private ImageView backButton;
    private SearchRecordDao searchHistory;
    /**
     * Refilled by loadRecords on a worker thread and read by SearchHandler when MSG_RECORDS
     * arrives; its contents are cleared and replaced on each load.
     */
    private List<SearchRecordInfoEntity> records = new ArrayList<SearchRecordInfoEntity>();
    /**
     * Stored by the hot-data callback before MSG_HOT_NEWS is posted, so the handler can pass it
     * along with the news list.
     */
    private String updateTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_search);
        handler = new SearchHandler();
        context = SearchActivity.this;
        // Order matters: views must exist before listeners are bound, and searchText must be read
        // before initSearchInput applies it as the hint.
        initViews();
        readIntentAndInit();
        bindListeners();
        // Creates searchHistory, which loadRecords in the following onResume needs; if it were
        // still null there, no records would load.
        initSearchInput();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so queries saved on the result screen show up in
        // the records view.
        loadRecords();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.topBack);
        backButton.setOnClickListener(this);
        searchButton = (TextView) findViewById(R.id.topSearch);
        // Stays disabled until the text listener sees non-blank input.
        searchButton.setEnabled(false);
        searchEdit = (AssociateEditText) findViewById(R.id.et_search_edit);
        editBackground = (LinearLayout) findViewById(R.id.ll_et_search_bg);
        searchEdit.setFatherLinearLayout(editBackground);
        clearButton = (ImageView) findViewById(R.id.iv_clear_content);
        searchContainer = (LinearLayout) findViewById(R.id.search_container);
        recordsView = (SearchRecordsView) findViewById(R.id.search_records_view);
        hotWordView = (SearchHotWordView) findViewById(R.id.search_hot_words_view);
        hotNewsView = (SearchHotNewsView) findViewById(R.id.search_hot_news_view);
        searchEdit.requestFocus();
    }

    private void readIntentAndInit() {
        Intent intent = getIntent();
        if (intent != null) {
            searchText = intent.getStringExtra(EXTRA_SEARCH_TEXT);
        }
        // Counts one search visit each time the screen is created.
        StatisticReporter.recordSearchVisits(KmApplicationLike.mContext);
    }

    private void bindListeners() {
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        setupAssociateListeners();
    }

    private void initSearchInput() {
        if (!TextUtils.isEmpty(searchText)) {
            // Set as a hint rather than as text, so the box stays empty and the text listener is
            // not fired.
            searchEdit.setHint(searchText);
        }
        // Created here because saving a query and loadRecords both depend on it; the save paths
        // also create it on demand if it is missing.
        searchHistory = new SearchRecordDao(getApplicationContext());
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        loadHotData();
    }

    private void loadRecords() {
        // The database read runs off the main thread, and the view update is handed back through
        // the handler.
        ExecutorUtils.executeCached(new Runnable() {
            @Override
            public void run() {
                if (searchHistory != null) {
                    List<SearchRecordInfoEntity> records = searchHistory.getSearchRecords();
                    // A null result keeps the previous records and posts nothing. An empty list
                    // clears the records and still posts MSG_RECORDS, so the view is emptied.
                    if (records != null) {
                        SearchActivity.this.records.clear();
                        for (SearchRecordInfoEntity record : records) {
                            SearchActivity.this.records.add(record);
                        }
                        Message message = Message.obtain();
                        message.what = MSG_RECORDS;
                        handler.sendMessage(message);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_content:
                // Setting empty text also fires the text listener, which hides the suggestions and
                // shows the hot panel again.
                searchEdit.setText("");
                searchEdit.requestFocus();
                searchButton.setEnabled(false);
                clearButton.setVisibility(View.GONE);
                break;

            case R.id.topBack:
                // Hides the keyboard before finishing so it does not stay up over the previous
                // screen.
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                finish();
                break;

            case R.id.topSearch:
                String content = searchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    // Opens the result screen first and then stores the query; blank or
                    // whitespace-only input does nothing.
                    Navigator.openSearchResult(this, content);
                    saveAndSearch(content);
                }
                break;

            default:
                break;
        }
    }

    private void setupAssociateListeners() {
        searchEdit.setTextChangeListener(new AssociateEditText.AssociateTextListener() {
            @Override
            public void onTextChanged2(CharSequence s, int start, int before, int count) {
                // Input is trimmed, so text of only spaces counts as empty: the button is disabled
                // and the hot panel returns.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    clearButton.setVisibility(View.VISIBLE);
                    searchButton.setEnabled(true);
                    // Every change to non-blank text sends its own suggestion request.
                    loadAssociate(s.toString().trim());
                } else {
                    clearButton.setVisibility(View.GONE);
                    searchEdit.clearAssociate();
                    showHotPanel();
                    searchButton.setEnabled(false);
                }
            }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onAfterTextChanged(Editable s) {
                System.out.println("after text changed");
                // Also restores the hot panel after any edit that leaves the box empty.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    showHotPanel();
                }
            }

        });
        searchEdit.setMyOnItemClickListener(new AssociateEditText.AssociateItemListener() {
            @Override
            public void onItemSelected(SAssociateItemEntity item) {
                // When offline, only a toast is shown, but the selected title is still saved as a
                // record below.
                if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
                    if (item != null) {
                        Navigator.openSearchResult(context, item.getTitle());
                    }
                } else {
                    ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.net_not_available));
                }
                if (searchHistory == null) {
                    searchHistory = new SearchRecordDao(getApplicationContext());
                }
                searchHistory.saveSearchRecord(item.getTitle());
            }
        });
        searchEdit.getPopView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the suggestion list hides the keyboard; returning false lets the list
                // still handle the touch.
                if ((inputMethodManager != null) && inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                return false;
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP makes one Enter press start one search instead of two.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    String searchContent = searchEdit.getText().toString().trim();
                    if (inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    }
                    // Typed text wins over the hint, and the toast appears only when both are
                    // empty. For example, an empty box with hint "abc" searches "abc".
                    if (TextUtils.isEmpty(searchContent) && TextUtils.isEmpty(searchText)) {
                        ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.please_input_search_words));
                    } else {
                        if (!TextUtils.isEmpty(searchContent)) {
                            Navigator.openSearchResult(SearchActivity.this, searchContent);
                            saveAndSearch(searchContent);
                        } else {
                            Navigator.openSearchResult(SearchActivity.this, searchText);
                            saveAndSearch(searchText);
                        }
                    }
                }
                // Returns false so the edit text still applies its default handling to the key.
                return false;
            }
        });
    }

    private void hideHotPanel() {
        if (searchContainer != null) {
            searchContainer.setVisibility(View.GONE);
        }
    }

    private void showHotPanel() {
        if (searchContainer != null) {
            searchContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // Coming back from the result screen empties the box; if the popup is open, it is
            // closed and the keyboard handling below is skipped.
            searchEdit.setText("");
            searchButton.setEnabled(false);
            if (searchEdit.isPopViewShown()) {
                searchEdit.dismissListView();
                return;
            }
        }
        if (data != null) {
            // The result screen's finishWithResult sets "type". With 1 the soft keyboard is
            // toggled; any other value, including the default 0 when the extra is absent, forces
            // the keyboard open.
            int type = data.getIntExtra("type", 0);
            if (searchEdit != null) {
                searchEdit.requestFocus();
                if (inputMethodManager != null) {
                    if (type == 1) {
                        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    } else {
                        inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
                    }
                }
            }
        }
    }

    private void loadAssociate(String content) {
        // When offline, no request is made and the panels stay as they are.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            SearchApi.getSearchSuggest(content, new SimpleResultListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Call call, int statusCode, Object data) {
                    SearchAssociateEntity entity = (SearchAssociateEntity) data;
                    // The hot panel hides whenever info is present, whatever the status value is.
                    if (entity != null && entity.getInfo() != null) {
                        hideHotPanel();
                    } else {
                        showHotPanel();
                    }
                    // The current box is checked again because the user may have cleared it while
                    // the request was in flight; suggestions are applied only for status "200".
                    if (!TextUtils.isEmpty(searchEdit.getText().toString().trim()) && (entity != null)
                            && "200".equals(entity.getStatus())) {
                        searchEdit.updateAssociate(entity.getInfo());
                    } else {
                        if (searchEdit.isPopViewShown()) {
                            searchEdit.dismissListView();
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    e.printStackTrace();
                    showHotPanel();
                    // Passing null clears the suggestions so stale ones are not left on screen
                    // after a failure.
                    searchEdit.updateAssociate((SearchAssociateEntity.InfoEntity) null);
                }

                @Override
                public void onFinish() {
                }
            });
        }
    }

    private void loadHotData() {
        // When offline, both hot sections are hidden for the life of this screen, because hot data
        // is requested only from onCreate.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            hotWordView.setVisibility(View.GONE);
            hotNewsView.setVisibility(View.GONE);
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
            return;
        }
        SearchApi.getHotWords(new SimpleResultListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Call call, int statusCode, Object data) {
                SearchEntity entity = (SearchEntity) data;
                // Rank and hot lists are handled independently: each view becomes visible at once
                // and gets its data through a handler message.
                if ((entity != null) && (entity.getInfo() != null)) {
                    SearchInfoEntity info = entity.getInfo();
                    if ((info != null) && (info.getRankList() != null)) {
                        hotWordView.setVisibility(View.VISIBLE);
                        Message msg = handler.obtainMessage(MSG_HOT_WORDS, info.getRankList());
                        msg.sendToTarget();
                    } else {
                        hotWordView.setVisibility(View.GONE);
                    }
                    if ((info != null) && (info.getHotList() != null)) {
                        hotNewsView.setVisibility(View.VISIBLE);
                        // Set before posting, because the handler reads the field when it runs.
                        updateTime = info.getUpdatetime();
                        Message msg = handler.obtainMessage(MSG_HOT_NEWS, info.getHotList());
                        msg.sendToTarget();
                    } else {
                        hotNewsView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // With the popup open, the first back press closes it, and a later press leaves the
        // screen.
        if (searchEdit.isPopViewShown()) {
            searchEdit.dismissListView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // The back key closes an open popup and returns false. Otherwise it hides the keyboard,
        // finishes the activity and returns true to consume the key; exceptions from those steps
        // are only printed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchEdit.isPopViewShown()) {
                searchEdit.dismissListView();
            } else {
                try {
                    if ((inputMethodManager != null) && inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ret = true;
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * 保存搜索记录
     *
     * @param content 搜索词
     */
    private void saveAndSearch(String content) {
        // Created on demand if initSearchInput has not set it up.
        if (searchHistory == null) {
            searchHistory = new SearchRecordDao(KmApplicationLike.mContext);
        }
        searchHistory.saveSearchRecord(content);
    }

    /**
     * Constructed in onCreate on the main thread, so messages are handled on that thread's looper,
     * where touching views is allowed.
     */
    class SearchHandler extends Handler {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HOT_WORDS:
                    hotWordView.setData((List) msg.obj);
                    break;
                case MSG_RECORDS:
                    // Uses the records field filled by loadRecords, not msg.obj.
                    recordsView.setData(records);
                    break;
                case MSG_HOT_NEWS:
                    // Passes along the updateTime stored just before this message was posted.
                    hotNewsView.setHotNews((List) msg.obj, updateTime);
                    break;
                default:
                    break;
            }
        }

    }
}
