/*
 * Row holder with no child views of its own; bind only stores the entity and sets the root view's
 * selected state.
 */
package com.km.video.worth.item;

import android.view.View;

import com.km.video.entity.worth.WorthItemEntity;

public class WorthItemEmptyViewHolder extends WorthItemBaseViewHolder {
    public WorthItemEmptyViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(int position, WorthItemEntity entity) {
        super.bind(position, entity);
    }
}
