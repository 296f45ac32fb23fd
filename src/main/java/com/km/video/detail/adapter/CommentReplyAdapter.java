/*
 * Feeds a ListView showing one comment and its replies: row 0 is the comment being replied to, row
 * 1 is a title row, and every later row is a reply. ReplyViewHolder fills each comment row,
 * toggles likes against the shared likedIds list, and sends taps to replyToUser, which opens a
 * CommentDialogFragment set up by prepareReplyDialog. The field replyTarget carries the tapped
 * comment from the holder's click into the dialog listener. When a post succeeds, the listener
 * builds a local CommentBean, quoting replyTarget when set, and inserts it below the title row so
 * it shows without a reload. setIds must run before a reply, or the dialog receives null video and
 * topic ids.
 */
package com.km.video.detail.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.activity.AllReplayActivity;
import com.km.video.activity.KmApplicationLike;
import com.km.video.analytics.EventTracker;
import com.km.video.feedback.CommentDialogFragment;
import com.km.video.entity.PopComentObj;
import com.km.video.entity.detail.CommentBean;
import com.km.video.entity.detail.DetailReplyEntity;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.InteractionHelper;
import com.km.video.helper.Navigator;
import com.km.video.helper.TimeFormatter;
import com.km.video.helper.UserSessionHelper;
import com.km.video.helper.ViewAnimator;
import com.km.video.api.VideoActionApi;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.OrientationUtils;
import com.km.video.widget.emoticon.EmoticonTextUtils;
import com.km.video.widget.emoticon.EmoticonTextView;

import java.util.ArrayList;

/**
 * Row types come only from position, so the comments list must keep the first comment at index 0
 * and a placeholder for the title at index 1.
 */
public class CommentReplyAdapter extends BaseAdapter {
    public static final int TYPE_FIRST_ITEM = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_TITLE = 3;
    /**
     * Shared with the host: it is either handed in or created lazily in prepareReplyDialog.
     */
    CommentDialogFragment replyDialog;
    /**
     * The comment a pending reply answers, or null when the reply goes to the first comment or the
     * video; onCommentSuccess reads it to build the quoted text.
     */
    CommentBean replyTarget;
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<CommentBean> comments;
    /**
     * Ids of comments the user has liked; the caller's list is used directly, so toggles here show
     * up wherever the list is shared, including through getLikedIds.
     */
    private ArrayList<String> likedIds;
    private FragmentManager fragmentManager;
    private DetailReplyEntity.ReplayVideoInfo replayVideo;
    /**
     * Format string with two %s slots, user name then author marker; its output is passed through
     * Html.fromHtml when bound.
     */
    private String replyUserNameFormat;
    /**
     * Stays null while logged out; loadUserInfo never clears it, it only fills it when a session
     * exists.
     */
    private UserInfoEntity currentUser;
    private String videoId;
    private String topicId;

    public CommentReplyAdapter(Activity activity, FragmentManager fragmentManager, ArrayList<CommentBean> comments, ArrayList<String> mLikes, DetailReplyEntity.ReplayVideoInfo replayVideo, CommentDialogFragment replyDialog) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.comments = comments;
        this.likedIds = mLikes;
        this.fragmentManager = fragmentManager;
        this.replayVideo = replayVideo;
        // Resolved once here so that binding rows does not look up the resource each time.
        replyUserNameFormat = this.activity.getResources().getString(R.string.details_comment_reply_user_name);
        this.replyDialog = replyDialog;
        // Reads the session now, but onCommentSuccess calls this again because the user may log in
        // later.
        loadUserInfo();
    }

    public ArrayList<String> getLikedIds() {
        return likedIds;
    }

    /**
     * These ids are passed to the dialog in replyToUser and replyToVideo; they remain null until
     * this is called.
     */
    public void setIds(String videoId, String topicId) {
        this.videoId = videoId;
        this.topicId = topicId;
    }

    public void loadUserInfo() {
        if (UserSessionHelper.isLoggedIn(activity)) {
            currentUser = UserSessionHelper.getUserInfo(activity);
        }
    }

    private boolean isLoggedIn() {
        return UserSessionHelper.isLoggedIn(activity);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the bean's hashCode rather than its position, so it does not shift
        // when a reply is inserted above.
        return comments.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Stays null for title rows, which have no holder, so nothing is bound for them.
        ReplyViewHolder viewHolder = null;
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case TYPE_FIRST_ITEM:
                case TYPE_ITEM:
                    // Rows 0 and 2 onward share one layout; bind shows or hides the parts that
                    // differ between them.
                    convertView = inflater.inflate(R.layout.ys_adapter_detail_reply_item, null);
                    viewHolder = new ReplyViewHolder(convertView);
                    convertView.setTag(viewHolder);
                    break;
                case TYPE_TITLE:
                    // The title layout gets no tag, and the tag check below uses that to tell a
                    // recycled title row apart from a comment row.
                    convertView = inflater.inflate(R.layout.ys_adapter_details_reply_title_item, null);
                    break;
            }
        } else if (convertView.getTag() != null) {
            viewHolder = (ReplyViewHolder) convertView.getTag();
        }
        if (viewHolder != null) {
            viewHolder.bind(position);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Five slots are declared, but getItemViewType only returns 1, 2 or 3.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, position 0 is TYPE_FIRST_ITEM, position 1 is TYPE_TITLE, and positions 2, 3
        // and onward are TYPE_ITEM.
        return position == 0 ? TYPE_FIRST_ITEM : position == 1 ? TYPE_TITLE : TYPE_ITEM;
    }

    /**
     * Called before each show: it locks portrait while the dialog is open and installs a fresh
     * listener, which turns auto-rotate back on when the dialog is dismissed.
     */
    private void prepareReplyDialog() {
        OrientationUtils.forcePortrait(activity);
        if (replyDialog == null) {
            replyDialog = new CommentDialogFragment();
            // Inside AllReplayActivity the lazily made dialog is also registered with its fragment
            // and shown without full screen.
            if (activity instanceof AllReplayActivity) {
                ((AllReplayActivity) activity).replayFragment.setCommentDialog(replyDialog);
                replyDialog.setFullScreen(false);
            }
        }

        replyDialog.setListener(new CommentDialogFragment.CommentDialogListener() {
            @Override
            public void onCommentSuccess(PopComentObj popComment) {
                CommentBean tempDataBean;
                try {
                    // The local copy gets a client-side timestamp and zero likes until the list is
                    // reloaded from the server.
                    String showTime = TimeFormatter.formatMillis(System.currentTimeMillis(), "MM-dd HH:mm");
                    tempDataBean = new CommentBean();
                    tempDataBean.content = popComment.content;

                    tempDataBean.showTime = showTime;
                    tempDataBean.likes = "0";
                    tempDataBean.id = popComment.id;

                    // 回复别人时
                    if (replyTarget != null) {
                        // The span covers the quoted name and its colon. Example: content "hi" and
                        // name "Ann" give newContent "hi//Ann:...", start 0+2+2=4 and end 5+1+2=8,
                        // which covers "Ann:".
                        String spanDisplay = "//" + popComment.replyUName + ":";
                        String newContent = EmoticonTextUtils.decodeEmoticons(popComment.content + "//" + popComment.replyUName + ":" + replyTarget.getContent());
                        SpannableString spanned = new SpannableString(newContent);
                        // The span takes the target's own user id and falls back to the uid
                        // reported by the dialog when the target has no user.
                        spanned.setSpan(new UserIdSpan(replyTarget.getUser() != null ? replyTarget.getUser().getId() : popComment.replyUid),
                                spanDisplay.indexOf("//") + 2 + EmoticonTextUtils.decodeEmoticons(popComment.content).length(),
                                spanDisplay.lastIndexOf(":") + 1 + EmoticonTextUtils.decodeEmoticons(popComment.content).length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tempDataBean.spanContent = spanned;
                        // to_user is attached only when the dialog reports a reply id.
                        if (!TextUtils.isEmpty(popComment.replyId)) {
                            CommentBean.UserBean to_user = new CommentBean.UserBean();
                            to_user.name = popComment.replyUName;
                            to_user.id = popComment.replyUid;
                            to_user.content = replyTarget.getContent();
                            tempDataBean.to_user = to_user;
                        }
                    }
                    CommentBean.UserBean user = new CommentBean.UserBean();
                    // currentUser is reloaded here, since the login may have happened after the
                    // adapter was created.
                    loadUserInfo();
                    // When the user is logged out, the author stays an empty UserBean, and bind
                    // then shows the guest name and default avatar.
                    if (isLoggedIn() && currentUser != null) {
                        user.pic = currentUser.avatar;
                        user.name = currentUser.nickname;
                        user.id = currentUser.id + "";
                    }
                    tempDataBean.user = user;
                    // TYPE_ITEM equals 2, so this inserts at index 2, just below the first comment
                    // and the title row.
                    comments.add(TYPE_ITEM, tempDataBean);
                    notifyDataSetChanged();
                    // This is cleared after a successful post, so the next reply does not
                    // quote this target again.
                    replyTarget = null;


                } catch (Exception e) {
                    // Any failure while building the local copy is only logged; the post has
                    // already succeeded, so it appears only after a reload.
                    e.printStackTrace();
                }
            }

            @Override
            public void onCommentFailed() {
            }

            @Override
            public void onDismissed() {
                // Undoes the forcePortrait call made in prepareReplyDialog.
                OrientationUtils.enableAutoRotate(activity);
            }
        });
    }

    /**
     * Logged-out users are sent to login instead, and taps rejected by
     * ClickThrottle.isClickAllowed do nothing; replyTarget is left as the caller set it.
     */
    public void replyToUser(String comId, String userId, String userName) {
        if (!UserSessionHelper.isLoggedIn(activity)) {
            Navigator.openLogin(activity);
        } else if (ClickThrottle.isClickAllowed()) {
            prepareReplyDialog();
            // The action type and tag are the same as in replyToVideo; only the info setter
            // differs.
            replyDialog.setActionType(2)
                    .setReplyInfo(videoId, topicId, comId, userId, userName)
                    .show(fragmentManager, "KmReplyDlg");
        }
    }

    /**
     * Clears replyTarget first, so a post made from here is never shown quoting an earlier tapped
     * comment.
     */
    public void replyToVideo(String comId, String userId) {
        if (!UserSessionHelper.isLoggedIn(activity)) {
            Navigator.openLogin(activity);
        } else if (ClickThrottle.isClickAllowed()) {
            replyTarget = null;
            prepareReplyDialog();

            replyDialog.setActionType(2)
                    .setCommentInfo(videoId, topicId, comId, userId)
                    .show(fragmentManager, "KmReplyDlg");
        }
    }

    /**
     * Marks the quoted user name in a local reply; a tap only logs the id, and the name is drawn
     * in a fixed blue.
     */
    public static class UserIdSpan extends ClickableSpan {
        String userId;

        public UserIdSpan(String userId) {
            super();
            this.userId = userId;
        }

        @Override
        public void onClick(View widget) {
            LogUtils.debug("reply", "uId: " + userId);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The application context is used here because the span is static and holds no
            // activity.
            ds.setColor(ContextCompat.getColor(KmApplicationLike.mContext, R.color.color_3097fd));
        }
    }

    /**
     * One holder per comment row, stored as the row's tag. bind updates position, comment and
     * commentUser, and the like and reply handlers read those fields.
     */
    class ReplyViewHolder implements View.OnClickListener {
        CommentBean comment;
        CommentBean.UserBean commentUser;
        private int whiteColor = 0;
        private int greyColor = 0;

        private View itemView;
        private ImageView avatarView;
        private TextView nameView;
        private EmoticonTextView contentView;
        private TextView moreView;
        private TextView timeView;
        private RelativeLayout likeLayout;
        private ImageView likeIcon;
        private TextView likeCountView;
        private TextView likeOneAddView;
        private TextView tagView;
        private TextView replyButton;// 回复

        private ImageView videoLogoView;
        private TextView videoTitleView;

        private RelativeLayout videoInfoLayout;
        private RelativeLayout rightLayout;

        private int position = 0;

        /**
         * The video card views are looked up for every row, but bind shows them only on row 0 when
         * replayVideo is set.
         */
        public ReplyViewHolder(View v) {
            itemView = v;
            avatarView = (ImageView) v.findViewById(R.id.view_reply_item_pic);
            nameView = (TextView) v.findViewById(R.id.view_reply_item_username);
            contentView = (EmoticonTextView) v.findViewById(R.id.view_reply_item_txt);
            moreView = (TextView) v.findViewById(R.id.view_reply_item_more);
            timeView = (TextView) v.findViewById(R.id.view_reply_item_time);
            likeLayout = (RelativeLayout) v.findViewById(R.id.view_reply_item_like);
            likeIcon = (ImageView) v.findViewById(R.id.view_reply_item_like_img);
            likeCountView = (TextView) v.findViewById(R.id.view_reply_item_like_text);
            likeOneAddView = (TextView) v.findViewById(R.id.view_reply_item_like_one_add);
            tagView = (TextView) v.findViewById(R.id.view_reply_item_tag);
            replyButton = (TextView) v.findViewById(R.id.view_reply_item_reply_btn);
            whiteColor = ContextCompat.getColor(activity, R.color.color_ffffff);
            greyColor = ContextCompat.getColor(activity, R.color.color_f2f3f6);

            // reply video info part
            videoLogoView = (ImageView) v.findViewById(R.id.view_reply_video_logo);
            videoTitleView = (TextView) v.findViewById(R.id.view_reply_video_title);
            videoInfoLayout = (RelativeLayout) v.findViewById(R.id.view_reply_video_info);
            rightLayout = (RelativeLayout) v.findViewById(R.id.view_reply_item_right);
        }

        public void bind(final int position) {
            this.position = position;
            // Row 0 gets a white background and may show the video card in place of the right-hand
            // content; every other row is grey with the card hidden.
            if (isFirstItem(position)) {
                if (replayVideo == null) {
                    videoInfoLayout.setVisibility(View.GONE);
                    rightLayout.setVisibility(View.VISIBLE);
                } else {
                    videoInfoLayout.setVisibility(View.VISIBLE);
                    rightLayout.setVisibility(View.GONE);
                    videoTitleView.setText(replayVideo.getTitle());
                    if (!TextUtils.isEmpty(replayVideo.getPic())) {
                        GlideLoader.loadImageWithListener(activity, videoLogoView, Uri.parse(replayVideo.getPic()), R.mipmap.ys_default_small_bg, null);
                    }
                    videoInfoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Navigator.openPlayerWithTransition(activity, replayVideo.getVid(), replayVideo.getPic(), videoLogoView);
                            EventTracker.clickEvent().setEvent(activity.getString(R.string.detail_replay_to_details)).send();
                        }
                    });
                }
                // Both branches set visibility and background explicitly, because a recycled view
                // may last have been bound as another row type.
                itemView.setBackgroundColor(whiteColor);
            } else {
                videoInfoLayout.setVisibility(View.GONE);
                rightLayout.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(greyColor);
            }

            comment = comments.get(position);
            commentUser = comment.getUser();
            // When a comment has no user, the avatar and name views are not touched.
            if (commentUser != null) {
                if (commentUser.getPic() != null) {
                    GlideLoader.loadCircleImage(activity, avatarView, Uri.parse(commentUser.getPic()), R.mipmap.ys_default_circle);
                } else {
                    avatarView.setImageResource(R.mipmap.ys_default_circle);
                }
                // Fallback display name used when the user has no name.
                String name = "游客";
                if (commentUser.getName() != null) {
                    name = commentUser.getName();
                }
                String result;
                // Authors get a marker in the second format slot; everyone else gets an empty
                // string.
                if (comment.isAuthor()) {
                    result = String.format(replyUserNameFormat, name, "  (作者)  ");
                } else {
                    result = String.format(replyUserNameFormat, name, "");
                }
                nameView.setText(Html.fromHtml(result));
            }
            // A spanContent exists only on replies built locally in onCommentSuccess; it needs the
            // emoticon movement method so the UserIdSpan can receive taps.
            if (comment.getSpanContent() != null) {
                contentView.setHighlightColor(ContextCompat.getColor(activity, android.R.color.transparent));
                contentView.setText(comment.spanContent);
                // Both collapse helpers get a limit of 5 and the moreView to manage for long text.
                InteractionHelper.collapseSpannableComment(contentView.getText().toString(), contentView, moreView, 5, comment.spanContent, comment);
                contentView.setMovementMethod(EmoticonTextView.EmoticonMovementMethod.getInstance());
            } else {
                String content = EmoticonTextUtils.decodeEmoticons(comment.getContent());
                contentView.setText(content);
                InteractionHelper.collapseComment(content, contentView, moreView, 5, comment);
            }

            timeView.setText(comment.getShowTime());
            // The tag view is hidden when the tag is empty, but its text is still set.
            tagView.setVisibility(TextUtils.isEmpty(comment.getTag()) ? View.GONE : View.VISIBLE);
            tagView.setText(comment.getTag());

            updateLikeState(position);

            // Taps on the reply button and on the text both go to onClick below, which starts a
            // reply to this row's comment.
            replyButton.setOnClickListener(this);
            contentView.setOnClickListener(this);
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLikeClick(position);
                }
            });
        }

        /**
         * Likes are ignored when the comment lacks an id or vid. Otherwise the tap is logged and
         * the like toggled locally first; the server request is sent only when the network is up,
         * and its result is not checked.
         */
        private void onLikeClick(int position) {
            if (TextUtils.isEmpty(comment.getId())
                    || TextUtils.isEmpty(comment.vid)) {
                return;
            }
            EventTracker.clickEvent().setVid(comment.vid)
                    .setEvent(activity.getString(R.string.statistic_detail_comment_support)).send();

            // likedIds is the single source for the liked state, so adding or removing the id here
            // is what updateLikeState reads on the next bind.
            if (!likedIds.contains(comment.getId())) {
                likedIds.add(comment.getId());
                addLike();
                ViewAnimator.popIn(likeIcon);
                ViewAnimator.hideWithSlide(likeOneAddView);
                // 请求网络服务器
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    VideoActionApi.likeComment(comment.vid, comment.getId(), "up");
                }
            } else {
                likedIds.remove(comment.getId());
                removeLike();
                // 请求网络服务器
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    VideoActionApi.likeComment(comment.vid, comment.getId(), "down");
                }
            }
        }

        /**
         * Adds one to the stored count and writes it back into the bean; for example, "7" becomes
         * "8", and an empty or "0" count becomes "1".
         */
        private void addLike() {
            String likesStr = comment.getLikes();
            if (TextUtils.isEmpty(likesStr) || likesStr.equals("0")) {
                likeCountView.setText(String.valueOf(1));
                comment.likes = likeCountView.getText().toString();
            } else {
                try {
                    int likeNum = Integer.parseInt(likesStr);
                    likeNum++;
                    likeCountView.setText(String.valueOf(likeNum));
                    comment.likes = likeCountView.getText().toString();
                } catch (Exception e) {
                    likeCountView.setText("赞");
                    comment.likes = "0";
                    e.printStackTrace();
                }
            }
            likeLayout.setSelected(true);
        }

        /**
         * Lowers the stored count by one, clamped so it never drops below zero; for example, "1"
         * becomes "0", which shows the placeholder label instead of a number.
         */
        private void removeLike() {
            String likesStr = comment.getLikes();
            if (TextUtils.isEmpty(likesStr) || likesStr.equals("0")) {
                likeCountView.setText("赞");
                comment.likes = "0";
            } else {
                try {
                    int likeNum = Integer.parseInt(likesStr);
                    likeNum--;
                    if (likeNum <= 0) {
                        likeCountView.setText("赞");
                        comment.likes = "0";
                    } else {
                        likeCountView.setText(String.valueOf(likeNum));
                        comment.likes = likeCountView.getText().toString();
                    }
                } catch (Exception e) {
                    likeCountView.setText("赞");
                    comment.likes = "0";
                    e.printStackTrace();
                }
            }
            likeLayout.setSelected(false);
        }

        /**
         * When the comment is liked but its count is empty or "0", the count is raised to "1" so
         * the number matches the selected state; a zero count shows the placeholder label.
         */
        private void updateLikeState(int position) {
            String likesStr = comment.getLikes();
            LogUtils.info("xxxxx", "dataBean = " + comment.getId());
            LogUtils.info("xxxxx", "mLikes.toString() = " + likedIds.toString());
            if (isLiked(position)) {
                if (TextUtils.isEmpty(likesStr) || likesStr.equals("0")) {
                    likesStr = "1";
                    comment.likes = "1";
                }
                likeLayout.setSelected(true);
            } else {
                likeLayout.setSelected(false);
            }
            if (TextUtils.isEmpty(likesStr) || likesStr.equals("0")) {
                likeCountView.setText("赞");
            } else {
                likeCountView.setText(likesStr);
            }
        }

        private boolean isFirstItem(int position) {
            return getItemViewType(position) == TYPE_FIRST_ITEM;
        }

        /**
         * The position argument is not used; the check goes only by the currently bound comment's
         * id.
         */
        private boolean isLiked(int position) {
            return likedIds.contains(comment.getId());
        }

        @Override
        public void onClick(View v) {
            // Tapping row 0 replies to the main comment and quotes nothing; any other row becomes
            // the quoted target.
            replyTarget = isFirstItem(position) ? null : comment;
            // Defaults used when the comment has no user.
            String user_id = "0";
            String user_name = "游客";
            if (commentUser != null) {
                user_id = commentUser.getId();
                if (commentUser.getName() != null) {
                    user_name = commentUser.getName();
                }
            }
            replyToUser(comment.getId(), user_id, user_name);
        }
    }
}
