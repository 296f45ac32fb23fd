/*
 * Shows the newest entries in a RecyclerView. Each NewestEntity's getViewType picks a layout and
 * holder, and every created holder receives the shared listener. setNewests replaces the whole
 * list and redraws it.
 */
package com.km.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.km.video.R;
import com.km.video.callback.WorthListenerAdapter;
import com.km.video.entity.worth.NewestEntity;
import com.km.video.worth.newest.NewestAlbumViewHolder;
import com.km.video.worth.newest.NewestCircleViewHolder;
import com.km.video.worth.newest.NewestViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新视频 adapter
 */
public class NewestAdapter extends RecyclerView.Adapter {
	private Context context;
	private List<NewestEntity> newests = new ArrayList<NewestEntity>();
	private WorthListenerAdapter adapterListener = null;
	
	public NewestAdapter(Context context) {
		this.context = context;
	}
	
	public void setListener(WorthListenerAdapter adapterListener) {
		this.adapterListener = adapterListener;
	}
	
	public void setNewests(List<NewestEntity> newests) {
		this.newests.clear();
		this.newests.addAll(newests);
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		NewestViewHolder holder = null;
		View view = null;
		// Type 2 uses the author layout with a NewestCircleViewHolder. Types 3, 13 and 14 share
		// the album layout with a NewestAlbumViewHolder. Any other type leaves holder null, so no
		// listener is attached.
		switch (viewType) {
			case 2 : {
				view = LayoutInflater.from(context).inflate(R.layout.ys_include_main_worth_newest_author, null);
				holder = new NewestCircleViewHolder(view);
				break;
			}
			case 3:
			case 13:
			case 14: {
				view = LayoutInflater.from(context).inflate(R.layout.ys_include_main_worth_newest_album, null);
				holder = new NewestAlbumViewHolder(view);
				break;
			}
		}
		if (holder != null) {
			// The listener is attached only here, so one set later reaches only holders created
			// afterwards.
			holder.setListener(adapterListener);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		NewestEntity entity = newests.get(position);
		// Only NewestViewHolder instances are bound; any other holder is left as it is.
		if (holder instanceof NewestViewHolder) {
			((NewestViewHolder)holder).bind(entity);
		}
	}

	@Override
	public int getItemViewType(int position) {
		NewestEntity entity = newests.get(position);
		// Stays -1 when the entry at that position is null.
		int viewType = -1;
		if (entity != null) {
			viewType = entity.getViewType();
		}
		return viewType;
	}

	@Override
	public int getItemCount() {
		return newests.size();
	}
}
