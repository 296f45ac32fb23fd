/*
 * Extends the platform WebView to apply fixed settings, append an app tag to the user agent and
 * expose a JavaScript bridge object. When the user is logged in, it adds a bearer token header and
 * cookie to requests for one host family. Page titles and URLs reported by the chrome client are
 * pushed onto paired stacks, and goBack pops them so the callback sees the previous page. A thin
 * bar at the top shows progress, driven either by the WebView's own progress reports or by a timed
 * animation: startProgress runs it to 900 of 1000, and finishProgress completes it after
 * onPageFinished. Full-screen video is placed over the activity's decor view, and all page events
 * reach a single WebViewCallback set through setCallBack.
 */
package com.km.video.widget.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.ad.helper.AdHelper;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.UserSessionHelper;
import com.km.video.utils.ExecutorUtils;
import com.km.video.utils.DeviceInfo;
import com.km.video.utils.LogUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.widget.webview.callback.KmOpenAppCallback;
import com.km.video.widget.webview.callback.WebViewCallback;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

/**
 * 自定义webview
 */
public class KmWebView extends WebView {
    public static final String WEB_URL_KEY = "web_url";
    //自定义webview回调
    private WebViewCallback callback;
    //user agent
    private String userAgent = "";
    //当前URL
    private String currentUrl = "";
    /**
     * Kept from construction for login checks, intent resolution and the pre-Lollipop cookie sync.
     */
    private Context context;
    /**
     * Non-null only while a full-screen custom view is attached to the decor view; handleKeyDown
     * and showCustomView branch on it.
     */
    private View customView;
    private WebSettings settings;
    private ChromeClient chromeClient;
    private KmOpenAppCallback openAppCallback;
    private ProgressBar progressBar;
    /**
     * Set when the timed animation's task for value 900 runs; finishProgress does nothing until
     * then.
     */
    private boolean progressReady = false;
    /**
     * Set by onPageFinished; it stops startProgress from posting more steps and lets the value-900
     * task call finishProgress.
     */
    private boolean pageFinished = false;
    /**
     * Guards startProgress against overlapping runs and is cleared only when the finishing
     * animation reaches 1000.
     */
    private boolean progressRunning = false;
    /**
     * Checked by both animation loops so they stop posting work once destroy has run.
     */
    private boolean destroyed = false;
    private boolean reserved = false;

    //原生与h5 交互key
    protected String jsInterfaceName = "openApp";
    /**
     * Parallel history stacks: onReceivedTitle always pushes to both and popHistory pops both, so
     * they stay the same size.
     */
    protected Stack<String> titleStack = new Stack<>();
    protected Stack<String> urlStack = new Stack<>();

    /**
     * Every constructor calls init after super, so settings, bridge, clients and the progress bar
     * are set up identically whatever the inflation path.
     */
    public KmWebView(Context context) {
        super(context);
        init(context);
    }

    public KmWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KmWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KmWebView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    public KmWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        init(context);
    }

    public void setCallBack(WebViewCallback callback) {
        this.callback = callback;
    }

    @SuppressLint("JavascriptInterface")
    private void init(Context context) {
        this.context = context;
        // Horizontal bar 3 dp tall at the top-left, placed with AbsoluteLayout params; max 1000
        // lets WebView progress (0 to 100) be scaled by 10 and leaves room for the finer timed
        // animation.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.dpToPx(context.getApplicationContext(), 3), 0, 0));
        Drawable drawable = getResources().getDrawable(R.drawable.ys_comm_player_seekbar_bg);
        progressBar.setProgressDrawable(drawable);
        progressBar.setMax(1000);
        addView(progressBar);
        chromeClient = new ChromeClient();
        openAppCallback = new KmOpenAppCallback(getContext(), this);
        settings = getSettings();
        // The app tag is appended straight after the default user agent with no separator,
        // followed by the app version name.
        userAgent = settings.getUserAgentString() + "WebSettinger/KmVideo/" + DeviceInfo.getAppVersionName(context);
        settings.setUserAgentString(userAgent);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Mixed content mode only exists from Lollipop, so older devices keep the platform
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Fixing text zoom at 100 keeps page text from following the system font-size setting.
        settings.setTextZoom(100);
        // Page scripts reach the KmOpenAppCallback methods through a global object named by
        // jsInterfaceName.
        addJavascriptInterface(openAppCallback, jsInterfaceName);
        setWebChromeClient(chromeClient);
        setWebViewClient(new PageClient());
        setDownloadListener(new DownloadHandler());
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    public void setActivity(Activity activity) {
        if (activity != null)
            openAppCallback.setmActivity(activity);
    }

    public boolean isNeedReload() {
        return openAppCallback.isNeedReload();
    }

    public void setNeedReload(boolean isNeedReload) {
        openAppCallback.setNeedReload(isNeedReload);
    }

    /**
     * For a logged-in user and a URL whose host passes isKdsUrl, sends an Authorization header of
     * " Bearer " plus the stored token and writes the token as a cookie; if the token is empty, it
     * loads with an empty header map. Only http(s) URLs become currentUrl, so other schemes do not
     * change what onResume reloads.
     */
    @Override
    public void loadUrl(String url) {
        if (UserSessionHelper.isLoggedIn(context) && isKdsUrl(url)) {
            Map<String, String> initHeaders = new LinkedHashMap<>();
            String token = AppPrefs.getToken(KmApplicationLike.mContext);
            if (!TextUtils.isEmpty(token)) {
                initHeaders.put("Authorization", " Bearer " + token);
                syncCookie(url, token);
            }
            super.loadUrl(url, initHeaders);
        } else {
            super.loadUrl(url);
        }
        if (isHttpUrl(url))
            this.currentUrl = url;
    }

    @Override
    public void loadUrl(String url, Map<String, String> initHeaders) {
        if (UserSessionHelper.isLoggedIn(context) && isKdsUrl(url)) {
            String token = AppPrefs.getToken(KmApplicationLike.mContext);
            if (!TextUtils.isEmpty(token)) {
                initHeaders.put("Authorization", " Bearer " + token);
                syncCookie(url, token);
            }
        }
        super.loadUrl(url, initHeaders);
    }

    /**
     * Stores the raw token as the cookie string for the URL; before Lollipop, CookieSyncManager
     * must be created before getInstance, and sync flushes the cookie store.
     */
    private void syncCookie(String url, String token) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, token);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Pops history after the WebView navigates back, so the callback is told the previous title
     * and URL.
     */
    @Override
    public void goBack() {
        super.goBack();
        popHistory();
    }

    @Override
    public boolean canGoBack() {
        return super.canGoBack();
    }

    /**
     * Setting the flag after super.destroy makes any running progress loop stop posting steps.
     */
    @Override
    public void destroy() {
        super.destroy();
        destroyed = true;
    }

    /**
     * When the bridge has flagged a reload, it loads currentUrl through the overridden loadUrl so
     * auth headers are applied again, then clears the flag so later resumes do not reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isNeedReload()) {
            LogUtils.log("reload:" + currentUrl);
            loadUrl(currentUrl);
            setNeedReload(false);
        }
    }

    /**
     * Removes the top title/URL pair and reports the new top. With exactly one pair left, both
     * stacks empty and peek throws; the catch swallows it, leaving the callback uncalled and
     * currentUrl unchanged.
     */
    public void popHistory() {
        try {
            if (!titleStack.isEmpty() && !urlStack.isEmpty()) {
                titleStack.pop();
                urlStack.pop();
                if (callback != null) {
                    callback.onEvent(titleStack.peek(), urlStack.peek());
                }
                currentUrl = urlStack.peek();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when a full-screen view was showing and has just been closed; in every
     * other case it returns true and changes nothing.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (customView != null) {
            if (chromeClient != null) {
                chromeClient.onHideCustomView();
                ret = false;
            }
        }
        return ret;
    }

    class ChromeClient extends WebChromeClient {
        private Activity activity;
        private FrameLayout customViewContainer;
        private FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        private WebChromeClient.CustomViewCallback customViewCallback = null;

        /**
         * Each title report notifies the callback, pushes the title and URL onto the history
         * stacks and updates currentUrl. A title containing either of the two error-page phrases
         * triggers onReload instead of onPageReady.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (callback != null) {
                callback.onEvent(title, view.getUrl());
            }
            titleStack.push(title);
            urlStack.push(view.getUrl());
            currentUrl = view.getUrl();
            if (title != null && (title.contains("找不到网页") || title.contains("网页无法打开"))) {
                if (callback != null) {
                    callback.onReload();
                }
            } else {
                if (KmWebView.this.callback != null) {
                    KmWebView.this.callback.onPageReady();
                }
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (callback != null) {
                callback.onProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
            // Hides the bar from 90 on; progress is scaled to the 1000 maximum, for example 45
            // becomes 450.
            if (newProgress >= 90) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress * 10);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
            showCustomView(view, customViewCallback);
        }

        /**
         * Only FrameLayout views are handled. If a custom view is already showing, the new one is
         * refused by telling its callback it was hidden. Otherwise the view is wrapped in a black
         * container added over the whole decor view. The cast of getContext to Activity fails for
         * other contexts, and the catch then drops the request.
         */
        private void showCustomView(View view, CustomViewCallback callback) {
            try {
                activity = (Activity) getContext();
                if (view instanceof FrameLayout) {
                    if (KmWebView.this.customView != null) {
                        callback.onCustomViewHidden();
                        customViewCallback = null;
                    } else {
                        FrameLayout activityNonVideoView = (FrameLayout) activity.getWindow().getDecorView();
                        customViewContainer = new FullscreenContainer(KmWebView.this.getContext());
                        customViewContainer.addView(view, containerParams);
                        activityNonVideoView.addView(customViewContainer, containerParams);
                        KmWebView.this.customView = view;
                        customViewCallback = callback;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Does nothing unless a custom view is showing; it detaches the container, clears the
         * shared view and callback fields, and tells the WebView the view is hidden so playback
         * can leave full screen.
         */
        @Override
        public void onHideCustomView() {
            if (KmWebView.this.customView != null) {
                try {
                    activity = (Activity) getContext();
                    FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
                    if (decor != null && customViewContainer != null) {
                        decor.removeView(customViewContainer);
                        customViewContainer = null;
                        KmWebView.this.customView = null;
                        if (customViewCallback != null) customViewCallback.onCustomViewHidden();
                        customViewCallback = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Supplies a fresh default spinner each time the WebView needs a video loading indicator.
         */
        @Override
        public View getVideoLoadingProgressView() {
            super.getVideoLoadingProgressView();
            return new ProgressBar(getContext());
        }
    }
    /**
     * Black full-screen holder; returning true from onTouchEvent consumes touches not taken by the
     * video view, so they never reach the activity underneath.
     */
    class FullscreenContainer extends FrameLayout{
        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(R.color.black));
        }
        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    public void setProgressShow(boolean show) {
        if (show)
            progressBar.setVisibility(VISIBLE);
        else
            progressBar.setVisibility(GONE);
    }

    /**
     * Runs only when no animation is in progress. A pooled thread posts 900 steps to the main
     * looper, step i firing at (i+1)*2 ms, so the bar reaches 900 of 1000 after about 1.8 s.
     * Posting stops early once destroyed or pageFinished is set, but steps already posted still
     * run.
     */
    public void startProgress() {
        if (!progressRunning) {
            progressRunning = true;
            progressReady = false;
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            pageFinished = false;
            ExecutorUtils.executeCached(new Runnable() {
                @Override
                public void run() {
                    // For example, i = 449 posts value 450 to run 900 ms after the loop started.
                    for (int i = 0; i < 900; i++) {
                        if (destroyed || pageFinished) break;
                        final int progress = i + 1;
                        new Handler(getContext().getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(progress);
                                // Only the last step marks the first phase done; if the page
                                // already finished, it starts the completion phase itself, because
                                // onPageFinished saw progressReady as false.
                                if (progress == 900) {
                                    progressReady = true;
                                    if (pageFinished)
                                        finishProgress();
                                }
                            }
                        }, (i + 1) * 2);
                    }
                }
            });
        }
    }

    /**
     * Ignored until the first phase has reached 900. It posts 101 steps with values 901 to 1001,
     * the first at 1802 ms and each 2 ms apart. At 1000 it clears progressRunning and hides the
     * bar, so startProgress can run again.
     */
    public void finishProgress() {
        if (progressReady) {
            ExecutorUtils.executeCached(new Runnable() {
                @Override
                public void run() {
                    for (int i = 900; i <= 1000; i++) {
                        if (destroyed) break;
                        final int progress = i + 1;
                        new Handler(getContext().getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(progress);
                                if (progress == 1000) {
                                    progressRunning = false;
                                    progressBar.setVisibility(GONE);
                                }
                            }
                        }, (i + 1) * 2);
                    }
                }
            });
        }
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Hands every download, whatever its mime type, to AdHelper.downloadApk, then calls
     * onLoadStart on the UI thread one second later through View.postDelayed.
     */
    class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                AdHelper.downloadApk(KmApplicationLike.mContext, url, "");
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (KmWebView.this.callback != null)
                            KmWebView.this.callback.onLoadStart();
                    }
                }, 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.log("xxxxx","url = "+url);
            if (callback != null) {
                callback.onResult(canGoBack(), url);
            }
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (isNotHttpUrl(url) && canHandleIntent(context.getApplicationContext(), intent)) {
                try {
                    KmWebView.this.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable e) {

                }
            } else if (isHttpUrl(url)) {
                if (UserSessionHelper.isLoggedIn(context) && isKdsUrl(url)) {
                    Map<String, String> initHeaders = new LinkedHashMap<>();
                    String token = AppPrefs.getToken(KmApplicationLike.mContext);
                    if (!TextUtils.isEmpty(token)) {
                        initHeaders.put("Authorization", " Bearer " + token);
                        syncCookie(url, token);
                    }
                    view.loadUrl(url, initHeaders);
                } else {
                    view.loadUrl(url);
                }
            }
            return true;
        }

        /**
         * Setting pageFinished stops the timed loop; if the first phase is already done,
         * completion starts now, otherwise the value-900 step starts it.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageFinished = true;
            if (progressReady)
                finishProgress();
            if (callback != null) {
                callback.upload(url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (callback != null) {
                callback.onLoadFinish();
            }
        }

        /**
         * Any main-frame load error reported through this callback asks the callback to offer a
         * reload.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (callback != null) {
                callback.onReload();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    /**
     * These relays call the callback only when one has been set and otherwise do nothing.
     */
    public void notifyUrlChanged(String url) {
        if (callback != null) {
            callback.onLoadUrl(url);
        }
    }

    public void notifyOpenUrl(String url) {
        if (callback != null) {
            callback.onTitle(url);
        }
    }

    public void notifyDataEvent(String title, String content, String url, String imgUrl) {
        if (callback != null) {
            callback.share(title, content, url, imgUrl);
        }
    }

    public static boolean isNotHttpUrl(String url) {
        return !isHttpUrl(url);
    }

    /**
     * False when no activity resolves the intent with flags 0, or when the lookup throws a
     * NullPointerException; true otherwise.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        try {
            if (context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                return false;
            }
        } catch (NullPointerException e) {
            return false;
        }

        return true;
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Lowercases the parsed host with Locale.US so the comparison does not depend on the device
     * locale. It matches the exact host or any subdomain of it: "a.portal.example" passes, while
     * "xportal.example" fails because the suffix check includes the leading dot. Empty URLs and
     * URLs without a host return false.
     */
    public static boolean isKdsUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("portal.example") || host.endsWith(".portal.example");
    }
}
