/*
 * Web page variant that enables pinch zoom while hiding the on-screen zoom buttons.
 */
package com.km.video.activity;

import android.webkit.WebSettings;

/**
 * 可缩放的网页展示页（KmWebView 默认关闭缩放）
 */
public class KmWebZoomShowActivity extends KmWebShowActivity {

    @Override
    protected void setupWebView() {
        // Base setup runs first so the activity and callback stay bound.
        super.setupWebView();
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }
}
