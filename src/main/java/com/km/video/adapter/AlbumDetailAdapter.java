/*
 * Supplies rows for an album detail list. Each AlbumDetailEntity picks its layout through
 * getViewType, and a holder built for that layout binds it. A new view gets a holder chosen by
 * type. A recycled view reuses the holder kept in its tag. Every row, new or recycled, has the
 * context set and its item bound again.
 */
package com.km.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.video.R;
import com.km.video.album.AlbumAuthorHolder;
import com.km.video.album.AlbumBaseHolder;
import com.km.video.album.AlbumBriefHolder;
import com.km.video.entity.album.AlbumDetailEntity;
import com.km.video.widget.BaseListAdapter;

/**
 * 专辑详情页信息加载 adapter
 *
 */
public class AlbumDetailAdapter extends BaseListAdapter {
	
	public Context context = null;
	private LayoutInflater inflater = null; 

	public AlbumDetailAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		View view = null;
		AlbumBaseHolder holder = null;
		AlbumDetailEntity item = (AlbumDetailEntity) getItem(position);
		if (convertView == null) {
			int type = getItemViewType(position);
			// Type 7 gives the brief row and type 2 the author row. Any other type gives an empty
			// View with a plain AlbumBaseHolder.
			if (7 == type) {
				view = inflater.inflate(R.layout.ys_adapter_album_detail_brief_item, null);
				holder = new AlbumBriefHolder(view);
			} else if (2 == type) {
				view = inflater.inflate(R.layout.ys_adapter_album_detail_author_item, null);
				holder = new AlbumAuthorHolder(view);
			} else {
				view = new View(context);
				holder = new AlbumBaseHolder(view);
			}
		} else {
			view = convertView;
			holder = (AlbumBaseHolder) view.getTag();
		}
		if (holder != null) {
			holder.setContext(context);
			holder.bind(item);
		}
		return view;
	}
	
	@Override
	public int getItemViewType(int position) {
		AlbumDetailEntity item = (AlbumDetailEntity) getItem(position);
		// Stays -1 when the position holds no item.
		int viewType = -1;
		if (item != null) {
			viewType = item.getViewType();
		}
		return viewType;
	}
	
	/**
	 * Fixed at 20; values from getViewType are used directly as type numbers.
	 */
	@Override
	public int getViewTypeCount() {
		return 20;
	}

}
