/*
 * Keeps the state shared by the worth-list row holders: context, root view, last bound entity and
 * the listener that the subclass click handlers call.
 */
package com.km.video.worth.item;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.km.video.callback.WorthItemListener;
import com.km.video.entity.worth.WorthItemEntity;

public class WorthItemBaseViewHolder extends RecyclerView.ViewHolder {
    protected Context context;
    protected View rootView;
    protected WorthItemEntity entity = null;
    protected WorthItemListener listener = null;

    public WorthItemBaseViewHolder(View itemView) {
        super(itemView);
        // Tagging the view with its holder lets code that has only the view get the holder back.
        itemView.setTag(this);
        this.rootView = itemView;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(WorthItemListener listener) {
        this.listener = listener;
    }

    /**
     * A null entity leaves the earlier entity and selected state in place.
     */
    public void bind(int position, WorthItemEntity entity) {
        if (entity != null) {
            this.entity = entity;
            // The root view takes the entity's selected state, so a recycled view drops an old one.
            rootView.setSelected(entity.isSelected);
        }
    }

}
