/*
 * Drives a topic card made of three sections on one row view: a header bound to the first item, an
 * inline video section, and a horizontal strip of the topic's items. bind wires the sections
 * together. The strip's bind then calls back into onProgress, which binds the video section to the
 * current item. The shared topic.specialPos holds the index being played, and -1 means no item has
 * been chosen yet. Player events from the video section come back through the callback set in
 * bind, which moves that index, marks strip items and sets whether a next item exists. Automatic
 * advance stops within the first five items.
 */
package com.km.video.headline;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.km.video.activity.KmApplicationLike;
import com.km.video.callback.MainEntityActionListener;
import com.km.video.callback.MainEntityListenerAdapter;
import com.km.video.callback.PageListener;
import com.km.video.entity.MainEntity;
import com.km.video.statistic.SpecialStats;
import com.km.video.widget.BaseListAdapter;

/**
 * 专题
 */

public class SpecialTopicHolder implements PageListener {
    private SpecialTopicHolder2 topSection;

    private VideoSmallHolder videoSection;

    private SpecialVideoHolder specialVideoSection;

    /**
     * Passed to the video section as its track tag during bind.
     */
    private String pageId;

    private MainEntityActionListener listener;

    /**
     * Used as the video section's dislike listener and for notifyDataSetChanged in onPageChanged,
     * so it must be set before a page change arrives.
     */
    private BaseListAdapter adapter;

    private Activity activity;

    private String tabName;


    public SpecialTopicHolder(View itemView, int textWidth) {


        // The three sections are all built from the same itemView and find their own child views
        // in it.
        topSection = new SpecialTopicHolder2(itemView);

        videoSection = new VideoSmallHolder(itemView, textWidth);

        specialVideoSection = new SpecialVideoHolder(itemView);


        // Stores this holder as the row view's tag so it can be retrieved from the view.
        itemView.setTag(this);
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setActionListener(MainEntityActionListener l) {
        this.listener = l;
    }

    public void setAdapter(BaseListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public void bind(final MainEntity topic, final int pos) {
        // A null topic or an empty list leaves every section unbound; the callbacks and onProgress
        // below rely on topic.list holding at least one item.
        if ((topic != null) && (topic.list != null) && (topic.list.size() >
                0)) {
            final MainEntity firstEntity = topic.list.get(0);

            topSection.setActivity(activity);
            topSection.bind(firstEntity, tabName);


            videoSection.setActivity(activity);
            videoSection.setFollowListener(listener);
            videoSection.setDislikeListener(adapter);
            videoSection.setTrackTag(pageId);
            // These callbacks turn the video section's player events into strip updates: a
            // thumbnail tap arrives as onItemLongClick, pause and play as onItemChecked,
            // completion as onItemBind, and player readiness as onItemDelete.
            videoSection.setCallback(new MainEntityListenerAdapter() {
                @Override
                public void onItemLongClick(MainEntity entity) {
                    super.onItemLongClick(entity);


                    // Runs before VideoSmallHolder.startPlayer reads hasNext, so the flag set here
                    // reaches the new player. For example, tapping item 2 of 5 gives next index 3
                    // < 5, so hasNext is true.
                    int index = topic.list.indexOf(entity);
                    int listSize = getVisibleCount(topic);
                    updateHasNext(index, listSize);

                    topic.specialPos = index;
                }

                @Override
                public void onItemChecked(MainEntity entity, boolean isChecked) {
                    super.onItemChecked(entity, isChecked);

                    // A -1 from indexOf means the entity is not in this topic, and nothing is
                    // updated; the strip receives the inverse of isChecked.
                    int index = topic.list.indexOf(entity);
                    if (index < topic.list.size()) {
                        if (index >= 0) {
                            specialVideoSection.updateItemState(index, !isChecked, topic.list.get(index).getVid());
                        }
                    }

                }

                @Override
                public void onItemBind(final MainEntity entity, final ViewGroup viewGroup, final int position, final boolean isBottom) {
                    super.onItemBind(entity, viewGroup, position, isBottom);

                    final int index = topic.list.indexOf(entity);

                    // isBottom carries hasNext from playback completion. For example, after item 3
                    // of 7 ends, nextIndex is 4 and the visible count is 5, so item 4 becomes
                    // specialPos and starts; after item 4 nothing more plays.
                    if (isBottom) {
                        int nextIndex = index + 1;
                        int listSize = getVisibleCount(topic);
                        updateHasNext(nextIndex, listSize);
                        if (nextIndex < listSize) {
                            topic.specialPos = nextIndex;
                            playItemAt(topic, topic.specialPos, position);
                        }
                    } else {
                        // Without a next item, the finished entity is marked as not playing in the
                        // strip.
                        if (index != -1) {
                            specialVideoSection.updateItemState(index, false, topic.list.get(index).getVid());
                        }
                    }
                }

                @Override
                public void onItemDelete(MainEntity entity) {


                    int index = topic.list.indexOf(entity);

                    int listSize = getVisibleCount(topic);
                    // Only indexes within the first five items are marked as playing once the
                    // player is prepared.
                    if (index >= 0 && index <= listSize - 1) {
                        specialVideoSection.updateItemState(index, true, topic.list.get(index).getVid());
                    }
                }
            });


            // The first list element may itself be null; the media id is copied only when it is
            // not.
            if (firstEntity != null) {
                specialVideoSection.setMediaId(firstEntity.media_id);
            }
            specialVideoSection.setTabName(tabName);
            // Must precede the strip's bind, because that bind calls onProgress on this listener
            // to bind the video section first.
            specialVideoSection.setListener(this);
            specialVideoSection.bind(topic, pos);
        }
    }

    /**
     * Reached through the PageListener handed to the strip view. It moves specialPos to
     * currentIndex, plays that item in row pos, refreshes the whole list and reports the play with
     * entity.event.
     */
    @Override
    public void onPageChanged(MainEntity entity, int pos, int currentIndex, MainEntity topic) {

        int listSize = getVisibleCount(topic);
        updateHasNext(currentIndex, listSize);
        topic.specialPos = currentIndex;

        playItemAt(topic, currentIndex, pos);

        // Throws if setAdapter was never called.
        this.adapter.notifyDataSetChanged();

        SpecialStats.trackSpecialPlayClick(KmApplicationLike.mContext, tabName, entity.event);
    }

    @Override
    public void onProgress(MainEntity topic, int pos) {

        MainEntity entity;
        // With no chosen item, the first item is shown but marked not playing; otherwise the
        // chosen item is marked playing and bound.
        if (topic.specialPos == -1) {
            entity = topic.list.get(0);
            if (entity != null) {
                specialVideoSection.updateItemState(0, false, entity.getVid());
            }
        } else {
            entity = topic.list.get(topic.specialPos);
            if (entity != null) {
                specialVideoSection.updateItemState(topic.specialPos, true, entity.getVid());
            }
        }

        videoSection.bindData(entity, pos);
    }

    // 计算出当前可显示的数量
    private int getVisibleCount(MainEntity topic) {

        // An 8-item list gives 5; a 3-item list gives 3.
        return topic.list.size() > 5 ? 5 : topic.list.size();
    }

    // 根据当前专题播放到指定索引，设置是否播放下一个子项
    private void updateHasNext(int currentIndex, int listSize) {


        // With listSize 5, index 3 gives hasNext true and index 4 gives false.
        int nextIndex = currentIndex + 1;
        if (nextIndex < listSize) {
            videoSection.setHasNext(true);
        } else {
            videoSection.setHasNext(false);
        }

    }

    private void playItemAt(MainEntity topic, int currentIndex, int pos) {

        // Binding first updates the video section's entity and position; startPlayer then plays
        // the item in that section's container.
        videoSection.bindData(topic.list.get(currentIndex), pos);
        videoSection.startPlayer(topic.list.get(currentIndex), videoSection.containerLayout, pos);
    }

}
