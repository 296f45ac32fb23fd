/*
 * Lifecycle callbacks from an ad view: playback start, end, error, skip, pause, resume, data
 * arrival, and view attach or detach.
 */
package com.km.video.ad.listener;

import android.view.View;

import com.km.video.ad.bean.AdDataEntity;

public interface AdViewListener {
    void onAdStart();
    void onAdComplete();
    void onAdError();
    void onAdSkip();
    void onAdPause();
    void onAdResume();
    void onAdDataReady(AdDataEntity entity);
    void onAdViewAttached(View view);
    void onAdViewDetached(View view);
}
