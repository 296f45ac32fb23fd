/*
 * Same web page, but closing it opens the home screen when no MainActivity is live.
 */
package com.km.video.activity;

import com.km.video.helper.Navigator;

/**
 * 开屏广告落地页。开屏页已关闭，离开时进入首页
 */
public class KmWebSplashActivity extends KmWebShowActivity {

    @Override
    public void finish() {
        if (!KmApplicationLike.sMianActive) {
            Navigator.openMain(this);
        }
        super.finish();
    }
}
