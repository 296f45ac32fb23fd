/*
 * Holds the rows for a ListView-style adapter and notifies the view after each change; subclasses
 * only build row views. With keepFirst on, the current first item, such as a header row, survives
 * replacing the list and stays ahead of prepended items.
 */
package com.km.video.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，子类只需实现 getItemView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> items = new ArrayList<>();
    // 为 true 时，刷新数据保留第一条（如顶部标签行）
    private boolean keepFirst;

    public BaseListAdapter() {
    }

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions return null rather than throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change as items shift.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    public void setItems(List<T> list) {
        T first = null;
        // With keepFirst, e.g. items [H, a, b] and new list [c] become [H, c]; without it they
        // become [c]. A null list just clears, still keeping the first item when enabled.
        if (keepFirst && !items.isEmpty()) {
            first = items.get(0);
        }
        items.clear();
        if (first != null) {
            items.add(first);
        }
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void refreshItems(List<T> list) {
        setItems(list);
    }

    public void appendItems(List<T> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<T> list) {
        appendItems(list);
    }

    public void prependItems(List<T> list) {
        if (list != null) {
            // With keepFirst, new items go after the kept first one, e.g. [H, a] plus [x] gives
            // [H, x, a].
            int index = keepFirst && !items.isEmpty() ? 1 : 0;
            items.addAll(index, list);
        }
        notifyDataSetChanged();
    }

    public void addItemFirst(T item) {
        // Inserts at index 0 even with keepFirst, ahead of any kept row.
        items.add(0, item);
        notifyDataSetChanged();
    }

    public void setKeepFirst(boolean keepFirst) {
        this.keepFirst = keepFirst;
    }

    public void removeItem(Object item) {
        // Removes only the first element equal to the argument.
        items.remove(item);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        // Returns the live list, so changes made through it do not call notifyDataSetChanged.
        return items;
    }

    public int getSize() {
        return items.size();
    }
}
