/*
 * Binds a row of up to two small video cards from entity.list into two fixed card views, filling
 * thumbnail, texts and the "not interested" mask from each item. One shared click listener per
 * card dispatches by view id to play the video, open the topic or author page, open the more popup
 * or undo the mask, sending a statistic for each. The more popup's not-interested callback marks
 * the item masked, stores the reasons and lists them on the card. Undo asks the server to cancel
 * that feedback and clears the mask only on a success result. Mask and played state live on the
 * MainEntity items, so later binds of the same items show the same state.
 */
package com.km.video.headline;

import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.analytics.EventTracker;
import com.km.video.api.VideoActionApi;
import com.km.video.entity.DataEntity;
import com.km.video.entity.MainEntity;
import com.km.video.entity.share.SharePopEntity;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.Navigator;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.share.SharePopupWindow;
import com.km.video.statistic.StatisticReporter;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.OrientationUtils;
import com.km.video.utils.ToastUtils;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * The constructor's flags are read in showMoreDialog and passed to addActions to choose the
 * popup's entries.
 */
public class MainGridHolder extends HeadLineHolder {
    private final View tabOne;
    private final View tabTwo;

    public MainGridHolder(View itemView) {
        super(itemView);
        tabOne = itemView.findViewById(R.id.main_grid_tab_one);
        tabTwo = itemView.findViewById(R.id.main_grid_tab_two);

        //一行两列视频：不显示评论和关注，显示举报
        setShowComment(false);
        setFollowable(false);
        setShowReport(true);
    }

    @Override
    public void bindData(MainEntity entity, int index) {
        ArrayList<MainEntity> list = entity.list;
        // The row entity itself must be non-null; a null or empty list binds nothing and leaves
        // the cards as they were.
        if (list == null || list.size() <= 0) return;
        bindItem(list.get(0), tabOne);
        if (list.size() > 1) {
            tabTwo.setVisibility(View.VISIBLE);
            bindItem(list.get(1), tabTwo);
        } else {
            // INVISIBLE rather than GONE keeps the second slot taking its layout space.
            tabTwo.setVisibility(View.INVISIBLE);
        }
    }

    private void bindItem(final MainEntity entity, final View itemView) {
        // Child views are looked up inside the given card view, so the same ids serve both cards.
        final ImageView icon = (ImageView) itemView.findViewById(R.id.main_grid_icon_iv);
        final TextView duration = (TextView) itemView.findViewById(R.id.main_grid_duration_tv);
        final TextView title = (TextView) itemView.findViewById(R.id.main_grid_title_tv);
        final TextView name = (TextView) itemView.findViewById(R.id.main_grid_name_tv);
        final ImageView more = (ImageView) itemView.findViewById(R.id.main_grid_more_iv);
        final TextView undo = (TextView) itemView.findViewById(R.id.mian_grid_undo_tv);
        final LinearLayout maskLl = (LinearLayout) itemView.findViewById(R.id.main_grid_mask_ll);

        // With no picture URL the default image is loaded explicitly, replacing any picture from
        // an earlier bind of this view.
        if (!TextUtils.isEmpty(entity.getPic())) {
            GlideLoader.loadImageWithPlaceholder(KmApplicationLike.mContext, icon, Uri.parse(entity.getPic()), R.mipmap.ys_default_small_bg);
        } else {
            GlideLoader.loadResourceNoFade(KmApplicationLike.mContext, icon, R.mipmap.ys_default_small_bg);
        }
        title.setText(entity.getTitle());
        duration.setText(entity.getDuration());
        name.setText(entity.getName());
        // Mask visibility is recomputed from the item on every bind.
        if (entity.isMasked) {
            maskLl.setVisibility(View.VISIBLE);
        } else {
            maskLl.setVisibility(View.GONE);
        }

        // One listener serves the card and three children; the card view is tabOne or tabTwo, so
        // its click falls into the first case.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throttled or activity-less clicks are dropped before any navigation or
                // statistic.
                if (!ClickThrottle.isClickAllowed()) return;
                if (activity == null) return;
                String activityName = activity.getClass().getSimpleName();
                switch (v.getId()) {
                    case R.id.main_grid_tab_one:
                    case R.id.main_grid_tab_two:
                        // 改变item状态为已播放
                        entity.isPlayed = true;
                        // isPlayed is set before navigating, so later binds of this item skip the
                        // exposure block below.
                        Navigator.openPlayerWithLinkTransition(activity, entity.getVid(), entity.getPic(), entity.getPlaylink(), icon);
                        //播放统计
                        StatisticReporter.recordMainItemClick(KmApplicationLike.mContext, trackTag, entity.getVid());
                        String playEvent = String.format(activity.getResources().getString(R.string.km_statistic_main_small_click), activityName, trackTag);
                        sendStatistic("play", playEvent, entity);
                        break;
                    case R.id.main_grid_name_tv:
                        // 跳转到话题或用户个人中心页面
                        Navigator.openTopicOrPersonalPage(KmApplicationLike.mContext, entity.hl_id, entity.hl_type, entity.hl_icon);
                        //话题或用户头像统计
                        StatisticReporter.recordMainAccountClick(KmApplicationLike.mContext, trackTag);
                        String authorEvent = String.format(activity.getResources().getString(R.string.km_statistic_main_small_author_icon), activityName, trackTag);
                        sendStatistic("click", authorEvent, entity);
                        break;
                    case R.id.main_grid_more_iv:
                        // Opens the popup that can later mask this card through
                        // onSubmitTypeSuccess.
                        showMoreDialog(entity, itemView);
                        //弹框统计
                        StatisticReporter.recordListMore(KmApplicationLike.mContext);
                        String dialogEvent = String.format(activity.getResources().getString(R.string.km_statistic_main_small_more), activityName, trackTag);
                        sendStatistic("click", dialogEvent, entity);
                        break;
                    case R.id.mian_grid_undo_tv:
                        // Undo goes through the network call; the mask stays until the server
                        // confirms.
                        undoMask(undo, entity, maskLl);
                        // 撤销统计
                        StatisticReporter.recordMainCancelUnfav(KmApplicationLike.mContext, trackTag, entity.getVid());
                        String undoEvent = String.format(activity.getResources().getString(R.string.km_statistic_main_small_more_cancel_unfav), activityName, trackTag);
                        sendStatistic("click", undoEvent, entity);
                        break;
                }
            }
        };
        itemView.setOnClickListener(listener);
        name.setOnClickListener(listener);
        more.setOnClickListener(listener);
        undo.setOnClickListener(listener);

        //统计曝光事件
        if (entity.isPlayed == false) {
            String activityName = activity.getClass().getSimpleName();
            StringBuilder formatEvent = new StringBuilder();
            formatEvent.append(String.format(activity.getResources().getString(R.string.km_statistic_main_show),
                    activityName));
            if (!TextUtils.isEmpty(trackTag)) {
                formatEvent.append("_").append(trackTag);
            }
            EventTracker.showEvent().setVid(entity.getVid())
                    .setCategory(trackTag)
                    .setEvent(formatEvent.toString())
                    .setPage(entity.page)
                    .setRectype(entity.from)
                    .setTraceId(entity.traceId);
        }
    }

    private void undoMask(final TextView undo, final MainEntity mainEntity, final LinearLayout maskLl) {
        // Offline, only a toast is shown: no request is made and the undo button stays visible.
        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            ToastUtils.showToast(KmApplicationLike.mContext, activity.getResources().getString(R.string.net_fail));
        } else {
            // Undo is hidden while the request is in flight, blocking repeat taps; both callbacks
            // make it visible again.
            undo.setVisibility(View.GONE);
            VideoActionApi.submitCancelFeedback(mainEntity.getVid(), mainEntity.reasons, new SimpleResultListener() {
                @Override
                public void onError(Call call, Exception e) {
                    undo.setVisibility(View.VISIBLE);
                    ToastUtils.showToast(KmApplicationLike.mContext, activity.getResources().getString(R.string.net_fail));
                }

                @Override
                public void onSuccess(Call call, int id, Object object) {
                    undo.setVisibility(View.VISIBLE);
                    // The cast requires the listener to deliver a DataEntity.
                    DataEntity entity = (DataEntity) object;
                    // Only a success result unmasks; otherwise the server's notice is shown, or
                    // the generic network message when the notice is empty.
                    if (entity.isSuccess()) {
                        mainEntity.isMasked = false;
                        maskLl.setVisibility(View.GONE);
                    } else {
                        if (!TextUtils.isEmpty(entity.getNotice())) {
                            ToastUtils.showToast(KmApplicationLike.mContext, entity.getNotice());
                        } else {
                            ToastUtils.showToast(KmApplicationLike.mContext, activity.getResources().getString(R.string.net_fail));
                        }
                    }
                }
            });
        }
    }

    private void showMoreDialog(final MainEntity entity, final View itemView) {
        // No popup is shown without a root view or while the activity is finishing; the root's
        // parent is the anchor used below.
        if (rootView == null || activity.isFinishing()) return;

        //弹出更多页面
        SharePopEntity data = new SharePopEntity();
        data.setVideoInfo(entity.getVid(), entity.getTitle(), entity.isHlFav());
        data.setFavTipsDatas(entity.favourite, entity.reports);
        shareDialog = new SharePopupWindow(activity);
        //显示不感兴趣
        shareDialog.setStatEnabled(true);
        shareDialog.addActions(showComment, followable, showReport);
        // The panel is shown in portrait when auto-rotate is enabled and in landscape otherwise.
        shareDialog.showPanel(OrientationUtils.isAutoRotateEnabled(activity) ?
                Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE, true).setEntity(data);

        shareDialog.showAtLocation((View) rootView.getParent(), Gravity.NO_GRAVITY, 0, 0);
        // The listener is attached after showing; its callbacks fire on later user actions in the
        // popup.
        shareDialog.setShareListener(new SharePopupWindow.ShareListener() {
            @Override
            public void onCollectChanged(boolean value) {

            }

            @Override
            public void onSubmitTypeSuccess(String reasons, int type) {
                if (itemView == null || activity == null) return;
                //处理不感兴趣
                entity.isMasked = true;
                entity.reasons = reasons;
                // 显示不感兴趣蒙版布局
                LinearLayout maskLl = (LinearLayout) itemView.findViewById(R.id.main_grid_mask_ll);
                maskLl.setVisibility(View.VISIBLE);
                //获取原因列表控件，如果有，就清空原来的View，添加新的不感兴趣原因的View
                LinearLayout reasonLl = (LinearLayout) itemView.findViewById(R.id.main_grid_reason_ll);
                // Old reason views are removed so a repeated submission does not append
                // duplicates.
                if (reasonLl.getChildCount() != 0) {
                    reasonLl.removeAllViews();
                }
                //初始化原因列表，展示在当前item上
                if (!TextUtils.isEmpty(reasons)) {
                    String[] reasonArray = reasons.split(",");
                    // Reasons are split on commas and capped at four: "a,b,c,d,e" shows a to d,
                    // "a" shows one line.
                    int length = reasonArray.length > 4 ? 4 : reasonArray.length;
                    for (int i = 0; i < length; i++) {
                        TextView reason = new TextView(activity);
                        reason.setText(reasonArray[i]);
                        reason.setTextColor(ContextCompat.getColor(activity, R.color.color_dddddd));
                        reason.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                        reason.setSingleLine();
                        reasonLl.addView(reason);
                    }
                }
                // 不感兴趣统计
                String actName = activity.getClass().getSimpleName();
                // This event and the report event use category, while the click events use
                // trackTag.
                String event = String.format(activity.getResources().getString(R.string.km_statistic_main_more_uninterest), actName, category);
                sendStatistic("uninterest", event, entity);
            }

            @Override
            public void onFollowChanged(boolean value) {

            }

            @Override
            public void onPraiseChanged(int count) {

            }

            @Override
            public void onSubmitSuccess(String reason) {
                if (activity == null) return;
                //反馈统计
                String actName = activity.getClass().getSimpleName();
                String event = String.format(activity.getResources().getString(R.string.km_statistic_main_more_report), actName, category);
                sendStatistic("report", event, entity);
            }
        });
    }

    /**
     * Sends a base event with the item's vid, source and trace id plus this holder's category and
     * page, the page turned into a string; nothing is sent when activity is null.
     */
    public void sendStatistic(String action, String event, MainEntity entity) {
        if (activity != null) {
            EventTracker.baseEvent().setVid(entity.getVid())
                    .setAction(action)
                    .setCategory(category)
                    .setEvent(event)
                    .setPage(page + "")
                    .setRectype(entity.from)
                    .setTraceId(entity.traceId)
                    .send();
        }
    }
}
