/*
 * Pairs an ad view with an integer position. Both fields are public and mutable; their null and 0
 * initial values are overwritten by the constructor.
 */
package com.km.video.ad.holder;

import android.view.View;

/**
 * 广告控件数据存储
 */

public class AdViewHolder {
    public View view = null;
    public int position = 0;

    public AdViewHolder(View view, int position) {
        this.view = view;
        this.position = position;
    }
}
