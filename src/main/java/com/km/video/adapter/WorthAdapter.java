/*
 * Feeds a mixed RecyclerView of worth items whose first two positions are reserved for header
 * views supplied by the caller. setItems copies the caller's list and puts two empty entities in
 * front, so from position 2 on, adapter position p holds caller index p - 2. getItemViewType
 * forces types 11 and 12 on those two slots and otherwise uses each entity's own view type.
 * onCreateViewHolder maps that type to a layout and holder class. The context and listener are
 * handed to every holder when it is created.
 */
package com.km.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.km.video.R;
import com.km.video.callback.WorthItemListener;
import com.km.video.entity.worth.WorthItemEntity;
import com.km.video.worth.item.WorthItemBaseViewHolder;
import com.km.video.worth.item.WorthItemCircleViewHolder;
import com.km.video.worth.item.WorthItemDescViewHolder;
import com.km.video.worth.item.WorthItemEmptyViewHolder;
import com.km.video.worth.item.WorthItemMoreViewHolder;
import com.km.video.worth.item.WorthItemPlainViewHolder;
import com.km.video.worth.item.WorthItemSimpleViewHolder;
import com.km.video.worth.item.WorthItemVideoViewHolder;

import java.util.ArrayList;
import java.util.List;

public class WorthAdapter extends RecyclerView.Adapter {

    /**
     * itemView of the type-11 holder; if it is unset when that holder is created, a new empty
     * RelativeLayout is used instead.
     */
    private RelativeLayout firstHeader;

    /**
     * itemView of the type-12 holder, with the same fallback to a new empty RelativeLayout.
     */
    private RelativeLayout secondHeader;

    private Context context = null;
    private WorthItemListener listener = null;
    /**
     * The adapter's own list: setItems clears and refills it, so later changes to the caller's
     * list do not reach the adapter.
     */
    private List<WorthItemEntity> items = new ArrayList<>();

    public WorthAdapter(Context context) {
        this.context = context;
    }

    /**
     * With three caller items a, b, c the list becomes [empty, empty, a, b, c], and getItemCount
     * reports 5.
     */
    public void setItems(List<WorthItemEntity> items) {
        this.items.clear();
        this.items.addAll(items);

        //placeholders for the two headers at positions 0 and 1.
        this.items.add(0, new WorthItemEntity());
        // Both inserts go to index 0; their order does not matter because the two placeholders are
        // identical empty entities.
        this.items.add(0, new WorthItemEntity());
        notifyDataSetChanged();
    }

    /**
     * Only holders created after this call get the new listener, because it is handed over in
     * onCreateViewHolder.
     */
    public void setListener(WorthItemListener listener) {
        this.listener = listener;
    }

    public void setFirstHeader(RelativeLayout firstHeader) {
        this.firstHeader = firstHeader;
    }

    public void setSecondHeader(RelativeLayout secondHeader) {
        this.secondHeader = secondHeader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final WorthItemBaseViewHolder itemViewHolder;
        switch (viewType) {
            // Types 1 to 6, 13 and 14 come from WorthItemEntity.getViewType; 11 and 12 come from
            // getItemViewType for the two header slots.
            case 1:
                View moreView = LayoutInflater.from(context).inflate(R.layout.ys_adapter_main_worth_title_tab_item, parent, false);
                itemViewHolder = new WorthItemMoreViewHolder(moreView);
                break;
            case 2:
                // Inflated with no parent, unlike type 1, so the layout_ attributes on the root of
                // the XML are not applied.
                View itemView2 = LayoutInflater.from(context).inflate(R.layout.ys_adapter_main_worth_author_item, null);
                itemViewHolder = new WorthItemCircleViewHolder(itemView2);
                break;
            case 3:
            // Types 13 and 14 share the type-3 layout and holder class.
            case 13:
            case 14:
                View itemView3 = LayoutInflater.from(context).inflate(R.layout.ys_adapter_main_worth_album_item, null);
                itemViewHolder = new WorthItemDescViewHolder(itemView3);
                break;
            case 4:
                View itemView4 = LayoutInflater.from(context).inflate(R.layout.ys_adapter_main_worth_long_item, null);
                itemViewHolder = new WorthItemVideoViewHolder(itemView4);
                break;
            case 5:
                View itemView5 = LayoutInflater.from(context).inflate(R.layout.ys_adapter_main_worth_line_item, null);
                itemViewHolder = new WorthItemEmptyViewHolder(itemView5);
                break;
            case 6:
                View itemView6 = LayoutInflater.from(context).inflate(R.layout.ys_adapter_main_worth_tips_item, null);
                itemViewHolder = new WorthItemBaseViewHolder(itemView6);
                break;
            case 11:
                // The same header view object is passed to every type-11 holder this adapter
                // creates.
                itemViewHolder = new WorthItemPlainViewHolder(firstHeader == null ? new RelativeLayout(context) : firstHeader);
                break;
            case 12:
                itemViewHolder = new WorthItemSimpleViewHolder(secondHeader == null ? new RelativeLayout(context) : secondHeader);
                break;
            // Unknown types, including -1, get an empty View, so a holder is returned for every
            // type.
            default:
                View view = new View(context);
                itemViewHolder = new WorthItemBaseViewHolder(view);
                break;
        }
        // Handed over only once, at creation; bind does not pass them again.
        itemViewHolder.setContext(context);
        itemViewHolder.setListener(listener);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WorthItemEntity entity = items.get(position);
        // Null entries are skipped; the placeholders are non-null, so the header slots are bound
        // as well.
        if (entity != null && holder instanceof WorthItemBaseViewHolder) {
            ((WorthItemBaseViewHolder)holder).bind(position, entity);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null){
            return -1;
        }

        // Positions 0 and 1 are header slots whatever entity sits there.
        if (position == 0) {
            return 11;
        }

        if (position == 1) {
            return 12;
        }

        WorthItemEntity entity = items.get(position);
        // A null entity yields -1, which onCreateViewHolder routes to the empty default holder.
        return entity == null ? -1 : entity.getViewType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
