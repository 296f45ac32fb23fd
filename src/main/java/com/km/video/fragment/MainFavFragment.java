/*
 * Hosts a two-page pager under a sliding tab strip, with the follow page at position 0 and the
 * recommendation page at position 1, and picks the starting page from a server-reported channel.
 * initViews builds the pager, shows a loading view and calls loadChannel. Network results never
 * touch the tabs directly: they post messages to TabHandler, whose handleMessage calls selectTab,
 * which hides the loader and chooses the page. Registration in onCreate and removal in onDestroy
 * bracket the EventBus subscription that jumps to the follow page. Each page change pauses list
 * playback and sends a "show" event named after the tab.
 */
package com.km.video.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.analytics.EventTracker;
import com.km.video.entity.follow.MainFavDataEntity;
import com.km.video.eventbus.SwitchFollowTabEvent;
import com.km.video.base.BaseFragment;
import com.km.video.helper.Navigator;
import com.km.video.api.FollowApi;
import com.km.video.statistic.FollowStats;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CiPagerSlidingTabStrip;
import com.km.video.widget.CommLoading;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文件描述：“关注”和“推荐”分页的Fragment
 */

public class MainFavFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Message codes for TabHandler; only MSG_CHANNEL carries a payload (the channel string in
	 * obj), while MSG_EMPTY and MSG_RETRY both lead to the default recommendation page.
	 */
	public static final int MSG_EMPTY = 0;
	public static final int MSG_RETRY = 1;
	public static final int MSG_CHANNEL = 3;

	private CiPagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private ImageView followImage;
	private CommLoading loadingView;

	/**
	 * Format string that takes the selected tab title to build the page-show event name; filled in
	 * setupViewPager before any page listener is attached.
	 */
	private String statEventFormat;
	/**
	 * Titles indexed by page position; the adapter also takes its page count from this array.
	 */
	private String [] tabTitles = null;

	/**
	 * Holds this fragment only through a weak reference, so a queued message cannot keep a
	 * destroyed fragment alive.
	 */
	private TabHandler handler = new TabHandler(this);

	public static MainFavFragment newInstance() {
		MainFavFragment f = new MainFavFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }
	
	@Override
	public int getLayoutId() {
		return R.layout.ys_fragment_main_fav;
	}

	@Override
	public void initViews(View rootView, Bundle savedInstanceState) {
		followImage = (ImageView) rootView.findViewById(R.id.main_fav_follow);
		tabStrip = (CiPagerSlidingTabStrip) rootView.findViewById(R.id.tab_strip);
		tabStrip.setIndicatorFixTextWidth(true);
		tabStrip.setTypeface(Typeface.DEFAULT, Typeface.BOLD);

		viewPager = (ViewPager) rootView.findViewById(R.id.main_fav_viewpager);
		// A limit of one keeps one neighbour alive, so with two pages both stay created.
		viewPager.setOffscreenPageLimit(1);

		loadingView = (CommLoading) rootView.findViewById(R.id.advice_commloading);
		// Stays visible until selectTab hides it, which every outcome of loadChannel reaches
		// through a handler message.
		loadingView.show();

		// Must run before loadChannel, because selectTab moves the pager that this attaches to the
		// tab strip.
		setupViewPager();

		loadChannel();
	}

	private void setupViewPager() {
	    statEventFormat = getString(R.string.km_statistic_main_fav_rec_show);
		FragmentManager fragmentManager = getChildFragmentManager();

        tabTitles = new String[] {getString(R.string.main_fav_follow), getString(R.string.main_fav_rec)};
		// Uses the child fragment manager, so the page fragments belong to this fragment rather
		// than the activity.
		TabPagerAdapter adapter = new TabPagerAdapter(fragmentManager, tabTitles);
		viewPager.setAdapter(adapter);
		
		tabStrip.setViewPager(viewPager);
	}
	
	@Override
	public void afterViews() {
		followImage.setOnClickListener(this);
		
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			
			@Override
			public void onPageSelected(int pagePosition) {
				VideoPlayerHelper.getInstance().pauseListPlayer();
                // The page index picks the title, e.g. selecting page 1 fills the format with the
                // recommendation title.
                String statEvent = String.format(statEventFormat, tabTitles[pagePosition]);
                EventTracker.baseEvent().setAction("show").setEvent(statEvent).send();
			}
		});

		tabStrip.setTabClickListener(new CiPagerSlidingTabStrip.OnTabClickListener() {
			@Override
			public void onTabClick(int currentIndex) {
				// Tab clicks only record statistics; the page switch itself comes from the tab
				// strip.
				if (currentIndex == 0) { //统计关注
					FollowStats.trackContentClick(KmApplicationLike.mContext);
				} else { //统计推荐
					FollowStats.trackRecClick(KmApplicationLike.mContext);
				}
			}
		});
	}
	
	//获取当前频道 默认推荐
	private void loadChannel() {
		// Offline: after the toast, MSG_RETRY only selects the default page; the request is not
		// retried.
		if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
			ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
			handler.sendEmptyMessage(MSG_RETRY);
			return;
		}

		FollowApi.getFollowInfo(new SimpleResultListener() {
			@Override
			public void onSuccess(Call call, int respCode, Object data) {
				MainFavDataEntity entity = (MainFavDataEntity) data;
				// Status is compared as the string "200"; a null entity or any other status falls
				// back to the default page.
				if (null == entity || !"200".equals(entity.status)) {
					handler.sendEmptyMessage(MSG_EMPTY);
					return;
				}

				MainFavDataEntity.MainFavEntity infoEntity = entity.info;
				if (infoEntity != null) {
					String channel = infoEntity.channel;
					// The channel may be null or empty here; selectTab treats both as the default
					// page.
					handler.obtainMessage(MSG_CHANNEL, channel).sendToTarget();
				} else {
					handler.sendEmptyMessage(MSG_EMPTY);
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				loadingView.hide();
				handler.sendEmptyMessage(MSG_EMPTY);
			}
		});
	}

	private void selectTab(String channel) {
		loadingView.hide();
		// A non-empty channel must be a decimal page index such as "0" (follow) or "1"
		// (recommendations); Integer.valueOf throws NumberFormatException on anything else.
		if (!TextUtils.isEmpty(channel)) {
			//频道值即要选中的分页位置
			tabStrip.setPagerCurrentItem(Integer.valueOf(channel));
		} else {
			//默认选中推荐
			tabStrip.setPagerCurrentItem(1);
		}
	}

	/**
	 * Pager adapter that builds a fresh fragment for each page and removes pages from the manager
	 * when they are destroyed.
	 */
	private class TabPagerAdapter extends FragmentStatePagerAdapter {
		private String[] titles;
		private FragmentManager fragmentManager;

		TabPagerAdapter(FragmentManager fm, String[] titles) {
			super(fm);
			this.titles = titles;
			this.fragmentManager = fm;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			// Returns zero pages while titles is null.
			return titles == null ? 0 : titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 gives the follow content page; every other position gives the
			// recommendation page.
			if (position == 0) {
				return FavContentFragment.newInstance();
			} else {
				return FavRecFragment.newInstance();
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// After the base class detaches the page, a separate transaction removes it;
			// commitAllowingStateLoss lets this run even after the host state is saved.
			super.destroyItem(container, position, object);
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove((Fragment)object);
			transaction.commitAllowingStateLoss();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged instead of
			// keeping existing ones.
			return POSITION_NONE;
		}
	}

	private static class TabHandler extends Handler {
		private WeakReference<MainFavFragment> activityRef;

		public TabHandler(MainFavFragment activity) {
			activityRef = new WeakReference<MainFavFragment>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			MainFavFragment desActivity = activityRef.get();
			if (null != desActivity) {
				// Unknown codes are ignored, and nothing runs once the fragment has been
				// collected.
				switch (msg.what) {
					case MSG_CHANNEL:
						desActivity.selectTab((String) msg.obj);
						break;
					case MSG_EMPTY:
						desActivity.selectTab("");
						break;
					case MSG_RETRY:
						desActivity.selectTab("");
						break;
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SwitchFollowTabEvent event) {
		// Any non-null event moves the pager to the follow page.
		if (event != null) {
			//选中关注
			tabStrip.setPagerCurrentItem(0);
		}
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// onPageStart and onPageEnd are paired by the class's simple name, so both must use the
		// same string.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

	@Override
	public void onClick(View v) {
		// Only the follow image is handled; other views that use this listener do nothing.
		switch (v.getId()) {
			case R.id.main_fav_follow:
				Navigator.openAddFollow(getActivity());
				FollowStats.trackAddFollowClick(KmApplicationLike.mContext);
				break;
		}
	}
}
