/*
 * Shows either the user's play history or their favorite videos, chosen by the act_type intent
 * extra, and loads it page by page from the server. Network callbacks post messages to a handler
 * that holds the activity weakly; on the main thread the handler either fills the adapter or
 * switches to an error state. Load-more appends pages while currentPage is below totalPage. The
 * title bar toggles edit mode, which shows a delete button on each row plus a clear-all button. A
 * delete first succeeds on the server and then updates the adapter, and deleted favorites also
 * reset the stored flag and post a FavouriteEvent. The activity is registered on EventBus from
 * initViews until onDestroy, and an AddDelFavVideoEvent reloads page one in favorites mode.
 */
package com.km.video.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.analytics.EventTracker;
import com.km.video.entity.user.PlayRecordCollectDataEntity;
import com.km.video.entity.user.PlayRecordCollectEntity;
import com.km.video.eventbus.AddDelFavVideoEvent;
import com.km.video.eventbus.FavouriteEvent;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.AppPrefs;
import com.km.video.helper.DialogFactory;
import com.km.video.helper.Navigator;
import com.km.video.api.ApiRequests;
import com.km.video.statistic.StatisticReporter;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.CommTitle;
import com.km.video.widget.WarningDialog;
import com.km.video.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 播放历史页面，收藏列表页面
 */
public class PlayRecordAndCollectActivity extends BaseActivity implements CommErrorView.OnRetryListener, XListView.XListViewListener {
    // 打开历史播放记录或者收藏列表的Activity
    public static final String ACT_TYPE_KEY = "act_type";
    // 打开播放历史页面，这是一个固定值，请求参数用到
    public static final String PLAY_TYPE = "getPlay";
    // 打开收藏列表页面，这是一个固定值，请求参数用到
    public static final String FAV_TYPE = "getFav";

    // 空数据
    private static final int MSG_SHOW_EMPTY = 0;
    // 无网络
    private static final int MSG_NO_NETWORK = 1;
    // 显示播放历史或者收藏列表
    private static final int MSG_SHOW_RECORDS = 3;

    // 删除播放历史
    private static final String DELETE_PLAY = "delPlay";
    // 删除收藏
    private static final String DELETE_FAV = "delFav";

    /**
     * The four widgets below are looked up in initViews and initTitleBar, so they are null until
     * onCreate has called those.
     */
    protected XListView listView;
    protected CommTitle titleBar;
    protected CommLoading loadingView;
    protected CommErrorView errorView;

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity alive;
     * messages that arrive after it is collected are dropped.
     */
    private ActivityHandler handler = new ActivityHandler(this);
    /**
     * Read from the intent in initData; a value other than PLAY_TYPE or FAV_TYPE leaves
     * deleteAction null, so the clear-all button then does nothing.
     */
    private String actType; //playRecord or collectList
    private RecordAdapter adapter;
    private String deleteAction; //delete play record or delete favorite
    /**
     * Starts as the adapter's own list instance, but showRecords later points this field at each
     * page's list.
     */
    private List<PlayRecordCollectEntity> recordList;

    /**
     * Next page to request: starts at 1, is advanced by showRecords while pages remain, and is
     * reset to 1 on retry and on favorite changes.
     */
    private int currentPage = 1;
    /**
     * Only taken from the response to page 1.
     */
    private int totalPage;
    /**
     * Only 2 (load more) makes showRecords append; every other value replaces the shown list.
     */
    private int loadType = 1; // 加载列表的几种情况 refresh--1, next_page--2, retry_refresh--5;
    private boolean hasMore = false;
    /**
     * Mirrored into the adapter on every toggle; clearRecords resets both copies.
     */
    private boolean editMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its widgets, and initViews must run
        // before initData, which sets the title and attaches the adapter to those views.
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_play_record_and_collect);
        initViews();
        initData();
        loadRecords();
    }

    private void initViews() {
        initTitleBar();

        listView = (XListView) findViewById(R.id.play_record_collect_listview);
        // Pull-to-refresh stays off, which is why onRefresh is empty; only pull-to-load-more is
        // used.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        // The footer is hidden until onLoadMore actually starts a request.
        listView.setFooterShow(false);

        errorView = (CommErrorView) findViewById(R.id.play_record_collect_commerror);
        errorView.setOnRetryListener(this);

        loadingView = (CommLoading) findViewById(R.id.play_record_collect_commloading);
        loadingView.show();

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is one ahead of the adapter index, so one is subtracted; with
                // 3 records, position 3 maps to index 2, and positions at or past 4 are ignored.
                if (position - 1 < adapter.getCount()) {
                    PlayRecordCollectEntity entity = (PlayRecordCollectEntity) adapter.getItem(position - 1);
                    // Passes the row's thumbnail view so the player can open with a shared-element
                    // transition.
                    Navigator.openPlayerWithTransition(PlayRecordAndCollectActivity.this, entity.getVid(), entity.getPic(),
                            view.findViewById(R.id.play_record_collect_pic));
                    //统计播放历史和收藏视频 播放统计
                    if (!TextUtils.isEmpty(actType) && PLAY_TYPE.equals(actType)) {
                        StatisticReporter.recordPlayRecordClick(KmApplicationLike.mContext);
                    } else if (!TextUtils.isEmpty(actType) && FAV_TYPE.equals(actType)) {
                        StatisticReporter.recordFavVideoClick(KmApplicationLike.mContext);
                    }
                    // The event name is formatted from the current title, so one string resource
                    // serves both history and favorites.
                    String event = String.format(getString(R.string.km_statisc_record_todetail_click), titleBar.getTitleTxt());
                    EventTracker.playEvent().setEvent(event).send();
                }
            }
        });
    }

    private void initTitleBar() {
        titleBar = (CommTitle) findViewById(R.id.play_record_collect_commtitle);
        titleBar.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This button works as an Edit/Complete toggle for edit mode.
        titleBar.getmFinish().setVisibility(View.VISIBLE);
        titleBar.getmFinish().setText(getString(R.string.play_record_collect_edit));
        titleBar.getmFinish().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving edit mode hides the clear-all button; entering it shows the button
                // labelled as clear and logs a click event. In both cases the adapter redraws its
                // rows so their delete icons appear or disappear.
                if (editMode) {
                    titleBar.getmFinish().setText(getString(R.string.play_record_collect_edit));
                    titleBar.getmDelete().setVisibility(View.GONE);
                    editMode = false;
                } else {
                    titleBar.getmFinish().setText(getString(R.string.play_record_collect_complete));
                    titleBar.getmDelete().setVisibility(View.VISIBLE);
                    titleBar.getmDelete().setText(getString(R.string.play_record_collect_clear));
                    editMode = true;
                    String event = String.format(getString(R.string.km_statisc_record_modify_click), titleBar.getTitleTxt());
                    EventTracker.clickEvent().setEvent(event).send();
                }
                adapter.setEditMode(editMode);
            }
        });
        // showLoadState later makes this button unclickable, and the adapter's
        // notifyDataSetChanged makes it clickable again once records exist.
        titleBar.getmFinish().setClickable(true);

        titleBar.getmDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    // The confirmation text follows deleteAction; if deleteAction is unset, no
                    // dialog is shown.
                    if (!TextUtils.isEmpty(deleteAction) && DELETE_PLAY.equals(deleteAction)) {
                        showDeleteConfirm(getString(R.string.confirm_delete_all_play_record));
                    } else if (!TextUtils.isEmpty(deleteAction) && DELETE_FAV.equals(deleteAction)) {
                        showDeleteConfirm(getString(R.string.confirm_delete_all_collect));
                    }
                }
            }
        });
    }

    private void initData() {
        if (getIntent() != null) {
            actType = getIntent().getStringExtra(ACT_TYPE_KEY);
        }
        // The page type decides three things together: which delete request is used, the title,
        // and which visit statistic is recorded.
        if (!TextUtils.isEmpty(actType) && PLAY_TYPE.equals(actType)) {
            deleteAction = DELETE_PLAY;
            titleBar.setTitle(getString(R.string.play_record));
            StatisticReporter.recordPlayRecordVisits(KmApplicationLike.mContext);
        } else if (!TextUtils.isEmpty(actType) && FAV_TYPE.equals(actType)) {
            deleteAction = DELETE_FAV;
            titleBar.setTitle(getString(R.string.collect_video));
            StatisticReporter.recordFavVideoVisits(KmApplicationLike.mContext);
        }
        // The adapter is given this same list instance, so until the first page arrives the
        // activity and the adapter share it.
        recordList = new ArrayList<PlayRecordCollectEntity>();
        adapter = new RecordAdapter(editMode, recordList);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
    }

    private void loadRecords() {
        // When offline, a failed load-more only shows a toast and collapses the footer, keeping
        // the rows already shown; any other load switches to the no-network state through the
        // handler.
        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            if (2 == loadType) {
                ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
                listView.stopLoadMore();
                listView.setFooterShow(false);
            } else {
                ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
                handler.obtainMessage(MSG_NO_NETWORK).sendToTarget();
                listView.stopRefresh(false);
                listView.setFooterShow(false);
            }
        } else {
            // actType is sent as the request type and currentPage as the page number.
            ApiRequests.fetchPlayRecords(actType, currentPage, new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int statusCode, Object response) {
                    // Any response that arrives, even a failed one, ends the initial loading
                    // spinner and hides the error view.
                    loadingView.hide();
                    errorView.hide();
                    PlayRecordCollectDataEntity dataEntity = (PlayRecordCollectDataEntity) response;
                    // Records are shown only when the status is the string "200" and info is
                    // present; every other outcome falls through to the failure handling below.
                    if (dataEntity != null && "200".equals(dataEntity.getStatus())) {
                        if (dataEntity.getInfo() != null) {
                            handler.obtainMessage(MSG_SHOW_RECORDS, dataEntity.getInfo())
                                    .sendToTarget();
                        } else {
                            // If rows are already on screen they are kept and a toast reports the
                            // failure; otherwise the handler switches to the load-failed state.
                            if (adapter != null && !adapter.isEmpty()) {
                                listView.stopRefresh(false);
                                listView.stopLoadMore();
                                listView.setFooterShow(false);
                                ToastUtils.showToast(KmApplicationLike.mContext, "数据加载失败.");
                            } else {
                                handler.sendEmptyMessage(MSG_SHOW_EMPTY);
                            }
                        }
                    } else {
                        if (adapter != null && !adapter.isEmpty()) {
                            listView.stopRefresh(false);
                            listView.stopLoadMore();
                            listView.setFooterShow(false);
                            ToastUtils.showToast(KmApplicationLike.mContext, "数据加载失败.");
                        } else {
                            handler.sendEmptyMessage(MSG_SHOW_EMPTY);
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception error) {
                    // A network error follows the same rule: keep existing rows and show a toast,
                    // or show the load-failed state when the list is empty.
                    if (adapter != null && !adapter.isEmpty()) {
                        listView.stopRefresh(false);
                        listView.stopLoadMore();
                        listView.setFooterShow(false);
                        ToastUtils.showToast(KmApplicationLike.mContext, "数据加载失败.");
                    } else {
                        handler.sendEmptyMessage(MSG_SHOW_EMPTY);
                    }
                }
            });
        }
    }

    private void showRecords(PlayRecordCollectDataEntity.PlayRecordCollectInfoEntity entity) {
        // Page 1 resets the page count from the response and clears the old list before the new
        // rows are shown.
        if (currentPage == 1) {
            totalPage = entity.getPage();
            recordList.clear();
        }

        // Example with totalPage 3: after page 1, currentPage becomes 2 and hasMore is true; after
        // page 3, currentPage stays 3 and hasMore is false, so the next onLoadMore turns pull-load
        // off.
        if (currentPage < totalPage) {
            hasMore = true;
            currentPage++;
            listView.setFooterShow(false);
        } else {
            hasMore = false;
            listView.setFooterShow(false);
        }
        listView.stopLoadMore();
        listView.stopRefresh(true);
        recordList = entity.getList();
        // Load-more (2) adds the page to the adapter's list; refresh (1) and retry (5) replace it
        // with the page's list.
        switch (loadType) {
            case 1:
            case 5: // retry_refresh
            case 3:
                adapter.setRecords(recordList);
                break;
            case 2:
                adapter.appendRecords(recordList);
                break;
        }
    }

    /**
     * Used for all error and empty states: it resets the edit button to its "edit" text and
     * disables it, stops load-more, and lets the error view show the given state.
     */
    private void showLoadState(int state) {
        titleBar.getmFinish().setText(getString(R.string.play_record_collect_edit));
        titleBar.getmFinish().setClickable(false);
        titleBar.getmFinish().setSelected(false);
        loadingView.hide();
        listView.stopLoadMore();
        listView.setFooterShow(false);
        errorView.showState(state);
    }

    /**
     * Left empty because pull-to-refresh is disabled in initViews.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // hasMore comes from the page math in showRecords.
        if (hasMore) {
            listView.setFooterShow(true);
            loadType = 2;
            loadRecords();
        } else {
            // Once turned off here, pull-load is turned on again only by the favorites-changed
            // event.
            listView.setPullLoadEnable(false);
            ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.no_data));
        }
    }

    @Override
    public void onRetry() {
        // A retry restarts from page 1 with loadType 5, so the result replaces the list instead of
        // being appended.
        currentPage = 1;
        loadType = 5;
        loadRecords();
    }

    private void showDeleteConfirm(String hint) {
        DialogFactory.createDialog(this, false, "", hint, getString(R.string.dialog_confirm),
                getString(R.string.dialog_cancel), new WarningDialog.WarningListener() {
                    @Override
                    public void onConfirm() {
                        // The id "all" asks the server to delete every record of the current type.
                        ApiRequests.manageFavorite(deleteAction, "all", new SimpleResultListener() {
                            @Override
                            public void onSuccess(Call call, int statusCode, Object response) {
                                // For favorites, each record currently loaded in the adapter has
                                // its saved flag cleared and an event posted before the list is
                                // emptied; records on pages not yet loaded are not visited.
                                if (DELETE_FAV.equals(deleteAction)) {
                                    for (PlayRecordCollectEntity record : adapter.records) {
                                        AppPrefs.setVideoAddedToFav(getApplicationContext(), record.getVid(), false);
                                        EventBus.getDefault().post(new FavouriteEvent(record.getVid(), false));
                                    }
                                }
                                // clearRecords leaves edit mode, and its notify path shows the
                                // no-content state.
                                adapter.clearRecords();
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                ToastUtils.showToast(KmApplicationLike.mContext,
                                        getString(R.string.play_record_collect_delete_failure));
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    //添加 删除收藏视频后，刷新收藏夹UI
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AddDelFavVideoEvent addDelFavVideoEvent) {
        // Only the favorites page reacts: it scrolls to the top, turns pull-load back on, and
        // reloads page 1, replacing the list.
        if (addDelFavVideoEvent != null) {
            if (!TextUtils.isEmpty(actType) && FAV_TYPE.equals(actType)) {
                if (listView != null) {
                    listView.setSelection(0);
                    listView.setPullLoadEnable(true);
                }
                currentPage = 1;
                loadType = 1;
                loadRecords();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, EventBus would keep delivering events to the finished activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the thread whose Looper it was created on, and the activity creates it as a field
     * during construction; message results are applied to the activity only if it still exists.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<PlayRecordAndCollectActivity> activityRef;

        private ActivityHandler(PlayRecordAndCollectActivity activity) {
            activityRef = new WeakReference<PlayRecordAndCollectActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlayRecordAndCollectActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // An empty or failed result shows the load-failed state; the no-content state
                    // is shown separately by the adapter when its list becomes empty.
                    case MSG_SHOW_EMPTY:
                        activity.showLoadState(CommErrorView.STATE_LOAD_FAILED);
                        break;
                    case MSG_NO_NETWORK:
                        activity.showLoadState(CommErrorView.STATE_NO_NETWORK);
                        break;
                    case MSG_SHOW_RECORDS:
                        PlayRecordCollectDataEntity.PlayRecordCollectInfoEntity entity =
                                (PlayRecordCollectDataEntity.PlayRecordCollectInfoEntity) msg.obj;
                        activity.showRecords(entity);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A non-static inner class, so it can reach titleBar, deleteAction and showLoadState on the
     * activity.
     */
    private class RecordAdapter extends BaseAdapter {
        private boolean editMode;
        /**
         * May be the activity's initial list or a server page list; appendRecords and the delete
         * paths modify whichever list is current.
         */
        private List<PlayRecordCollectEntity> records;

        public RecordAdapter(boolean editMode, List<PlayRecordCollectEntity> records) {
            this.editMode = editMode;
            this.records = records;
        }

        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }

        /**
         * Adds to the current list in place, so the first page's list grows with each later page.
         */
        public void appendRecords(List<PlayRecordCollectEntity> records) {
            this.records.addAll(records);
            notifyDataSetChanged();
        }

        /**
         * Swaps in the given list itself rather than a copy.
         */
        public void setRecords(List<PlayRecordCollectEntity> records) {
            this.records = records;
            notifyDataSetChanged();
        }

        /**
         * Both the activity's and the adapter's editMode flags are reset; the notify inside
         * setEditMode then sees the empty list and shows the no-content state.
         */
        public void clearRecords() {
            this.records.clear();
            PlayRecordAndCollectActivity.this.editMode = false;
            this.setEditMode(false);
        }

        /**
         * Every data or mode change passes through here: an empty list hides clear-all and shows
         * no-content, while a non-empty list re-enables the edit button that showLoadState
         * disabled.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (records.size() == 0) {
                titleBar.getmDelete().setVisibility(View.GONE);
                showLoadState(CommErrorView.STATE_NO_CONTENT);
            } else {
                titleBar.getmFinish().setClickable(true);
                titleBar.getmFinish().setSelected(true);
            }
        }

        @Override
        public int getCount() {
            // Returns 0 when no list has been set.
            return records == null ? 0 : records.size();
        }

        @Override
        public Object getItem(int i) {
            return records.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflation and view lookups happen only for new rows; recycled rows reuse the holder
            // stored in the tag.
            if (view == null) {
                view = LayoutInflater.from(KmApplicationLike.mContext).inflate(R.layout.ys_adapter_play_record_collect_item, null);
                holder = new ViewHolder();
                holder.deleteView = (ImageView) view.findViewById(R.id.play_record_collect_delete);
                holder.picView = (ImageView) view.findViewById(R.id.play_record_collect_pic);
                holder.durationView = (TextView) view.findViewById(R.id.play_record_collect_duration);
                holder.titleView = (TextView) view.findViewById(R.id.play_record_collect_title);
                holder.authorView = (TextView) view.findViewById(R.id.play_record_collect_author);
                holder.watchTimeView = (TextView) view.findViewById(R.id.play_record_collect_watch_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final PlayRecordCollectEntity entity = (PlayRecordCollectEntity) getItem(i);
            if (entity != null) {
                // Set on every bind, because a recycled row may still carry the previous mode's
                // visibility.
                if (editMode) {
                    holder.deleteView.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteView.setVisibility(View.GONE);
                }
                holder.durationView.setText(entity.getDuration());
                holder.titleView.setText(entity.getTitle());
                holder.authorView.setText(entity.getAuthor());
                holder.watchTimeView.setText(entity.getPv());
                // Rows without a picture URL get the default image directly instead of a load
                // request.
                if (!TextUtils.isEmpty(entity.getPic())) {
                    GlideLoader.loadImageWithPlaceholderListener(KmApplicationLike.mContext, holder.picView,
                            Uri.parse(entity.getPic()), R.mipmap.ys_default_small_bg, null);
                } else {
                    holder.picView.setImageResource(R.mipmap.ys_default_small_bg);
                }
                // A new listener is attached on every bind so the click acts on this row's entity,
                // not on the entity a recycled view showed before.
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletes only this video, using the delete type of the current page.
                        ApiRequests.manageFavorite(deleteAction, entity.getVid(), new SimpleResultListener() {
                            @Override
                            public void onSuccess(Call call, int statusCode, Object response) {
                                // The saved favorite flag is cleared and FavouriteEvent is posted
                                // only when favorites are being deleted.
                                //视频收藏状态改变后，发送event
                                if (DELETE_FAV.equals(deleteAction)) {
                                    AppPrefs.setVideoAddedToFav(getApplicationContext(), entity.getVid(), false);
                                    EventBus.getDefault().post(new FavouriteEvent(entity.getVid(), false));
                                }
                                // Removes the row by object identity; when the last row goes,
                                // clearRecords also leaves edit mode.
                                records.remove(entity);
                                if (records.isEmpty()) {
                                    clearRecords();
                                } else {
                                    notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onError(Call call, Exception error) {
                                ToastUtils.showToast(KmApplicationLike.mContext,
                                        getString(R.string.play_record_collect_delete_failure));
                            }
                        });
                    }
                });
            }
            return view;
        }
    }

    /**
     * Caches a row's child views so getView does not look them up again for recycled rows.
     */
    class ViewHolder {
        ImageView deleteView;
        ImageView picView;
        TextView durationView;
        TextView titleView;
        TextView authorView;
        TextView watchTimeView;
    }
}
