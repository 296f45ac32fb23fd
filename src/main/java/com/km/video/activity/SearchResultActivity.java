/*
 * Shows search results for a keyword in a web view and lets the user search again on the same
 * screen. The keyword comes from the intent in onCreate or onNewIntent. Enter, the search button,
 * a picked suggestion or a new keyword in a new intent load buildSearchUrl(keyword) with the
 * shared headers map, and all but the new-intent path also save the keyword as a record. The
 * updateEnabled flag controls whether text changes copy the box into keyword; it is cleared around
 * text set by code and set again by the web view's upload callback. Emptying the box finishes the
 * screen with a result for the search screen.
 */
package com.km.video.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.db2.SearchRecordDao;
import com.km.video.entity.search.SAssociateItemEntity;
import com.km.video.entity.search.SearchAssociateEntity;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.SearchApi;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.AppUtils;
import com.km.video.utils.DeviceInfo;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.search.AssociateEditText;
import com.km.video.widget.webview.KmWebView;
import com.km.video.widget.webview.callback.WebViewCallback;

import java.util.LinkedHashMap;

import okhttp3.Call;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_CONTENT_KEY = "key_content";
    private String keyword;
    private TextView searchButton;
    private AssociateEditText searchEdit;
    private ImageView clearButton;
    private ImageView backButton;
    private LinearLayout editBackground;
    private CommErrorView errorView;
    private CommLoading loadingView;
    private KmWebView webView;
    private InputMethodManager inputMethodManager;
    private SearchRecordDao searchHistory;
    /**
     * While true, onAfterTextChanged copies non-blank input into keyword; cleared before text is
     * set by code and set again by upload().
     */
    private boolean updateEnabled = true;
    /**
     * Filled by buildSearchUrl and sent with every loadUrl; existing entries stay in the map
     * between loads.
     */
    private LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
    /**
     * Keeps the web view visible once a page is ready and hidden after close or reload, with
     * reload also hiding the error view.
     */
    WebViewCallback webViewCallback = new WebViewCallback() {

        @Override
        public void upload(String jsonParam) {
            // Signals that the page has reported back, so typing can update keyword again.
            updateEnabled = true;
        }

        @Override
        public void onReload() {
            onClose();
            errorView.showState(View.GONE);
        }

        @Override
        public void onClose() {
            super.onClose();
            webView.setVisibility(View.GONE);
        }

        @Override
        public void onPageReady() {
            super.onPageReady();
            webView.setVisibility(View.VISIBLE);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_search_result);
        // readIntent must run first so initViews can show the keyword, and loadInitialUrl sets
        // inputMethodManager, which several listeners use without a null check.
        readIntent();
        initViews();
        bindListeners();
        loadInitialUrl();
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    private void readIntent() {
        // Missing extras leave keyword unchanged (null on first start); initViews then turns null
        // into an empty string.
        if ((getIntent() != null) && (getIntent().getExtras() != null)) {
            keyword = getIntent().getExtras().getString(EXTRA_CONTENT_KEY);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so readIntent reads the new extras.
        setIntent(intent);
        if (searchEdit != null) {
            searchEdit.clearAssociate();
        }
        String oldKey = keyword;
        readIntent();
        String newKey = keyword;
        // The page reloads only for a new, non-null keyword: "cat" followed by "cat" does nothing,
        // while "cat" followed by "dog" loads the "dog" results.
        if (newKey != null && !newKey.equals(oldKey)) {
            // Cleared before setText so keyword follows only code-set values until the page calls
            // upload().
            updateEnabled = false;
            keyword = newKey;
            searchEdit.setText(keyword);
            searchEdit.setSelection(keyword.length());
            webView.loadUrl(buildSearchUrl(keyword), headers);
        }
    }

    private void initViews() {
        // Null becomes an empty string so setText and the URL builder get a real string.
        if (TextUtils.isEmpty(keyword)) {
            keyword = "";
        }
        backButton = (ImageView) findViewById(R.id.topBack);
        searchButton = (TextView) findViewById(R.id.topSearch);
        searchButton.setEnabled(true);
        searchEdit = (AssociateEditText) findViewById(R.id.et_search_edit);
        clearButton = (ImageView) findViewById(R.id.iv_clear_content);
        loadingView = (CommLoading) findViewById(R.id.comm_search_loading);
        errorView = (CommErrorView) findViewById(R.id.comm_search_errorview);
        errorView.setTransparentBackground();
        editBackground = (LinearLayout) findViewById(R.id.ll_et_search_bg);
        searchEdit.setFatherLinearLayout(editBackground);
        searchEdit.setText(keyword);
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setSelection(keyword.length());
        } else {
            searchEdit.setSelection(0);
        }
        // The cursor stays hidden until the box gains focus; the focus listener turns it back on.
        searchEdit.setCursorVisible(false);
        clearButton.setVisibility(View.VISIBLE);
        webView = (KmWebView) findViewById(R.id.search_result_webview);
        loadingView.setVisibility(View.GONE);
        webView.setCallBack(webViewCallback);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        errorView.setOnRetryListener(new CommErrorView.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry reloads whatever page the web view currently holds.
                errorView.hide();
                webView.reload();
            }
        });
        searchButton.setOnClickListener(this);
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchEdit.setCursorVisible(true);
                }
            }
        });
        errorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the error view closes an open popup and is consumed; otherwise it
                // passes through.
                if (searchEdit.isPopViewShown()) {
                    searchEdit.dismissListView();
                    return true;
                }
                return false;
            }
        });
        bindSearchInput();
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Relies on loadInitialUrl having set inputMethodManager during onCreate.
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    private void bindSearchInput() {
        searchEdit.setTextChangeListener(new AssociateEditText.AssociateTextListener() {
            @Override
            public void onTextChanged2(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    // Empty text finishes this screen with result 2. The clear button works
                    // through this path: its setText("") lands here and returns to the search
                    // screen.
                    finishWithResult(2);
                }
            }

            @Override
            public void onBeforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onAfterTextChanged(Editable s) {
                // The untrimmed text is stored, and only while updateEnabled is true.
                if (!TextUtils.isEmpty(s.toString().trim()) && updateEnabled) {
                    System.out.println("s is " + s.toString().trim());
                    keyword = s.toString();
                }
            }

        });
        searchEdit.getPopView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((inputMethodManager != null) && inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                return false;
            }
        });
        searchEdit.setMyOnItemClickListener(new AssociateEditText.AssociateItemListener() {
            @Override
            public void onItemSelected(SAssociateItemEntity item) {
                if (item != null) {
                    webView.setVisibility(View.VISIBLE);
                    if (searchEdit.isPopViewShown()) {
                        searchEdit.dismissListView();
                    }
                    // Tracking is turned off before setText so the text callbacks run while the
                    // picked title is shown, and then the page for that title loads.
                    keyword = item.getTitle();
                    updateEnabled = false;
                    searchEdit.setText(keyword);
                    webView.loadUrl(buildSearchUrl(keyword), headers);
                    searchEdit.clearFocus();
                    saveHistory();
                }
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    String searchContent = searchEdit.getText().toString().trim();
                    if (inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    }
                    // Empty input only shows a toast here, while the search button in the same
                    // case finishes the screen.
                    if (!TextUtils.isEmpty(searchContent)) {
                        keyword = searchContent;
                        webView.setVisibility(View.VISIBLE);
                        webView.loadUrl(buildSearchUrl(keyword), headers);
                        searchEdit.clearFocus();
                        if (searchEdit.isPopViewShown()) {
                            searchEdit.dismissListView();
                        }
                        saveHistory();
                    } else {
                        ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.please_input_search_words));
                    }
                }
                return false;
            }
        });
    }

    private void loadInitialUrl() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Loads even when keyword is an empty string.
        webView.loadUrl(buildSearchUrl(keyword), headers);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_content:
                // setText("") below triggers the text listener, which finishes with result 2.
                clearButton.setVisibility(View.GONE);
                searchEdit.requestFocus();
                searchEdit.setText("");
                break;

            case R.id.topBack:
                finish();
                break;

            case R.id.topSearch:
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                searchEdit.clearFocus();
                String content = searchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    // Searching with an empty box returns to the search screen with result 1.
                    finishWithResult(1);
                } else {
                    keyword = content;
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(buildSearchUrl(keyword), headers);
                    if (searchEdit.isPopViewShown()) {
                        searchEdit.dismissListView();
                    }
                    saveHistory();
                }
                break;

            default:
                break;
        }
    }

    private void saveHistory() {
        // 保存搜索记录
        if (searchHistory == null) {
            searchHistory = new SearchRecordDao(KmApplicationLike.mContext);
        }
        // Saves the current keyword field, which each caller sets before this call.
        searchHistory.saveSearchRecord(keyword);
    }

    private void loadAssociate(String content) {
        if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            SearchApi.getSearchSuggest(content, new SimpleResultListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Call call, int statusCode, Object data) {
                    SearchAssociateEntity entity = (SearchAssociateEntity) data;
                    // Suggestions are shown only while the box is still non-blank and the status
                    // is "200"; the web view is hidden to make room for them.
                    if (!TextUtils.isEmpty(searchEdit.getText().toString().trim()) && (entity != null)
                            && "200".equals(entity.getStatus())) {
                        searchEdit.updateAssociate(entity.getInfo());
                        webView.setVisibility(View.GONE);
                    } else {
                        if (searchEdit.isPopViewShown()) {
                            searchEdit.dismissListView();
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    // On failure, the results page is shown again and any open suggestion list is
                    // closed.
                    webView.setVisibility(View.VISIBLE);
                    if (searchEdit.isPopViewShown()) {
                        searchEdit.dismissListView();
                    }
                }

                @Override
                public void onFinish() {
                }
            });
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // The back key always finishes here and consumes the key, even when the suggestion popup
        // is open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        if (searchEdit.isPopViewShown()) {
            searchEdit.dismissListView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (searchHistory != null) {
                // Drops the record store reference along with the screen.
                searchHistory = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (webView != null) {
            // Detaches the web view from its parent before stopping and destroying it; failures in
            // destroy are ignored.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.clearHistory();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ignored) {

            }
        }

    }

    private void finishWithResult(int resultCode) {
        Intent intent = new Intent();
        // The result code becomes the "type" extra: 2 gives type 2, and any other value gives type
        // 1. For example, finishWithResult(1) returns code 1 with type 1, which makes the search
        // screen toggle the keyboard.
        if (resultCode == 2) {
            intent.putExtra("type", 2);
        } else {
            intent.putExtra("type", 1);
        }
        setResult(resultCode, intent);
        finish();
    }

    private String buildSearchUrl(String key) {
        // The key is appended URL-encoded. For example, the keyword "cat & dog" ends the URL with
        // "&word=cat%20%26%20dog".
        String resultUrl = "https://videosite.example/app/html/search/index.php?ctl=search&pack_channel=" +
                AppUtils.getChannel(this) + "&package_name=" + getPackageName() + "&deviceno=" + DeviceInfo.getDeviceId2(this) + "&vcode=" + KmApplicationLike.sVersionName +"&word=" + Uri.encode(key);
        if (resultUrl.startsWith("http")) {

        }
        // Besides building the URL, this adds an Authorization header to the shared map when a
        // user is logged in and the stored token is not empty.
        if (UserSessionHelper.isLoggedIn(KmApplicationLike.mContext)) {
            String token = AppPrefs.getToken(KmApplicationLike.mContext);
            if (!TextUtils.isEmpty(token)) {
                headers.put("Authorization", " Bearer " + token);
            }
        }
        return resultUrl;
    }

}
