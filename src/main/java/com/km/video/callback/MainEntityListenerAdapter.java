/*
 * Implements every MainEntityListener method with an empty body, so a caller can subclass it and
 * override only the events it cares about. Any event not overridden is silently dropped. No state
 * is kept, so one instance can be shared.
 */
package com.km.video.callback;

import android.view.View;
import android.view.ViewGroup;

import com.km.video.entity.MainData;
import com.km.video.entity.MainEntity;

/**
 * The class is concrete rather than abstract, so it can also be passed as-is wherever a listener
 * that ignores all events is needed.
 */
public class MainEntityListenerAdapter implements MainEntityListener {

    @Override
    public void onTabSelected(MainData.InfoEntity.TabEntity tabEntity) {

    }

    @Override
    public void onItemClick(MainEntity mainEntity) {

    }

    @Override
    public void onItemViewClick(MainEntity mainEntity, View view) {

    }

    @Override
    public void onItemBind(MainEntity mainEntity, ViewGroup contentView, int position, boolean removeFlag) {

    }

    @Override
    public void onItemChecked(MainEntity mainEntity, boolean checked) {

    }

    @Override
    public void onReport(String aid, String url, String info) {

    }

    @Override
    public void onItemLongClick(MainEntity mainEntity) {

    }

    @Override
    public void onItemViewLongClick(MainEntity mainEntity, View itemView) {

    }

    @Override
    public void onItemDelete(MainEntity mainEntity) {

    }

}
