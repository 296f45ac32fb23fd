/*
 * Drives a row of worth tabs where one tab at a time is selected. Each WorthTabViewHolder
 * registers itself in a position-to-holder map when bound, and the adapter remembers the last
 * holder drawn as selected. selectItem uses these to restyle tabs on screen directly, and for a
 * tab not on screen it sets the entity's isSelected flag, which bind reads later. Tapping a tab
 * passes its entity to the WorthItemListener's onWorthShare.
 */
package com.km.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.callback.WorthItemListener;
import com.km.video.entity.worth.WorthItemEntity;
import com.km.video.worth.item.WorthItemBaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorthTabAdapter extends RecyclerView.Adapter {

    /**
     * -1 means nothing has been selected yet; getSelectedPosition returns it as it is.
     */
    private int selectedPosition = -1;
    /**
     * Set by updateSelection(true), so it is the holder most recently drawn as selected.
     */
    private WorthTabViewHolder selectedHolder;

    private Context context = null;
    private WorthItemListener listener = null;
    private List<WorthItemEntity> items = new ArrayList<>();

    //Record each item's view holder.
    private HashMap<Integer, WorthTabViewHolder> holders = new HashMap<>();

    public WorthTabAdapter(Context context) {
        this.context = context;
    }

    public void setListener(WorthItemListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the caller's list; isSelected flags stored in the entities carry over into the new
     * rows.
     */
    public void setItems(List<WorthItemEntity> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Example: with tab 0 selected, selectItem(2) unstyles tab 0's holder and clears
     * items[0].isSelected. If tab 2 has a registered holder, that holder is restyled, which also
     * sets its entity's flag; otherwise items[2].isSelected is set for the next bind. A position
     * of -1 is ignored; any other position must be within items.
     */
    public void selectItem(int position) {
        if (items == null || position == -1) {
            return;
        }

        if (selectedHolder != null) {
            selectedHolder.updateSelection(false);
        }
        // The bounds and null checks keep the clear from failing when the old position no longer
        // exists, for example after setItems shrank the list.
        if (selectedPosition >= 0 && selectedPosition < items.size() && items.get(selectedPosition) != null) {
            items.get(selectedPosition).isSelected = false;
        }
        // A registered holder updates both its view and its entity through updateSelection.
        if (holders.get(position) != null) {
            holders.get(position).updateSelection(true);
        } else {
            // No holder is registered for this position, so only the flag is set; bind applies it
            // when the row appears.
            items.get(position).isSelected = true;
        }
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        WorthItemBaseViewHolder itemViewHolder = null;
        // Only view type 1 gets the tab layout; any other type, including -1 for a null entity,
        // gets an empty View.
        switch (viewType) {
            case 1:
                View itemView1 = LayoutInflater.from(context).inflate(R.layout.ys_adapter_main_worth_tab_item, null);
                itemViewHolder = new WorthTabViewHolder(itemView1);
                break;
            default:
                View view = new View(context);
                itemViewHolder = new WorthItemBaseViewHolder(view);
                break;
        }

        if (itemViewHolder != null) {
            itemViewHolder.setListener(listener);
        }

        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WorthItemEntity entity = items.get(position);
        if (entity != null && holder instanceof WorthItemBaseViewHolder) {
            ((WorthItemBaseViewHolder)holder).bind(position, entity);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null){
            return -1;
        }
        WorthItemEntity entity = items.get(position);
        return entity == null ? -1 : entity.getViewType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class WorthTabViewHolder extends WorthItemBaseViewHolder implements View.OnClickListener{

        private View indicatorView;
        private TextView titleView;

        private WorthItemEntity entity2 = null;

        public WorthTabViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.main_worth_item_title);
            indicatorView = view.findViewById(R.id.main_worth_item_indicator);
            // Clicks are taken on the whole row, through rootView from the base holder.
            rootView.setOnClickListener(this);
        }

        @Override
        public void bind(int position, WorthItemEntity entity) {
            super.bind(position, entity);
            if (entity != null) {
                entity2 = entity;
                // values().remove drops this holder from the position it was registered under
                // before, so a recycled holder is not reached through an old position.
                holders.values().remove(this);
                holders.put(position, this);
                // Applies the entity's stored flag, which selectItem may have set while the row
                // was off screen.
                updateSelection(entity.isSelected);
                titleView.setText(entity.title);
            }
        }

        /**
         * Keeps the entity and the view in step. The flag is written to the bound entity, the
         * title is bolded through its Paint, and the indicator is hidden with INVISIBLE rather
         * than GONE, so its space stays reserved.
         */
        public void updateSelection(boolean isSelected) {
            if (entity2 != null) {
                entity2.isSelected = isSelected;
            }
            if (isSelected) {
                titleView.getPaint().setFakeBoldText(true);
                indicatorView.setVisibility(View.VISIBLE);
                selectedHolder = this;
            } else {
                titleView.getPaint().setFakeBoldText(false);
                indicatorView.setVisibility(View.INVISIBLE);
            }
            // setSelected lets state-list resources in the tab layout react to the selection.
            titleView.setSelected(isSelected);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Passes the entity from the last bind, which is null if the holder has never been
                // bound to a non-null entity.
                listener.onWorthShare(entity2);
            }
        }
    }
}
