/*
 * Shows a comment web page in a KmWebView, taking the link from the "h5_link" argument and adding
 * channel and device query parameters for one host. initViews hides the top layout, hooks up the
 * web callback, then either loads the page or shows an error state depending on network and URL.
 * The callback switches the loading, error and web views as page events arrive, and several paths
 * post a StopRefreshEvent on the default EventBus. A host can call refresh, the margin setters and
 * bindStickHeaderHelper once the views exist.
 */
package com.km.video.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.eventbus.StopRefreshEvent;
import com.km.video.base.BaseFragment;
import com.km.video.utils.AppUtils;
import com.km.video.utils.DeviceInfo;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.StringUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.stick.KmStickHeaderLayout;
import com.km.video.widget.webview.KmWebView;
import com.km.video.widget.webview.callback.WebViewCallback;

public class CommentWebFragment extends BaseFragment {
	private KmWebView webView = null;
	private CommErrorView errorView = null;
	private CommLoading loadingView = null;
	private String url = null;
	private KmStickHeaderLayout stickHeaderLayout;

	@Override
	public int getLayoutId() {
		return R.layout.ys_comment_web_layout;
	}

	@Override
	public void initViews(View view, Bundle savedInstanceState) {
		// Must run before loadPageOrShowError because it sets url, and it reads activity, so the
		// fragment must be attached.
		appendChannelParams();
		findView(R.id.comment_top_layout).setVisibility(View.GONE);
		webView = (KmWebView) findView(R.id.comment_webview);
		loadingView = (CommLoading) findView(R.id.comment_loading_view);
		errorView = (CommErrorView) findView(R.id.comment_errorpage);
		loadingView.setVisibility(View.VISIBLE);
		// The callback is set before the first load so events from that load reach it.
		webView.setCallBack(callback);
		loadPageOrShowError();

	}

	//拼接渠道参数
	private void appendChannelParams() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			this.url = bundle.getString("h5_link");
		}

		if (!StringUtils.isEmptySequence(url) && url.contains("api.video.example")) {
			// Parameters are added only when the URL already contains "?" or "&". For example,
			// ".../c?id=1" becomes ".../c?id=1&pack_channel=...", while a URL with no query string
			// is left unchanged. The values are joined as they are, without URL encoding.
			if (url.contains("?") || url.contains("&")) {
				url = url + "&pack_channel=" + AppUtils.getChannel(activity.getApplicationContext())
						+ "&package_name=" + activity.getPackageName()
						+ "&deviceno=" + DeviceInfo.getDeviceId2(activity.getApplicationContext())
						+ "&vcode=" + KmApplicationLike.sVersionName;
			}
		}
	}

	//加载页面或展示错误页面
	private void loadPageOrShowError() {
		if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
			webView.setVisibility(View.GONE);
			errorView.showState(CommErrorView.STATE_NO_NETWORK);
			org.greenrobot.eventbus.EventBus.getDefault().post(new StopRefreshEvent(true));
		} else if (url != null && url.length() >= 1) {
			webView.loadUrl(url);
			LogUtils.info("info", "mUrlData : " + url);
		} else {
			errorView.showState(CommErrorView.STATE_LOAD_FAILED);
		}
	}

	public void refresh() {
		if (null == webView) {
			return;
		}
		// The page scrolls to the top first. When offline, only StopRefreshEvent(true) is posted
		// and the current page stays.
		webView.scrollTo(0, 0);
		boolean isAvailable = NetworkUtils.isNetworkAvailable(activity.getApplicationContext());
		if (isAvailable) {
			org.greenrobot.eventbus.EventBus.getDefault().post(new StopRefreshEvent(false));
			webView.reload();
		} else {
			org.greenrobot.eventbus.EventBus.getDefault().post(new StopRefreshEvent(true));
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (null != webView) {
			webView.saveState(outState);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != webView) {
			webView.destroy();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}

	public void setStickHeaderLayout(KmStickHeaderLayout stickHeaderLayout) {
		this.stickHeaderLayout = stickHeaderLayout;
	}

	WebViewCallback callback = new WebViewCallback() {

		@Override
		public void onLoadFinish() {
			super.onLoadFinish();
			// When online, the loading view stays visible here; upload is what hides it.
			if (!NetworkUtils.isNetworkAvailable(activity
					.getApplicationContext())) {
				errorView.showState(CommErrorView.STATE_NO_NETWORK);
				webView.setVisibility(View.GONE);
			} else {
				loadingView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void upload(String vrsVid) {
			super.upload(vrsVid);
			boolean isAvailable = NetworkUtils.isNetworkAvailable(activity
					.getApplicationContext());
			// The web view is shown again only when the network is up, but the loading view is
			// hidden in both cases.
			if (isAvailable) {
				errorView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
			loadingView.setVisibility(View.GONE);
			webView.requestFocus();
			org.greenrobot.eventbus.EventBus.getDefault().post(new StopRefreshEvent(true));
		}

		@Override
		public void onReload() {
			super.onReload();
			// A reload event counts as a failure: it shows the load-failed state and hides the
			// page.
			if (loadingView.getVisibility() == View.VISIBLE) {
				loadingView.setVisibility(View.GONE);
			}
			errorView.showState(CommErrorView.STATE_LOAD_FAILED);
			webView.setVisibility(View.GONE);
			org.greenrobot.eventbus.EventBus.getDefault().post(new StopRefreshEvent(true));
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

	public void setBottomMargins(int top, int bottom) {
		// The same margin goes to both overlays, e.g. top 100 and bottom 300 gives 200.
		setViewBottomMargin(loadingView, bottom - top);
		setViewBottomMargin(errorView, bottom - top);
	}

	public void setViewBottomMargin(View view, int margin) {
		if (view != null) {
			// The cast needs the view's parent to be a RelativeLayout.
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) view.getLayoutParams();
			p.bottomMargin = margin;
			view.setLayoutParams(p);
		}
	}

	public void bindStickHeaderHelper() {
		// This does nothing unless setStickHeaderLayout was called first. Otherwise the web view
		// becomes the header helper's scrollable view.
		if (stickHeaderLayout != null) {
			stickHeaderLayout.getHelper().setScrollableView(webView);
			stickHeaderLayout.setXListViewToRefresh(null);
		}
	}
}
