/*
 * Pairs an inflated item layout with a cache of its child views, for reuse in adapters. obtain
 * returns the holder stored in the convert view's tag or inflates a new layout. getView and the
 * child inflaters then look each view up by id once and keep it in the cache.
 */
package com.km.video.widget.emoticon;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 列表中自定义View的辅助类
 */
public class ViewHolder {
    /**
     * Keyed by view id; size is only the initial capacity, 10 by default.
     */
    private SparseArray<View> views;
    private View convertView;

    private ViewHolder(Context context, int layoutId, int size) {
        this.views = new SparseArray<>(size);
        // Inflated without a parent, and tagged with this holder so obtain can find it again.
        this.convertView = LayoutInflater.from(context).inflate(layoutId, null);
        this.convertView.setTag(this);
    }

    public static ViewHolder obtain(Context context, View convertView,
                                    int layoutId) {
        return obtain(context, convertView, layoutId, 10);
    }

    public static ViewHolder obtain(Context context, View convertView,
                                    int layoutId, int size) {
        // Any non-null tag is taken to be a ViewHolder.
        if (convertView != null && convertView.getTag() != null) {
            return (ViewHolder) convertView.getTag();
        }
        return new ViewHolder(context, layoutId, size);
    }

    /**
     * 通过viewId获取控件
     */
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    void addChildView(Context context, int parentViewId, int childViewId) {
        FrameLayout parentView = (FrameLayout) views.get(parentViewId);
        // The child is added only while the parent id is absent from the cache, so an earlier
        // getView on that id skips it. Inflating with a null root ignores the child's root layout
        // attributes, so FrameLayout defaults apply.
        if (null == parentView) {
            parentView = (FrameLayout) convertView.findViewById(parentViewId);
            parentView.addView(LayoutInflater.from(context).inflate(childViewId, null));
            views.put(parentViewId, parentView);
        }
    }

    void inflateChildView(Context context, int parentViewId, int childViewId) {
        FrameLayout parentView = (FrameLayout) views.get(parentViewId);
        if (null == parentView) {
            ViewGroup group = (ViewGroup) convertView.findViewById(parentViewId);
            // Unlike addChildView, this inflates into the parent, so the child's root layout
            // attributes apply.
            LayoutInflater.from(context).inflate(childViewId, group, true);
            parentView = (FrameLayout) convertView.findViewById(parentViewId);
            views.put(parentViewId, parentView);
        }
    }

    public View getConvertView() {
        return convertView;
    }

}
