/*
 * Shows a full-screen popup holding a RecyclerView of share targets, ShareManager.shareTargets,
 * and an optional row of video actions: collect, dislike, follow and report. The caller constructs
 * it, which inflates and binds views. It may then call addActions and setEntity, then showPanel or
 * setDisplayMode to pick list or grid layout. ShareAdapter binds both lists. Each click first
 * dismisses the popup, then either forwards share targets to OnItemClickListener or handles
 * actions here. Actions call the video and user APIs, update stored preferences, and report the
 * new state through ShareListener. Touching the popup's root view outside a child that takes the
 * touch dismisses it.
 */
package com.km.video.share;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.entity.DataEntity;
import com.km.video.entity.share.SharePopEntity;
import com.km.video.feedback.FavTipsPopup;
import com.km.video.helper.ShareManager;
import com.km.video.api.ApiRequests;
import com.km.video.api.VideoActionApi;
import com.km.video.statistic.StatisticReporter;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.share.content.ShareContent;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.SharedPrefsUtils;

import java.util.ArrayList;

import okhttp3.Call;

public class SharePopupWindow extends PopupWindow implements View.OnTouchListener {
    /**
     * Values passed to showPanel; any other value only stores the mode and changes no view.
     */
    public static final int MODE_LIST = 1;
    public static final int MODE_GRID = 2;
    /**
     * Action item type values; the click handler compares content.type against them before falling
     * back to onItemClick, so a share target with one of these types would be handled as that
     * action.
     */
    private final int dislikeId = 1001, followId = 1002, reportId = 1003, praiseId = 1004, collectId = 1005;
    private final String className = SharePopupWindow.class.getName();
    /**
     * Points at ShareManager.shareTargets after initPopup; the adapters are built from
     * ShareManager.shareTargets directly.
     */
    private ArrayList<ShareContent> items = new ArrayList<>();
    /**
     * Filled by addActions; each call appends to the existing entries.
     */
    private ArrayList<ShareContent> actionItems = new ArrayList<>();
    private Context context;
    private TextView titleView;
    private TextView lineView;
    private TextView cancelView;
    private RecyclerView listView, actionListView;
    private OnItemClickListener itemClickListener;
    private String shareText;
    private int padding = 0;
    /**
     * Read by ShareViewHolder.bind: item names are marked selected in every mode except MODE_LIST.
     */
    private int displayMode = MODE_LIST;
    private SharePopEntity entity;
    /**
     * Used only by showListMode; the one-argument showPanel resets it to false.
     */
    private boolean horizontal = false;
    /**
     * Gates the statistics calls for the dislike and report clicks only; other reporting calls
     * ignore it.
     */
    private boolean statEnabled = false;

    public void setStatEnabled(boolean enabled) {
        this.statEnabled = enabled;
    }


    public interface ShareListener {
        void onPraiseChanged(int isPraised);

        void onSubmitSuccess(String name);

        void onSubmitTypeSuccess(String name, int type);

        void onCollectChanged(boolean isCollect);

        void onFollowChanged(boolean isFollow);
    }

    private ShareListener shareListener;

    /**
     * Views are inflated and bound here, so addActions and the show methods may be called right
     * after construction.
     */
    public SharePopupWindow(Context context) {
        super();
        this.context = context;
        initPopup();
    }

    public void initPopup() {
        // Inflated without a parent; the popup's own width and height decide the size.
        View view = LayoutInflater.from(context).inflate(R.layout.ys_share_layout, null);
        setWidth(ScreenUtils.getScreenWidth(context));
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(view);
        setAnimationStyle(R.style.PopupFadeAnimation);
        setFocusable(false);
        setOutsideTouchable(true);
        update();

        // Colour 0x000000 has alpha 0, so the background is fully transparent.
        setBackgroundDrawable(new ColorDrawable(0x000000));
        // Any touch that reaches the root view, rather than a clickable child, dismisses the
        // popup.
        view.setOnTouchListener(this);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // With clipping off and fullscreen, stable layout flags, the content can extend behind the
        // system bars.
        setClippingEnabled(false);
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        items = ShareManager.shareTargets;
        // Converted once to pixels; used as the top and bottom padding of the share list in both
        // modes.
        padding = ScreenUtils.dpToPx(context, 16);
        bindViews(view);
    }

    /**
     * Order is collect, dislike, follow, then report, which is always added. For example, showStar
     * and showDislike give three items in three columns.
     */
    public void addActions(boolean showStar, boolean showFollow, boolean showDislike) {
        if (showStar)
            actionItems.add(new ShareContent(collectId, "收藏", R.drawable.ys_share_like_selector));
        if (showDislike)
            actionItems.add(new ShareContent(dislikeId, "不感兴趣", R.mipmap.ys_detail_dislike));
        if (showFollow)
            actionItems.add(new ShareContent(followId, "关注作者", R.drawable.ys_share_follow_selector));
        actionItems.add(new ShareContent(reportId, "举报", R.mipmap.ys_detail_report));
        // Column count is the item count capped at 4: one item gives one column, and five items
        // give four columns over two rows.
        GridLayoutManager lm = new GridLayoutManager(this.context, actionItems.size() <= 4 ? actionItems.size() : 4);
        actionListView.setLayoutManager(lm);
        actionListView.setAdapter(new ShareAdapter(actionItems));
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.pop_share_title);
        lineView = (TextView) view.findViewById(R.id.pop_share_line);
        cancelView = (TextView) view.findViewById(R.id.pop_share_cancle);
        listView = (RecyclerView) view.findViewById(R.id.pop_share_listview);
        actionListView = (RecyclerView) view.findViewById(R.id.pop_video_action_listview);
    }

    public SharePopupWindow setShareText(String text) {
        shareText = text;
        return this;
    }

    /**
     * 分享列表的展示的模式，一种是带分享选项的对话框，一种是全屏带文字按钮列表，标题等等
     *
     * @param mode      SharePopupWindow.MODE_LIST SharePopupWindow.MODE_GRID
     */
    public SharePopupWindow showPanel(int mode, boolean isSupport) {
        horizontal = isSupport;
        displayMode = mode;
        switch (displayMode) {
            case MODE_LIST:
                showListMode();
                break;
            case MODE_GRID:
                showGridMode();
                break;
        }
        return this;
    }

    /**
     * 分享列表的展示的模式，一种是带分享选项的对话框，一种是全屏带文字按钮列表，标题等等
     *
     * @param mode SharePopupWindow.MODE_LIST SharePopupWindow.MODE_GRID
     */
    public SharePopupWindow showPanel(int mode) {
        // Clears horizontal so a horizontal layout from an earlier showPanel(mode, true) call is
        // not carried over.
        horizontal = false;
        displayMode = mode;
        switch (displayMode) {
            case MODE_LIST:
                showListMode();
                break;
            case MODE_GRID:
                showGridMode();
                break;
        }
        return this;
    }

    /**
     * Must be set before action items are bound or clicked, because bind and the action handlers
     * read entity fields without a null check.
     */
    public SharePopupWindow setEntity(SharePopEntity entity) {
        this.entity = entity;
        return this;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setShareListener(ShareListener listener) {
        shareListener = listener;
    }

    /**
     * List mode shows the divider and cancel views, hides the title, and gives the share list a
     * white background placed above the action list.
     */
    public void showListMode() {
        setWidth(ScreenUtils.getScreenWidth(context));
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        titleView.setVisibility(View.GONE);
        lineView.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(rlp);
        // rlp is the same object the list now holds, so this rule still applies at the next
        // layout.
        rlp.addRule(RelativeLayout.ABOVE, R.id.pop_video_action_listview);
        listView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_ffffff));
        listView.setPadding(0, padding, 0, padding);
        // When horizontal, the share list gets a horizontal manager but is hidden, and only the
        // action row is shown. Otherwise the share list shows as a 4-column grid and the action
        // row is hidden.
        if (horizontal) {
            LinearLayoutManager lm = new LinearLayoutManager(context);
            lm.setOrientation(LinearLayoutManager.HORIZONTAL);
            listView.setLayoutManager(lm);
            actionListView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setLayoutManager(new GridLayoutManager(context, 4));
            actionListView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        listView.setAdapter(new ShareAdapter(ShareManager.shareTargets));
    }


    /**
     * Grid mode centres a screen-wide share grid on a transparent background with the title shown.
     * Width -1 is the value of MATCH_PARENT.
     */
    public void showGridMode() {
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(-1);
        titleView.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.GONE);
        cancelView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        listView.setLayoutParams(rlp);
        listView.setBackgroundColor(ContextCompat.getColor(context, R.color.translate));
        listView.setPadding(0, padding, 0, padding);
        listView.setLayoutManager(new GridLayoutManager(context, 4));
        listView.setAdapter(new ShareAdapter(ShareManager.shareTargets));
        actionListView.setVisibility(View.GONE);
    }

    /**
     * Maps true to list mode and false to grid mode; it does not reset horizontal, so list mode
     * keeps any earlier horizontal choice.
     */
    public SharePopupWindow setDisplayMode(boolean isList) {
        displayMode = isList ? MODE_LIST : MODE_GRID;
        if (isList)
            showListMode();
        else
            showGridMode();
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(ShareContent data);

        void onCollectClick(ShareContent data);
    }

    /**
     * Consumes the touch after dismissing, so the event goes no further.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dismiss();
        return true;
    }

    /**
     * The view's selected state is the current collect state. It is flipped right away without
     * waiting for the server call, which has no result listener. The new state is then stored
     * under key_collect_vid_ plus the video id and passed to onCollectChanged.
     */
    private void toggleCollect(View view, TextView nameView) {
        if (view.isSelected()) {
            VideoActionApi.removeFavourite(null, entity.videoId);
            view.setSelected(false);
            nameView.setText("收藏");
        } else {
            VideoActionApi.addFavourite((SimpleResultListener) null, entity.videoId);
            StatisticReporter.recordDetailCollect(context);
            view.setSelected(true);
            nameView.setText("已收藏");
        }
        SharedPrefsUtils.putBoolean2(KmApplicationLike.mContext, "key_collect_vid_" + entity.videoId, view.isSelected());
        if (shareListener != null) {
            shareListener.onCollectChanged(view.isSelected());
        }
    }

    /**
     * Chooses unfollow or follow from entity.head_isFollow, which this method does not change.
     * onFollowChanged fires only when a non-null DataEntity reports success; errors are ignored.
     */
    private void toggleFollow() {
        if (entity.head_isFollow) {
            SimpleResultListener listener = new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int statusCode, Object data) {
                    DataEntity res = (DataEntity) data;
                    if (res != null && res.isSuccess()) {
                        if (shareListener != null) {
                            shareListener.onFollowChanged(false);
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                }
            };
            ApiRequests.unfollowUser(listener, entity.head_id, "pub_account", true);
        } else {
            SimpleResultListener listener = new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int statusCode, Object data) {
                    DataEntity res = (DataEntity) data;
                    if (res != null && res.isSuccess()) {
                        if (shareListener != null) {
                            shareListener.onFollowChanged(true);
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                }
            };
            ApiRequests.followUser(listener, entity.head_id, "pub_account", true);
        }
    }

    /**
     * Type 0 opens the tips popup with favDatas, and any other type opens it with tipsDatas. The
     * type is also passed to setMode and echoed back in onSubmitTypeSuccess.
     */
    private void showSubPopup(int type) {
        FavTipsPopup popup = new FavTipsPopup(context);
        if (type == 0) {
            popup.setData(entity.videoId, entity.favDatas);
        } else {
            popup.setData(entity.videoId, entity.tipsDatas);
        }
        popup.setListener(new FavTipsPopup.TipsListener() {
            @Override
            public void onSubmit(String reason) {
                // Recorded on every submit, whatever statEnabled is set to.
                StatisticReporter.recordNoFavClick(context, entity.videoId, reason, entity.videoTitle);
                if (shareListener != null) {
                    shareListener.onSubmitTypeSuccess(reason, type);
                }

            }

            @Override
            public void onItemSelected(String item) {
                if (shareListener != null) {
                    shareListener.onSubmitSuccess(item);
                }
            }
        });
        // Shown with gravity 0 at offset 0,0, anchored to this popup's content view.
        popup.setMode(type).showAtLocation(getContentView(), 0, 0, 0);
    }

    /**
     * An inner class, so bindings read the enclosing popup's entity, displayMode and listeners at
     * bind and click time.
     */
    public class ShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        LayoutInflater inflater = LayoutInflater.from(context);
        ArrayList<ShareContent> items;

        public ShareAdapter(ArrayList<ShareContent> data) {
            this.items = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShareViewHolder(inflater.inflate(R.layout.ys_share_item_layout, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ShareViewHolder) holder).bind(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        public class ShareViewHolder extends RecyclerView.ViewHolder {
            ImageView logoView;
            TextView nameView;

            public ShareViewHolder(View itemView) {
                super(itemView);
                logoView = (ImageView) itemView.findViewById(R.id.share_platform_logo);
                nameView = (TextView) itemView.findViewById(R.id.share_platform_name);
            }

            public void bind(int position) {
                // Holders are recycled, so the selected state is cleared first; only the follow,
                // collect and praise branches set it again.
                itemView.setSelected(false);
                final ShareContent content = items.get(position);
                if (content.type == followId) {
                    // Writes the label into the ShareContent itself, so the list entry keeps the
                    // text that was last bound.
                    if (entity.head_isFollow) {
                        content.payload = "已关注";
                        itemView.setSelected(true);
                    } else {
                        content.payload = "关注作者";
                        itemView.setSelected(false);
                    }
                }
                if (content.type == collectId) {
                    if (entity.is_fav) {
                        content.payload = "已收藏";
                        itemView.setSelected(true);
                    } else {
                        content.payload = "收藏";
                        itemView.setSelected(false);
                    }
                }
                if (content.type == praiseId) {
                    // A stored value of 1 means praised; handlePraise writes only 1 or 0, and any
                    // other stored value shows as not praised.
                    int isPraised = SharedPrefsUtils.getInteger(KmApplicationLike.mContext, "key_praise_vid_" + entity.videoId);
                    if (1 == isPraised) {
                        content.payload = "已赞";
                        itemView.setSelected(true);
                    } else {
                        content.payload = "赞";
                        itemView.setSelected(false);
                    }
                }
                nameView.setText(content.payload);
                logoView.setImageResource(content.payloadType);
                nameView.setSelected(displayMode != MODE_LIST);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // clear and dismiss run for every item before dispatch, so action handlers
                        // and listeners run after the popup is gone.
                        content.clear();
                        dismiss();
                        // Type 5 goes to onCollectClick; any type not matched below goes to
                        // onItemClick.
                        if (content.type == 5) {
                            if (itemClickListener != null) {
                                itemClickListener.onCollectClick(content);
                            }
                        } else if (content.type == followId) {
                            toggleFollow();
                        } else if (content.type == dislikeId) {
                            if (statEnabled)
                                StatisticReporter.recordListMoreItem(KmApplicationLike.mContext, "不感兴趣", entity.videoId);
                            showSubPopup(0);
                        } else if (content.type == reportId) {
                            if (statEnabled)
                                StatisticReporter.recordListMoreItem(KmApplicationLike.mContext, "举报", entity.videoId);
                            showSubPopup(1);
                        } else if (content.type == collectId) {
                            // v is the item view, the same view whose selected state bind set, so
                            // the toggle starts from the bound collect state.
                            toggleCollect(v, nameView);
                        } else if (content.type == praiseId) {
                            handlePraise(content);
                        } else {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(content);
                            }
                        }
                    }
                });
            }

            /**
             * Flips the stored praise flag. For example, stored 1 gives label "赞", id 0, a
             * thumbDown call, 0 stored and onPraiseChanged(0). Any other value gives "已赞",
             * thumbUp, 1 stored and onPraiseChanged(1). Only the content label changes; the view
             * shows it the next time bind runs.
             */
            public void handlePraise(ShareContent content) {
                int id = 1;
                int isPraised = SharedPrefsUtils.getInteger(KmApplicationLike.mContext, "key_praise_vid_" + entity.videoId);
                if (1 == isPraised) {
                    content.payload = "赞";
                    id = 0;
                    ApiRequests.thumbDown(entity.videoId, null);
                } else {
                    content.payload = "已赞";
                    ApiRequests.thumbUp(entity.videoId, null);
                }
                SharedPrefsUtils.putInt2(KmApplicationLike.mContext, "key_praise_vid_" + entity.videoId, id);
                if (shareListener != null) {
                    shareListener.onPraiseChanged(id);
                }
            }

        }
    }


}
