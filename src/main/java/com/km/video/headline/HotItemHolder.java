/*
 * Binds a headline row of three fixed slot layouts. The constructor finds the close button and
 * wraps each slot layout in an inner HotSlotHolder. bindData first runs the base binding, then
 * hands the same entity to each slot with index 0, 1 and 2. Each slot shows the hot item at its
 * index, or hides itself when the list is shorter. A slot tap goes to the inherited callback's
 * onReport; a follow tap goes to InteractionHelper.toggleFollow, whose result is written back into
 * both the item and the button.
 */
package com.km.video.headline;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.callback.StateListener;
import com.km.video.entity.HotEntity;
import com.km.video.entity.MainEntity;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.InteractionHelper;
import com.km.video.widget.LoadingTextView;

/**
 * Headline row showing up to three hot items, each bound through its own HotSlotHolder on a fixed
 * child layout.
 */
public class HotItemHolder extends HeadLineHolder {

    private RelativeLayout item1Layout, item2Layout, item3Layout;

    private ImageView closeView;

    private HotSlotHolder item1Holder, item2Holder, item3Holder;

    public HotItemHolder(View itemView) {
        super(itemView);
        onPreBind();
        closeView = (ImageView) itemView.findViewById(R.id.ys_item_headline_close);
        item1Layout = (RelativeLayout) itemView.findViewById(R.id.ys_rec_hot_item1);
        item2Layout = (RelativeLayout) itemView.findViewById(R.id.ys_rec_hot_item2);
        item3Layout = (RelativeLayout) itemView.findViewById(R.id.ys_rec_hot_item3);
        item1Holder = new HotSlotHolder(item1Layout);
        item2Holder = new HotSlotHolder(item2Layout);
        item3Holder = new HotSlotHolder(item3Layout);

        // The close button reports through onItemViewLongClick, passing the row's entity and
        // closeView itself; with no callback set the tap does nothing.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onItemViewLongClick(entity, closeView);
                }
            }
        });

    }

    @Override
    public void bindData(MainEntity e, int position) {
        super.bindData(e, position);
        // With a null entity the slots are not rebound and keep what they showed for the previous
        // entity.
        if (e != null) {
            item1Holder.bindItem(e, 0);
            item2Holder.bindItem(e, 1);
            item3Holder.bindItem(e, 2);
        }
    }

    /**
     * Non-static inner class, so its click listeners can reach the outer holder's callback.
     */
    public class HotSlotHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootView;
        private ImageView logoView;
        private TextView titleView;
        private TextView descView;
        private LoadingTextView followView;

        public HotSlotHolder(View itemView) {
            super(itemView);
            rootView = (RelativeLayout) itemView;
            logoView = (ImageView) itemView.findViewById(R.id.ys_headline_hot_item_child_logo);
            titleView = (TextView) itemView.findViewById(R.id.ys_headline_hot_item_child_title);
            descView = (TextView) itemView.findViewById(R.id.ys_headline_hot_item_child_desc);
            followView = (LoadingTextView) itemView.findViewById(R.id.ys_headline_hot_item_child_follow);
        }

        /**
         * INVISIBLE rather than GONE keeps the hidden slot's space in the layout.
         */
        public void setVisible(boolean visible) {
            if (visible) {
                rootView.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.INVISIBLE);
            }
        }

        private void bindItem(MainEntity e, int position) {
            // The slot index is compared with the hot list size; with two hot items, slots 0 and 1
            // are shown and slot 2 is hidden.
            if (position >= e.getHot().size()) {
                setVisible(false);
            } else {
                setVisible(true);
                final HotEntity item = e.getHot().get(position);
                if (item != null) {
                    String icon = item.getIcon();
                    final String title = item.getTitle();
                    final String id = item.getId();
                    final String type = item.getType();
                    String desc = item.getDesc();
                    // Set from the item on every bind, so a recycled slot never keeps the follow
                    // state of an earlier item.
                    updateFollowState(item.isFollow());
                    if (!TextUtils.isEmpty(desc)) {
                        descView.setVisibility(View.VISIBLE);
                        descView.setText(desc);
                    } else {
                        descView.setVisibility(View.GONE);
                    }
                    // An empty icon sets the default circle image directly instead of starting a
                    // load.
                    if (!TextUtils.isEmpty(icon)) {
                        GlideLoader.loadCircleImage(KmApplicationLike.mContext, logoView, Uri.parse(icon), R.mipmap.ys_default_circle);
                    } else {
                        logoView.setImageResource(R.mipmap.ys_default_circle);
                    }
                    titleView.setText(title);

                    // The listeners are replaced on each bind and capture this item's final id,
                    // type and title, so a reused slot reports the current item.
                    rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.onReport(id, type, title);
                            }
                        }
                    });

                    followView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The current follow flag and the button go in. onShow stands for a
                            // successful follow and onHide for an unfollow; each writes "1" or "0"
                            // back into the item, so the next bind and the next toggle start from
                            // the new state. onRefresh is ignored.
                            InteractionHelper.toggleFollow(KmApplicationLike.mContext, new StateListener() {
                                @Override
                                public void onShow() {
                                    //关注成功
                                    item.setFollow("1");
                                    updateFollowState(true);
                                }

                                @Override
                                public void onHide() {
                                    //取消关注
                                    item.setFollow("0");
                                    updateFollowState(false);
                                }

                                @Override
                                public void onRefresh() {

                                }
                            }, followView, id, type, item.isFollow());
                        }
                    });
                }
            }
        }

        /**
         * The selected state, the label and the loading colour change together; the colours are
         * passed as resource ids.
         */
        private void updateFollowState(boolean isFollow) {
            if (!isFollow) {
                followView.setSelected(false);
                followView.setText("+关注");
                followView.setLoadingColor(R.color.color_ffffff);
            } else {
                followView.setSelected(true);
                followView.setText("已关注");
                followView.setLoadingColor(R.color.color_ffd53d);
            }
        }
    }
}
