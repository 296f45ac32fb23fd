/*
 * Builds and drives the brief panel of a video detail screen: the title with play count, date,
 * tags and intro, and a publishing-account row with a follow button and up to three
 * related-account rows. bind takes the DetailsPlayerHelper carried by the ViewTypeModel and stores
 * its detail, and bindDetail then fills every view and wires the click listeners. When the bound
 * vid changes, requestFollowState asks the server whether the account is followed and writes the
 * answer into model.isPrepared. introExpanded drives the title arrow, while hasRelated and
 * relatedList drive toggleRelated, which animates the related list and the extend arrow. The
 * constructor registers with EventBus, so unregisterBus must be called to stop FollowEvent and
 * CloseDetailsRecPubAccountEvent delivery.
 */
package com.km.video.detail.brief2;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.analytics.EventTracker;
import com.km.video.animation.BottomMarginAnimation;
import com.km.video.animation.HorizontalCollapseAnimation;
import com.km.video.callback.StateListener;
import com.km.video.detail.DetailsPlayerHelper;
import com.km.video.entity.FollowData;
import com.km.video.entity.detail.DetailEntity;
import com.km.video.entity.detail.ViewTypeModel;
import com.km.video.eventbus.CloseDetailsRecPubAccountEvent;
import com.km.video.eventbus.FollowEvent;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.InteractionHelper;
import com.km.video.helper.Navigator;
import com.km.video.api.ApiRequests;
import com.km.video.statistic.StatisticReporter;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.LogUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.LoadingTextView;
import com.km.video.widget.TagFlowLayout;

import java.util.ArrayList;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * findView and listener used below come from BaseHolder; every view lookup goes through findView,
 * so rootView must be inflated before any lookup.
 */
public class BriefHolder extends BaseHolder {

    private final String logTag = "DetailBrief";

    private Context context;
    private LayoutInflater inflater;
    private View rootView;

    private DetailEntity detail;
    private DetailsPlayerHelper model;

    /*Title*/
    private RelativeLayout titleContainer;
    private TextView titleView, playCountView, dateView;

    private TagFlowLayout tagContainer;
    private TextView introView;
    private ImageView openArrow;
    /**
     * True while the title shows all of its lines and the intro is open; only expandBrief and
     * collapseBrief change it.
     */
    private boolean introExpanded = false;

    /*Subscription*/
    private RelativeLayout subscriptionLayout;
    private ImageView subscriptionLogo;
    private TextView subscriptionTitle, followTotalView, videoTotalView;
    private LoadingTextView followButton;
    private ImageView extendArrow;
    private LinearLayout relatedLayout;
    private RelativeLayout followRowLayout;

    /**
     * Replaced on each bind with the account's related list; RelatedViewHolder.bindItem reads it
     * by index, and toggleRelated relies on hasRelated, which is derived from its size.
     */
    private ArrayList<DetailEntity.RelateHeadEntity.RelateEntity> relatedList = new ArrayList<>();
    /**
     * When false, toggleRelated does nothing, so neither the arrow nor the related list can move.
     */
    private boolean hasRelated = true;

    /**
     * Set by bindDetail: true only when the new vid differs from the last one bound, so rebinding
     * the same video skips the follow-state request.
     */
    private boolean needFollowRefresh = false;

    /**
     * Id of the last bound video, compared on the next bind and sent with every tracking event.
     */
    private String vid;

    public BriefHolder(Context context) {
        super();
        this.context = context;
        // Registration happens per instance; unregisterBus must be called by the owner, or the bus
        // keeps this holder and keeps calling it.
        EventBus.getDefault().register(this);
        initViews();
    }

    private void initViews() {
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.ys_adapter_details_sv_brief_view, null);

        /*Title*/
        titleView = (TextView) findView(R.id.details_brief_title);
        playCountView = (TextView) findView(R.id.details_brief_playcount);
        dateView = (TextView) findView(R.id.details_brief_date);
        tagContainer = (TagFlowLayout) findView(R.id.detais_brief_tag_container);
        titleContainer = (RelativeLayout) findView(R.id.details_brief_title_container);
        introView = (TextView) findView(R.id.details_brief_intro);

        /*Subscription*/
        subscriptionLogo = (ImageView) findView(R.id.details_brief_subscription_logo);
        subscriptionTitle = (TextView) findView(R.id.details_brief_subscription_title);
        followButton = (LoadingTextView) findView(R.id.details_brief_subscription_follow);
        extendArrow = (ImageView) findView(R.id.details_brief_extend_arrow);
        subscriptionLayout = (RelativeLayout) findView(R.id.details_brief_subscription_lay);
        relatedLayout = (LinearLayout) findView(R.id.details_brief_related_lay);
        openArrow = (ImageView) findView(R.id.details_brief_open_arrow);
        followTotalView = (TextView) findView(R.id.details_brief_subscription_followtotal);
        videoTotalView = (TextView) findView(R.id.details_brief_subscription_videototal);

        // The arrow is measured with UNSPECIFIED specs because it has not been laid out yet, and a
        // negative right margin equal to its natural width moves it fully past the right edge
        // before it is hidden; the close event restores this same start state.
        final RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) extendArrow.getLayoutParams();
        extendArrow.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        arrowParams.rightMargin = -extendArrow.getMeasuredWidth();
        extendArrow.setLayoutParams(arrowParams);
        extendArrow.setVisibility(View.GONE);

        // Tags are limited to a single row.
        tagContainer.setMaxLine(1);

        // The branch flips whatever visibility the layout declares: a hidden list gets margin 0
        // and is shown, and a shown list gets a bottom margin equal to minus its height and is
        // hidden, e.g. a 240px list ends with bottomMargin -240 and GONE.
        relatedLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relatedLayout.getLayoutParams();
        if (relatedLayout.getVisibility() == View.GONE) {
            params.bottomMargin = 0;
            relatedLayout.setVisibility(View.VISIBLE);
        } else {
            params.bottomMargin = -relatedLayout.getMeasuredHeight();
            relatedLayout.setVisibility(View.GONE);
        }

        followRowLayout = (RelativeLayout) findView(R.id.details_brief_subscription_follow_rlyt);
    }

    /**
     * 请求关注状态 并处理
     *
     * @param uid 账户ID
     */
    private void requestFollowState(String uid) {
        // Runs only after bindDetail has seen a new vid.
        if (needFollowRefresh) {
            // INVISIBLE keeps the button's space in the row while the request runs; onFinish shows
            // it again.
            followButton.setVisibility(View.INVISIBLE);
            ApiRequests.checkFollowing(new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int statusCode, Object result) {
                    FollowData followData = (FollowData) result;
                    // A null or unsuccessful response leaves the button in whatever state it had.
                    if (followData != null && followData.isSuccess()) {
                        FollowData.InfoEntity info = followData.getInfo();
                        if (info != null && info.isFollow()) {
                            applyFollowButton(followButton, true);
                            // model.isPrepared mirrors the followed state reported by the server.
                            model.isPrepared = true;
                        } else {
                            applyFollowButton(followButton, false);
                            model.isPrepared = false;
                            // An unfollowed account may not keep its related list open, so an open
                            // list is closed.
                            if (isRelatedVisible()) {
                                toggleRelated();
                            }
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    //关注请求失败
                    applyFollowButton(followButton, false);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    followButton.setVisibility(View.VISIBLE);
                }
            }, uid, "pub_account");
        }

    }

    /**
     * 关注按钮点击监听
     *
     * @param button 关注按钮控件
     * @param uid    账户ID
     * @param name   账户昵称
     * @param type   账户类型
     */
    private void onFollowClick(final LoadingTextView button, String uid, final String name, String type) {
        // The cast requires context to be an Activity, or a ClassCastException is thrown. The
        // current selected state is passed as the starting state: onShow marks the account
        // followed, onHide marks it unfollowed, and onRefresh reports a failure.
        InteractionHelper.toggleFollow((Activity) context, new StateListener() {
            @Override
            public void onShow() {
                setFollowState(true, button);
                StatisticReporter.recordDetailFollowClick(context, name);
            }

            @Override
            public void onHide() {
                setFollowState(false, button);
            }

            @Override
            public void onRefresh() {
                // A button that is still selected means the unfollow attempt failed; otherwise the
                // follow attempt failed.
                if (button.isSelected()) {
                    ToastUtils.showToast(context.getApplicationContext(), "取消关注失败");
                } else {
                    ToastUtils.showToast(context.getApplicationContext(), "关注失败");
                }
            }
        }, button, uid, type, button.isSelected());
    }

    /**
     * 设置关注按钮
     *
     * @param isShow
     * @param button
     */
    private void setFollowState(boolean isShow, LoadingTextView button) {
        // The button is updated first and the listener is then told the new followed state.
        applyFollowButton(button, isShow);
        if (listener != null) {
            listener.onFavoriteChanged(isShow);
        }
        // Unfollowing while the list is hidden only collapses a visible arrow. Otherwise the main
        // button toggles the list: following with the list hidden opens it, and unfollowing with
        // the list open closes it. Related-row buttons have a different id, so they never toggle
        // the list.
        if (!isShow && !isRelatedVisible()) {
            if (extendArrow.getVisibility() == View.VISIBLE) { //关注按钮消失时，若展开按钮已显示，则隐藏展开按钮
                final HorizontalCollapseAnimation collapseAnimation = new HorizontalCollapseAnimation(extendArrow);
                extendArrow.startAnimation(collapseAnimation);
            }
        } else {
            //关注按钮显示时，若相关作品推荐列表未显示，则显示相关作品推荐，反之亦然
            if (button.getId() == R.id.details_brief_subscription_follow) {
                toggleRelated();
            }
        }
    }

    /**
     * 关注按钮显示
     *
     * @param button
     * @param isShow
     */
    private void applyFollowButton(LoadingTextView button, boolean isShow) {
        // The selected flag is what the rest of the holder reads as followed, so the label, the
        // loading colour and stopLoading always change together with it.
        if (!isShow) {
            button.setSelected(false);
            button.setText("+ 关注");
            button.setLoadingColor(R.color.color_ffffff);
        } else {
            button.setSelected(true);
            button.setText("已关注");
            button.setLoadingColor(R.color.color_ffd53d);
        }
        button.stopLoading();
    }

    /**
     * 展示与关注相关的作品推荐，再次调用则隐藏
     */
    private void toggleRelated() {
        if (hasRelated) {
            // While the arrow is hidden or the account is unfollowed, the arrow itself is animated
            // in or out. The tracked direction is the opposite of the list's visibility, read
            // before the list animation below starts.
            if (extendArrow.getVisibility() == View.GONE || !followButton.isSelected()) { //查看更多小箭头不可见或未关注
                final HorizontalCollapseAnimation rotateArrowAnimation = new HorizontalCollapseAnimation(extendArrow);
                extendArrow.startAnimation(rotateArrowAnimation);
                trackExpandRec(!isRelatedVisible());
            } else {
                // Cancelling first and setting a fixed start angle means a half-finished rotation
                // cannot leave the arrow at an odd angle: 0 to 180 when closing, 180 to 360 when
                // opening.
                extendArrow.animate().cancel();
                if (isRelatedVisible()) {
                    extendArrow.setRotation(0);
                    extendArrow.animate().rotation(180).setDuration(300).start();
                    trackExpandRec(false);
                } else {
                    extendArrow.setRotation(180);
                    extendArrow.animate().rotation(360).setDuration(300).start();
                    trackExpandRec(true);
                }
            }
            // Runs in both branches, so every call that passes the hasRelated check also opens or
            // closes the list.
            final BottomMarginAnimation animation = new BottomMarginAnimation(relatedLayout);
            relatedLayout.startAnimation(animation);
        }
    }

    private boolean isRelatedVisible() {
        return relatedLayout.getVisibility() == View.VISIBLE;
    }

    private void bindDetail() {
        if (detail != null) {
            // Requires getVid() to be non-null because equals is called on it; on the first bind
            // vid is null, so a refresh is requested.
            if (!detail.getVid().equals(vid)) {
                needFollowRefresh = true;
            } else {
                needFollowRefresh = false;
            }
            vid = detail.getVid();

            // Unlimited lines while the text is set, so the posted runnable can count the full
            // line count before clamping to one.
            titleView.setMaxLines(Integer.MAX_VALUE);
            titleView.setText(detail.getTitle());

            introView.setText(detail.intro);
            dateView.setText(detail.showTime);
            playCountView.setText(detail.getPv());
            // The intro stays hidden until the title container is tapped.
            introView.setVisibility(View.GONE);

            final ArrayList<DetailEntity.RelateTagsEntity> relate_tags = detail.getRelate_tags();
            // getRelate_tags() must not be null here.
            if (relate_tags.size() > 0) {
                tagContainer.setVisibility(View.VISIBLE);
                // Clearing before adding keeps tags from an earlier bind from piling up next to
                // the new ones.
                tagContainer.removeAllViews();
                for (int i = 0; i < relate_tags.size(); i++) {
                    final DetailEntity.RelateTagsEntity tag = relate_tags.get(i);
                    View v = LayoutInflater.from(context).inflate(R.layout.ys_view_details_brief_tags_items, null);
                    TextView tagView = (TextView) v.findViewById(R.id.details_brief_tag);
                    tagView.setVisibility(View.VISIBLE);
                    tagView.setText(tag.getName());
                    tagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Navigator.openTopicOrPersonalPage(context, tag.getId(), tag.getType(), "");
                            StatisticReporter.recordDetailTopicClick(context);
                        }
                    });
                    tagContainer.addView(v);
                }
            } else {
                tagContainer.setVisibility(View.GONE);
            }

            // Tags are built but kept hidden; a tap on the title shows them when at least one
            // child exists.
            tagContainer.setVisibility(View.GONE);

            // Posted so it runs after layout, when getLineCount reflects the full text. The arrow
            // is hidden only for a one-line title with no intro, e.g. a two-line title with an
            // empty intro still shows it.
            titleView.post(new Runnable() {
                @Override
                public void run() {
                    if (titleView.getLineCount() <= 1 && (detail == null || TextUtils.isEmpty(detail.intro))) {
                        openArrow.setVisibility(View.GONE);
                    } else {
                        openArrow.setVisibility(View.VISIBLE);
                    }
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setMaxLines(1);
                    if (listener != null) {
                        listener.onDetailRefresh();
                    }
                }
            });

            // A panel left expanded by the previous bind is collapsed with the arrow animation, so
            // the new video starts closed.
            if (introExpanded) {
                collapseBrief();
            }
            introExpanded = false;

            titleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips between the one-line collapsed state and the full title with
                    // tags and intro.
                    if (introExpanded) {
                        tagContainer.setVisibility(View.GONE);
                        introView.setVisibility(View.GONE);
                        titleView.setMaxLines(1);
                        collapseBrief();
                    } else {
                        if (tagContainer.getChildCount() > 0) {
                            tagContainer.setVisibility(View.VISIBLE);
                        }
                        // detail is read at click time, so the tap always uses the most recently
                        // bound entity.
                        if (TextUtils.isEmpty(detail.intro)) {
                            introView.setVisibility(View.GONE);
                        } else {
                            introView.setVisibility(View.VISIBLE);
                            introView.setText(detail.intro);
                        }
                        titleView.setMaxLines(Integer.MAX_VALUE);
                        expandBrief();
                        EventTracker.clickEvent().setVid(detail.getVid()).setEvent(context.getString(R.string.km_statistic_detail_expand_brief_click)).send();
                    }
                }
            });

            final DetailEntity.RelateHeadEntity relateHead = detail.getRelate_head();
            // Without an account head the whole subscription row is hidden and none of its
            // listeners are set.
            if (relateHead == null) {
                subscriptionLayout.setVisibility(View.GONE);
            } else {
                followTotalView.setText(relateHead.follow_count + "人关注");
                videoTotalView.setText("视频: " + relateHead.work_count);
                subscriptionLayout.setVisibility(View.VISIBLE);
                subscriptionTitle.setText(relateHead.getTitle());
                // An empty picture falls back to the default circle resource rather than leaving
                // the previous logo.
                if (!TextUtils.isEmpty(relateHead.getPic())) {
                    GlideLoader.loadCircleImage(context, subscriptionLogo,
                            Uri.parse(relateHead.getPic()), R.mipmap.ys_default_circle);
                } else {
                    GlideLoader.loadResource(context, subscriptionLogo, R.mipmap.ys_default_circle);
                }

                subscriptionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigator.openTopicOrPersonalPage(context, relateHead.getId(), relateHead.getType(), "");
                        StatisticReporter.recordDetailPubAccountClick(context, relateHead.getTitle());
                        EventTracker.clickEvent().setVid(relateHead.getId()).setEvent(context.getString(R.string.km_statistic_detail_author_click)).send();
                    }
                });

                relatedList = relateHead.getRelate_list();
                // An open list from an earlier account is closed when this account has no items.
                if (relatedList.size() == 0 && isRelatedVisible()) {
                    toggleRelated();
                }
                // Recomputed only after the close above, because toggleRelated does nothing once
                // hasRelated is false; swapping the order would leave the old list open.
                hasRelated = relatedList.size() > 0;
                requestFollowState(relateHead.getId());

                if (hasRelated) {
                    // Three fixed rows; bindItem hides any row beyond the list size, e.g. with two
                    // items rows one and two are shown and row three is GONE.
                    RelatedViewHolder relatedHolder1 = new RelatedViewHolder(findView(R.id.ys_details_brief_related_item1));
                    RelatedViewHolder relatedHolder2 = new RelatedViewHolder(findView(R.id.ys_details_brief_related_item2));
                    RelatedViewHolder relatedHolder3 = new RelatedViewHolder(findView(R.id.ys_details_brief_related_item3));
                    relatedHolder1.bindItem(0);
                    relatedHolder2.bindItem(1);
                    relatedHolder3.bindItem(2);
                }

                // The button and the whole follow row share one action. trackFollow receives the
                // selection as read just after onFollowClick returns: false sends the follow event
                // and true sends the unfollow event.
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFollowClick(followButton, relateHead.getId(), relateHead.getTitle(), relateHead.getType());
                        trackFollow(followButton.isSelected());
                    }
                });

                followRowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onFollowClick(followButton, relateHead.getId(), relateHead.getTitle(), relateHead.getType());
                        trackFollow(followButton.isSelected());
                    }
                });

                // The arrow only opens and closes the related list, and never changes the follow
                // state.
                extendArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleRelated();
                    }
                });
            }
        }
    }

    /**
     * 展示完整介绍，箭头变向上
     */
    private void expandBrief() {
        // Starting from a fixed 0 makes the arrow always end at 180, pointing the opposite way.
        introExpanded = true;
        openArrow.setRotation(0);
        openArrow.animate().rotation(180).setDuration(300).start();
    }

    /**
     * 收起完整介绍，箭头变向下
     */
    private void collapseBrief() {
        // Rotating from 180 to 360 looks the same as returning to 0, so the next expand starts
        // from 0 without a visible jump.
        introExpanded = false;
        openArrow.setRotation(180);
        openArrow.animate().rotation(360).setDuration(300).start();
    }

    @Override
    public void bind(ViewTypeModel viewTypeModel) {
        // A model with a null mObj is ignored and the views keep their earlier content; a non-null
        // mObj must be a DetailsPlayerHelper.
        if (viewTypeModel.mObj != null) {
            model = (DetailsPlayerHelper) viewTypeModel.mObj;
            detail = model.detail;
            bindDetail();
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Must be called by the owner when this holder is discarded.
     */
    public void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only the main follow button is updated; the listener and the related list are left as they
     * are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FollowEvent event) {
        if (event != null) {
            LogUtils.log("EventBus", "BriefHolder isFollow: " + event.isFollow());
            applyFollowButton(followButton, event.isFollow());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseDetailsRecPubAccountEvent event) {
        // Closes the list at once without animation, back to the margin and visibility that
        // initViews sets for a hidden list, and tracks a retract only if the list was open.
        if (relatedLayout != null && isRelatedVisible()) {
            relatedLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relatedLayout.getLayoutParams();
            params.bottomMargin = -relatedLayout.getMeasuredHeight();
            relatedLayout.setVisibility(View.GONE);
            trackExpandRec(false);
        }

        // Puts the arrow back in its hidden, off-edge start state so the next toggleRelated slides
        // it in again.
        if (extendArrow != null) {
            extendArrow.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            final RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) extendArrow.getLayoutParams();
            arrowParams.rightMargin = -extendArrow.getMeasuredWidth();
            extendArrow.setLayoutParams(arrowParams);
            extendArrow.setVisibility(View.GONE);
        }
    }

    /**
     * state is the button's selection after the click; false is reported as a follow and true as
     * an unfollow.
     */
    private void trackFollow(boolean state) {
        if (!state) {
            EventTracker.clickEvent().setVid(vid).setEvent(context.getString(R.string.km_statistic_detail_follow_click)).send();
        } else {
            EventTracker.clickEvent().setVid(vid).setEvent(context.getString(R.string.km_statistic_detail_unfollow_click)).send();
        }
    }


    /**
     * Same mapping as trackFollow, with events for the related-row buttons.
     */
    private void trackRecFollow(boolean state) {
        if (!state) {
            EventTracker.clickEvent().setVid(vid).setEvent(context.getString(R.string.km_statistic_detail_rec_follow_click)).send();
        } else {
            EventTracker.clickEvent().setVid(vid).setEvent(context.getString(R.string.km_statistic_detail_rec_unfollow_click)).send();
        }
    }


    /**
     * true reports the list being opened and false reports it being closed.
     */
    private void trackExpandRec(boolean expand) {
        if (expand) {
            EventTracker.clickEvent().setVid(vid).setEvent(context.getString(R.string.km_statistic_detail_expand_rec_follow_click)).send();
        } else {
            EventTracker.clickEvent().setVid(vid).setEvent(context.getString(R.string.km_statistic_detail_retract_rec_follow_click)).send();
        }
    }

    /**
     * Declared as an inner class so it can read relatedList and context and call onFollowClick. It
     * wraps the fixed rows of the brief layout, so only the itemView field of
     * RecyclerView.ViewHolder is used.
     */
    class RelatedViewHolder extends RecyclerView.ViewHolder {
        private ImageView logoView;
        private TextView titleView;
        private TextView descView;
        private LoadingTextView followButton;

        public RelatedViewHolder(View itemView) {
            super(itemView);
            logoView = (ImageView) itemView.findViewById(R.id.details_brief_related_item_logo);
            titleView = (TextView) itemView.findViewById(R.id.details_brief_related_item_title);
            descView = (TextView) itemView.findViewById(R.id.details_brief_related_item_desc);
            // followButton here is this row's own button and hides the outer field of the same
            // name.
            followButton = (LoadingTextView) itemView.findViewById(R.id.details_brief_related_item_follow);
        }

        public void bindItem(int position) {
            // Rows past the end of the list are hidden, so a list shorter than three never leaves
            // stale rows visible.
            if (position >= relatedList.size()) {
                itemView.setVisibility(View.GONE);
                return;
            }
            final DetailEntity.RelateHeadEntity.RelateEntity relate = relatedList.get(position);
            itemView.setVisibility(View.VISIBLE);

            titleView.setText(relate.getTitle());
            if (TextUtils.isEmpty(relate.getDesc())) {
                descView.setVisibility(View.GONE);
            } else {
                descView.setVisibility(View.VISIBLE);
                descView.setText(relate.getDesc());
            }

            // With an empty picture the logo is left as it was.
            if (!TextUtils.isEmpty(relate.getPic())) {
                GlideLoader.loadCircleImage(context, logoView, Uri.parse(relate.getPic()), R.mipmap.ys_default_circle);
            }
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This button has a different id from the main one, so setFollowState updates
                    // it and the listener but does not toggle the related list.
                    onFollowClick(followButton, relate.getId(), relate.getTitle(), relate.getType());
                    trackRecFollow(followButton.isSelected());
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openTopicOrPersonalPage(context, relate.getId(), relate.getType(), "");
                    StatisticReporter.recordDetailPubAccountClick(context, relate.getTitle());
                }
            });
        }
    }
}
