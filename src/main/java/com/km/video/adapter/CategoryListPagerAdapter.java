/*
 * Feeds a pager with one SpeedMovieFragment2 per CategoryEntity, each created with the shared
 * source and sourceName. getItem opens a fragment transaction and keeps it in a field. The next
 * destroyItem uses that transaction to remove the departing fragment, commits it, runs pending
 * transactions at once, and then clears both the transaction and the current fragment.
 * setPrimaryItem records the visible fragment so that refreshCurrent and pauseCurrent can reach
 * it.
 */
package com.km.video.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.km.video.entity.CategoryEntity;
import com.km.video.fragment.SpeedMovieFragment2;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页面适配器
 *
 */
public class CategoryListPagerAdapter extends FragmentStatePagerAdapter {
	private List<CategoryEntity> categories = new ArrayList<CategoryEntity>();
	private Fragment currentFragment = null;
	private String sourceName, source;
	private FragmentTransaction transaction = null;
	private FragmentManager fragmentManager;
	
	public CategoryListPagerAdapter(FragmentManager fm, String source, String sourceName) {
		super(fm);
		this.fragmentManager = fm;
		this.source = source;
		this.sourceName = sourceName;
	}
	
	/**
	 * 添加Tab标题
	 * @param categories
	 */
	public void replaceCategories(List<CategoryEntity> categories) {
		// Copies into the held list and then notifies. Because getItemPosition returns
		// POSITION_NONE, every page is recreated.
		this.categories.clear();
		this.categories.addAll(categories);
		notifyDataSetChanged();
	}
	
	/**
	 *设置Tab标题
	 * @param categories
	 */
	public void setCategories(List<CategoryEntity> categories) {
		// Keeps the caller's list itself and does not notify. A later replaceCategories then
		// clears and refills that same list.
		this.categories = categories;
	}
	
	/**
	 * 获取Tab标题
	 * @return
	 */
	public List<CategoryEntity> getCategories() {
		return categories;
	}

	/**
	 * A null category yields a null fragment. The transaction opened here is reused by the next
	 * destroyItem.
	 */
	@Override
	public Fragment getItem(int position) {
		transaction = fragmentManager.beginTransaction();
		Fragment fragment = null;
		CategoryEntity category = categories.get(position);
		if (category != null) {
			fragment = SpeedMovieFragment2.newInstance(category, source, sourceName);	
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	/**
	 * Removal only happens while a transaction from getItem is pending. A second destroyItem with
	 * no getItem in between just delegates to super.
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
	
	/**
	 * Records the visible page before delegating, so the refresh helpers always target the page
	 * the pager last reported.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		currentFragment = (Fragment) object;
		super.setPrimaryItem(container, position, object);
	}
	
	public Fragment getCurrentFragment() {
		return currentFragment;
	}
	
	/**
	 * 刷新
	 */
	public void refreshCurrent() {
		if (currentFragment != null) {
			if (currentFragment instanceof SpeedMovieFragment2) {
				((SpeedMovieFragment2)currentFragment).refreshList();
			}
		}
	}
	
	/**
	 * 重新加载
	 */
	public void pauseCurrent() {
		// Calls notifyDataChanged on the visible page when it is a SpeedMovieFragment2; otherwise
		// it does nothing.
		if (currentFragment != null) {
			if (currentFragment instanceof SpeedMovieFragment2) {
				((SpeedMovieFragment2)currentFragment).notifyDataChanged();
			}
		}
	}
}
