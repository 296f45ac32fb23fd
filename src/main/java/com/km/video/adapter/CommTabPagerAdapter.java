/*
 * Builds the album tabs, choosing a fragment type from each CommTabEntity's type string. Created
 * detail, video and album pages are kept in their own fields. This lets getFragmentAt and
 * scrollAllFragments reach pages other than the visible one. The sticky header, album name and
 * album id are copied into each page when it is created. Because of this, setStickHeader and
 * setAlbumInfo must run before the pages are built, or those pages keep the older values.
 */
package com.km.video.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.km.video.entity.album.CommTabEntity;
import com.km.video.fragment.AlbumDetailFragment;
import com.km.video.fragment.AlbumRelatedFragment;
import com.km.video.fragment.AlbumVideoFragment;
import com.km.video.fragment.BaseFragment;
import com.km.video.utils.LogUtils;
import com.km.video.widget.stick.KmStickHeaderLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab页面适配器
 *
 */
public class CommTabPagerAdapter extends FragmentStatePagerAdapter {
	private List<CommTabEntity> tabs = new ArrayList<CommTabEntity>();
	private BaseFragment primaryFragment = null;
	private KmStickHeaderLayout stickHeader;
	//按类型保存的子页面
	private BaseFragment detailFragment = null;
	private BaseFragment videoFragment = null;
	private BaseFragment albumFragment = null;
	
	//专辑名称
	private String albumName;
	//专辑id
	private String albumId;
	
	public CommTabPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	/**
	 * Copies and notifies; POSITION_NONE from getItemPosition makes every page be recreated.
	 */
	public void setTabs(List<CommTabEntity> tabs) {
		this.tabs.clear();
		this.tabs.addAll(tabs);
		notifyDataSetChanged();
	}
	
	public List<CommTabEntity> getTabs() {
		return tabs;
	}

	/**
	 * Returns null for a null tab. Example: a tab of type "video" becomes an AlbumVideoFragment
	 * stored in videoFragment. An unknown type becomes a plain BaseFragment that is not stored.
	 */
	@Override
	public Fragment getItem(int position) {
		BaseFragment fragment = null;
		Bundle bundle = new Bundle();
		CommTabEntity tab = tabs.get(position);
		if (tab != null) {
			String type = tab.type;
			LogUtils.log("info", "type = "+type);
			if ("detail".equals(type)) {
				fragment = new AlbumDetailFragment();
				this.detailFragment = fragment;
			} else if ("video".equals(type)) {
				fragment = new AlbumVideoFragment();
				this.videoFragment = fragment;
			} else if ("album".equals(type)) {
				fragment = new AlbumRelatedFragment();
				this.albumFragment = fragment;
			} else {
				fragment = new BaseFragment();
			}
			LogUtils.log("xxxxx", "专辑名称： " + albumName);
			fragment.setStickHeader(stickHeader);
			// The tab goes in under "category_entity" next to "album_name" and "album_id"; the
			// receiving fragments read these keys.
			bundle.putSerializable("category_entity", tab);
			bundle.putString("album_name", albumName);
			bundle.putString("album_id", albumId);
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		boolean result = false;
		if (object != null) {
			Fragment fragment = (Fragment) object;
			result = (fragment.getView() == view);
		}
		return result;
	}
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }

	/**
	 * The cast assumes every page object is a BaseFragment, which holds for all objects getItem
	 * creates.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		primaryFragment = (BaseFragment) object;
	}

	/**
	 * 设置吸顶布局
	 * @param stickHeaderLayout
	 */
	public void setStickHeader(KmStickHeaderLayout stickHeaderLayout) {
		stickHeader = stickHeaderLayout;
	}
	
	/**
	 * 获取当前页
	 * @return
	 */
	public BaseFragment getPrimaryFragment() {
		return primaryFragment;
	}
	
	/**
	 * 通过位置获取当前页
	 * @param position
	 * @return
	 */
	public BaseFragment getFragmentAt(int position) {
		// Maps by fixed position and not by tab order: 0 is detail, 1 is video, 2 is album. Any
		// other position, or a page not yet created, gives null.
		BaseFragment baseFragment = null;
		switch (position) {
			case 0: baseFragment = detailFragment; break;
			case 1: baseFragment = videoFragment; break;
			case 2: baseFragment = albumFragment; break;
		}
		return baseFragment;
	}
	
	/**
	 * 滚动所有子页面
	 * @param stickOffset 吸顶偏移
	 */
	public void scrollAllFragments(int stickOffset) {
		// Each page that has been created gets the offset as its bottom margin and is then told
		// its data is ready; pages not yet created are skipped.
		scrollFragment(detailFragment, stickOffset);
		scrollFragment(videoFragment, stickOffset);
		scrollFragment(albumFragment, stickOffset);
	}
	
	/**
	 * 滚动子页面
	 * @param baseFragment
	 */
	private void scrollFragment( BaseFragment baseFragment, int stickOffset) {
		if (baseFragment != null) {
			baseFragment.setBottomMargin(stickOffset);
			baseFragment.onDataReady();
		}
	}
	
	/**
	 * Only affects pages created after this call, since the values are copied into their arguments
	 * at creation.
	 */
	public void setAlbumInfo(String albumName, String albumId) {
		this.albumName = albumName;
		this.albumId = albumId;
	}
}
