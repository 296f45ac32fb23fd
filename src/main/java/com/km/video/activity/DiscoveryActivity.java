/*
 * A discovery screen with two lists: the categories, and the accounts or topics of the selected
 * category. loadData checks the network, requests the discovery data through FollowApi and posts
 * the outcome to messageHandler. The handler either shows an error state or calls
 * bindDiscoveryInfo, which fills cateNames and followMap, keyed by category title. Selecting a
 * category swaps currentFollowList into the follow adapter, and follow buttons toggle state
 * through InteractionHelper. FollowEvent broadcasts update the shown list while the activity is
 * registered with EventBus, between onCreate and onDestroy.
 */
package com.km.video.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.entity.follow.DiscoveryDataEntity;
import com.km.video.entity.follow.FollowEntity;
import com.km.video.entity.follow.FollowFansEntity;
import com.km.video.eventbus.FollowEvent;
import com.km.video.api.FollowApi;
import com.km.video.helper.InteractionHelper;
import com.km.video.helper.Navigator;
import com.km.video.statistic.FollowStats;
import com.km.video.callback.StateListener;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.CommTitle;
import com.km.video.widget.LoadingTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发现
 */

public class DiscoveryActivity extends BaseActivity implements AdapterView.OnItemClickListener, CommErrorView.OnRetryListener {
    private CommTitle titleBar;

    private CommErrorView errorView;
    private CommLoading loadingView;

    private ListView cateList;
    private ListView followList;

    private CateAdapter cateAdapter;
    private FollowAdapter followAdapter;

    /**
     * Replaced by the server list in bindDiscoveryInfo; the initial empty list gives the first
     * clear() a target.
     */
    private List<DiscoveryDataEntity.DiscoveryEntity> discoveryEntities;
    /**
     * The list the follow adapter shows. It is the same object stored in followMap, so flags
     * changed through it persist when the category is selected again.
     */
    private List<FollowFansEntity> currentFollowList;
    /**
     * The same list object cateAdapter holds from initData on; bindDiscoveryInfo clears and
     * refills it in place, and category row positions index into it.
     */
    private List<String> cateNames;
    /**
     * Maps a category title to its follow entries. If a title repeats, put keeps only the later
     * list, and both rows then show it.
     */
    private Map<String, List<FollowFansEntity>> followMap;

    /**
     * MSG_LOAD_EMPTY is sent on the no-network path and shows the STATE_NO_NETWORK state, not an
     * empty state.
     */
    public final int MSG_LOAD_ERROR = 0x0000;
    public final int MSG_LOAD_EMPTY = 0x0001;
    public final int MSG_SHOW_INFO = 0x0003;

    /**
     * A Handler built without arguments binds to the looper of the thread that constructs the
     * activity, the main thread, so results from the network callback reach the views through it.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_ERROR:
                    showStatus(CommErrorView.STATE_LOAD_FAILED);
                    break;
                case MSG_LOAD_EMPTY:
                    showStatus(CommErrorView.STATE_NO_NETWORK);
                    break;
                case MSG_SHOW_INFO:
                    // msg.obj carries the info entity that loadData's success branch put there.
                    DiscoveryDataEntity.DiscoveryInfoEntity infoEntity = (DiscoveryDataEntity.DiscoveryInfoEntity) msg.obj;
                    bindDiscoveryInfo(infoEntity);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_discovery_activity);
        // Paired with unregister in onDestroy. Without it, FollowEvent is never delivered
        // here.
        EventBus.getDefault().register(this);
        initViews();
        initData();
        loadData();
        FollowStats.trackDiscoveryVisits(KmApplicationLike.mContext);
    }

    private void initViews() {
        initTitle();
        cateList = (ListView) findViewById(R.id.discovery_cate_list);
        followList = (ListView) findViewById(R.id.discovery_follow_list);

        loadingView = (CommLoading) findViewById(R.id.discovery_commloading);
        loadingView.show();
        errorView = (CommErrorView) findViewById(R.id.discovery_commerror);
        errorView.setOnRetryListener(this);

    }

    private void initTitle() {
        titleBar = (CommTitle) findViewById(R.id.discovery_title);
        titleBar.setBackImg(R.mipmap.ys_ic_nav_back);
        titleBar.setTitle(getString(R.string.discovery_title));
        titleBar.setRightImageResource(R.mipmap.ys_ic_search);
        titleBar.getRightBtn().setVisibility(View.VISIBLE);
        titleBar.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscoveryActivity.this.finish();
            }
        });
        titleBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openSearch(DiscoveryActivity.this);
            }
        });
    }

    private void initData() {
        discoveryEntities = new ArrayList<DiscoveryDataEntity.DiscoveryEntity>();
        currentFollowList = new ArrayList<FollowFansEntity>();
        cateNames = new ArrayList<>();
        followMap = new HashMap<>();
        cateAdapter = new CateAdapter(cateNames);
        cateList.setAdapter(cateAdapter);
        cateList.setOnItemClickListener(this);
    }

    private void loadData() {
        // Without a network it stops before any request, with a toast plus the no-network state;
        // the retry button calls loadData again.
        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
            messageHandler.obtainMessage(MSG_LOAD_EMPTY).sendToTarget();
            return;
        }
        FollowApi.getDiscovery("", new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int errorType, Object errors) {
                // The loading and error views are hidden before the result is checked; a failure
                // then shows the error view again through MSG_LOAD_ERROR.
                loadingView.hide();
                errorView.hide();
                // The third callback parameter carries the parsed response object, which is cast
                // here to DiscoveryDataEntity.
                DiscoveryDataEntity entity = (DiscoveryDataEntity) errors;

                // Status is compared as the string "200"; a null entity or any other status counts
                // as a load failure.
                if (entity != null && "200".equals(entity.getStatus()) ) {
                    if (entity.getInfo() != null) {
                        messageHandler.obtainMessage(MSG_SHOW_INFO, entity.getInfo()).sendToTarget();
                    } else {
                        // A successful response without info shows the no-content state directly,
                        // not through the handler.
                        errorView.showState(CommErrorView.STATE_NO_CONTENT);
                    }
                } else {
                    messageHandler.sendEmptyMessage(MSG_LOAD_ERROR);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                messageHandler.sendEmptyMessage(MSG_LOAD_ERROR);
            }
        });
    }

    private void bindDiscoveryInfo(DiscoveryDataEntity.DiscoveryInfoEntity infoEntity) {
        // cateNames and followMap are cleared and refilled in place because the adapter and
        // onItemClick keep references to them; discoveryEntities is replaced by the server list.
        discoveryEntities.clear();
        followMap.clear();
        cateNames.clear();
        discoveryEntities = infoEntity.getList();
        for (DiscoveryDataEntity.DiscoveryEntity discoveryEntity : discoveryEntities) {
            cateNames.add(discoveryEntity.getTitle());
            // Each FollowEntity is wrapped in a new FollowFansEntity, so the follow flags live on
            // these wrappers.
            List<FollowFansEntity> follows = new ArrayList<FollowFansEntity>();
            for (FollowEntity follow : discoveryEntity.getList()) {
                follows.add(new FollowFansEntity(follow));
            }
            followMap.put(discoveryEntity.getTitle(), follows);
        }
        cateAdapter.setCateNames(cateNames);
        // Resets the highlight to the first category on every load, a retry included.
        cateAdapter.setSelectedIndex(0);

        // With no categories, currentFollowList is null and the follow list shows zero rows.
        currentFollowList = cateNames.isEmpty() ? null : followMap.get(cateNames.get(0));
        // followAdapter exists only after the first bind. Before that, currentFollowList is empty,
        // so onEventMainThread never reaches the adapter.
        followAdapter = new FollowAdapter(currentFollowList);
        followList.setAdapter(followAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the clicked list's adapter; position indexes cateNames, whose order matches the
        // category rows.
        CateAdapter cateAdapter = (CateAdapter) parent.getAdapter();
        cateAdapter.setSelectedIndex(position);
        String cateName = cateNames.get(position);
        currentFollowList = followMap.get(cateName);
        followAdapter.setEntities(currentFollowList);
        // Scrolls the follow list back to its top on each category change that has rows.
        if (currentFollowList != null && currentFollowList.size() > 0) {
            followList.setSelection(0);
        }
    }

    @Override
    public void onRetry() {
        loadData();
    }

    /**
     * Holds the activity's cateNames list itself, so refills of that list appear after
     * notifyDataSetChanged, which setSelectedIndex triggers.
     */
    class CateAdapter extends BaseAdapter {
        private List<String> cateNames;
        private int selectedIndex;

        public CateAdapter(List<String> cateNames) {
            this.cateNames = cateNames;
        }

        public void setCateNames(List<String> cateNames) {
            this.cateNames = cateNames;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return cateNames == null ? 0 : cateNames.size();
        }

        @Override
        public Object getItem(int position) {
            return cateNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CateHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(KmApplicationLike.mContext).inflate(R.layout.ys_discovery_cate_item, null);
                holder = new CateHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.discovery_cate_title);
                holder.container = (RelativeLayout) convertView.findViewById(R.id.discovery_cate_item_container);
                convertView.setTag(holder);
            } else {
                holder = (CateHolder) convertView.getTag();
            }
            // Both branches set the title state and the background because rows are recycled; the
            // selected row gets one color and the others the alternate color.
            if (selectedIndex == position) {
                holder.titleView.setSelected(true);
                holder.container.setBackgroundResource(R.color.color_ffffff);
            } else {
                holder.titleView.setSelected(false);
                holder.container.setBackgroundResource(R.color.color_eeeeee);
            }
            holder.titleView.setText(cateNames.get(position));
            return convertView;
        }
    }

    class CateHolder {
        RelativeLayout container;
        TextView titleView;
    }

    /**
     * entities may be null when there are no categories, and getCount then reports zero;
     * appendEntities adds to the held list, which is also the list stored in followMap.
     */
    class FollowAdapter extends BaseAdapter {
        private List<FollowFansEntity> entities;

        public FollowAdapter(List<FollowFansEntity> entities) {
            this.entities = entities;
        }

        public void appendEntities(List<FollowFansEntity> entityList) {
            entities.addAll(entityList);
            notifyDataSetChanged();
        }

        public void setEntities(List<FollowFansEntity> entities) {
            this.entities = entities;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return entities == null ? 0 : entities.size();
        }

        @Override
        public Object getItem(int position) {
            return entities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FollowHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(KmApplicationLike.mContext).inflate(R.layout.ys_discovery_pubaccount_topic_item, null);
                holder = new FollowHolder();
                holder.container = (RelativeLayout)convertView.findViewById(R.id.pubaccount_topic_item_container);
                holder.titleView = (TextView) convertView.findViewById(R.id.pubaccount_topic_title);
                holder.descView = (TextView) convertView.findViewById(R.id.pubaccount_topic_desc);
                holder.followButton = (LoadingTextView) convertView.findViewById(R.id.pubaccount_topic_follow);
                convertView.setTag(holder);
            } else {
                holder = (FollowHolder) convertView.getTag();
            }
            // Row listeners capture this entity. Because the same object lives in followMap, a
            // follow flag set in the callbacks survives scrolling and category switches.
            final FollowFansEntity entity = entities.get(position);
            if (entity != null) {
                holder.titleView.setText(entity.getTitle());
                holder.descView.setText(entity.getDesc());
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.openTopicOrPersonalPage(DiscoveryActivity.this, entity.getId(), entity.getType(), "");
                        // Click tracking passes one label for entries of type "topic" and another
                        // for every other type.
                        if ("topic".equals(entity.getType())) {
                            FollowStats.trackFollowContentClick(KmApplicationLike.mContext, "专辑", entity.getId(), entity.getTitle(), "");
                        } else {
                            FollowStats.trackFollowContentClick(KmApplicationLike.mContext, "作者", entity.getId(), entity.getTitle(), "");
                        }
                    }
                });
                // Text, selection and loading color are set in both branches because a recycled
                // row may still carry another entry's state.
                if (entity.is_follow()) {
                    holder.followButton.setText(getString(R.string.has_followed));
                    holder.followButton.setSelected(true);
                    holder.followButton.setLoadingColor(R.color.color_ffd53d);
                } else {
                    holder.followButton.setText(getString(R.string.follow_default));
                    holder.followButton.setSelected(false);
                    holder.followButton.setLoadingColor(R.color.color_ffffff);
                }
                final FollowHolder finalHolder = holder;
                holder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // toggleFollow receives the entry's current follow flag. onShow marks the
                        // row and entity followed with "1" and records a type-specific stat, and
                        // onHide marks them "0".
                        InteractionHelper.toggleFollow(DiscoveryActivity.this, new StateListener() {
                            @Override
                            public void onShow() {
                                finalHolder.followButton.setText(getString(R.string.has_followed));
                                finalHolder.followButton.setSelected(true);
                                entity.setIs_follow("1");
                                if ("topic".equals(entity.getType())) {
                                    FollowStats.trackAlbumFollowClick(KmApplicationLike.mContext);
                                } else {
                                    FollowStats.trackPubAccountFollowClick(KmApplicationLike.mContext);
                                }
                            }

                            @Override
                            public void onHide() {
                                finalHolder.followButton.setText(getString(R.string.follow_default));
                                finalHolder.followButton.setSelected(false);
                                entity.setIs_follow("0");
                            }

                            @Override
                            public void onRefresh() {

                            }
                        }, finalHolder.followButton, entity.getId(), entity.getType(), entity.is_follow());
                    }
                });
            }

            return convertView;
        }
    }

    class FollowHolder {
        RelativeLayout container;
        TextView titleView;
        TextView descView;
        LoadingTextView followButton;
    }

    /**
     * Any error state also hides the loading view first.
     */
    private void showStatus(int actionStatus) {
        loadingView.hide();
        errorView.showState(actionStatus);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FollowEvent event) {
        String id = event.getId();
        // Only entries in the shown category are updated; matching stops at the first entry with
        // the same id, and the event's action is stored as the flag through String.valueOf.
        // Entries in other categories keep their old flag.
        if (event != null && !TextUtils.isEmpty(id) && currentFollowList != null && currentFollowList.size() > 0) {
            for (FollowFansEntity entity : currentFollowList) {
                if (id.equals(entity.getId())) {
                    entity.setIs_follow(String.valueOf(event.getAction()));
                    followAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate; after it, FollowEvent is no longer delivered
        // here.
        EventBus.getDefault().unregister(this);
    }
}
