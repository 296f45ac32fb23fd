/*
 * Shows a web page from the web_url extra in a KmWebView, with back and close text buttons, a
 * loading view and an error view. onCreate binds the views, calls setupWebView, which subclasses
 * extend, and then loadPage. loadPage chooses between the no-network state, the bad-address state
 * and an actual load. The WebViewCallback field updates the title, swaps the loading and error
 * views, and turns the page's share requests into a ShareContent handed to ShareHelper on the UI
 * thread.
 */
package com.km.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.km.video.R;
import com.km.video.helper.ShareHelper;
import com.km.video.helper.ShareManager;
import com.km.video.share.content.ShareContent;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.CommTitle;
import com.km.video.widget.webview.KmWebView;
import com.km.video.widget.webview.callback.WebViewCallback;
import com.umeng.socialize.UMShareAPI;

/**
 * 网页展示页，地址由 extra "web_url" 传入
 */
public class KmWebShowActivity extends BaseActivity implements View.OnClickListener, CommErrorView.OnRetryListener {
    protected CommTitle titleBar;
    protected KmWebView webView;
    protected CommLoading loadingView;
    protected CommErrorView errorView;
    /**
     * Read once in onCreate; a retry loads the same address again.
     */
    protected String webUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_web_show);
        webUrl = getIntent().getStringExtra(KmWebView.WEB_URL_KEY);
        initViews();
        // setupWebView runs before loadPage so subclass settings apply to the first load.
        setupWebView();
        loadPage();
    }

    private void initViews() {
        titleBar = (CommTitle) findViewById(R.id.web_show_title);
        // 网页样式的返回和关闭
        titleBar.showBackText();
        titleBar.getmBackTv().setText(R.string.web_back);
        titleBar.getmCloseTv().setText(R.string.web_close);
        titleBar.getmBackTv().setOnClickListener(this);
        titleBar.getmCloseTv().setOnClickListener(this);

        loadingView = (CommLoading) findViewById(R.id.web_show_loading);
        errorView = (CommErrorView) findViewById(R.id.web_show_error);
        errorView.setOnRetryListener(this);
        webView = (KmWebView) findViewById(R.id.web_show_webview);
    }

    /**
     * 子类在此修改webview设置
     */
    protected void setupWebView() {
        // JS交互需要当前Activity
        webView.setActivity(this);
        webView.setCallBack(webCallback);
    }

    private void loadPage() {
        // The network is checked before the address, so an offline device shows the no-network
        // state even for an empty URL. Loading starts only when both checks pass.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showNoNetworkToast(this);
            loadingView.hide();
            errorView.showState(CommErrorView.STATE_NO_NETWORK);
        } else if (TextUtils.isEmpty(webUrl)) {
            loadingView.hide();
            errorView.showState(CommErrorView.STATE_BAD_ADDRESS);
        } else {
            errorView.hide();
            loadingView.show();
            webView.loadUrl(webUrl);
        }
    }

    /**
     * 有历史时网页后退，否则关闭页面
     */
    private void goBack() {
        // The title back button and the hardware back key both come here, so both step through the
        // page history the same way.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.getmBackTv()) {
            goBack();
        } else if (v == titleBar.getmCloseTv()) {
            finish();
        }
    }

    @Override
    public void onRetry() {
        loadPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 先退出网页全屏视频
            if (webView.handleKeyDown(keyCode, event)) {
                goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The view is removed from its parent and stopped before destroy, and any Throwable
            // from destroy is swallowed so onDestroy completes.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.clearHistory();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ex) {
            }
        }
    }

    /**
     * 网页分享：platform 为 wechat、friend、qq、qzone、system，其它按系统分享
     */
    private void shareWebPage(String url, String title, String img, String platform) {
        ShareContent target = ShareManager.shareTargetMap.get(platform);
        // An unknown or null platform falls back to the system share target.
        if (target == null) {
            target = ShareManager.shareTargetMap.get(ShareContent.PLATFORM_SYSTEM);
        }
        // A new ShareContent is built from the target's type and payload, so the shared map entry
        // itself is not modified.
        ShareContent content = new ShareContent(target.type, target.payload, target.payloadType);
        content.targetUrl = url;
        content.content = title;
        // ShareHelper 把 title 当作分享图片
        content.title = img;
        ShareHelper.share(this, content);
    }

    private WebViewCallback webCallback = new WebViewCallback() {
        @Override
        public void onEvent(String title, String url) {
            // Empty titles are ignored, which keeps the previous title.
            if (!TextUtils.isEmpty(title)) {
                titleBar.setTitle(title);
            }
        }

        @Override
        public void onReload() {
            // Shows the same bad-address state as an empty URL.
            loadingView.hide();
            errorView.showState(CommErrorView.STATE_BAD_ADDRESS);
        }

        @Override
        public void upload(String url) {
            // Hides both overlays so the page itself is visible.
            errorView.hide();
            loadingView.hide();
        }

        // 参数依次为 KmOpenAppCallback.share 的 url, title, content(图片), platform
        @Override
        public void share(final String url, final String title, final String img, final String platform) {
            // runOnUiThread runs the share at once when already on the UI thread, and otherwise
            // posts it there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareWebPage(url, title, img, platform);
                }
            });
        }
    };
}
