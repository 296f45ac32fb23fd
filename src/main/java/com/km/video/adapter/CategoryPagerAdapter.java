/*
 * Feeds a tab pager with one SpeedMovieFragment per CategoryEntity, each created with the shared
 * source and sourceName. Each getItem stores a fresh fragment transaction, and the following
 * destroyItem removes the departing fragment through it, commits it, and flushes it immediately.
 * Afterwards the transaction and the remembered current page are both cleared. setPrimaryItem
 * keeps the visible page so that resumeCurrent and pauseCurrent can act on it.
 */
package com.km.video.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.km.video.entity.CategoryEntity;
import com.km.video.fragment.SpeedMovieFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 页面适配器
 * 
 */
public class CategoryPagerAdapter extends FragmentStatePagerAdapter {
	private List<CategoryEntity> categories = new ArrayList<CategoryEntity>();
	private Fragment currentFragment = null;
	private String sourceName, source;
	private FragmentTransaction transaction = null;
	private FragmentManager fragmentManager;
	
	public CategoryPagerAdapter(FragmentManager fm, String source, String sourceName) {
		super(fm);
		this.fragmentManager = fm;
		this.source = source;
		this.sourceName = sourceName;
	}
	
	/**
	 * 以替换的方式加载tab标题
	 * @param categories
	 */
	public void replaceCategories(List<CategoryEntity> categories) {
		// Copies the given tabs into the held list and notifies. Since getItemPosition returns
		// POSITION_NONE, all pages are rebuilt.
		this.categories.clear();
		this.categories.addAll(categories);
		notifyDataSetChanged();
	}
	
	/**
	 * 设置tab标题
	 * @param categories
	 */
	public void setCategories(List<CategoryEntity> categories) {
		// Replaces the held list with the caller's own list without notifying. replaceCategories
		// afterwards clears and refills that shared list.
		this.categories = categories;
	}
	
	/**
	 * 获取tab标题
	 * @return
	 */
	public List<CategoryEntity> getCategories() {
		return categories;
	}

	/**
	 * Returns null when the category at this position is null. The transaction opened here waits
	 * for the next destroyItem.
	 */
	@Override
	public Fragment getItem(int position) {
		transaction = fragmentManager.beginTransaction();
		Fragment fragment = null;
		CategoryEntity category = categories.get(position);
		if (category != null) {
			fragment = SpeedMovieFragment.newInstance(category, source, sourceName);	
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	/**
	 * Only the first destroyItem after a getItem removes and commits; until getItem runs again,
	 * later calls do only what super does.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		if (transaction != null) {
			Fragment fragment = (Fragment) object;
			transaction.remove(fragment);
			transaction.commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
			transaction = null;
			currentFragment = null;
		
		}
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
        return categories.get(position).name;
    }
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		currentFragment = (Fragment) object;
		super.setPrimaryItem(container, position, object);
	}
	
	public Fragment getCurrentFragment() {
		return currentFragment;
	}
	
	/**
	 * 滚动子页面
	 */
	public void resumeCurrent() {
		// The current page becomes null after each removal in destroyItem, so this does nothing
		// until setPrimaryItem runs again.
		if (currentFragment != null) {
			if (currentFragment instanceof SpeedMovieFragment) {
				((SpeedMovieFragment)currentFragment).scrollToFirst();
			}
		}
	}
	
	/**
	 * Calls refreshAdapter on the visible page when it is a SpeedMovieFragment.
	 */
	public void pauseCurrent() {
		if (currentFragment != null) {
			if (currentFragment instanceof SpeedMovieFragment) {
				((SpeedMovieFragment)currentFragment).refreshAdapter();
			}
		}
	}
}
