/*
 * Shows a task list where title entries and content entries share one mixed List<Object>.
 * getItemViewType picks the holder kind from each item's class, onCreateViewHolder builds the
 * matching holder, and onBindViewHolder fills it from the same list. Content rows carry a
 * LoadingTextView button whose look depends on the entity's status, and whose taps go to the
 * ButtonClickListener set with setListener.
 */
package com.km.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.user.EarnKdsCoinDataEntity.EarnKdsCoinTaskContentEntity;
import com.km.video.entity.user.EarnKdsCoinTaskNameEntity;
import com.km.video.widget.LoadingTextView;

import java.util.List;

public class EarnKdsCoinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_TITLE = 0;
    public static final int TYPE_CONTENT = 1;
    private Context context;
    private ButtonClickListener listener;
    /**
     * Kept by reference; setItems swaps the reference and redraws everything.
     */
    private List<Object> items;

    public EarnKdsCoinAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Both layouts are inflated on every call, and only the one matching viewType is used.
        View titleView = LayoutInflater.from(context).inflate(R.layout.ys_adapter_earn_kds_coin_task_title_item, parent, false);
        View contentView = LayoutInflater.from(context).inflate(R.layout.ys_adapter_earn_kds_coin_task_content_item, parent, false);
        // Any other viewType leaves holder null.
        switch (viewType) {
            case TYPE_TITLE:
                holder = new TitleViewHolder(titleView);
                break;
            case TYPE_CONTENT:
                holder = new ContentViewHolder(contentView);
                break;

        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof EarnKdsCoinTaskNameEntity)
            return TYPE_TITLE;
        else if (items.get(position) instanceof EarnKdsCoinTaskContentEntity)
            return TYPE_CONTENT;
        // The default view type is 0, which equals TYPE_TITLE, so an item of any other class gets
        // a TitleViewHolder and the bind step below leaves it unfilled.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            Object object = items.get(position);
            if (object != null && object instanceof EarnKdsCoinTaskNameEntity) {
                EarnKdsCoinTaskNameEntity entity = (EarnKdsCoinTaskNameEntity) object;
                if (entity != null) {
                    // For moudle_type "3" only the name is shown. Otherwise the
                    // earn_kds_coin_task_name format is filled with name, finish_total and total,
                    // in that order.
                    if ("3".equals(entity.moudle_type)) {
                        titleViewHolder.nameView.setText(entity.name);
                    } else {
                        titleViewHolder.nameView.setText(String.format(context.getString(R.string.earn_kds_coin_task_name), entity.name, entity.finish_total, entity.total));
                    }
                    titleViewHolder.reminderView.setText(entity.intro);
                    // INVISIBLE rather than GONE, so the reminder keeps its space when intro is
                    // empty.
                    if (!TextUtils.isEmpty(entity.intro)) {
                        titleViewHolder.reminderView.setVisibility(View.VISIBLE);
                    } else {
                        titleViewHolder.reminderView.setVisibility(View.INVISIBLE);
                    }
                }
            }

        } else if (holder instanceof ContentViewHolder) {
            final ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
            Object object = items.get(position);
            if (object != null && object instanceof EarnKdsCoinTaskContentEntity) {
                final EarnKdsCoinTaskContentEntity entity = (EarnKdsCoinTaskContentEntity) object;
                if (entity != null) {
                    // Each empty field is set to "" explicitly, so a recycled row never shows the
                    // previous task's text.
                    if (!TextUtils.isEmpty(entity.title)) {
                        contentViewHolder.titleView.setText(entity.title);
                    } else {
                        contentViewHolder.titleView.setText("");
                    }
                    if (!TextUtils.isEmpty(entity.coin)) {
                        contentViewHolder.coinView.setText(String.format(context.getString(R.string.earn_kds_coin_task_coin), entity.coin));
                    } else {
                        contentViewHolder.coinView.setText("");
                    }
                    if (!TextUtils.isEmpty(entity.descrition)) {
                        contentViewHolder.noticeView.setText(entity.descrition);
                    } else {
                        contentViewHolder.noticeView.setText("");
                    }
                    boolean isLoadingButton = false;
                    // Status 0 or 1 marks the button selected; every other status unselects it.
                    switch (entity.getStatus()) {
                        case 0:
                            isLoadingButton = true;
                            break;
                        case 1:
                            isLoadingButton = true;
                            break;
                    }
                    contentViewHolder.buttonView.setSelected(isLoadingButton);
                    // Status 3 clears the background. Any other status uses the selector drawable.
                    // Status 2 also sets the loading color to white, and status 1 also sets the
                    // text color. For example, status 2 gives an unselected button with a white
                    // loading color and the selector background.
                    if (3 == entity.getStatus()) {
                        contentViewHolder.buttonView.setBackgroundDrawable(null);
                    } else {
                        if (2 == entity.getStatus()) {
                            contentViewHolder.buttonView.setLoadingColor(R.color.color_ffffff);
                        } else if (1 == entity.getStatus()) {
                            contentViewHolder.buttonView.setTextColor(context.getResources().getColor(R.color.color_222222));
                        }
                        contentViewHolder.buttonView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ys_subscription_brief_follow_selector));
                    }
                    contentViewHolder.buttonView.setText(entity.button);
                    contentViewHolder.buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Calls listener without a null check, so setListener must be called
                            // before any content button can be tapped.
                            listener.onButtonClick(contentViewHolder.buttonView, entity);
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so ids do not follow an item when the list changes.
        return position;
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView reminderView;
        TextView nameView;

        public TitleViewHolder(View view) {
            super(view);
            reminderView = (TextView) view.findViewById(R.id.earn_kds_coin_task_reminder);
            nameView = (TextView) view.findViewById(R.id.earn_kds_coin_task_name);
        }
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        LoadingTextView buttonView;
        TextView coinView;
        TextView noticeView;

        public ContentViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.earn_kds_coin_task_title);
            coinView = (TextView) view.findViewById(R.id.earn_kds_coin_task_coin);
            noticeView = (TextView) view.findViewById(R.id.earn_kds_coin_task_notice);
            buttonView = (LoadingTextView) view.findViewById(R.id.earn_kds_coin_task_btn);

        }
    }

    public interface ButtonClickListener {
        void onButtonClick(LoadingTextView buttonView, EarnKdsCoinTaskContentEntity entity);
    }

}
