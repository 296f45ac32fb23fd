/*
 * Shows a two-pane follow picker: a category list, and beside it the follows of the selected
 * category, each with a follow toggle. Once the views are set up, it requests discovery data for
 * the type passed to newInstance. Results go through MainHandler, which either shows an error
 * state or fills cateTitles and followsByTitle and selects the first category. Tapping a category
 * points the follow adapter at that title's list. Follow toggles and FollowEvents from the
 * EventBus both update the is_follow flag of entries in the shown list, and row and button clicks
 * are reported to FollowStats and EventTracker.
 */
package com.km.video.fragment;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.analytics.EventTracker;
import com.km.video.callback.StateListener;
import com.km.video.entity.follow.DiscoveryDataEntity;
import com.km.video.entity.follow.FollowEntity;
import com.km.video.eventbus.FollowEvent;
import com.km.video.base.BaseFragment;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.InteractionHelper;
import com.km.video.helper.Navigator;
import com.km.video.api.FollowApi;
import com.km.video.statistic.FollowStats;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.LoadingTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the item-click listener for the category list and the retry listener for the error
 * view.
 */
public class AddFollowFragment extends BaseFragment implements AdapterView.OnItemClickListener, CommErrorView.OnRetryListener {


    /**
     * Message codes handled by MainHandler: load failure, no network, and data ready with the info
     * entity carried in obj.
     */
    private static final int MSG_FAILED = 0;
    private static final int MSG_NO_NETWORK = 1;
    private static final int MSG_DATA = 3;
    //type参数
    private static final String ARG_TYPE = "type";
    private ListView cateList, followList;
    private CommLoading loadingView;
    private CommErrorView errorView;
    /**
     * Category entries of the last successful response; showDiscovery replaces this reference with
     * the new response's list.
     */
    private List<DiscoveryDataEntity.DiscoveryEntity> discoveryList;
    private List<String> cateTitles;
    /**
     * Maps each category title to its follow list; a repeated title keeps only the last list, so
     * every row with that title shows it.
     */
    private Map<String, List<FollowEntity>> followsByTitle;
    private FollowAdapter followAdapter;
    private CateAdapter cateAdapter;
    /**
     * The list shown in followList; it is the same object stored in followsByTitle, so flag
     * changes made through it are still there when the user switches away and back.
     */
    private List<FollowEntity> currentFollows;
    /**
     * Discovery type read from the arguments in onCreate and sent with every getDiscovery request.
     */
    private String type;
    /**
     * Category labels sent to stats: authorLabel for pub_account entries, albumLabel for every
     * other type.
     */
    private final String authorLabel = "作者";
    private final String albumLabel = "专辑";

    /**
     * Created at field initialisation, so its messages run on the looper of the thread that
     * constructs the fragment.
     */
    private MainHandler handler = new MainHandler(this);

    /**
     * Stores type in the arguments bundle so it comes back when the system recreates the fragment;
     * onCreate reads it from there, and getArguments() would be null for an instance not built
     * here.
     */
    public static AddFollowFragment newInstance(String type) {
        AddFollowFragment fragment = new AddFollowFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString(ARG_TYPE);
        // Paired with unregister in onDestroy; onEventMainThread receives FollowEvents only
        // between those two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ys_fragment_add_follow;
    }


    @Override
    public void initViews(View parentView, Bundle savedInstance) {
        cateList = (ListView) findView(R.id.discovery_cate_list);
        followList = (ListView) findView(R.id.discovery_follow_list);
        loadingView = (CommLoading) findView(R.id.discovery_commloading);
        // Shown before the request starts; the success callback or showState on any failure
        // message hides it again.
        loadingView.show();
        errorView = (CommErrorView) findView(R.id.discovery_commerror);
        errorView.setOnRetryListener(this);
        // The collections and category adapter must exist before loadData, because the data
        // message fills them in showDiscovery.
        initAdapters();
        loadData();
        FollowStats.trackDiscoveryVisits(KmApplicationLike.mContext);
    }

    private void initAdapters() {

        discoveryList = new ArrayList<>();
        currentFollows = new ArrayList<>();
        cateTitles = new ArrayList<>();
        followsByTitle = new HashMap<>();
        cateAdapter = new CateAdapter(cateTitles);
        cateList.setAdapter(cateAdapter);
        cateList.setOnItemClickListener(this);
    }

    private void loadData() {
        // With no network, no request is made: a toast appears and MSG_NO_NETWORK switches the
        // error view to its no-network state.
        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
            handler.obtainMessage(MSG_NO_NETWORK).sendToTarget();
        } else {
            FollowApi.getDiscovery(type, new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int statusCode, Object discoveryData) {
                    // Responses that arrive after detach are dropped, since updating views and
                    // calling getString need an attached fragment.
                    if (detached) {
                        return;
                    }
                    loadingView.hide();
                    errorView.hide();
                    DiscoveryDataEntity data = (DiscoveryDataEntity) discoveryData;
                    // Only status "200" counts as success. A success with null info shows the
                    // no-content state directly; any other status or a null body posts MSG_FAILED.
                    if (data != null && "200".equals(data.getStatus())) {
                        if (data.getInfo() != null) {
                            handler.obtainMessage(MSG_DATA, data.getInfo()).sendToTarget();
                        } else {
                            errorView.showState(CommErrorView.STATE_NO_CONTENT);
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_FAILED);
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    if (detached) {
                        return;
                    }
                    handler.sendEmptyMessage(MSG_FAILED);
                }
            });
        }
    }

    /**
     * Rebuilds both panes from a fresh response. Example: titles A and B yield cateTitles [A, B]
     * and followsByTitle {A: listA, B: listB}; row A is highlighted and followList shows listA.
     */
    private void showDiscovery(DiscoveryDataEntity.DiscoveryInfoEntity infoEntity) {
        discoveryList.clear();
        followsByTitle.clear();
        cateTitles.clear();
        discoveryList = infoEntity.getList();
        for (DiscoveryDataEntity.DiscoveryEntity discovery : discoveryList) {
            cateTitles.add(discovery.getTitle());
            followsByTitle.put(discovery.getTitle(), discovery.getList());
        }
        // setTitles does not notify; the setSelectedIndex call right after it redraws the category
        // list with the new titles and moves the highlight back to the first row.
        cateAdapter.setTitles(cateTitles);
        cateAdapter.setSelectedIndex(0);
        // An empty category list shows the no-content state and returns before any follow adapter
        // is built.
        if (cateTitles.isEmpty()) {
            errorView.showState(CommErrorView.STATE_NO_CONTENT);
            return;
        }
        currentFollows = followsByTitle.get(cateTitles.get(0));
        // A new FollowAdapter is created for each response; later category taps reuse it through
        // setFollows.
        followAdapter = new FollowAdapter(currentFollows);
        followAdapter.setType(cateTitles.get(0));
        followList.setAdapter(followAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((CateAdapter) parent.getAdapter()).setSelectedIndex(position);
        String cate = cateTitles.get(position);
        currentFollows = followsByTitle.get(cate);
        followAdapter.setFollows(currentFollows);
        // The adapter's type becomes the category title, which its click handlers send to
        // FollowStats.
        followAdapter.setType(cate);
        // Scrolls back to the top only when the new list has rows.
        if (currentFollows != null && currentFollows.size() > 0) {
            followList.setSelection(0);
        }
    }

    @Override
    public void onRetry() {
        loadData();
    }

    class CateViewHolder {
        RelativeLayout container;
        TextView titleView;
    }

    /**
     * Draws the category titles and marks the row at selectedIndex, which starts at 0.
     */
    class CateAdapter extends BaseAdapter {

        private List<String> titles;
        private int selectedIndex;

        private CateAdapter(List<String> titles) {
            this.titles = titles;
        }

        private void setTitles(List<String> titles) {
            this.titles = titles;
        }

        private void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return titles == null ? 0 : titles.size();
        }

        @Override
        public Object getItem(int position) {
            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CateViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(KmApplicationLike.mContext).inflate(R.layout.ys_adapter_discovery_cate_item, null);
                holder = new CateViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.discovery_cate_title);
                holder.container = (RelativeLayout) convertView.findViewById(R.id.discovery_cate_item_container);
                convertView.setTag(holder);
            } else {
                holder = (CateViewHolder) convertView.getTag();
            }
            // Each bind sets both the selected and the unselected state, because a recycled view
            // may still carry the state of the row it showed before.
            if (selectedIndex == position) {
                holder.titleView.setSelected(true);
                holder.container.setBackgroundResource(R.color.color_ffffff);
            } else {
                holder.titleView.setSelected(false);
                holder.container.setBackgroundResource(R.color.color_f2f3f5);
            }
            holder.titleView.setText(titles.get(position));
            return convertView;
        }
    }

    private void showState(int status) {
        loadingView.hide();
        errorView.showState(status);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FollowEvent event) {
        // Events without an id are ignored.
        if (event == null || TextUtils.isEmpty(event.getId())) {
            return;
        }
        String id = event.getId();
        if (currentFollows == null || currentFollows.size() <= 0) {
            return;
        }
        for (FollowEntity ff : currentFollows) {
            if (id.equals(ff.id)) {
                ff.setIs_follow(String.valueOf(event.getAction()));
                followAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Ends the registration made in onCreate, so the bus stops delivering events to this
        // fragment and no longer holds it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    class FollowViewHolder {
        RelativeLayout container;
        ImageView icon;
        TextView nameView;
        TextView infoView;
        LoadingTextView actionButton;
    }

    /**
     * Draws the follow entries of the selected category. Inside this class, type means the
     * adapter's own field, the category title, not the fragment's discovery type.
     */
    class FollowAdapter extends BaseAdapter {

        private List<FollowEntity> follows;
        private String type;

        private FollowAdapter(List<FollowEntity> follows) {
            this.follows = follows;
        }

        private void appendFollows(List<FollowEntity> followEntities) {
            follows.addAll(followEntities);
            notifyDataSetChanged();
        }

        /**
         * Switches to another list object without copying it; null is allowed and counts as zero
         * rows.
         */
        private void setFollows(List<FollowEntity> follows) {
            this.follows = follows;
            notifyDataSetChanged();
        }

        private void setType(String type) {
            this.type = type;
        }


        @Override
        public int getCount() {
            return follows == null ? 0 : follows.size();
        }

        @Override
        public Object getItem(int position) {
            return follows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FollowViewHolder holder;
            // Each row view is inflated once and its child views are cached in a FollowViewHolder
            // tag; recycled views reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(KmApplicationLike.mContext).inflate(R.layout.ys_adapter_add_follow_item, null);
                holder = new FollowViewHolder();
                holder.container = (RelativeLayout) convertView.findViewById(R.id.add_follow_item_container);
                holder.icon = (ImageView) convertView.findViewById(R.id.add_follow_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.add_follow_name);
                holder.infoView = (TextView) convertView.findViewById(R.id.add_follow_info);
                holder.actionButton = (LoadingTextView) convertView.findViewById(R.id.add_follow_btn);
                convertView.setTag(holder);
            } else {
                holder = (FollowViewHolder) convertView.getTag();
            }
            final FollowEntity follow = follows.get(position);
            // Final copies let the click listeners below reach this row's views and entity.
            final FollowViewHolder actionHolder = holder;
            if (follow != null) {
                holder.nameView.setText(follow.name);
                // follow_info is formatted with the video count first and the fan count second.
                holder.infoView.setText(String.format(getString(R.string.follow_info), follow.videos, follow.fans));
                // pub_account entries get a circular image with the circular placeholder; every
                // other type uses the album loader and the album placeholder. An empty image URL
                // sets the placeholder directly.
                if ("pub_account".equals(follow.type)) {
                    if (!TextUtils.isEmpty(follow.image)) {
                        GlideLoader.loadCircleImage(getActivity(), holder.icon, Uri.parse(follow.image), R.mipmap.ys_default_circle);
                    } else {
                        holder.icon.setImageResource(R.mipmap.ys_default_circle);
                    }
                } else {
                    if (!TextUtils.isEmpty(follow.image)) {
                        GlideLoader.loadUriOrGif(getActivity(), holder.icon, Uri.parse(follow.image), R.mipmap.ys_default_album);
                    } else {
                        holder.icon.setImageResource(R.mipmap.ys_default_album);
                    }
                }
                // A row tap opens the topic or personal page for pub_account entries and the album
                // detail otherwise. It then reports the label, id, name and the adapter's category
                // title.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String category;
                        if ("pub_account".equals(follow.type)) {
                            Navigator.openTopicOrPersonalPage(getActivity(), follow.id, follow.type, follow.image);
                            category = authorLabel;
                        } else {
                            Navigator.openAlbumDetail(getActivity(), follow.name, follow.id);
                            category = albumLabel;
                        }
                        FollowStats.trackFollowContentClick(KmApplicationLike.mContext,
                                category,
                                follow.id,
                                follow.name,
                                type);
                    }
                });
                // The button text and selected state follow the current is_follow flag, and the
                // loading colour is set to match.
                if (follow.is_follow()) {
                    holder.actionButton.setText(getString(R.string.has_followed));
                    holder.actionButton.setSelected(true);
                    holder.actionButton.setLoadingColor(R.color.color_ffd53d);
                } else {
                    holder.actionButton.setText(getString(R.string.follow_default));
                    holder.actionButton.setSelected(false);
                    holder.actionButton.setLoadingColor(R.color.color_ffffff);
                }
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the button, id, type and current flag to toggleFollow. onShow
                        // marks the entry followed and onHide marks it unfollowed; both update the
                        // button and the entity, so a later redraw matches.
                        InteractionHelper.toggleFollow(getActivity(), new StateListener() {
                            @Override
                            public void onShow() {
                                // Skipped after detach, because getString fails without an
                                // attached fragment.
                                if (detached) {
                                    return;
                                }
                                actionHolder.actionButton.setText(getString(R.string.has_followed));
                                actionHolder.actionButton.setSelected(true);
                                follow.setIs_follow("1");
                                String statName;
                                // Follow stats depend on the type: a pub-account or album counter,
                                // plus an EventTracker event whose name is a format string filled
                                // with the matching label.
                                if ("pub_account".equals(follow.type)) {
                                    FollowStats.trackPubAccountFollowClick(KmApplicationLike.mContext);
                                    statName = String.format(getString(R.string.km_statistic_add_fav_account_click), authorLabel);
                                } else {
                                    FollowStats.trackAlbumFollowClick(KmApplicationLike.mContext);
                                    statName = String.format(getString(R.string.km_statistic_add_fav_account_click), albumLabel);
                                }
                                EventTracker.baseEvent().setAction("follow").setEvent(statName).send();
                            }

                            @Override
                            public void onHide() {
                                if (detached) {
                                    return;
                                }
                                actionHolder.actionButton.setText(getString(R.string.follow_default));
                                actionHolder.actionButton.setSelected(false);
                                follow.setIs_follow("0");
                            }

                            @Override
                            public void onRefresh() {

                            }
                        }, actionHolder.actionButton, follow.id, follow.type, follow.is_follow());
                        // The follow-button click is reported right after the toggle starts,
                        // whatever its outcome.
                        String category;
                        if ("pub_account".equals(follow.type)) {
                            category = authorLabel;
                        } else {
                            category = albumLabel;
                        }
                        FollowStats.trackFollowBtnClick(KmApplicationLike.mContext,
                                category,
                                follow.id,
                                follow.name,
                                type);
                    }
                });
            }

            return convertView;
        }
    }


    /**
     * A static class holding a weak reference, so queued messages do not keep the fragment
     * reachable; if the fragment has been collected, the message is dropped.
     */
    private static class MainHandler extends Handler {

        private WeakReference<AddFollowFragment> fragmentRef;

        private MainHandler(AddFollowFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddFollowFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_FAILED:
                    fragment.showState(CommErrorView.STATE_LOAD_FAILED);
                    break;
                case MSG_NO_NETWORK:
                    fragment.showState(CommErrorView.STATE_NO_NETWORK);
                    break;

                case MSG_DATA:
                    // obj carries the info entity posted by loadData's success callback.
                    fragment.showDiscovery((DiscoveryDataEntity.DiscoveryInfoEntity) msg.obj);
                    break;

                default:
                    break;
            }
        }
    }
}
