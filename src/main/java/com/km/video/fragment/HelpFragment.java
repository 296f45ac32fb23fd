/*
 * Shows a fixed help page in a KmWebView, with a loading indicator and an error view laid over it.
 * The web view's callback drives those overlays: onReload shows the bad-address error, and upload
 * hides both the loading indicator and the error. The fragment's lifecycle methods pass pause,
 * resume and state saving on to the web view. On destroy, the web view is detached from its parent
 * and torn down.
 */
package com.km.video.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.km.video.R;
import com.km.video.base.BaseFragment;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.webview.KmWebView;
import com.km.video.widget.webview.callback.WebViewCallback;

public class HelpFragment extends BaseFragment{
    protected CommLoading mLoading;
    protected CommErrorView mErrorView;
    protected KmWebView mWebView = null;
    /**
     * Address of the help page, loaded once when the views are created.
     */
    protected String mHelpUrl="http://help.video-app.example/html/help.html";
    @Override
    public int getLayoutId() {
        return R.layout.ys_fragment_user_question;
    }

    @Override
    public void initViews(View contentView, Bundle savedInstanceState) {
        mLoading=(CommLoading)findView(R.id.common_question_commloading);
        mErrorView=(CommErrorView)findView(R.id.common_question_errorview);
        mWebView = (KmWebView) findView(R.id.common_question_webview);
        // 设置回调
        mWebView.setCallBack(mWebCallback);
        // A retry reloads the current page instead of loading mHelpUrl again, showing the loading
        // indicator until a callback hides it.
        mErrorView.setOnRetryListener(new CommErrorView.OnRetryListener() {
            @Override
            public void onRetry() {
                mErrorView.hide();
                mLoading.show();
                mWebView.reload();
            }
        });
        mWebView.loadUrl(mHelpUrl);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mWebView != null) {
            mWebView.saveState(outState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // The web view is removed from its parent before it is stopped, its history cleared
            // and it is destroyed.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.clearHistory();
            mWebView.removeAllViews();
            try {
                // Any throwable from destroy is swallowed so that teardown cannot crash the
                // fragment.
                mWebView.destroy();
            } catch (Throwable ex) {
            }
        }
    }


    // 回调
    WebViewCallback mWebCallback = new WebViewCallback() {
        @Override
        public void onLoadStart() {

        }

        @Override
        public void onLoadFinish() {
        }

        @Override
        public void onReload() {
            // A load that ends in onReload hides the spinner and shows the bad-address state,
            // whose retry button reloads the page.
            mLoading.hide();
            mErrorView.showState(CommErrorView.STATE_BAD_ADDRESS); // 显示错误界面
        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void onResult(boolean isSuccess, String url) {

        }

        @Override
        public void upload(String url) {
            // The upload callback is what clears both overlays, once the page content is shown.
            mErrorView.hide();
            mLoading.hide();
        }

        @Override
        public void onEvent(String key, String value) {

        }

        @Override
        public void share(String imageUrl, String title, String content, String url) {

        }

        @Override
        public void onProgress(int newProgress) {

        }

        @Override
        public void canGoBack(String canGoBack) {

        }
    };
}
