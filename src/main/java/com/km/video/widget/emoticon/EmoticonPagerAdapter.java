/*
 * Feeds a ViewPager with emoticon fragments, one page per title, and hands each fragment the
 * shared click listener. Page count follows the titles array. setTitles together with
 * POSITION_NONE forces every page to be rebuilt. destroyItem removes fragments outright, so
 * rebuilt pages come from getItem again.
 */
package com.km.video.widget.emoticon;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

/**
 * 表情适配器
 */
public class EmoticonPagerAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private String[] titles;
    /**
     * Pushed into fragments only in getItem and instantiateItem, so a listener set later reaches a
     * fragment only when it is next created or reattached.
     */
    private EmoticonClickListener listener;

    public EmoticonPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
        this.fragmentManager = fm;
    }

    public void setListener(EmoticonClickListener listener) {
        this.listener = listener;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as gone on notifyDataSetChanged, so the pager destroys and
        // re-instantiates all pages.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        EmoticonFragment fragment = null;
        // The position is passed straight through as the page index; only 0 and 1 are mapped, and
        // any other position returns null.
        switch (position) {
            case 0:
                fragment = EmoticonFragment.newInstance(0);
                break;
            case 1:
                fragment = EmoticonFragment.newInstance(1);
                break;
        }
        if (fragment != null) {
            fragment.setItemClickListener(listener);
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter reattaches an existing fragment by tag without calling getItem, so
        // the listener is set again here.
        Object object = super.instantiateItem(container, position);
        if (object instanceof EmoticonFragment) {
            ((EmoticonFragment) object).setItemClickListener(listener);
        }
        return object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // super only detaches the fragment; removing it in its own transaction means the next
        // instantiateItem finds no fragment by that tag and calls getItem.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.remove((Fragment)object);
        ft.commitAllowingStateLoss();
    }
}
