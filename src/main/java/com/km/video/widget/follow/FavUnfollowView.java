/*
 * Shows recommended tags in pages of five with a checkbox per row, a header button that cycles
 * pages, and footer buttons for more, login and following. setData copies the tags and calls
 * refreshTags, which splits them into pages, picks the current page and fills topicIds and
 * accountIds with every id on it, so each shown tag starts selected. Row checkboxes add or remove
 * ids in those two lists, and the follow button hands both lists, joined, to
 * OnFollowClickListener. setData must run before the exchange button is tapped, since tagPages is
 * created only there, and a listener must be set before the follow button is tapped.
 */
package com.km.video.widget.follow;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.entity.follow.FollowFansEntity;
import com.km.video.helper.Navigator;
import com.km.video.statistic.FollowStats;
import com.km.video.helper.UserSessionHelper;
import com.km.video.utils.StringUtils;
import com.km.video.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class FavUnfollowView extends RelativeLayout implements View.OnClickListener{
    private XListView tagList;
    private OnFollowClickListener followListener;
    private Context context;
    private List<FollowFansEntity> tags;
    private TagAdapter adapter;
    /**
     * Rows per page; tags beyond the last full page are put in no page.
     */
    private final int pageSize = 5;
    /**
     * Index into tagPages; kept across setData calls and wrapped to 0 when out of range.
     */
    private int pageIndex = 0;
    /**
     * Full pages of tags, each a subList view of the tags list.
     */
    private List<List<FollowFansEntity>> tagPages;
    private List<FollowFansEntity> currentTags;
    private TextView loginView;
    private TextView exchangeView;
    /**
     * Ids selected for following, split by tag type; the adapter reads and edits them and the
     * follow button sends them.
     */
    private List<String> topicIds;
    private List<String> accountIds;

    public FavUnfollowView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public FavUnfollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public FavUnfollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    @TargetApi(21)
    public FavUnfollowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    public void setOnFollowClickListener(OnFollowClickListener followListener) {
        this.followListener = followListener;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View localview = inflater.inflate(R.layout.ys_fav_unfollow_view, this);
        tagList = (XListView) localview.findViewById(R.id.main_fav_rec_list);

        // 列表头
        View header = LayoutInflater.from(getContext()).inflate(R.layout.ys_fav_unfollow_listview_header, null);
        exchangeView = (TextView) header.findViewById(R.id.main_fav_exchange);
        exchangeView.setOnClickListener(this);

        // 列表尾
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.ys_fav_unfollow_listview_footer, null);
        // 更多
        footer.findViewById(R.id.main_fav_more).setOnClickListener(this);
        // 订阅选中的标签
        footer.findViewById(R.id.main_fav_follow).setOnClickListener(this);
        // 登录
        loginView = (TextView) footer.findViewById(R.id.main_fav_login);
        loginView.setText(Html.fromHtml(context.getString(R.string.main_fav_follow_login)));
        loginView.setOnClickListener(this);
        // 添加列表头
        tagList.addHeaderView(header);
        // 添加列表尾
        tagList.addFooterView(footer);

        // Pull-to-refresh and load-more are both off; the list only shows one page at a time.
        tagList.setPullRefreshEnable(false);
        tagList.setPullLoadEnable(false);
        tags = new ArrayList<>();
    }

    /**
     * 设置列表数据
     */
    public void setData(List<FollowFansEntity> tags) {
        // Contents are copied into the existing tags list rather than keeping the caller's list.
        this.tags.clear();
        this.tags.addAll(tags);
        refreshTags();
        // 刷新登录状态
        updateLoginVisibility();
    }

    public void updateLoginVisibility() {
        // The login link shows only while no user session exists.
        if (UserSessionHelper.isLoggedIn(KmApplicationLike.mContext)) {
            loginView.setVisibility(View.GONE);
        } else {
            loginView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新推荐标签
     */
    private void refreshTags() {
        // Fresh lists on every refresh; the ids are then refilled from the chosen page.
        currentTags = new ArrayList<>();
        topicIds = new ArrayList<>();
        accountIds = new ArrayList<>();
        if (tags != null) {
            splitIntoPages(tags);
            // The exchange button is shown only when there are at least two pages to switch
            // between.
            if (tagPages.size() < 2) {
                exchangeView.setVisibility(View.GONE);
            } else {
                exchangeView.setVisibility(View.VISIBLE);
            }
            if (tagPages.size() > 0) {
                // A pageIndex left over from a longer list wraps back to the first page.
                if (pageIndex >= tagPages.size()) {
                    pageIndex = 0;
                }
                currentTags.addAll(tagPages.get(pageIndex));
            } else {
                // With fewer than five tags there are no pages, so all tags are shown; e.g. 3 tags
                // give 0 pages and 3 rows, while 12 tags give 2 pages and the last 2 tags are not
                // shown.
                currentTags.addAll(tags);
            }
            // Every id on the shown page is collected, so all rows start checked.
            collectIds(currentTags);
            // A new adapter is built on each refresh, while exchange clicks reuse it and only
            // notify it.
            adapter = new TagAdapter(currentTags);
            tagList.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_fav_more:
                Navigator.openAddFollow(context);
                FollowStats.trackToAddFollowClick(KmApplicationLike.mContext);
                break;
            case R.id.main_fav_follow:
                // Submits the two id lists joined by StringUtils.joinWithComma.
                followListener.onFollow(StringUtils.joinWithComma(topicIds), StringUtils.joinWithComma(accountIds));
                break;
            case R.id.main_fav_login:
                Navigator.openLogin(context);
                break;
            case R.id.main_fav_exchange:
                // 有标签页才进行换一换操作
                if (tagPages.size() > 0) {
                    // Cycles through the pages: with 3 pages the index runs 0, 1, 2, 0.
                    pageIndex++;
                    if (pageIndex >= tagPages.size()) {
                        pageIndex = 0;
                    }
                    // 重置集合
                    currentTags.clear();
                    topicIds.clear();
                    accountIds.clear();
                    currentTags.addAll(tagPages.get(pageIndex));
                    collectIds(currentTags);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * 分页五条每页
     */
    private void splitIntoPages(List<FollowFansEntity> tags) {
        tagPages = new ArrayList<>();
        if (tags != null) {
            // Integer division keeps only full pages: 12 tags give 12 / 5 = 2 pages covering items
            // 0 to 9.
            int pageCount = tags.size() / pageSize;
            for (int i = 0; i < pageCount; i++) {
                tagPages.add(tags.subList(i * pageSize, (i + 1) * pageSize));
            }
        }
    }

    /**
     * 分类标签
     */
    private void collectIds(List<FollowFansEntity> tags) {
        for (int i = 0; i < tags.size(); i++) {
            // Only the types "topic" and "pub_account" are collected; any other tag adds no id.
            if ("topic".equals(tags.get(i).getType())) {
                topicIds.add(tags.get(i).getId());
            } else if ("pub_account".equals(tags.get(i).getType())) {
                accountIds.add(tags.get(i).getId());
            }
        }
    }

    // 订阅点击事件
    public interface OnFollowClickListener {
        void onFollow(String topicIds, String accountIds);
    }

    class TagAdapter extends BaseAdapter {
        private List<FollowFansEntity> tags;

        public TagAdapter(List<FollowFansEntity> tags) {
            this.tags = tags;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return tags == null ? 0 : tags.size();
        }

        @Override
        public Object getItem(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(KmApplicationLike.mContext).inflate(R.layout.ys_fav_unfollow_item, null);
                holder = new ViewHolder();
                holder.checkBox = (CheckBox) view.findViewById(R.id.fav_tag_checkbox);
                holder.title = (TextView) view.findViewById(R.id.fav_tag_title);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final FollowFansEntity tag = tags.get(position);
            if (tag != null) {
                // A row is shown checked while its id is still in the lists to submit; tags of
                // other types are always shown checked.
                if ("topic".equals(tag.getType())) {
                    holder.checkBox.setChecked(topicIds.contains(tag.getId()));
                } else if ("pub_account".equals(tag.getType())) {
                    holder.checkBox.setChecked(accountIds.contains(tag.getId()));
                } else {
                    holder.checkBox.setChecked(true);
                }
                holder.title.setText(tag.getTitle());
                final ViewHolder viewHolder = holder;
                // checkBox点击事件
                holder.checkBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // CheckBox has already flipped its state by the time this listener runs,
                        // so toggle restores the state from before the tap, and the branches then
                        // set the opposite state and add or remove the id to match. Example:
                        // tapping a checked topic unchecks it on entry, toggle makes it checked
                        // again, so it is set unchecked and its id removed.
                        viewHolder.checkBox.toggle();
                        if (viewHolder.checkBox.isChecked()) {
                            viewHolder.checkBox.setChecked(false);
                            if ("topic".equals(tag.getType())) {
                                topicIds.remove(tag.getId());
                            } else if ("pub_account".equals(tag.getType())) {
                                accountIds.remove(tag.getId());
                            }
                        } else {
                            viewHolder.checkBox.setChecked(true);
                            if ("topic".equals(tag.getType())) {
                                topicIds.add(tag.getId());
                            } else if ("pub_account".equals(tag.getType())) {
                                accountIds.add(tag.getId());
                            }
                        }
                    }
                });
                // 标题点击事件
                holder.title.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the title opens the tag's page by id and type instead of
                        // changing its selection.
                        Navigator.openTopicOrPersonalPage(context, tag.getId(), tag.getType(), null);
                    }
                });
            }
            return view;
        }
    }

    class ViewHolder {
        CheckBox checkBox;
        TextView title;
    }
}
