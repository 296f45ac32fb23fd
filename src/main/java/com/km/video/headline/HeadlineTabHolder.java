/*
 * Renders up to four tabs in a headline row and handles tab clicks. bindData first lets
 * HeadLineHolder bind the entity, then reads entity.tabList, hides all four tab views and shows
 * one per tab. Each shown tab gets an icon and a title. Its click passes the tab to the
 * superclass's callback when one is set, records a list-tab statistic under trackTag, and sends a
 * "click" event through trackEvent when an activity and an entity are present.
 */
package com.km.video.headline;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.analytics.EventTracker;
import com.km.video.entity.MainData.InfoEntity.TabEntity;
import com.km.video.entity.MainEntity;
import com.km.video.glide.GlideLoader;
import com.km.video.statistic.StatisticReporter;

import java.util.ArrayList;
import java.util.List;

public class HeadlineTabHolder extends HeadLineHolder {
    /**
     * The tab list from the last bindData; the click listeners capture single tabs, not this list.
     */
    private List<TabEntity> tabs;

    private View tabView1 = null;
    private View tabView2 = null;
    private View tabView3 = null;
    private View tabView4 = null;
    /**
     * Position in this list matches the tab index used in bindData, so tab 0 always goes to the
     * first vertical view.
     */
    private List<View> tabViews = new ArrayList<>();

    public HeadlineTabHolder(View itemView) {
        super(itemView);
        onPreBind();

        tabView1 = itemView.findViewById(R.id.headline_tab_vertical_1);
        tabView2 = itemView.findViewById(R.id.headline_tab_vertical_2);
        tabView3 = itemView.findViewById(R.id.headline_tab_vertical_3);
        tabView4 = itemView.findViewById(R.id.headline_tab_vertical_4);

        tabViews.add(tabView1);
        tabViews.add(tabView2);
        tabViews.add(tabView3);
        tabViews.add(tabView4);
    }

    /**
     * Resets every slot so a row bound with fewer tabs than before does not show old ones.
     */
    private void hideTabs() {
        tabView1.setVisibility(View.GONE);
        tabView2.setVisibility(View.GONE);
        tabView3.setVisibility(View.GONE);
        tabView4.setVisibility(View.GONE);
    }

    @Override
    public void bindData(MainEntity mEntity, int position) {
        super.bindData(mEntity, position);
        if (null != entity) {
            tabs = entity.tabList;
            // 内部的数据
            if (null != tabs) {
                hideTabs();

                // only as many tabs as there are tab views
                int len = Math.min(tabs.size(), tabViews.size());
                for (int i = 0; i < len; i++) {
                    final TabEntity tab = tabs.get(i);

                    View view = tabViews.get(i);
                    view.setVisibility(View.VISIBLE);
                    bindTab(view, tab);
                }
            }
        }
    }

    private void bindTab(View tabView, final TabEntity tab) {
        ImageView imageView = (ImageView) tabView.findViewById(R.id.ys_headline_tab_icon);
        TextView textView = (TextView) tabView.findViewById(R.id.ys_headline_tab_title);
        // An empty pic shows the default channel mipmap; otherwise Glide loads the image or GIF
        // with that mipmap as placeholder.
        if (!TextUtils.isEmpty(tab.pic)) {
            GlideLoader.loadImageOrGif(KmApplicationLike.mContext,imageView, tab.pic, R.mipmap.ys_default_channel);
        } else {
            imageView.setImageResource(R.mipmap.ys_default_channel);
        }
        // The concatenation turns a null title into the text "null" instead of failing.
        textView.setText("" + tab.title);
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.onTabSelected(tab);
                }

                StatisticReporter.recordListTab(KmApplicationLike.mContext, trackTag, "" + tab.title);

                if (null != activity && null != entity) {
                    // The resource format string is filled with the tab title, the activity's
                    // simple class name and trackTag, in that order.
                    String event = String.format(activity.getResources().getString(R.string
                            .km_statistic_main_rec_tab), tab.title, activity
                            .getClass().getSimpleName(), trackTag);
                    trackEvent("click", entity, event);
                }
            }
        });
    }

    /**
     * Builds one EventTracker event from the entity's vid, from and traceId, with trackTag as
     * category; nothing is sent when the entity or activity is null.
     */
    public void trackEvent(String action, MainEntity l, String event) {
        if (null != l && null != activity) {
            EventTracker.baseEvent().setVid(l.getVid()).setAction(action).setCategory(trackTag)
                    .setEvent(event)
                    .setRectype(l.from).setTraceId(l.traceId).send
                    ();
        }
    }
}
