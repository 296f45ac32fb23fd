/*
 * Multi-select grid of interests. Selection lives in each InterestEntity's flag. selectedInterests
 * is rebuilt from those flags as rows are bound, and each bind tells the SelectionListener whether
 * anything is selected and how many items are. A tap flips the flag and rebinds that row, which
 * then updates the list and the listener.
 */
package com.km.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.InterestEntity;

import java.util.ArrayList;
import java.util.List;

public class InterestAdapter extends RecyclerView.Adapter {

    private List<InterestEntity> interests = new ArrayList<>();
    /**
     * Holds only entities whose rows have been bound while selected, in bind order. A selected
     * entity that is never bound is not counted.
     */
    private List<InterestEntity> selectedInterests = new ArrayList<>();
    private LayoutInflater inflater = null;


    private SelectionListener listener = null;


    public InterestAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setInterests(List<InterestEntity> interests) {
        this.interests.clear();
        // Copies into the adapter's own list, so later changes to the caller's list are not seen.
        // The previous selections stay in selectedInterests.
        this.interests.addAll(interests);
        notifyDataSetChanged();
    }

    /**
     * Does nothing when no listener is set. Otherwise it reports whether anything is selected and
     * then the count, so a listener can enable a submit control.
     */
    private void notifySelectionChanged() {
        if (null != listener) {
            boolean canSubmit = hasSelection();
            listener.onSelectionChanged(canSubmit);
            listener.onCountChanged(selectedInterests.size());
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item's root layout params from XML are not applied.
        View view = inflater.inflate(R.layout.ys_delete_interest_item, null);
        return new InterestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final InterestEntity interest = interests.get(position);
        InterestViewHolder interestViewHolder = (InterestViewHolder)holder;
        if (null != interestViewHolder && null != interest) {
            boolean isSelected = interest.isSelected();

            interestViewHolder.titleView.setText(interest.getTitle());
            interestViewHolder.itemView.setSelected(isSelected);
            // The list is synced with the entity flag on every bind, which keeps it correct after
            // the rebind that each tap triggers.
            if (true == isSelected) {
                // 重新绑定时避免重复加入
                if (!selectedInterests.contains(interest)) {
                    selectedInterests.add(interest);
                }
            } else {
                selectedInterests.remove(interest);
            }

            // Fires on every bind, not just on a tap, so the listener hears the same count again
            // as rows scroll into view.
            notifySelectionChanged();

            interestViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean select = interest.isSelected();
                    interest.setSelected(!select);
                    // Rebinds only this row. onBindViewHolder then adds or removes the entity and
                    // notifies the listener.
                    notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return interests.size();
    }

    /**
     * Joins the selected ids with commas and no trailing separator: ids 5 and 9 give "5,9", and no
     * selection gives "".
     */
    public String getSelectedIds() {
        StringBuffer sb = new StringBuffer();
        int count = selectedInterests.size();
        for (int i = 0; i < count; ++i) {
            InterestEntity interest = selectedInterests.get(i);
            if (i != 0) {
                sb.append(",");
            }
            sb.append(interest.getId() + "");
        }
        return sb.toString();
    }

    public boolean hasSelection() {
        return selectedInterests.size() > 0;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * onSelectionChanged is always followed by onCountChanged in the same update.
     */
    public interface SelectionListener {
        void onSelectionChanged(boolean canSubmit);

        void onCountChanged(int count);
    }

    class InterestViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public InterestViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.choose_interest_item_title);
        }
    }
}
