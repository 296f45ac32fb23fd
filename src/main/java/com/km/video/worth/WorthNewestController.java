/*
 * Builds a "newest" section made of a title, a "more" link and a one-row grid of items. The grid
 * has three columns, or four when the section type is "author", and setData trims the item list to
 * that column count. setData also keeps the entity, and both the "more" click and every item click
 * read its title for labels. That makes setData a precondition for meaningful clicks. Item clicks
 * open a page chosen by item style, or show a toast for unknown styles, and are always followed by
 * a tracked event and a statistic.
 */
package com.km.video.worth;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.adapter.NewestAdapter;
import com.km.video.analytics.EventTracker;
import com.km.video.callback.WorthListenerAdapter;
import com.km.video.entity.worth.NewestEntity;
import com.km.video.entity.worth.WorthNewestEntity;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.Navigator;
import com.km.video.statistic.StatisticReporter2;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.decoration.GridSpacingDecoration;

public class WorthNewestController implements View.OnClickListener {

    private TextView titleView = null;
    private TextView moreView = null;
    private NewestAdapter adapter = null;
    private RecyclerView recyclerView = null;
    private GridLayoutManager layoutManager = null;
    /**
     * The default of three columns is raised to four in initView for author sections; it also caps
     * the number of items shown.
     */
    private int spanCount = 3;

    private Context context = null;
    private View rootView = null;
    private String pageName = "";
    private String sectionType = "";
    private String source = "";
    private boolean isAuthor = false;

    private WorthNewestEntity newestData = null;

    public WorthNewestController(Context context, String pageName, String sectionType, String source) {
        this.context = context;
        this.pageName = pageName;
        this.sectionType = sectionType;
        this.source = source;
        // The section type is used both for the column count and as the type passed when opening
        // the "more" page.
        isAuthor = "author".equals(this.sectionType);
        initView();
        initListeners();
    }

    public void setVisibility(int visibility) {
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }

    public int getVisibility() {
        return rootView != null ?
                rootView.getVisibility() : View.GONE;
    }

    public View getRootView() {
        return rootView;
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.ys_custom_main_worth_newest, null);

        titleView = (TextView) rootView.findViewById(R.id.main_worth_item_title);
        moreView = (TextView) rootView.findViewById(R.id.main_worth_item_more);
        adapter = new NewestAdapter(context);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.main_worth_newest_recycleview);
        if ("author".equals(sectionType)) {
            spanCount = 4;
        }
        GridSpacingDecoration decoration = new GridSpacingDecoration(spanCount,
                ScreenUtils.dpToPx(context, 8),
                true, false);
        layoutManager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        // Disabling nested scrolling keeps this grid from taking part in nested scrolling with an
        // enclosing scroll container.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {
        moreView.setOnClickListener(this);
        adapter.setListener(new NewestItemListener());
    }

    public void setData(WorthNewestEntity data) {
        if (data != null) {
            newestData = data;
            titleView.setText(data.title);

            // A null item list still updates the title but leaves the adapter's previous items in
            // place.
            if (adapter != null && data.list != null) {
                // Example: 5 items with 3 columns become subList(0, 3), the first three; the
                // entity's own list field is replaced by this view.
                if (data.list.size() > spanCount) {
                    data.list = data.list.subList(0, spanCount);
                }
                adapter.setNewests(data.list);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Before any setData call, newestData is null and a "more" click does nothing.
        if (ClickThrottle.isClickAllowed() && newestData != null) {
            String label = String.format(context.getString(R.string.km_statistic_worth_more_click), pageName, newestData.title);
            EventTracker
                    .clickEvent()// 点击事件
                    .setEvent(label)// 事件
                    .send();
            StatisticReporter2.reportWorthNewestMore(context, pageName);
            // Opens the "more" page with the section type and source given to the constructor, not
            // values taken from the data.
            Navigator.openWorthMore(context, newestData.title, sectionType, source, newestData.more_type);
        }
    }

    class NewestItemListener extends WorthListenerAdapter {

        @Override
        public void onNewestClick(NewestEntity entity) {
            super.onNewestClick(entity);
            if (entity != null) {
                // A null style is treated as unsupported. Unsupported styles show a toast but
                // are still tracked.
                switch (entity.style == null ? "" : entity.style) {
                    case "worth_album":
                        Navigator.openAlbumDetail(context, entity.title, entity.id);
                        break;
                    case "worth_special":
                        Navigator.openSpecialByType(context, entity.id, entity.behavior);
                        break;
                    case "worth_topic":
                        Navigator.openTopicOrPersonalPage(context, entity.id, "topic", "");
                        break;
                    case "worth_author":
                        Navigator.openTopicOrPersonalPage(context, entity.id, "pub_account", "");
                        break;
                    default:
                        ToastUtils.showToast(context, "最新模块点击不支持此行为");
                }

                // Reads the title stored by setData, so item clicks rely on setData having been
                // called with non-null data.
                String label = String.format(context.getString(R.string.km_statistic_worth_rec_click),
                        pageName,
                        newestData.title);

                EventTracker
                        .clickEvent()// 点击事件
                        .setEvent(label)// 事件
                        .send();

                // Reported after the event for every clicked item, with the item's id and title.
                StatisticReporter2.reportWorthNewestItemClick(context, pageName, entity.id, entity.title);
            }
        }
    }
}
