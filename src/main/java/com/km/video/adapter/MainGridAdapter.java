/*
 * Grid-style list adapter with two drawn row kinds: entities of view type 13 get a focus banner
 * holder, and those of type 12 get a grid item holder. Every other entity gets an empty View with
 * no holder. The adapter remembers the last focus holder it bound, and that holder's position, so
 * callers can stop or restart the banner's automatic scrolling.
 */
package com.km.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.km.video.R;
import com.km.video.entity.MainEntity;
import com.km.video.headline.HeadLineHolder;
import com.km.video.headline.MainFocusHolder;
import com.km.video.headline.MainGridHolder;
import com.km.video.widget.BaseListAdapter;

/**
 * 宫格样式适配器
 */
public class MainGridAdapter extends BaseListAdapter<MainEntity> {

    /* 声明View类型 */
    private static final int TYPE_FOCUS = 1;
    private static final int TYPE_GRID = 2;
    /**
     * Passed to each holder through setPage2 on every bind.
     */
    private int sourceType = 1;
    private String sourceTag = "";
    /**
     * The focus holder bound most recently, or null if none has been bound yet.
     */
    private MainFocusHolder focusHolder;
    private int focusPosition = -1;

    public MainGridAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        HeadLineHolder holder = null;
        View view = convertView;
        // The row type matters only when inflating; a recycled view is assumed to already carry
        // the holder that fits the position's type.
        if (view == null) {
            /* 获取不同类型的View */
            int type = getItemViewType(position);
            if (type == TYPE_FOCUS) {// 焦点图
                view = View.inflate(context, R.layout.ys_custom_main_grid_focus, null);
                holder = new MainFocusHolder(context, view);
            } else if (type == TYPE_GRID) {// 宫格项
                view = View.inflate(context, R.layout.ys_adapter_main_grid_item, null);
                holder = new MainGridHolder(view);
                // The cast requires the adapter to have been built with an Activity context.
                holder.setActivity((Activity) context);
            } else {
                // A blank row without a holder, so the binding step below is skipped.
                view = new View(context);
            }

        } else {
            holder = (HeadLineHolder) view.getTag();
        }
        if (holder != null) {
            holder.setPage2(sourceType);
            holder.setTrackTag(sourceTag);
            holder.bindData(items.get(position), position);
        }
        // instanceof is false for a null holder, so blank rows never replace the remembered focus
        // holder.
        if (holder instanceof MainFocusHolder) {
            focusHolder = (MainFocusHolder) holder;
            focusPosition = position;
        }
        return view;
    }

    public void setSourceType(int srcType) {
        this.sourceType = srcType;

    }

    public void setSourceTag(String tag) {
        this.sourceTag = tag;
    }

    /**
     * Maps entity view type 13 to 1 and 12 to 2; anything else, a null entity or an exception
     * gives -1, which is AdapterView.ITEM_VIEW_TYPE_IGNORE, so those rows are not recycled.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            MainEntity entity = getItem(position);
            if (entity == null) {
                return -1;
            }
            /* 根据viewType判断是否显示焦点图 */
            if (entity.getViewType() == 13) {
                return TYPE_FOCUS;
            } else if (entity.getViewType() == 12) {
                return TYPE_GRID;
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 20;
    }

    public void pauseFocus() {
        if (focusHolder != null) {
            // Does nothing until a focus row has been bound.
            focusHolder.banner.stopAutoScroll();
        }
    }

    /**
     * Returns -1 until a focus row has been bound.
     */
    public int getFocusPosition() {
        return focusPosition;
    }

    public void resumeFocus() {
        if (focusHolder != null) {
            focusHolder.banner.startAutoScroll();
        }
    }
}
