/*
 * Shows the user's followed items in a pull-to-refresh XListView, with an empty view and a header
 * showing follow counts. Refresh and load-more requests are posted on EventBus as a
 * FollowLoadEvent carrying page and loadType. Results are handed to onDataLoaded, which updates
 * the header on page 1, decides from totalPage whether more pages exist, and replaces or appends
 * the adapter's rows. The fields page, hasMore and totalPage are shared by onDataLoaded, onRefresh
 * and onLoadMore, so the page requested next is the one counted up by the previous result.
 */
package com.km.video.widget.follow;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.adapter.FollowAdapter;
import com.km.video.activity.KmApplicationLike;
import com.km.video.entity.follow.MyFollowDataEntity;
import com.km.video.entity.follow.FollowEntity;
import com.km.video.event.FollowLoadEvent;
import com.km.video.helper.Navigator;
import com.km.video.statistic.FollowStats;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.XListView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FavFollowView extends RelativeLayout implements View.OnClickListener, FollowAdapter.OnItemClickListener, XListView.XListViewListener {

    private XListView listView;
    private RelativeLayout emptyView;
    private Context context;
    private List<FollowEntity> entities;
    private FollowAdapter adapter;
    private boolean hasMore = false;
    /**
     * Page count taken from the page 1 response; every later result is compared against it.
     */
    private int totalPage;
    /**
     * Next page to request; reset to 1 on refresh and advanced by onDataLoaded while more pages
     * remain.
     */
    private int page = 1;
    /**
     * 1, 3 and 5 replace the whole list, 2 appends; see onDataLoaded.
     */
    private int loadType = 1;
    private TextView myFollowText;
    private TextView allFollowText;

    public FavFollowView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public FavFollowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public FavFollowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    @RequiresApi(api = 21)
    public FavFollowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View localview = inflater.inflate(R.layout.ys_fav_follow_view, this);
        listView = (XListView) localview.findViewById(R.id.main_fav_follow_list);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        emptyView = (RelativeLayout) localview.findViewById(R.id.main_fav_follow_empty_view);
        // 加载失败
        localview.findViewById(R.id.comm_error_desc).setOnClickListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setFooterShow(false);
        // The empty view is shown by the list whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        // 列表头
        localview.findViewById(R.id.fav_follow_header).setOnClickListener(this);
        // 我的关注数
        myFollowText = (TextView) localview.findViewById(R.id.main_fav_my_follow);
        // 全部关注数
        allFollowText = (TextView) localview.findViewById(R.id.main_fav_all_follow);
        initList();
    }

    private void initList() {
        entities = new ArrayList<>();
        // 注册适配器
        adapter = new FollowAdapter(entities);
        listView.setAdapter(adapter);
        // 设置item点击事件
        adapter.setOnItemClickListener(this);
        // 列表中的刷新与加载更多
        listView.setXListViewListener(this);
    }

    // 加载完成
    public void finishLoading() {
        listView.setFooterShow(false);
        listView.stopRefresh(true);
    }

    public void resetListState() {
        if (adapter != null && !adapter.isEmpty()) {
            listView.stopLoadMore(false);
        }
    }

    /**
     * Reports true before the adapter exists as well as when it has no rows.
     */
    public boolean isListEmpty() {
        if (adapter != null) {
            return adapter.isEmpty();
        }
        return true;
    }

    /**
     * 初始化列表数据
     */
    public void onDataLoaded(MyFollowDataEntity.FollowFansInfoEntity followEntity, int page, int loadType) {
        if (followEntity != null) {
            // Only page 1 sets totalPage and the header counts and clears the old rows, so later
            // pages rely on the values it left.
            if (page == 1) {
                totalPage = followEntity.getPage();
                allFollowText.setText(String.format(context.getString(R.string.main_fav_all_follow), followEntity.getTotal()));
                String myFollow = followEntity.getPublicNo();
                if (!TextUtils.isEmpty(myFollow)) {
                    // getPublicNo is parsed as HTML before formatting; when it is empty the
                    // previous text stays.
                    myFollowText.setText(String.format(context.getString(R.string.main_fav_my_follow), Html.fromHtml(myFollow)));
                }
                // 重置list
                entities.clear();
            }
            // Compares the page parameter but increments the field. Example with totalPage 3 and
            // field 1: the page 1 result moves the field to 2, load-more asks for 2, that result
            // moves it to 3, and the page 3 result sets hasMore false.
            if (page < totalPage) {
                hasMore = true;
                listView.setFooterShow(true);
                this.page++;
            } else {
                hasMore = false;
                listView.setFooterShow(false);
            }
            listView.stopRefresh(true);
            listView.stopLoadMore(true);
            // The field now holds the response's own list rather than the one created in initList.
            entities = followEntity.getList();
            // 2 为加载更多，其余为整表替换
            switch (loadType) {
                // Any loadType other than 1, 2, 3 or 5 leaves the adapter unchanged, though the
                // paging state above has already been updated.
                case 1:
                case 3:
                case 5:
                    // A full replacement also scrolls back to the first row below the header.
                    listView.setSelectionAfterHeaderView();
                    adapter.setData(entities);
                    break;
                case 2:
                    adapter.addData(entities);
                    break;
            }
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comm_error_desc:
                Navigator.openAddFollow(context);
                FollowStats.trackToAddFollowClick(KmApplicationLike.mContext);
                break;
            case R.id.fav_follow_header:
                Navigator.openMyFollow(context);
                break;
        }
    }

    /**
     * item点击事件
     */
    @Override
    public void onItemClick(FollowEntity entity, View view) {
        Navigator.openPlayerWithTransition(context, entity.id, entity.image, view);
    }

    @Override
    public void onRefresh() {
        // 下拉刷新
        page = 1;
        // Refresh always requests page 1 with loadType 3, which onDataLoaded treats as a full
        // replacement.
        loadType = 3;
        EventBus.getDefault().post(new FollowLoadEvent(page, loadType));
    }

    @Override
    public void onLoadMore() {
        // 加载更多
        if (hasMore) {
            listView.setFooterShow(true);
            loadType = 2;
            EventBus.getDefault().post(new FollowLoadEvent(page, loadType));
        } else {
            ToastUtils.showToast(KmApplicationLike.mContext, context.getString(R.string.no_data));
            // Once no page is left, load-more stays disabled until resetToTop turns it back on.
            listView.setPullLoadEnable(false);
        }
    }

    // 重置到列表顶部
    public void resetToTop() {
        // Scrolls to the first row, starts a refresh, and re-enables load-more in case onLoadMore
        // turned it off.
        listView.setSelection(0);
        listView.triggerRefresh();
        listView.setPullLoadEnable(true);
    }

}
