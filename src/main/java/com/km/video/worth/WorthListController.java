/*
 * Runs the vertical Worth list: it sets up the RecyclerView with a WorthAdapter and registers
 * itself as the list's scroll listener. It passes header, footer and item data through to the
 * adapter and turns item callbacks into navigation plus statistics. On every scroll it reports the
 * first visible position to an optional listener. addTipsItem waits until after the current
 * main-thread work, measures the laid-out content and appends a tips row when header, footer and
 * content together are taller than the screen.
 */
package com.km.video.worth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.adapter.WorthAdapter;
import com.km.video.analytics.EventTracker;
import com.km.video.callback.WorthListenerAdapter;
import com.km.video.entity.worth.WorthItemEntity;
import com.km.video.helper.Navigator;
import com.km.video.statistic.StatisticReporter2;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class WorthListController extends RecyclerView.OnScrollListener {
    private boolean scrollEnabled = false;
    private String pageName = "";
    private Context context = null;
    private RecyclerView recyclerView = null;
    private WorthAdapter listAdapter = null;

    private LinearLayoutManager layoutManager = null;
    private FirstItemListener scrollListener = null;
    /**
     * Fixed dp estimates of 48 and 42 for the header and footer; they are used only in the tips
     * height check.
     */
    private int headerHeight;
    private int footerHeight;
    private int contentHeight;
    /**
     * Holds the caller's list by reference, so later changes made through addTipsItem land in that
     * same list.
     */
    private List<WorthItemEntity> items = new ArrayList<>();

    public WorthListController(Context con, View view, String pageName) {
        this.context = con;
        this.pageName = pageName;
        headerHeight = ScreenUtils.dpToPx(context, 48);
        footerHeight = ScreenUtils.dpToPx(context, 42);
        // initRecyclerView must come first because it creates the adapter that bindItemListener
        // attaches to.
        initRecyclerView(view);
        bindItemListener();
    }


    public void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.main_worth_recyclerview);
        listAdapter = new WorthAdapter(context);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(listAdapter);
        // This controller is itself the scroll listener, and that is how onScrolled receives
        // scroll callbacks.
        recyclerView.addOnScrollListener(this);
    }


    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void addHeaderView(RelativeLayout view) {
        listAdapter.setFirstHeader(view);
    }

    public void addFooterView(RelativeLayout view) {
        // The footer view is handed to the adapter's second header slot.
        listAdapter.setSecondHeader(view);
    }

    public void bindItemListener() {
        listAdapter.setListener(new WorthItemListener());
    }

    public void setItems(List<WorthItemEntity> list) {
        // A null list is ignored and the previous items stay shown.
        if (list != null) {
            items = list;
            listAdapter.setItems(items);
        }
    }


    /* 布局完成后，若头尾高度加内容高度超过屏幕高度，则在列表最后添加tips item */
    public void addTipsItem(final List<WorthItemEntity> items) {
        // Posting to the main looper delays the measurement until after the current main-thread
        // work, such as a pending layout pass, so the scroll range reflects the items just set.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                contentHeight = recyclerView.computeVerticalScrollRange();

                // Example at density 3: header 144 px plus footer 126 px plus content 1700 px is
                // 1970 px, more than a 1920 px screen, so a tips row is added; with 1600 px of
                // content the sum is 1870 px and nothing is added.
                if (headerHeight + footerHeight + contentHeight > ScreenUtils.getScreenHeight(context)) {
                    WorthItemEntity entity = new WorthItemEntity();
                    entity.style = "worth_tips";
                    // Appends to the list passed in, which is then stored by setItems; each call
                    // that passes the check appends one more tips row.
                    items.add(entity);
                    setItems(items);
                }
            }
        });
    }

    public void scrollToPosition(int position) {
        // Offset 0 puts the chosen item at the top edge; stack-from-end then stays set for later
        // layouts because nothing here resets it.
        layoutManager.scrollToPositionWithOffset(position, 0);
        layoutManager.setStackFromEnd(true);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setScrollListener(FirstItemListener listener) {
        scrollListener = listener;
    }

    class WorthItemListener extends WorthListenerAdapter {
        @Override
        public void onWorthDownload(WorthItemEntity entity) {
            if (entity != null) {
                // The "more" page is opened with the entity's title, type, tid and more type, and
                // is then recorded both as a statistic and as a click event.
                Navigator.openWorthMore(context, entity.title, entity.type, entity.tid, entity.more_type);
                StatisticReporter2.reportWorthListTabMore(context, pageName, entity.title);
                String label = String.format(context.getString(R.string.km_statistic_worth_more_click), pageName, entity.title);
                EventTracker
                        .clickEvent()// 点击事件
                        .setEvent(label)// 事件
                        .send();
            }
        }

        @Override
        public void onWorthLike(WorthItemEntity entity) {
            if (entity != null) {
                // Always opens the entity as a special_detail page, whatever its style.
                Navigator.openTopicOrPersonalPage(context, entity.id, "special_detail", "");
                // Builds the report key by joining page name, parent title, id and title with
                // underscores, e.g. "worth_parent_12_title".
                StatisticReporter2.reportWorthListItemClick(context, pageName + "_" + entity.parent_title + "_" + entity.id + "_" + entity.title);
            }
        }

        @Override
        public void onWorthClick(WorthItemEntity entity) {
            if (entity != null) {
                // worth_long and worth_author differ from worth_topic only in the page type passed
                // to the same opener; any other style just shows a toast.
                switch (entity.style) {
                    case "worth_album":
                        Navigator.openAlbumDetail(context, entity.title, entity.id);
                        break;
                    case "worth_special":
                        Navigator.openSpecialByType(context, entity.id, entity.behavior);
                        break;
                    case "worth_topic":
                        Navigator.openTopicOrPersonalPage(context, entity.id, "topic", "");
                        break;
                    case "worth_long":
                        Navigator.openTopicOrPersonalPage(context, entity.id, "special_detail", "");
                        break;
                    case "worth_author":
                        Navigator.openTopicOrPersonalPage(context, entity.id, "pub_account", "");
                        break;
                    default:
                        ToastUtils.showToast(KmApplicationLike.mContext, "暂不支持该行为");
                }
                // Sent for every style, including the unsupported ones that only showed a toast.
                StatisticReporter2.reportWorthListItemClick(context, pageName + "_" + entity.parent_title + "_" + entity.id + "_" + entity.title);
            }
        }
    }


    /* 滚动监听，回调第一个可见item的位置 */
    public interface FirstItemListener {
        void onFirstVisibleItemChanged(int position);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // When the list has no items this can be RecyclerView.NO_POSITION (-1), and that value is
        // passed on unchanged.
        int adapterPostion = layoutManager.findFirstVisibleItemPosition();
        if (scrollListener != null) {
            scrollListener.onFirstVisibleItemChanged(adapterPostion);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }
}
