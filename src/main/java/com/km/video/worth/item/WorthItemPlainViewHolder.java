/*
 * Row holder without views of its own; binding just keeps the entity and mirrors its selected flag
 * on the root view.
 */
package com.km.video.worth.item;

import android.view.View;

import com.km.video.entity.worth.WorthItemEntity;

public class WorthItemPlainViewHolder extends WorthItemBaseViewHolder {
    public WorthItemPlainViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(int position, WorthItemEntity entity) {
        super.bind(position, entity);
    }
}
