/*
 * Base for album list holders: it keeps the item view and tags it with the holder, and stores the
 * context and source that subclasses read; its bind does nothing.
 */
package com.km.video.album;

import android.content.Context;
import android.view.View;

public class AlbumBaseHolder {
    protected View view;
    protected Context context;
    protected String source;

    public AlbumBaseHolder(View itemView) {
        view = itemView;
        view.setTag(this);
    }

    public void setContext(Context mtx) {
        context = mtx;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void bind(Object entity) {

    }
}
