/*
 * Base holder for newest-list rows: it tags the item view with itself and holds the listener that
 * subclasses call, while its own bind does nothing and subclasses override it.
 */
package com.km.video.worth.newest;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.km.video.callback.WorthItemListener;
import com.km.video.entity.worth.NewestEntity;

public class NewestViewHolder extends RecyclerView.ViewHolder {
    protected WorthItemListener listener = null;

    public NewestViewHolder(View itemView) {
        super(itemView);
        itemView.setTag(this);
    }

    public void setListener(WorthItemListener listener) {
        this.listener = listener;
    }

    public void bind(NewestEntity entity) {

    }
}
