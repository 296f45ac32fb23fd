/*
 * Callback for events on MainEntity items: tab selection, item and subview clicks and long clicks,
 * checking, deletion and reporting. onItemBind passes the content view and position for each
 * entity being bound. Implementers must define all nine methods; MainEntityListenerAdapter gives
 * empty defaults.
 */
package com.km.video.callback;

import android.view.View;
import android.view.ViewGroup;

import com.km.video.entity.MainData;
import com.km.video.entity.MainEntity;

public interface MainEntityListener {
    void onTabSelected(MainData.InfoEntity.TabEntity tabEntity);

    void onItemClick(MainEntity mainEntity);

    void onItemViewClick(MainEntity mainEntity, View view);

    void onItemBind(MainEntity mainEntity, ViewGroup contentView, int position, boolean removeFlag);

    void onItemChecked(MainEntity mainEntity, boolean checked);

    void onReport(String aid, String url, String info );

    void onItemLongClick(MainEntity mainEntity);

    void onItemViewLongClick(MainEntity mainEntity, View itemView);

    void onItemDelete(MainEntity mainEntity);

}
