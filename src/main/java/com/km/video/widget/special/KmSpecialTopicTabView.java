/*
 * Builds a horizontal bar of equally weighted tabs from a list of TabEntity, plus one
 * TagFilterPopup shared by all of them. A normal tab closes the popup, reports the click and posts
 * its act as a SpecialTopicEvent. A tab whose is_extra is "1" toggles the popup with its tag list
 * instead, and receives the chosen tag back through the popup's listener to retitle itself. Either
 * kind of tap selects the tapped tab and deselects the rest.
 */
package com.km.video.widget.special;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.km.video.activity.KmApplicationLike;
import com.km.video.entity.special.TabEntity;
import com.km.video.eventbus.SpecialTopicEvent;
import com.km.video.statistic.SpecialStats;

import java.util.ArrayList;
import java.util.List;

public class KmSpecialTopicTabView extends LinearLayout {

    private Context context;
    /**
     * Holds only the tabs that were actually added, so null entries in the data leave no slot
     * here.
     */
    private List<SpecialTabView> tabViews;
    /**
     * Recreated on every setData call; every tab click listener reads this field rather than
     * keeping its own copy.
     */
    private TagFilterPopup tagPopup;
    private String specialName;

    public KmSpecialTopicTabView(Context context) {
        super(context);
        init(context);
    }

    public KmSpecialTopicTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KmSpecialTopicTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public KmSpecialTopicTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        tabViews = new ArrayList<>();
        setOrientation(HORIZONTAL);
    }

    /**
     * setData copies this name into the new popup, so a name set afterwards reaches the normal-tab
     * statistics but not the popup's.
     */
    public void setSpecialName(String topicName) {
        this.specialName = topicName;
    }

    /**
     * A null list hides the whole bar. Each call creates a new popup and replaces the tabs. Null
     * entries are skipped, so an index in tabViews can differ from one in tabEntities.
     */
    public void setData(List<TabEntity> tabEntities) {
        if (tabEntities == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            removeAllViews();
            tabViews.clear();
            tagPopup = new TagFilterPopup(context);
            tagPopup.setSpecialName(this.specialName);
            for (int i = 0; i < tabEntities.size(); i++) {
                final SpecialTabView tab = new SpecialTabView(context);
                final TabEntity entity = tabEntities.get(i);
                if (entity != null) {
                    tab.setData(entity);
                    // The initial selection follows the list index, so if the first entry is null,
                    // no tab starts out selected.
                    if (i == 0) {
                        tab.setSelected(true);
                    } else {
                        tab.setSelected(false);
                    }
                    // Zero width with weight 1 splits the bar evenly; for example, four tabs each
                    // get a quarter.
                    LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                    tab.setLayoutParams(params);
                    addView(tab);
                    tabViews.add(tab);

                    tab.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // is extra tag
                            if ("1".equals(entity.is_extra)) {
                                // The listener is set again on every tap, so the shared popup
                                // always reports to the extra tab that was tapped most recently.
                                tagPopup.setTagListener(new TagFilterPopup.OnTagSelectListener() {
                                    @Override
                                    public void onTagSelected(String tagName) {
                                        // An empty name means the popup closed without a pick, so
                                        // the stored title is restored. A picked name overwrites
                                        // entity.title, so the next popup marks that tag as
                                        // selected.
                                        if (!TextUtils.isEmpty(tagName)) {
                                            tab.showTitle(tagName, entity.is_extra);
                                            entity.title = tagName;
                                        } else {
                                            tab.showTitle(entity.title, entity.is_extra);
                                        }
                                        tab.collapseArrow();
                                        tab.setPopOpen(false);
                                    }
                                });
                                // A second tap closes the popup. The dismiss call also fires the
                                // listener above, which collapses the arrow and clears the open
                                // flag too.
                                if (tab.isPopOpen()) {
                                    tab.collapseArrow();
                                    tagPopup.dismiss();
                                    tab.setPopOpen(false);
                                } else {
                                    // Without tags, no popup is shown, yet the arrow still expands
                                    // and the tab is marked open, so the next tap takes the close
                                    // branch.
                                    if (entity.list != null && entity.list.size() > 0) {
                                        String firstTag = "";
                                        if (entity.list.get(0) != null) {
                                            // The first tag's title is passed as the tab title
                                            // that the popup uses in its statistics.
                                            firstTag = entity.list.get(0).title;
                                        }
                                        tagPopup.showTags(KmSpecialTopicTabView.this, entity.list, entity.title, firstTag);
                                    }
                                    tab.expandArrow();
                                    tab.setPopOpen(true);
                                }
                            } else {
                                // normal click
                                tagPopup.dismiss();

                                SpecialStats.trackSpecialTabClick(KmApplicationLike.mContext, specialName, entity.title, "");
                                org.greenrobot.eventbus.EventBus.getDefault().post(new SpecialTopicEvent(entity.act));
                            }

                            // Both branches end here, so an extra tab is also marked selected
                            // whether its popup opened or closed.
                            tab.setSelected(true);
                            clearOtherSelections(tab);
                        }
                    });
                }
            }
        }
    }

    private void clearOtherSelections(SpecialTabView view) {
        // Returns early on an empty list; the list is created in init, so it is never null here.
        if (tabViews != null && tabViews.size() == 0) {
            return;
        }
        for (int i = 0; i < tabViews.size(); i++) {
            SpecialTabView tab = tabViews.get(i);
            if (tab != view) {
                tab.setSelected(false);
            }
        }
    }

    /**
     * Checks isShowing first, because the popup's dismiss would otherwise still call the tag
     * listener and retitle a tab.
     */
    public void dismissPopup() {
        if (tagPopup != null && tagPopup.isShowing()) {
            tagPopup.dismiss();
        }
    }

}
