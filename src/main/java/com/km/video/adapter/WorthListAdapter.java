/*
 * Builds rows for the worth list from WorthItemEntity view types. A new view gets a layout and
 * holder chosen by type. A recycled view reuses the holder stored in its tag. Every row then has
 * the context and listener set again, and the position and item bound.
 */
package com.km.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.video.R;
import com.km.video.callback.WorthItemListener;
import com.km.video.entity.worth.WorthItemEntity;
import com.km.video.widget.BaseListAdapter;
import com.km.video.worth.item.WorthItemBaseViewHolder;
import com.km.video.worth.item.WorthItemCircleViewHolder;
import com.km.video.worth.item.WorthItemDescViewHolder;
import com.km.video.worth.item.WorthItemVideoViewHolder;

/**
 * 最值得列表Adapter
 */
public class WorthListAdapter extends BaseListAdapter {
	private Context context;
	private WorthItemListener listener = null;
	
	public WorthListAdapter(Context context) {
		this.context = context;
	}
	
	public void setListener(WorthItemListener listener) {
		this.listener = listener;
	}
	
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		View view = null;
		WorthItemBaseViewHolder holder = null;
		WorthItemEntity item = (WorthItemEntity) getItem(position);
		if (convertView == null) {
			// Example: type 13 inflates the album item layout with a WorthItemDescViewHolder, the
			// same as types 3 and 14.
			switch (item.getViewType()) {
				//专题类型
				case 3:
				case 13:
				case 14: {
					view = LayoutInflater.from(context).inflate(R.layout.ys_adapter_main_worth_album_item, null);
					holder = new WorthItemDescViewHolder(view);
					break;
				}
				//收视达人
				case 2 : {
					view = LayoutInflater.from(context).inflate(R.layout.ys_adapter_main_worth_author_item, null);
					holder = new WorthItemCircleViewHolder(view);
					break;
				}
				//精选视频
				case 4 : {
					view = LayoutInflater.from(context).inflate(R.layout.ys_adapter_main_worth_long_item, null);
					holder = new WorthItemVideoViewHolder(view);
					break;
				}
				// Any unlisted type becomes an empty View with a base holder, so every type still
				// yields a view.
				default:
					view = new View(context);
					holder = new WorthItemBaseViewHolder(view);
					break;
			}
		} else {
			view = convertView;
			holder = (WorthItemBaseViewHolder) convertView.getTag();
		}
		if (holder != null) {
			holder.setContext(context);
			holder.setListener(listener);
			// The position is passed along with the item so the holder can tell its row apart.
			holder.bind(position, item);
		}
		return view;
	}
	
	@Override
	public int getItemViewType(int position) {
		WorthItemEntity item = (WorthItemEntity) getItem(position);
		// Returns -1 when the position holds no item.
		int viewType = -1;
		if (item != null) {
			viewType = item.getViewType();
		}
		return viewType;
	}
	
	/**
	 * Fixed at 20; the type values from getViewType are used directly as type numbers.
	 */
	@Override
	public int getViewTypeCount() {
		return 20;
	}
}
