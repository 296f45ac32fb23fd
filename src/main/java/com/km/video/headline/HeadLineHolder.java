/*
 * Binds one MainEntity into a headline list item and turns taps on it into praise, author
 * navigation, share, more-menu and follow actions. Callers configure the holder with the setters
 * (activity, track tag, flags), call bindViews once to look up the views, then call bindData for
 * each item; bindData and the click handlers dereference the views that bindViews found. Praise,
 * favourite and follow choices are kept in shared preferences, keyed by vid or by hl_id, and
 * bindData reads them back so that a recycled row shows the stored state. A praise change updates
 * the entity and views through applyPraise, then posts a PraiseEvent tagged with this holder's
 * hashCode so that onPraiseChanged can skip the echo of its own change.
 */
package com.km.video.headline;

import android.app.Activity;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.PlaybackListener;
import com.km.video.R;
import com.km.video.activity.KmApplicationLike;
import com.km.video.analytics.EventTracker;
import com.km.video.animation.HorizontalCollapseAnimation;
import com.km.video.animation.ViewExpandAnimation;
import com.km.video.callback.MainEntityActionListener;
import com.km.video.callback.MainEntityListener;
import com.km.video.callback.StateListener;
import com.km.video.entity.MainEntity;
import com.km.video.entity.share.SharePopEntity;
import com.km.video.eventbus.PraiseEvent;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.InteractionHelper;
import com.km.video.helper.Navigator;
import com.km.video.helper.ShareHelper;
import com.km.video.helper.ViewAnimator;
import com.km.video.api.ApiRequests;
import com.km.video.statistic.StatisticReporter;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.share.SharePopupWindow;
import com.km.video.share.content.ShareContent;
import com.km.video.utils.ClipboardUtil;
import com.km.video.utils.LogUtils;
import com.km.video.utils.OrientationUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.SharedPrefsUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.BaseListAdapter;
import com.km.video.widget.LoadingTextView;

import org.greenrobot.eventbus.EventBus;

/*
 * Base holder for headline list items: binds title, author, praise, follow and share views.
 */
public abstract class HeadLineHolder {

    // status
    protected int page = 1;
    /**
     * Compared against 480 in bindData: at or below 480, and with a comment count present, the
     * name's max ems are narrowed.
     */
    protected int textWidth = 0;
    /**
     * setTrackTag also copies this value into category, which feeds the formatted stat events and
     * sendStat.
     */
    protected String trackTag = "";
    protected String category = "";
    /**
     * When true, bindData leaves the title layout's visibility alone, and the animated name/follow
     * swaps return at once; showViewsCount sets it.
     */
    protected boolean stopped = false;
    /**
     * Passed to the share popup to decide whether it offers the report action.
     */
    protected boolean showReport = false;
    /**
     * When false, the share popup never gets a follow action, whatever the author id is.
     */
    protected boolean followable = true;
    protected boolean showComment = true;
    protected boolean showDownload = true;
    protected boolean autoPlay = false;
    /**
     * While null, every stat event is skipped; showShareMenu calls isFinishing on it, so it must
     * be set before any share or more tap.
     */
    protected Activity activity = null;

    // data
    protected MainEntity entity = null;
    /**
     * Its removeItem is called when the more menu reports a successful dislike submission.
     */
    protected BaseListAdapter dislikeListener = null;
    protected MainEntityListener callback = null;
    protected MainEntityActionListener followListener = null;

    // views
    protected View rootView;
    protected View itemView;
    protected TextView title;
    protected TextView name;
    protected TextView comment;
    protected ImageView icon;
    protected ImageView praiseIcon;
    protected TextView praiseNum;
    protected TextView praiseAdd1;
    protected LoadingTextView follow;
    protected TextView viewsNum;

    // dialogs
    protected SharePopupWindow shareDialog = null;

    protected RelativeLayout titleLayout;
    protected ImageView share;
    protected ImageView more;
    protected View titleEmpty;

    /**
     * Stores the holder as the view's tag, so code that holds the item view can get back to it
     * through getTag.
     */
    public HeadLineHolder(View itemView) {
        rootView = itemView;
        this.itemView = itemView;
        this.itemView.setTag(this);
    }

    /**
     * Must run after bindViews, since it touches titleLayout and viewsNum. Setting stopped keeps
     * later bindData calls from showing the title layout again, and clearing followable removes
     * follow from the share popup.
     */
    public void showViewsCount(){
        stopped = true;
        followable = false;
        titleLayout.setVisibility(View.INVISIBLE);
        viewsNum.setVisibility(View.VISIBLE);
    }

    public void setShowDownload(boolean showDownload) {
        this.showDownload = showDownload;
    }

    public void setShowReport(boolean showReport) {
        this.showReport = showReport;
    }

    public void setShowComment(boolean showComment) {
        this.showComment = showComment;
    }

    public void setFollowable(boolean followable) {
        this.followable = followable;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setPage2(int page) {
        this.page = page;
    }

    public HeadLineHolder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public HeadLineHolder setCallback(MainEntityListener callback) {
        this.callback = callback;
        return this;
    }

    public void setFollowListener(MainEntityActionListener followListener) {
        this.followListener = followListener;
    }

    /**
     * Sets trackTag and category to the same value; there is no separate setter for category.
     */
    public HeadLineHolder setTrackTag(String track) {
        this.trackTag = track;
        this.category = this.trackTag;
        return this;
    }

    public void setDislikeListener(BaseListAdapter listener) {
        this.dislikeListener = listener;
    }

    /**
     * Hook that runs first in bindViews, before any view lookup.
     */
    public void onPreBind() {

    }

    /**
     * Must run before bindData: every view field used by binding and clicks is assigned here. The
     * title paint gets a fake bold so the title stands out without a bold font.
     */
    public void bindViews(View view) {
        onPreBind();

        title = (TextView) view.findViewById(R.id.ys_item_headline_title);
        TextPaint tp = title.getPaint();
        tp.setFakeBoldText(true);
        name = (TextView) view.findViewById(R.id.ys_item_headline_name);
        comment = (TextView) view.findViewById(R.id.ys_item_headline_comment);
        icon = (ImageView) view.findViewById(R.id.ys_item_headline_icon);
        praiseIcon = (ImageView) view.findViewById(R.id.ys_item_headline_praise);
        praiseNum = (TextView) view.findViewById(R.id.ys_item_headline_praise_num);
        praiseAdd1 = (TextView) view.findViewById(R.id.ys_item_headline_praise_add1);
        follow = (LoadingTextView) view.findViewById(R.id.ys_item_headline_follow);
        viewsNum = (TextView) view.findViewById(R.id.ys_item_headline_views_num);
        titleLayout = (RelativeLayout) view.findViewById(R.id.ys_item_headline_title_rlyt);
        share = (ImageView) view.findViewById(R.id.ys_item_headline_share);
        more = (ImageView) view.findViewById(R.id.ys_item_headline_more);
        titleEmpty = view.findViewById(R.id.ys_item_headline_title_empty);
    }

    /**
     * Empty hook.
     */
    public void onRecycle() {

    }

    /**
     * A null item is ignored and the previous entity stays bound. All binding sits inside the
     * title null check, so nothing is bound until bindViews has found the title.
     */
    public void bindData(MainEntity d, int index) {
        if (null == d) {
            return;
        }
        entity = d;

        if (null != title) {
            title.setText(StringUtils.normalizePunctuation(entity.getTitle()));

            // Loads the author avatar as a circle when a url exists; otherwise it sets the default
            // circle, so a recycled row does not keep the previous item's avatar.
            if (!TextUtils.isEmpty(d.hl_icon)) {
                GlideLoader.loadCircleImage(KmApplicationLike.mContext,icon, Uri.parse(d.hl_icon), R.mipmap.ys_default_circle);
            } else {
                icon.setImageResource(R.mipmap.ys_default_circle);
            }

            name.setText(d.getName());

            // An hl_id that is non-empty and not "0" counts as having an author: the title area is
            // shown and tapping it opens that author's page. Otherwise the area is hidden and its
            // listener cleared.
            if(!stopped){
                if (!TextUtils.isEmpty(d.hl_id) && !d.hl_id.equals("0")) {
                    titleEmpty.setOnClickListener(new ClickListener(entity));
                    titleLayout.setVisibility(View.VISIBLE);
                    titleEmpty.setVisibility(View.VISIBLE);
                } else {
                    titleLayout.setVisibility(View.GONE);
                    titleEmpty.setVisibility(View.GONE);
                    titleEmpty.setOnClickListener(null);
                }
            }
            // The name is hidden when it is empty or when the follow button is currently visible,
            // so this depends on whatever visibility follow was last given.
            if (TextUtils.isEmpty(d.getName()) || follow.getVisibility() == View.VISIBLE) {
                name.setVisibility(View.GONE);
            } else {
                name.setVisibility(View.VISIBLE);
            }

            // An empty count shows a blank rather than keeping the old row's text.
            String ct = d.getCommentNum();
            if (!TextUtils.isEmpty(ct)) {
                comment.setText(ct);
            } else {
                comment.setText("");
            }

            // thumb up
            int praise = SharedPrefsUtils.getInteger(KmApplicationLike.mContext,"key_praise_vid_" + d.getVid());
            entity.setHlPraise(praise);
            // A zero count shows a blank; other counts go through formatCount.
            if (entity.hl_praise_num != 0) {
                praiseNum.setText(StringUtils.formatCount("" + entity.hl_praise_num));
            } else {
                praiseNum.setText("");
            }
            praiseIcon.setSelected(entity.isHlPraise());
            praiseNum.setSelected(entity.isHlPraise());

            // Narrows the name when space is tight. For example, comment "12" (length 2) with 999
            // praises gives 5 ems, while comment "128" or 1000 praises gives 3 ems. On an
            // exception it falls back to 5.
            if (480 >= textWidth && !TextUtils.isEmpty(ct)) {
                try {
                    if( (1000 > entity.hl_praise_num) && (3 > ct.length())) {
                        name.setMaxEms(5);
                    } else {
                        name.setMaxEms(3);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    name.setMaxEms(5);
                }
            }

            // -1 means no choice is stored, so the entity's own follow flag is used. A stored 0 or
            // 1 is keyed by hl_id, so every item by the same author shares it.
            int followState = SharedPrefsUtils.getIntegerWithDefault(KmApplicationLike.mContext,"key_follow_vid_" + d.hl_id, -1);
            if (-1 != followState) {
                d.setHlFollow(followState);
                setFollowState(entity.isHlFollow());
            } else {
                setFollowState(d.isHlFollow());
            }

            // fav
            boolean isFav = SharedPrefsUtils.getBooleanWithDefault(KmApplicationLike.mContext,"key_collect_vid_" + d.getVid(), false);
            if (true == isFav) {
                d.setHlFav(1);
            } else {
                d.setHlFav(0);
            }

            // setup events
            praiseIcon.setOnClickListener(new ClickListener(entity));
            praiseNum.setOnClickListener(new ClickListener(entity));
            icon.setOnClickListener(new ClickListener(entity));
            name.setOnClickListener(new ClickListener(entity));
            share.setOnClickListener(new ClickListener(entity));
            more.setOnClickListener(new ClickListener(entity));
            follow.setOnClickListener(new ClickListener(entity));
        }
    }

    /**
     * Requires a bound entity. It keeps three places in step: the entity flag, the player helper's
     * favourite state and the stored preference that bindData reads back.
     */
    protected void setFavorite(boolean fav) {
        if (true == fav) {
            entity.setHlFav(1);
        } else {
            entity.setHlFav(0);
        }
        VideoPlayerHelper.getInstance().setFavourite(fav);
        SharedPrefsUtils.putBoolean2(KmApplicationLike.mContext,"key_collect_vid_" + entity.getVid(), fav);
    }

    /**
     * Does nothing until an entity is bound. It writes the follow flag into the entity and sets
     * the button's selected state, label and loading colour to match.
     */
    public void setFollowState(boolean isFollow) {
        if (null == entity) {
            return;
        }

        if (!isFollow) {
            entity.setHlFollow(0);
            follow.setSelected(false);
            follow.setText("+关注");
            follow.setLoadingColor(R.color.color_ffffff);
        } else {
            entity.setHlFollow(1);
            follow.setSelected(true);
            follow.setText("已关注");
            follow.setLoadingColor(R.color.color_ffd53d);
        }
    }

    /**
     * Skipped while stopped. Clears name's right margin, then collapses name over 100 ms and
     * afterwards expands follow to 48 dp over 300 ms.
     */
    protected void showNameHideFollow() {
        if (stopped) {
            return;
        }
        RelativeLayout.LayoutParams nameLp = (RelativeLayout.LayoutParams) name.getLayoutParams();
        nameLp.rightMargin = 0;
        name.setLayoutParams(nameLp);
        collapseThenExpand(follow, name);
    }

    /**
     * Skipped while stopped. Runs the expand animation on follow (48 dp, 100 ms, with the extra
     * true flag); when it finishes, follow is set GONE and name collapses over 300 ms.
     */
    protected void showFollowHideName() {
        if (stopped) {
            return;
        }

        RelativeLayout.LayoutParams nameLp = (RelativeLayout.LayoutParams) name.getLayoutParams();
        expandThenCollapse(name, follow);
    }

    /**
     * Instant swap without animation.
     */
    protected void showFollow() {
        follow.setVisibility(View.VISIBLE);
        name.setVisibility(View.GONE);
    }

    /**
     * Instant swap; it also clears name's right margin, as the animated path does.
     */
    protected void showName() {
        name.setVisibility(View.VISIBLE);
        follow.setVisibility(View.GONE);

        RelativeLayout.LayoutParams nameLp = (RelativeLayout.LayoutParams) name.getLayoutParams();
        nameLp.rightMargin = 0;
        name.setLayoutParams(nameLp);
    }


    /**
     * Runs the two steps one after the other: the expand animation only starts from the collapse's
     * onFinished, after collapse has been set GONE.
     */
    public void collapseThenExpand(final View expand, final View collapse){
        HorizontalCollapseAnimation anim = new HorizontalCollapseAnimation(collapse, 100);
        anim.setListener(new PlaybackListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFinished() {
                collapse.setVisibility(View.GONE);

                //expand
                int width = ScreenUtils.dpToPx(KmApplicationLike.mContext, 48);
                ViewExpandAnimation anim = new ViewExpandAnimation(expand, width, 300);
                expand.startAnimation(anim);
            }
        });
        collapse.startAnimation(anim);
    }

    /**
     * Runs in the reverse order: the expand-class animation on expand runs first for 100 ms, and
     * only when it finishes is expand hidden and collapse animated for 300 ms.
     */
    public void expandThenCollapse(final View collapse, final View expand){

        int width = ScreenUtils.dpToPx(KmApplicationLike.mContext, 48);
        ViewExpandAnimation anim = new ViewExpandAnimation(expand, width, 100, true);
        anim.setListener(new PlaybackListener() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFinished() {
                expand.setVisibility(View.GONE);

                HorizontalCollapseAnimation anim = new HorizontalCollapseAnimation(collapse, 300);
                collapse.startAnimation(anim);
            }
        });
        expand.startAnimation(anim);
    }

    /**
     * A hash of 0 is always applied. Any other hash is applied only when it comes from another
     * holder, because the sender has already applied its own change; for example, an event tagged
     * with this holder's hashCode is ignored here.
     */
    protected void onPraiseChanged(int praise, int hash) {
        if (0 == hash || (hash != this.hashCode())) {
            applyPraise(praise);
        }
    }

    /**
     * Does not compare against the previous state: each call with 1 adds one and any other value
     * subtracts one, with a floor of 0. For example, praise 0 on a count of 0 stays 0.
     */
    protected void applyPraise(int praise) {
        entity.setHlPraise(praise);
        if (1 == praise) {
            entity.hl_praise_num++;
        } else {
            entity.hl_praise_num--;
            if (entity.hl_praise_num <= 0) {
                entity.hl_praise_num = 0;
            }
        }

        praiseIcon.setSelected(entity.isHlPraise());
        praiseNum.setSelected(entity.isHlPraise());
        // Counts of 10000 or more go through formatCount; smaller ones show as plain digits, and 0
        // shows a blank.
        if (entity.hl_praise_num != 0) {
            if (10000 <= entity.hl_praise_num) {
                praiseNum.setText(StringUtils.formatCount("" + entity.hl_praise_num));
            } else {
                praiseNum.setText("" + entity.hl_praise_num);
            }
        } else {
            praiseNum.setText("");
        }
    }



    /**
     * Sends nothing while activity is null. The page number is sent as a string, with the entity's
     * from and traceId fields as rectype and trace id.
     */
    public void sendStat(String action, String event) {
        if (null != activity) {
            EventTracker.baseEvent().setVid(entity.getVid()).setAction(action).setCategory(category)
                    .setEvent(event).setPage(page + "").setRectype(entity.from).setTraceId(entity.traceId).send();
        }
    }
    /**
     * isPraise is the state before the tap, so the pop and slide animations only play when the
     * item is becoming praised.
     */
    public void togglePraise(boolean isPraise) {
        if (!isPraise) {
            ViewAnimator.popIn(praiseIcon);
            ViewAnimator.hideWithSlide(praiseAdd1);
        }

        if (!entity.isHlPraise()) {
            entity.setHlPraise(1);
            StatisticReporter.recordListPraise(KmApplicationLike.mContext, entity.getVid(), entity.getTitle());
        } else {
            entity.setHlPraise(0);
            StatisticReporter.recordListUnpraise(KmApplicationLike.mContext, entity.getVid());
        }
        // Saves the new state under this vid so that bindData restores it when the row is rebound.
        SharedPrefsUtils.putInt2(KmApplicationLike.mContext,"key_praise_vid_" + entity.getVid(), entity.is_hl_praise);

        if (entity.isHlPraise()) {
            // The thumb-up and thumb-down requests pass a null callback, so the local state does
            // not wait on their result.
            ApiRequests.thumbUp(entity.getVid(),null);
            if (null != activity) {
                String from = activity.getClass().getSimpleName();
                String event = String.format(activity.getResources().getString(R.string.km_statistic_main_praise), from, category);
                sendStat("thumb", event);
            }
        } else {
            ApiRequests.thumbDown(entity.getVid(),null);
            if (null != activity) {
                String from = activity.getClass().getSimpleName();
                String event = String.format(activity.getResources().getString(R.string.km_statistic_main_unpraise), from, category);
                sendStat("unthumb", event);
            }
        }

        // Passes the already-flipped state, so the count moves by exactly one in that direction.
        applyPraise(entity.is_hl_praise);
        // Tags the event with this holder's hashCode so its own onPraiseChanged skips the change
        // it has just applied.
        EventBus.getDefault().post(new PraiseEvent(entity.getVid(),hashCode(), entity.is_hl_praise));
    }


    /**
     * Returns early when there is no root view or the activity is finishing; activity must already
     * be set.
     */
    public void showShareMenu(final MainEntity entity, boolean fromMore) {

        if (null == rootView || activity.isFinishing()) {
            LogUtils.log("HeadLineHolder clickShare(): view is null");
            return;
        }

        // Follow is offered only when the holder is followable and the author id is non-empty and
        // not "0".
        boolean showFollow = false;
        if (followable) {
            showFollow = ((!TextUtils.isEmpty(entity.hl_id) && !entity.hl_id.equals("0")) ? true : false);
        }
        SharePopEntity spe = new SharePopEntity();
        spe.setVideoInfo(entity.getVid(), entity.getTitle(), entity.isHlFav());
        spe.setHeadInfo(entity.hl_id, entity.hl_type, entity.isHlFollow());
        spe.setFavTipsDatas(entity.favourite, entity.reports);


        shareDialog = new SharePopupWindow(activity);
        shareDialog.setStatEnabled(true);
        shareDialog.addActions(showComment, showFollow, showReport);
        // Panel mode 1 is used in portrait and 2 in landscape; fromMore selects the more-menu
        // variant.
        shareDialog.showPanel(OrientationUtils.isPortrait(activity) ? 1: 2 , fromMore).setEntity(spe);
        // Anchors the popup at the item view's parent, with gravity 0 and no offset.
        shareDialog.showAtLocation((View) rootView.getParent(), 0, 0, 0);

        // A share item fills the content from the entity and shares it. The collect action copies
        // the resulting targetUrl to the clipboard, or shows a failure toast when it is empty.
        shareDialog.setItemClickListener(new SharePopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(ShareContent content) {
                fillShareInfo(entity, content);
                StatisticReporter.recordListShareItem(KmApplicationLike.mContext, entity.getTitle(), content.payload, entity.getVid());
            }

            @Override
            public void onCollectClick(ShareContent content) {
                content.targetUrl = entity.web_url;
                ShareHelper.toSharePlatform(content);
                String addr = content.targetUrl;
                if (TextUtils.isEmpty(addr)) {
                    ToastUtils.showToast(KmApplicationLike.mContext,"地址获取失败！");
                } else {
                    ClipboardUtil.copyToClipboard(KmApplicationLike.mContext,addr);
                    ToastUtils.showToast(KmApplicationLike.mContext,"视频地址复制成功");
                }
            }
        });

        // Praise, favourite, dislike, report and follow callbacks are wired only for the more
        // menu; the plain share button gets none of them.
        if (fromMore) {
            shareDialog.setShareListener(new SharePopupWindow.ShareListener() {
                @Override
                public void onPraiseChanged(int praise) {
                    LogUtils.log("xxxx", "--->>> 点击弹出页赞 <<<---");

                    // Applies the change, then broadcasts it with this holder's hash so that other
                    // holders showing the same vid update their rows.
                    applyPraise(praise);
                    EventBus.getDefault().post(new PraiseEvent(HeadLineHolder.this.entity.getVid(),HeadLineHolder.this.hashCode(), praise));
                    // Any value other than 1 is logged with the praise label, and 1 with the
                    // already-praised label.
                    if (1 != praise) {
                        StatisticReporter.recordListMoreItem(KmApplicationLike.mContext,"赞", HeadLineHolder.this.entity.getVid());
                    } else {
                        StatisticReporter.recordListMoreItem(KmApplicationLike.mContext,"已赞", HeadLineHolder.this.entity.getVid());
                    }
                }

                @Override
                public void onCollectChanged(boolean fav) {
                    // Persists through setFavorite first, then records the more-menu item and
                    // sends collect or uncollect.
                    setFavorite(fav);

                    if (true == fav) {
                        StatisticReporter.recordListMoreItem(KmApplicationLike.mContext,"收藏", entity.getVid());
                    } else {
                        StatisticReporter.recordListMoreItem(KmApplicationLike.mContext,"已收藏", entity.getVid());
                    }
                    if (null != activity) {
                        String from = activity.getClass().getSimpleName();
                        if (true == fav) {
                            String event = String.format(activity.getResources().getString(R.string.km_statistic_main_more_fav), from, category);
                            sendStat("collect", event);
                        } else {
                            String event = String.format(activity.getResources().getString(R.string.km_statistic_main_more_unfav), from, category);
                            sendStat("uncollect", event);
                        }
                    }
                }

                @Override
                public void onSubmitTypeSuccess(String id, int status) {
                    if (null != dislikeListener) {
                        dislikeListener.removeItem(entity);
                        VideoPlayerHelper.getInstance().pauseListPlayer();
                        if (0 == status) {
                            StatisticReporter.recordListUninterest(KmApplicationLike.mContext, entity.getVid());

                            if (null != activity) {
                                String from = activity.getClass().getSimpleName();
                                String event = String.format(activity.getResources().getString(R.string.km_statistic_main_more_uninterest), from, category);
                                sendStat("uninterest", event);
                            }
                        }
                    }
                }

                @Override
                public void onSubmitSuccess(String typeId) {
                    if (null != activity) {
                        String from = activity.getClass().getSimpleName();
                        String event = String.format(activity.getResources().getString(R.string.km_statistic_main_more_report), from, category);
                        sendStat("report", event);
                    }
                }

                @Override
                public void onFollowChanged(boolean follow) {
                    setFollowState(follow);

                    if (follow) {
                        ToastUtils.showToast(KmApplicationLike.mContext,"关注成功");
                        StatisticReporter.recordListMoreItem(KmApplicationLike.mContext,"关注作者", entity.getVid());
                    } else {
                        ToastUtils.showToast(KmApplicationLike.mContext,"取消关注");
                        StatisticReporter.recordListMoreItem(KmApplicationLike.mContext,"已关注", entity.getVid());
                    }
                    if (null != activity) {
                        String from = activity.getClass().getSimpleName();
                        if (follow) {
                            String event = String.format(activity.getResources().getString(R.string.km_statistic_main_more_follow), from, category);
                            sendStat("follow", event);
                        } else {
                            String event = String.format(activity.getResources().getString(R.string.km_statistic_main_more_unfollow), from, category);
                            sendStat("unfollow", event);
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies the entity's fields into the share content, then hands that content to
     * ShareHelper.share together with the activity.
     */
    private void fillShareInfo(MainEntity entity, ShareContent content) {
        content.imageUrl = entity.getVid();
        content.content = entity.getTitle();
        content.title = entity.getPic();
        content.targetUrl = entity.web_url;
        content.defaultText = entity.getName();
        ShareHelper.share(activity,content);
    }

    /**
     * InteractionHelper is given the current follow flag and the follow button. onShow marks the
     * item as followed and onHide as unfollowed, and each stores 1 or 0 under the bound entity's
     * hl_id for bindData to read back. The stat records isHlFollow after setFollowState, so it
     * reflects the new state.
     */
    public void doFollow(final MainEntity entity) {

        InteractionHelper.toggleFollow(KmApplicationLike.mContext,new StateListener() {
            @Override
            public void onShow() {
                setFollowState(true);
                StatisticReporter.recordListFollowState(KmApplicationLike.mContext,entity.getName(),entity.isHlFollow());
                SharedPrefsUtils.putInt2(KmApplicationLike.mContext,"key_follow_vid_" + HeadLineHolder.this.entity.hl_id, 1);
                if (null != activity) {
                    String from = activity.getClass().getSimpleName();
                    String event = String.format(activity.getResources().getString(R.string.km_statistic_main_author_follow), from, category);
                    sendStat("follow", event);
                }
            }

            @Override
            public void onHide() {
                setFollowState(false);
                StatisticReporter.recordListFollowState(KmApplicationLike.mContext,entity.getName(),entity.isHlFollow());
                SharedPrefsUtils.putInt2(KmApplicationLike.mContext,"key_follow_vid_" + HeadLineHolder.this.entity.hl_id, 0);
                if (null != activity) {
                    String from = activity.getClass().getSimpleName();
                    String event = String.format(activity.getResources().getString(R.string.km_statistic_main_author_unfollow), from, category);
                    sendStat("unfollow", event);
                }
            }

            @Override
            public void onRefresh() {

            }
        }, follow, entity.hl_id, entity.hl_type, entity.isHlFollow());
    }


    /**
     * Dispatches on the tapped view's id against the holder's current view fields, using the
     * entity captured when the row was bound.
     */
    private class ClickListener implements View.OnClickListener {
        private MainEntity entity = null;

        public ClickListener(MainEntity item) {
            this.entity = item;
        }

        @Override
        public void onClick(View v) {
            // Taps that ClickThrottle rejects are dropped entirely.
            if (ClickThrottle.isClickAllowed()) {
                int id = v.getId();
                // The praise icon and the count trigger the same toggle, with the state read
                // before flipping.
                if (id == praiseIcon.getId() || id == praiseNum.getId()) {
                    boolean isPraise = entity.isHlPraise();
                    togglePraise(isPraise);
                } else if (id == icon.getId() || id == name.getId() || id == titleEmpty.getId()) {
                    Navigator.openTopicOrPersonalPage(KmApplicationLike.mContext,
                            entity.hl_id, entity.hl_type, entity.hl_icon);
                    StatisticReporter.recordListAuthor(KmApplicationLike.mContext,entity.getName());
                    if (null != activity) {
                        String from = activity.getClass().getSimpleName();
                        String event = String.format(activity.getResources().getString(R.string.km_statistic_main_author_icon), from, category);
                        sendStat("click", event);
                    }
                } else if (id == share.getId()) {
                    showShareMenu(entity, false);
                    StatisticReporter.recordListShare(KmApplicationLike.mContext);

                    if (null != activity) {
                        String from = activity.getClass().getSimpleName();
                        String event = String.format(activity.getResources().getString(R.string.km_statistic_main_share), from, category);
                        sendStat("share", event);
                    }
                } else if (id == more.getId()) {
                    showShareMenu(entity, true);
                    StatisticReporter.recordListMore(KmApplicationLike.mContext);

                    if (null != activity) {
                        String from = activity.getClass().getSimpleName();
                        String event = String.format(activity.getResources().getString(R.string.km_statistic_main_more), from, category);
                        sendStat("click", event);
                    }
                } else if (id == follow.getId()) {
                    doFollow(entity);
                }
            }// end if ClickThrottle.isClickAllowed()
        }
    }
}
