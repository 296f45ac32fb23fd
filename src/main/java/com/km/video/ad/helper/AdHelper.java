/*
 * Static helpers used around ads. They open in-app web pages or deeplinks, start APK downloads
 * through AdDownloader, send tracking URLs, set up a WebView for HTML ad markup, load ad images
 * and open the ad player. Web activities are started by explicit component names in the
 * com.km.video package, with the URL passed under the extra key web_url. Tracking calls hand a
 * Runnable to ExecutorUtils.executeCached and return at once. WebView events reach the caller
 * through AdActionListener callbacks.
 */
package com.km.video.ad.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.km.video.ad.AdLogger;
import com.km.video.ad.bean.AdPlayerEntity;
import com.km.video.ad.listener.AdActionListener;
import com.km.video.utils.ExecutorUtils;
import com.km.video.glide.GlideLoader;
import com.km.video.utils.RegexUtils;
import com.km.video.utils.TransitionLauncher;
import com.km.video.utils.Md5Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdHelper {
  public static void openWebShowActivity(Context mContext, String linkUrl) {

    // An empty URL or a null context returns without doing anything. FLAG_ACTIVITY_NEW_TASK lets a
    // non-Activity context, such as the application context, start the page.
    if (TextUtils.isEmpty(linkUrl) || mContext == null) {
      return;
    }

    Intent i = new Intent(Intent.ACTION_VIEW);
    i.setClassName("com.km.video", "com.km.video.activity.KmWebShowActivity");
    Bundle b = new Bundle();
    b.putString("web_url", linkUrl);
    i.putExtras(b);
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    mContext.startActivity(i);
  }

  public static void openLinkWithWebShowFallback(Context mContext, String fallbackUrl, String deeplinkUrl) {
    // fallbackUrl is required even when a deeplink is given, because any exception from starting
    // the deeplink intent, such as no app handling its scheme, falls back to the web page.
    if(TextUtils.isEmpty(fallbackUrl)||mContext==null){
        return;
    }
    if(!TextUtils.isEmpty(deeplinkUrl)){
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(deeplinkUrl));
        mContext.startActivity(intent);
      } catch (Exception ex) {
        ex.printStackTrace();
        openWebShowActivity(mContext,fallbackUrl);
      }
    }else{
      openWebShowActivity(mContext, fallbackUrl);
    }
  }

  public static void openLinkWithSplashFallback(Context mContext, String fallbackUrl, String deeplinkUrl) {
    // Same flow as openLinkWithWebShowFallback, but the fallback here is openWebSplashActivity.
    if(TextUtils.isEmpty(fallbackUrl)||mContext==null){
      return;
    }
    if(!TextUtils.isEmpty(deeplinkUrl)){
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(deeplinkUrl));
        mContext.startActivity(intent);
      } catch (Exception ex) {
        ex.printStackTrace();
        openWebSplashActivity(mContext,fallbackUrl);
      }
    }else{
      openWebSplashActivity(mContext, fallbackUrl);
    }
  }

  public static void openWebSplashActivity(Context mContext, String linkUrl) {
    if (TextUtils.isEmpty(linkUrl) || mContext == null) {
      return;
    }

    Intent i = new Intent(Intent.ACTION_VIEW);
    i.setClassName("com.km.video", "com.km.video.activity.KmWebSplashActivity");
    Bundle b = new Bundle();
    b.putString("web_url", linkUrl);
    i.putExtras(b);
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    mContext.startActivity(i);
  }

  // 下载APK
  public static void downloadApk(Context mContext, String apkUrl, String apkName) {
    try {
      if (!TextUtils.isEmpty(apkUrl)) {
        // The MD5 of the URL is the file name, so the same URL always maps to the same saved APK
        // path, and a repeat call takes the saved-file branch in AdDownloader. The icon and
        // package name are passed empty, and no listener is passed.
        String v = Md5Utils.md5(apkUrl);
        new AdDownloader().startDownload(
                mContext,
                "",
                apkUrl,
                v.trim().toString(),
                "",
                null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void downloadApkWithCallback(Context mContext, String apkUrl, String title, boolean allowedTraffic, com.km.video.ad.download.AdDownloader.DownloadStatusListener listener){
    try {
      if (!TextUtils.isEmpty(apkUrl)) {
        // An empty title falls back to the current epoch milliseconds as text, so repeated
        // untitled calls get different file names. A title is trimmed, so " Game " is saved as
        // Game.apk.
        String name = TextUtils.isEmpty(title)?""+System.currentTimeMillis():title;
        new AdDownloader().startDownloadIfAllowed(
                mContext,
                "",
                apkUrl,
                name.trim().toString(),
                "",
                allowedTraffic,
                listener);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void reportClick(final String url){
    // The four report methods are identical: each submits sendTrackingRequest to
    // ExecutorUtils.executeCached and returns, so the caller gets no result and failures show only
    // in the log.
    ExecutorUtils.executeCached(new Runnable() {
      @Override public void run() {
        sendTrackingRequest(url);
      }
    });
  }

  public static void reportRequest(final String url){
    ExecutorUtils.executeCached(new Runnable() {
      @Override public void run() {
        sendTrackingRequest(url);
      }
    });
  }

  public static void reportExposure(final String url){
    ExecutorUtils.executeCached(new Runnable() {
      @Override public void run() {
        sendTrackingRequest(url);
      }
    });
  }

  public static void reportPlayStart(final String url){
    ExecutorUtils.executeCached(new Runnable() {
      @Override public void run() {
        sendTrackingRequest(url);
      }
    });
  }

  /**
   * Sends one request with the HttpURLConnection default method, GET, and no retry. On HTTP 200
   * the body lines are joined without separators and logged. Any other code logs a failure, and
   * every exception, including one from a malformed URL, is caught and printed.
   */
  private static void sendTrackingRequest(String url) {
    HttpURLConnection urlConn = null;
    try {
      AdLogger.logWarn("km_ad", "tjUrl!.............."+url);
      // The URL is logged before this check, so an empty URL still leaves a log line; returning
      // here reaches finally with no connection to close.
      if(TextUtils.isEmpty(url)){
        return;
      }
      URL myURL = new URL(url);
      urlConn = (HttpURLConnection) myURL.openConnection();
      urlConn.connect();
      if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
        // 请求成功
        InputStream is = urlConn.getInputStream();// 获取输入流
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuffer response = new StringBuffer();
        String line;
        while ((line = reader.readLine()) != null) {
          response.append(line);
        }
        reader.close();
        AdLogger.logWarn("km_ad", "发送统计成功!.............."+response.toString());
      }else{
        AdLogger.logWarn("km_ad", "发送统计失败!..............");
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (urlConn != null) {
        urlConn.disconnect();
      }
    }
  }

  public static void setupAdWebView(Context context, WebView webView, String content, final AdActionListener listener){
    webView.setHorizontalScrollBarEnabled(false);
    webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
    webView.setVerticalFadingEdgeEnabled(false);
    webView.setVerticalScrollBarEnabled(false);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setFocusable(false);
    webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    webView.getSettings().setAppCacheEnabled(true);
    webView.getSettings().setDomStorageEnabled(true);
    String appCacheDir = context.getApplicationContext().getDir("cache",
            Context.MODE_PRIVATE).getPath();
    webView.getSettings().setAppCachePath(appCacheDir);
    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    webView.getSettings().setAllowFileAccess(false);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.setHorizontalScrollBarEnabled(false);
    webView.setVerticalScrollBarEnabled(false);
    webView.getSettings().setAppCacheEnabled(true);
    webView.getSettings().setBlockNetworkImage(false);
    String data = context.getApplicationContext().getDir("database",
            Context.MODE_PRIVATE).getPath();
    webView.getSettings().setDatabasePath(data);
    webView.getSettings().setGeolocationEnabled(true);
    webView.getSettings().setGeolocationDatabasePath(data);
    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.setWebViewClient(new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL keeps the WebView from navigating away from the ad.
            // Each link is passed to onAdUrlOpen, or dropped when listener is null.
            if(listener!=null){
                listener.onAdUrlOpen(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The listener is told of the failure before the default handling runs.
            if(listener!=null){
                listener.onPageLoadFailed();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    });

    webView.setWebChromeClient(new WebChromeClient() { @Override public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        // Reaching 100 percent progress is what triggers onPageLoaded; onPageFinished only calls
        // super.
        if(progress==100){
            if(listener!=null){
                listener.onPageLoaded();
            }
        }
    }
    });
    webView.requestFocus();
    // A value matched from a kmadjs="..." attribute in the markup becomes the base for relative
    // links and scripts only when it is an http or https URL. Otherwise null is passed, which
    // leaves the WebView on its default about:blank base.
    String baseUrl = RegexUtils.match(content,"kmadjs=\"(.+)\"");
    if (!isWebUrl(baseUrl)) {
      baseUrl = null;
    }
    AdLogger.logWarnDebug("km_ad", "baseUrl: "+baseUrl);
    webView.loadDataWithBaseURL(baseUrl,
            content, "text/html",
            "utf-8", null);
  }

  private static boolean isWebUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    }
    String scheme = Uri.parse(url).getScheme();
    return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
  }

  public static void loadAdImage(Context context, final ImageView iv, String path, final int placeResId, GlideLoader.LoadStateListener listener){
    // With an empty path no load starts and the listener is not called. A placeResId of 0 leaves
    // the ImageView's current image unchanged.
    if (!TextUtils.isEmpty(path)) {
        AdLogger.logWarn("km_ad", "ad url : " + path);
        String imgUrl = path;
        GlideLoader.loadImageWithPlaceholderListener(context, iv, Uri.parse(imgUrl), placeResId, listener);
    } else {
      AdLogger.logWarn("km_ad", "图片地址为空");
      if(placeResId!=0){
        iv.setImageResource(placeResId);
      }
    }
  }

  public static void openAdPlayer(Context mContext, View shareView,
                                  AdPlayerEntity detailPlayer) {
    // The entity travels as a Parcelable under the key detail_player, and TransitionLauncher
    // starts the activity with shareView as the shared transition view.
    Intent i = new Intent(Intent.ACTION_VIEW);
    i.setClassName("com.km.video", "com.km.video.activity.AdDetailsPlayerActivity");
    Bundle b = new Bundle();
    b.putParcelable("detail_player", detailPlayer);
    i.putExtras(b);
    TransitionLauncher.getInstance().withSharedView(shareView).launch(mContext, i);
  }
}
