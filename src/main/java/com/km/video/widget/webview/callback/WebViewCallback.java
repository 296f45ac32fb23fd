/*
 * Base class for WebView event hooks in which every method is an empty no-op, so subclasses
 * override only the events they care about, such as progress, load start and finish, sharing,
 * titles and back-navigation notices.
 */
package com.km.video.widget.webview.callback;

public abstract class WebViewCallback {

    public void onEvent(String type, String value) {

    }

    public void onProgress(int newProgress) {}

    public void onLoadStart() {}

    public void onLoadFinish() {}

    public void upload(String url) {}

    public void onReload() {}

    public void onResult(boolean isLike, String challengeId) {}

    public void onClose() {}

    public void onPageReady() {}

    public void onDestroy() {}

    public void share(String url,String title,String img,String desc) {}

    public void canGoBack(String url) {}

    public void onLoadUrl(String url) {}

    public void onTitle(String title) {}

}
