/*
 * Row holder that adds no views; binding only records the entity and copies its selected flag onto
 * the root view.
 */
package com.km.video.worth.item;

import android.view.View;

import com.km.video.entity.worth.WorthItemEntity;

public class WorthItemSimpleViewHolder extends WorthItemBaseViewHolder {

    public WorthItemSimpleViewHolder(View itemView) {
        super(itemView);

    }

    @Override
    public void bind(int position, WorthItemEntity entity) {
        super.bind(position, entity);

    }
}
