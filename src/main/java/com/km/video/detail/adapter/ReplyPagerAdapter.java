/*
 * Backs a ViewPager of fragments: page 0 is a brief fragment that gets the player entity in its
 * arguments, and every later page is a comment fragment built from the entity and vid. The page
 * count and titles come from the titles array, so it must hold at least one entry per page shown.
 */
package com.km.video.detail.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.km.video.detail.brief.DetailBriefFragment;
import com.km.video.detail.brief.DetailCommentFragment;
import com.km.video.entity.player.PlayerEntity;

public class ReplyPagerAdapter extends FragmentStatePagerAdapter {
    public static final String KEY_PLAYER_ENTITY = "key_player_entity";
    private PlayerEntity playerEntity;
    private String vid;
    private String[] titles;

    public ReplyPagerAdapter(FragmentManager fm, PlayerEntity playerEntity, String[] titles, String vid) {
        super(fm);
        this.titles = titles;
        this.playerEntity = playerEntity;
        this.vid = vid;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment;
        // Only index 0 is special; any other index, even beyond the second page, yields a new
        // comment fragment.
        if (i == 0) {
            fragment = new DetailBriefFragment();
            Bundle args = new Bundle();
            args.putParcelable(KEY_PLAYER_ENTITY, playerEntity);
            fragment.setArguments(args);
        } else {
            fragment = DetailCommentFragment.newInstance(playerEntity, vid);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
