/*
 * Base PagerAdapter that builds pages from RecyclerView view holders and reuses holders through a
 * RecycledViewPool. instantiateItem takes a pooled holder or creates one, binds it and returns the
 * holder as the page key. destroyItem removes the holder's view and returns the holder to the
 * pool. Subclasses supply createViewHolder and bindViewHolder, and since every page has type -1,
 * all holders share one pool.
 */
package com.km.video.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager结合RecyclerView，来实现多item类型，item复用的功能
 */
public abstract class RecyclerPagerAdapter<T, VH extends RecyclerView.ViewHolder> extends PagerAdapter {

    private RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * Public and changed in place by replaceItems; the constructor keeps the caller's list when
     * one is given.
     */
    public List<T> items;
    public Context context;

    public RecyclerPagerAdapter(Context context) {
        this(context, null);
    }

    public RecyclerPagerAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<T>() : items;
        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    public void replaceItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    private int getItemType(int position) {
        // Private and always -1, so every holder goes into and comes out of the same pool slot,
        // and createViewHolder always receives -1.
        return -1;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int itemType = getItemType(position);
        VH holder = (VH) recycledViewPool.getRecycledView(itemType);
        if (holder == null) {
            // Only when the pool has no spare holder; reused holders skip creation but are still
            // rebound below.
            holder = (VH) createViewHolder(container, itemType);
        }

        bindViewHolder(holder, position);
        container.addView(holder.itemView, new ViewPager.LayoutParams());
        // The holder, not its view, is the key ViewPager passes back to destroyItem and
        // isViewFromObject.
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof RecyclerView.ViewHolder) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) object;
            container.removeView(holder.itemView);
            // Pooling after removal lets the next instantiateItem reuse this holder.
            recycledViewPool.putRecycledView(holder);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches a page view to its key by comparing the holder's itemView.
        return object instanceof RecyclerView.ViewHolder && ((RecyclerView.ViewHolder) object).itemView == view;
    }

    /**
     * 返回一个ViewHolder实例，替代普通的getView
     *
     * @param parent parent
     * @param type   viewType
     * @return Item的ViewHolder实例
     */
    protected abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int type);

    /**
     * 负责绑定ViewHolder
     *
     * @param holder   ViewHolder实例
     * @param position position
     */
    protected abstract void bindViewHolder(VH holder, int position);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and recreate every page on notifyDataSetChanged,
        // so replaceItems rebinds all visible pages from the pool.
        return POSITION_NONE;
    }

}
