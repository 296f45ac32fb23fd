/*
 * Empty headline row that runs the inherited pre-bind step on construction.
 */
package com.km.video.headline;

import android.view.View;

/**
 * 占位holder
 */
public class PlaceholderHolder extends HeadLineHolder {

    public PlaceholderHolder(View itemView) {
        super(itemView);
        onPreBind();
    }

}
