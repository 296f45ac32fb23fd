/*
 * Pop-up list of video quality levels (definitions), 70dp wide, for picking one. A row is enabled
 * only when its url is non-empty and is marked selected when its type equals selectedType. Tapping
 * an enabled row that is not selected calls the listener, stores that type, refreshes the list and
 * dismisses the pop-up. getHeight is overridden to give a height from the row count, so callers
 * placing the pop-up see a value that follows the current list.
 */
package com.km.video.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.player.PlayerDefinition;
import com.km.video.utils.ScreenUtils;

import java.util.ArrayList;

/**
 * 清晰度选择
 */
public class PlayerDefinitionPopup extends PopupWindow {

    private Context context;
    private ArrayList<PlayerDefinition> definitions;
    private View contentView;
    private ListView listView;
    private DefinitionAdapter adapter;
    private int position = 0;
    /**
     * Type of the current quality, set by setSelectedType and after a pick; it starts at 1.
     */
    private int selectedType = 1;
    private DefinitionSelectListener selectListener;

    public PlayerDefinitionPopup(Context context) {
        definitions = new ArrayList<>();
        this.context = context;
        initPopup();
    }

    private void initPopup() {
        contentView = LayoutInflater.from(context).inflate(R.layout.ys_player_defination_view, null);
        // Fixed width; the height is worked out in getHeight rather than taken from this setting.
        setWidth(ScreenUtils.dpToPx(context, 70));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        setContentView(contentView);
        setAnimationStyle(R.style.PopupFadeAnimation);
        setFocusable(false);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initList(contentView);

    }

    public void initList(View view) {
        listView = (ListView) view.findViewById(R.id.player_defination_listview);
        adapter = new DefinitionAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Keeps the caller's list itself and turns null into an empty list, so the adapter never reads
     * a null list.
     */
    public void setDefinitions(ArrayList<PlayerDefinition> definitions) {
        this.definitions = definitions;
        if (this.definitions == null)
            this.definitions = new ArrayList<PlayerDefinition>();
        adapter.notifyDataSetChanged();
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    public void setSelectListener(DefinitionSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Calculated on each call from the adapter count instead of using the size the pop-up was
     * given.
     */
    @Override
    public int getHeight() {
        return measureHeight();
    }

    private int measureHeight() {  //listview的高度
        int totalHeight = 0;
        ListAdapter adapter = listView.getAdapter();
        int adpcount = adapter.getCount();

        for (int i = 0; i < adpcount; i++) {
            // Inflates each row just to count it. Each row adds a fixed 30dp, so if 30dp is 60px,
            // three rows give 3 × 60 + 5 = 185px.
            View listItem = adapter.getView(i, null, listView);
            if (listItem != null)
                totalHeight += ScreenUtils.dpToPx(context, 30);
        }

        // Five extra pixels added once, whatever the row count.
        totalHeight = totalHeight + 5;

        return totalHeight;
    }

    class DefinitionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return definitions.size();
        }

        @Override
        public Object getItem(int position) {
            return definitions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return definitions.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DefinitionViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ys_player_defination_item_view, null);
                holder = new DefinitionViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DefinitionViewHolder) convertView.getTag();
            }
            holder.bind(position);
            return convertView;
        }

        class DefinitionViewHolder {
            TextView nameView;

            public DefinitionViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.ys_player_defination_item);
            }

            /**
             * Holders are reused, so the enabled and selected states and the click listener are
             * set again on every bind for the current position.
             */
            public void bind(int position) {
                final PlayerDefinition definition = definitions.get(position);
                nameView.setText(definition.name);
                // A row without a url is disabled, and its selected flag is left as the reused
                // view had it.
                if (!TextUtils.isEmpty(definition.url)) {
                    nameView.setEnabled(true);
                    if (selectedType == definition.type) nameView.setSelected(true);
                    else nameView.setSelected(false);
                } else nameView.setEnabled(false);
                // The listener captures this position's definition, so a reused row always reports
                // the entry it shows now.
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row that is disabled, already selected, or has no listener does
                        // nothing and leaves the pop-up open.
                        if (selectListener != null && !nameView.isSelected() && nameView.isEnabled()) {
                            selectListener.onSelect(definition);
                            selectedType = definition.type;
                            adapter.notifyDataSetChanged();
                            dismiss();
                        }
                    }
                });
            }

        }
    }

    interface DefinitionSelectListener {
        void onSelect(PlayerDefinition definition);
    }

}
