/*
 * Shows one home category's video list in a pull-to-refresh list, loaded lazily from either the
 * network or a per-category cache. onLazyLoad reads a stored timestamp: data older than one hour
 * is requested again, otherwise the cached list is read on a background thread and posted back,
 * and an empty cache falls back to a network request. Responses pass through ListCallback, whose
 * transform groups raw videos into two-video rows before onSuccess shows them and caches
 * first-load and pull-refresh results. The same integer acts as pageMode all the way through: 1
 * first load, 2 load more, 3 pull-down refresh, 6 cached data. ListHandler holds the fragment
 * weakly and turns delayed error and no-data messages and cache misses into calls on it.
 */
package com.km.video.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.activity.MainActivity;
import com.km.video.adapter.MainGridAdapter;
import com.km.video.analytics.EventTracker;
import com.km.video.entity.CategoryEntity;
import com.km.video.entity.MainData;
import com.km.video.entity.MainEntity;
import com.km.video.eventbus.StopRefreshEvent;
import com.km.video.utils.ExecutorUtils;
import com.km.video.base.LazyFragment;
import com.km.video.helper.FloatAdManager;
import com.km.video.helper.GuidePopupHelper;
import com.km.video.api.VideoApi2;
import com.km.video.statistic.StatisticReporter;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.SharedPrefsUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.XListView;
import com.km.video.widget.stick.KmStickHeaderLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页栏目视频列表
 */
public class MainListFragment extends LazyFragment implements FloatAdManager.OnSubjectClickListener,
		CommErrorView.OnRetryListener, XListView.XListViewListener {

	/**
	 * These codes also serve as pageMode values; MSG_REFRESH as a request type means load more,
	 * but as a handler message (sent on a cache miss) it starts a first-load request.
	 */
	private static final int MSG_LOAD_FIRST = 1; // 首次加载
	private static final int MSG_REFRESH = 2; // 加载更多；缓存为空时请求视频接口
	private static final int MSG_ERROR = 3; // 加载视频接口失败
	private static final int MSG_NO_DATA = 4; // 加载视频接口无数据

	private XListView listView; // 列表视图控件
	private CommLoading loadingView; // 加载等待控件
	private CommErrorView errorView; // 加载错误控件
	private KmStickHeaderLayout stickHeader;

	/**
	 * Starts at 1; showResult increments it after each shown batch, onRetry and onRefresh reset it
	 * to 1, and requestData raises 1 to 2 for load more so page 1 is not requested twice.
	 */
	private int page = 1; // 加载下一页视频所需的参数
	/**
	 * Category fields stay empty until readArguments finds a category entity; type and cate also
	 * form the cache keys.
	 */
	private String categoryId = "";
	private String categoryCid = "";
	private String categoryType = "";
	private String categoryCate = "";
	private String categoryName = "";
	private String filter = "";
    /**
     * Created in initViews, so cache and network results can only post to it once the views exist.
     */
    private ListHandler handler;

    private MainGridAdapter adapter = null; // 视频列表的adapter

    @Override
	public int getLayoutId() {
		return R.layout.ys_fragment_main_list;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// The floating-subject listener is set before the adapter check, so it is registered even
		// before the views are built.
		if (isVisibleToUser) {
			FloatAdManager.getInstance().setSubjectListener(this);
		}

        if (adapter == null) {
            return;
        }

		if (isVisibleToUser) {
			if (adapter.getFocusPosition() != -1) {
				int firstVisiblePosition = listView.getFirstVisiblePosition();
				int lastVisiblePosition = listView.getLastVisiblePosition();
				// The focus position plus one must fall within the visible range, e.g. focus 4
				// resumes only when list position 5 lies between the first and last visible
				// positions.
				if (adapter.getFocusPosition() + 1 >= firstVisiblePosition && adapter.getFocusPosition() + 1 <= lastVisiblePosition) {
					adapter.resumeFocus();
				}
			}
		} else {
			// Hiding the page always pauses the focused item, wherever it is.
			adapter.pauseFocus();
		}
	}

	@Override
	public void initViews(View rootView, Bundle savedInstanceState) {
        handler = new ListHandler(this);

		// Must run before setSourceTag, which reads categoryName.
		readArguments();
		listView = (XListView) rootView.findViewById(R.id.main_list_listview);
		adapter = new MainGridAdapter(activity);
		adapter.setSourceTag(categoryName);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setSaveFooterHeight(true);
		errorView = (CommErrorView) rootView.findViewById(R.id.main_list_commerror);
		loadingView = (CommLoading) rootView.findViewById(R.id.main_list_commloading);
		listView.setAdapter(adapter);
		// 首页栏目点击统计
		StatisticReporter.recordMainVisits(KmApplicationLike.mContext, categoryName);
		GuidePopupHelper.showMainGuide(activity);
	}

	private void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			CategoryEntity entity = (CategoryEntity) bundle.getSerializable("category_entity");
			if (entity != null) {
				categoryId = entity.id;
				categoryCid = entity.cid;
				categoryCate = entity.cate;
				categoryType = entity.type;
				categoryName = entity.name;
			}
		}
	}

	@Override
	public void afterViews() {
		super.afterViews();
		listView.setXListViewListener(this);
		errorView.setOnRetryListener(this);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Tracked events are flushed each time scrolling stops; the subject alpha is
                // updated on every state change.
                if (scrollState == SCROLL_STATE_IDLE && adapter != null) {
                    EventTracker.flushEvents();
                }

				FloatAdManager.getInstance().updateSubjectAlpha(scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// 可见且当前页为推荐页时，根据滚动位置和下拉状态显示或隐藏浮层
				if (visible && ((MainActivity) getActivity()).getCurrentFragment() instanceof RecommendFragment) {
					// The floating subject appears only when the first visible row is past index 6
					// and the list reports a downward pull; this check runs only while visible and
					// when the host's current page is the recommendation fragment.
					if (firstVisibleItem > 6 && listView.isPullingDown) {
						FloatAdManager.getInstance().setSubjectVisible(true);
					} else {
						FloatAdManager.getInstance().setSubjectVisible(false);
					}
				}
			}
		});
	}

	/************************ 加载数据 *******************************/

	@Override
	public void onLazyLoad() {
		super.onLazyLoad();

		if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
			// The time is stored under timeCacheKey as both the preference file and the key; the
			// default 0 means data was never fetched, so a first run always requests.
			long cacheTime = SharedPrefsUtils.getLongFromPrefs(KmApplicationLike.mContext, timeCacheKey(), timeCacheKey(), 0);
			long nowTime = System.currentTimeMillis();

			//首页栏目数据1小时更新一次
			long ONE_HOUR = 60 * 60 * 1000; // 1小时
			// Example: a gap of 1,800,000 ms (half an hour) uses the cache, while 3,600,001 ms
			// requests fresh data.
			boolean hasUpdate = (nowTime - cacheTime) > ONE_HOUR;

			if (hasUpdate) {
				requestData(MSG_LOAD_FIRST);
			} else {
				loadCache();
			}
		} else {
			loadCache();
		}
		// The stick header is bound on every lazy load, whichever source supplies the data.
		bindStickHeader();
	}

	private void loadCache() {
		// The serialized list is read off the main thread, and the result is posted back through
		// the handler because views must be changed on the main thread.
		ExecutorUtils.executeCached(new Runnable() {
			@Override
			public void run() {
				try {
					final List<MainEntity> list = (List<MainEntity>) SharedPrefsUtils.getObject(KmApplicationLike.mContext, dataCacheKey());
					if (list != null && list.size() > 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								showResult(list, 6); // 6：缓存数据
							}
						});
					} else {
						// A missing or empty cache, and any exception while reading it, sends
						// MSG_REFRESH, which ListHandler turns into a first-load request.
						handler.sendEmptyMessage(MSG_REFRESH);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(MSG_REFRESH);
				}
			}
		});
	}

	/**
	 * Network callback that remembers which pageMode started the request, so success knows whether
	 * to append, replace or cache.
	 */
	private class ListCallback extends SimpleResultListener {
		private final int pageMode;

		ListCallback(int pageMode) {
			this.pageMode = pageMode;
		}

		@Override
		public Object transform(Call call, int respCode, Object data) {
			MainData mainData = (MainData) data;
			if (mainData != null && mainData.isSuccess()) {
				MainData.InfoEntity info = mainData.getInfo();
				if (info != null) {
					List<MainEntity> list = info.list;
					if (list != null && list.size() > 0) {
						info.list = groupVideos(list);
					}
				}
			}
			return mainData;
		}

		@Override
		public void onSuccess(Call call, int respCode, Object data) {
			if (activity == null) {
				return;
			}

			MainData mainData = (MainData) data;
			if (mainData != null && mainData.isSuccess()) {
				MainData.InfoEntity info = mainData.getInfo();
				if (info == null) {
					onLoadError();
					return;
                }
				List<MainEntity> list = info.list;
				((MainActivity)activity).startTab = "";

				if (list != null && list.size() > 0) {
					showResult(list, pageMode);
					// 3：下拉刷新
					if (3 == pageMode || MSG_LOAD_FIRST == pageMode) {
						if (activity != null && !activity.isFinishing()) {
							((MainActivity) activity).startTab = "";
						}
						SharedPrefsUtils.putObject(KmApplicationLike.mContext.getApplicationContext(), dataCacheKey(), list);
						SharedPrefsUtils.putLongInPrefs(KmApplicationLike.mContext.getApplicationContext(), timeCacheKey(), timeCacheKey(), System.currentTimeMillis());
					}
				} else {
					// Removing pending messages before the delayed send merges repeated empty
					// results into one onNoData call a second later.
					handler.removeMessages(MSG_NO_DATA);
					handler.sendEmptyMessageDelayed(MSG_NO_DATA, 1000L);
				}

				// Exposure statistics are sent even when the list came back empty.
				String fid = info.getIds();
				if (!TextUtils.isEmpty(fid)) {
					StatisticReporter.recordMainExposured(KmApplicationLike.mContext, categoryName, fid);
				}
			} else {
				onLoadError();
			}
		}

		@Override
		public void onError(Call call, Exception e) {
			if (activity != null) {
				// Same one-second merge as for empty results, so several failures produce one
				// onLoadError.
				handler.removeMessages(MSG_ERROR);
				handler.sendEmptyMessageDelayed(MSG_ERROR, 1000L);
			}
		}
	}

	/**
	 * 将类型为12的视频两两合并成一个item，类型为13的数据单独加入
	 *
	 * @param srcList 数据
	 * @return 处理后的数据
	 */
	public ArrayList<MainEntity> groupVideos(List<MainEntity> srcList) {
		// Fills rows with up to two type-12 videos each; a type-13 item is added to the output on
		// its own, ahead of the row being filled, and other types are skipped. Example with types
		// [12,12,13,12]: row A holds two videos, then the 13 item, then row B holds one. A last
		// row whose getViewType() is 12 and which holds fewer than two videos is removed.
		final int spanCount = 2;
		ArrayList<MainEntity> tmpList = new ArrayList<>();
		int i = 0;
		while (i < srcList.size()) {
			MainEntity entity = new MainEntity();
			ArrayList<MainEntity> subList = new ArrayList<>();
			while (subList.size() < spanCount && i < srcList.size()) {
				MainEntity item = srcList.get(i);
				if (item.getViewType() == 12) {
					subList.add(item);
				} else if (item.getViewType() == 13) {
					tmpList.add(item);
				}
				i++;
			}
			entity.list = subList;
			entity.setStyle("video");
			tmpList.add(entity);
		}

		if (tmpList.size() > 0) {
			MainEntity lastEntity = tmpList.get(tmpList.size() - 1);
			if (lastEntity.getViewType() == 12) {
				if (lastEntity.list.size() < spanCount) {
					tmpList.remove(tmpList.size() - 1);
				}
			}
		}
		return tmpList;
	}

	/**
	 * A row whose getViewType() is 12 counts as two videos and any other row as one, e.g. two such
	 * rows plus one other gives 5; the result feeds the refresh tip.
	 */
	private int countItems(List<MainEntity> srcList) {
		int ret = 0;
		for (int i = 0; i < srcList.size(); i++) {
			if (srcList.get(i).getViewType() == 12) {
				ret = ret + 2;
			} else {
				ret++;
			}
		}
		return ret;
	}

	/*************** 数据加载及显示 *********************/
	private void requestData(int type) {
		if (NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
			errorView.hide();
			// For load more, the footer is shown and page is raised from 1 to 2.
			if (type == MSG_REFRESH) {
				listView.setFooterShow(true);
				if (page == 1) {
					page = 2;
				}
			}

			if (type == MSG_LOAD_FIRST) {
				loadingView.show();
			}

			// True for first load and pull refresh, so the API can tell a fresh list from a
			// following page.
			boolean isNotLoadMore = (type != MSG_REFRESH);
			// The host must be MainActivity; its startTab is sent with the request and cleared
			// after a successful response.
			MainActivity act = (MainActivity) activity;
			VideoApi2.getVideoList("" + page, categoryType, categoryCate, categoryId,
					categoryCid, isNotLoadMore, filter, act.startTab,
					new ListCallback(type));

		} else {
			// Offline: load more only stops the footer, while first load or refresh shows the
			// no-network view if nothing is listed, and otherwise keeps the items and shows an
			// error toast.
			if (MSG_REFRESH == type) {
				listView.setFooterShow(false);
				listView.stopLoadMore();
				ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
			} else {
				if (adapter == null || adapter.isEmpty()) {
					loadingView.hide();
					errorView.showState(CommErrorView.STATE_NO_NETWORK);
					ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
				} else {
					listView.stopRefresh(false);
					ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.error_data));
				}
			}
			// Every offline path posts StopRefreshEvent(true) so that listeners stop their refresh
			// indicators.
			EventBus.getDefault().post(new StopRefreshEvent(true));
		}
    }

    private void showResult(final List<MainEntity>srcList, int pageMode) {
        // A null list is handled like a network error, one second later.
        if (srcList == null) {
            handler.removeMessages(MSG_ERROR);
            handler.sendEmptyMessageDelayed(MSG_ERROR, 1000L);
		} else {
			// The footer is hidden when fewer than six items would be listed; load more counts
			// existing plus new, e.g. 4 shown plus 1 new gives 5, so it is hidden.
			if (6 > (pageMode == MSG_REFRESH ? adapter.getSize() : 0) + srcList.size()) {
				listView.setFooterShow(false);
			} else {
				listView.setFooterShow(true);
			}

			if (adapter != null) {
				// The source type gets the page number before it is incremented.
				adapter.setSourceType(page);
				page++;
				if (pageMode == MSG_REFRESH) {
					adapter.appendItems(srcList);
				} else {
					listView.setPullLoadEnable(true);
					// Modes other than load more replace the items through saveCache; pull refresh
					// waits 800 ms first.
					if (pageMode == 3) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								saveCache(srcList);
							}
						}, 800L);
					} else {
						saveCache(srcList);
					}
				}

				// The tip reports the video count through a resource format string, e.g. rows
				// counted as 5 fill in "5".
				int count = countItems(srcList);
				String footerTip = String.format(KmApplicationLike.mContext.getResources().getString(R.string.xlistview_header_hint_succeed), "" + count);

				if (pageMode == 3) {
					EventBus.getDefault().post(new StopRefreshEvent(true));
				}
				listView.stopRefreshWithTips(footerTip);
				loadingView.hide();
				listView.stopLoadMore();
			}
		}
    }

	private void saveCache(List<MainEntity> list) {
		// Stamps the time under a key built from type and cate without the "_two" suffix, apart
		// from timeCacheKey, and then replaces the adapter items.
		String cacheName = categoryType + "_" + categoryCate;
		SharedPrefsUtils.putLongInPrefs(KmApplicationLike.mContext, "key_headline_name_" + cacheName, cacheName, System.currentTimeMillis());
		adapter.setItems(list);
	}

	@Override
	public void onRetry() {
		// Resetting page to 1 makes the response replace the list instead of appending to it.
		page = 1;
		requestData(MSG_LOAD_FIRST);
	}

	@Override
	public void onRefresh() {
		page = 1;
		requestData(3); // 3：下拉刷新
		String clazzName = activity.getClass().getSimpleName();
		String statisticStrFormat = activity.getResources().getString(R.string.km_statistic_main_pull_refresh);
		String statisticMsg = String.format(statisticStrFormat, clazzName, categoryName);
		// Page is still 1 when logged here, because the response arrives later.
		EventTracker.clickEvent().setCategory(categoryName).setEvent(statisticMsg).setPage(page + "").send();
	}

	@Override
	public void onLoadMore() {
		requestData(MSG_REFRESH);
	}

	private void onLoadError() {
		listView.stopRefresh(false);
		listView.stopLoadMore();
		listView.setFooterShow(false);
		loadingView.hide();
		EventBus.getDefault().post(new StopRefreshEvent(true));
        // The error view appears only when nothing is listed; otherwise a toast is shown and the
        // current items stay.
        if (adapter != null && adapter.isEmpty()) {
            errorView.showState(CommErrorView.STATE_LOAD_FAILED);
        } else {
            ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.error_data));
        }
    }

    private void onNoData() {
        // With no data, further load-more is disabled until a later result turns pull-load back on
        // in showResult.
        listView.setPullLoadEnable(false);
        listView.stopLoadMore();
        listView.setFooterShow(false);
        loadingView.hide();
        EventBus.getDefault().post(new StopRefreshEvent(true));
        if (adapter != null && adapter.isEmpty()) {
            errorView.showState(CommErrorView.STATE_NO_CONTENT);
        } else {
            ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.no_data));
        }
    }

    public void resetListView() {
        // Skipped while a refresh is already running; otherwise it jumps to the top, starts a
        // refresh and posts StopRefreshEvent(false).
        if (listView != null && !listView.isRefreshing()) {
            listView.setSelection(0);
            listView.triggerRefresh();
            EventBus.getDefault().post(new StopRefreshEvent(false));
        }
    }

	@Override
	public void onSubjectClick() {
		if (listView != null) {
			// Scrolling by zero stops any running fling before the jump to the top.
			listView.smoothScrollBy(0, 0);
			listView.setSelection(0);
		}
	}

	public void setStickHeader(KmStickHeaderLayout stickHeader) {
		this.stickHeader = stickHeader;
	}

	/**
	 * Both views get the tab height minus the toolbar height as their bottom margin, e.g. 120 and
	 * 56 give 64; the views' layout params must be RelativeLayout params.
	 */
	public void adjustBottomMargins(int toolBarHeight, int tabsHeight) {
		setViewBottomMargin(loadingView, tabsHeight - toolBarHeight);
		setViewBottomMargin(errorView, tabsHeight - toolBarHeight);
	}

	private void setViewBottomMargin(View view, int bottomMargin) {
		if (view == null) {
			return;
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		layoutParams.bottomMargin = bottomMargin;
		view.setLayoutParams(layoutParams);
	}

	public void bindStickHeader() {
		// Does nothing until setStickHeader has supplied a header.
		if (stickHeader != null) {
			stickHeader.getHelper().setScrollableView(listView);
			stickHeader.setXListViewToRefresh(listView);
		}
	}

	private String timeCacheKey() {
        // Example: type "1" and cate "a" give the time key "time_1_a_two" and the data key
        // "1_a_two".
        return "time_" + categoryType + "_" + categoryCate + "_two";
    }

	private String dataCacheKey() {
        return categoryType + "_" + categoryCate + "_two";
    }

	/**
	 * Holds the fragment weakly, so delayed messages are dropped once it has been collected.
	 */
	private static class ListHandler extends Handler {
		private final WeakReference<MainListFragment> activityRef;

		ListHandler(MainListFragment activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);

			int what = message.what;
			MainListFragment activity = activityRef.get();

			if (activity != null) {
				switch (what) {
					// A cache miss becomes a first-load network request.
					case MSG_REFRESH:
						activity.requestData(MSG_LOAD_FIRST);
						break;

					case MSG_ERROR:
						activity.onLoadError();
						break;

					case MSG_NO_DATA:
						activity.onNoData();
						break;
				}
			}
		}
	}

}
