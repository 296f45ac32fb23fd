/*
 * Builds and fills one comment row on the video detail page: avatar, name, decoded text, time,
 * tag, a like counter, up to three inline replies and a link to all replies. The constructor
 * inflates the layout, caches the views, creates three ReplyHolder slots and attaches one shared
 * click listener; setComment then stores the comment and renders it. A like is applied locally
 * first and written into the CommentBean's isLike and likes fields, then sent to VideoActionApi
 * only when a network is available. Reply and view-all taps go out through the CommentListener set
 * by setActionListener.
 */
package com.km.video.detail.brief2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.analytics.EventTracker;
import com.km.video.detail.callback.CommentListener;
import com.km.video.entity.detail.CommentBean;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.InteractionHelper;
import com.km.video.helper.Navigator;
import com.km.video.helper.ViewAnimator;
import com.km.video.api.VideoActionApi;
import com.km.video.statistic.StatisticReporter;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.widget.emoticon.EmoticonTextUtils;
import com.km.video.widget.emoticon.EmoticonTextView;

import java.util.List;

/**
 * 评论item生成
 */
public class CommentHolder {

    private Context context;
    private View itemView;

    private ImageView avatarView;
    private TextView usernameView;
    private EmoticonTextView contentView;
    private TextView moreView;
    private TextView timeView;
    private RelativeLayout likeLayout;
    private ImageView likeImage;
    private TextView likeText;
    private TextView likeOneAdd;
    private TextView replyView;

    /**
     * These hold the last rendered comment, its author and its replies; the click listener and the
     * like methods read them at click time rather than receiving them as arguments.
     */
    private CommentBean comment;
    private CommentBean.UserBean user;
    private List<CommentBean.UserReplyEntry> replies;

    private TextView tagView;
    private TextView replyToAllView;
    private CommentListener actionListener;
    private LinearLayout replyToAllLayout;

    private ReplyHolder reply1Holder;
    private ReplyHolder reply2Holder;
    private ReplyHolder reply3Holder;

    /**
     * 点击监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves every clickable view and dispatches on view id. Each branch
            // checks comment, user or the listener first, so taps before any setComment do
            // nothing.
            switch (v.getId()) {
                case R.id.view_comment_item_pic:
                case R.id.view_comment_item_username:
                    if (user != null) {
                        Navigator.openTopicOrPersonalPage(context, user.getId(), "pub_account", user.getPic());
                    }
                    break;
                case R.id.view_comment_item_like:
                    if (comment != null) {
                        toggleLike();
                        StatisticReporter.recordDetailCommentSupport(context);
                        EventTracker.clickEvent().setVid(comment.vid)
                                .setEvent(context.getString(R.string.statistic_detail_comment_support)).send();
                    }
                    break;
                case R.id.view_comment_item_txt:
                case R.id.view_comment_item_reply:
                    if (comment != null) {
                        String cid = comment.getId();
                        if (actionListener != null) {
                            // A comment with no user object sends "0" as the user id. The name is
                            // taken from the view's text, which may be the guest label set in
                            // renderComment.
                            String uid = null == user ? "0" : user.getId();
                            actionListener.onReplyPosted(cid, uid, usernameView.getText().toString());
                        }
                    }
                    break;
                //查看全部回复
                case R.id.ys_comment_replay_toall_lly:
                    // Opening all replies needs both a comment and a listener.
                    if (comment != null && actionListener != null) {
                        actionListener.onCommentPosted(comment);
                    }
                    break;
            }
        }
    };

    public CommentHolder(Context context) {
        super();
        this.context = context;

        // initViews must run before initListeners, because the listeners attach to the views that
        // initViews looks up.
        initViews(this.context);
        initListeners();
    }

    public void setActionListener(CommentListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Stores the comment before rendering, because renderComment and the like handlers read the
     * field, not a parameter.
     */
    private void bindComment(CommentBean comment) {
        if (comment == null) {
            itemView.setVisibility(View.GONE);
        } else {
            this.comment = comment;
            renderComment();
        }
    }

    private void initViews(Context context) {
        // Inflated with no parent. The tag set at the end of this method lets code that holds only
        // the item view get this holder back.
        itemView = LayoutInflater.from(context).inflate(R.layout.ys_adapter_detail_comment_item, null);
        avatarView = (ImageView) findView(R.id.view_comment_item_pic);
        usernameView = (TextView) findView(R.id.view_comment_item_username);
        contentView = (EmoticonTextView) findView(R.id.view_comment_item_txt);
        moreView = (TextView) findView(R.id.view_more_item_txt);
        timeView = (TextView) findView(R.id.view_comment_item_time);
        likeLayout = (RelativeLayout) findView(R.id.view_comment_item_like);
        likeImage = (ImageView) findView(R.id.view_comment_item_like_img);
        likeText = (TextView) findView(R.id.view_comment_item_like_text);
        likeOneAdd = (TextView) findView(R.id.view_comment_item_like_one_add);
        replyView = (TextView) findView(R.id.view_comment_item_reply);

        replyToAllView = (TextView) findView(R.id.ys_comment_replay_toall);
        tagView = (TextView) findView(R.id.view_comment_item_tag);
        replyToAllLayout = (LinearLayout) findView(R.id.ys_comment_replay_toall_lly);
        // Each ReplyHolder wraps one of three fixed reply slots in the layout, so at most three
        // replies are ever shown inline.
        reply1Holder = new ReplyHolder().bindView(context, (RelativeLayout) findView(R.id.ys_comment_replay1));
        reply2Holder = new ReplyHolder().bindView(context, (RelativeLayout) findView(R.id.ys_comment_replay2));
        reply3Holder = new ReplyHolder().bindView(context, (RelativeLayout) findView(R.id.ys_comment_replay3));


        itemView.setTag(this);
    }

    /**
     * 绑定监听
     */
    private void initListeners() {
        avatarView.setOnClickListener(clickListener);
        usernameView.setOnClickListener(clickListener);
        likeLayout.setOnClickListener(clickListener);
        replyView.setOnClickListener(clickListener);
        contentView.setOnClickListener(clickListener);
        replyToAllLayout.setOnClickListener(clickListener);
    }

    private void renderComment() {
        // user and replies are taken fresh from the comment on every render, so clicks act on the
        // current author.
        user = this.comment.getUser();
        replies = comment.getUserReplies();
        if (comment != null) {
            if (user != null) {
                // The avatar falls back to the default circle image when the user or the picture
                // is missing; the name falls back to the guest label when the user or the name is
                // missing.
                if (user.getPic() != null) {
                    GlideLoader.loadCircleImage(context, avatarView, Uri.parse(user.getPic()), R.mipmap.ys_default_circle);
                } else {
                    avatarView.setImageResource(R.mipmap.ys_default_circle);
                }
                if (user.getName() != null) {
                    usernameView.setText(user.getName());
                } else {
                    usernameView.setText("游客");
                }
            } else {
                usernameView.setText("游客");
            }
            // The decoded text, not the raw content, is both displayed and passed to
            // collapseComment together with the more view.
            String content = EmoticonTextUtils.decodeEmoticons(comment.getContent());
            contentView.setText(content);
            InteractionHelper.collapseComment(content, contentView, moreView, 5, this.comment);
            timeView.setText(comment.getShowTime());
            // The tag view is hidden when the tag is null or empty; its text is set either way.
            tagView.setVisibility(TextUtils.isEmpty(comment.getTag()) ? View.GONE : View.VISIBLE);
            tagView.setText(comment.getTag());

            // The last visible reply gets bottom padding and the replies above it get none, so the
            // stack reads as one block. With two replies, reply 1 has a bottom of 0 and reply 2
            // has 10 dp on the content and 12 dp on the more link; with three, replies 1 and 2
            // have 0 and reply 3 gets those values.
            int smallPadding = ScreenUtils.dpToPx(context, 10);
            int bigPadding = ScreenUtils.dpToPx(context, 12);
            //加载是否显示回复内容
            if (replies.size() > 0) {
                reply1Holder.setVisible(true);
                reply1Holder.bindEntry(replies.get(0));
                reply1Holder.contentView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
                reply1Holder.moreView.setPadding(smallPadding, smallPadding, bigPadding, bigPadding);
                if (replies.size() > 1) {
                    reply2Holder.setVisible(true);
                    reply2Holder.bindEntry(replies.get(1));
                    if (replies.size() > 2) {
                        reply1Holder.contentView.setPadding(smallPadding, smallPadding, smallPadding, 0);
                        reply1Holder.moreView.setPadding(smallPadding, smallPadding, bigPadding, 0);

                        reply2Holder.contentView.setPadding(smallPadding, smallPadding, smallPadding, 0);
                        reply2Holder.moreView.setPadding(smallPadding, smallPadding, bigPadding, 0);

                        reply3Holder.contentView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
                        reply3Holder.moreView.setPadding(smallPadding, smallPadding, bigPadding, bigPadding);
                        reply3Holder.setVisible(true);
                        reply3Holder.bindEntry(replies.get(2));
                    } else {
                        reply1Holder.contentView.setPadding(smallPadding, smallPadding, smallPadding, 0);
                        reply1Holder.moreView.setPadding(smallPadding, smallPadding, bigPadding, 0);

                        reply2Holder.contentView.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
                        reply2Holder.moreView.setPadding(smallPadding, smallPadding, bigPadding, bigPadding);
                        // Unused slots are set GONE explicitly, so a holder rendered again with
                        // fewer replies does not keep older ones showing.
                        reply3Holder.setVisible(false);
                    }
                } else {
                    reply2Holder.setVisible(false);
                    reply3Holder.setVisible(false);
                }
            } else {
                reply1Holder.setVisible(false);
                reply2Holder.setVisible(false);
                reply3Holder.setVisible(false);
            }
            renderLikes();
            renderReplyCount();
        }

    }

    public void setComment(CommentBean comment) {
        if (comment != null) {
            bindComment(comment);
        }
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * 加载点赞数量
     */
    private void renderLikes() {
        String likes = comment.getLikes();
        // A liked comment whose count is empty or "0" is raised to "1" in both the label and the
        // bean, so a liked state never shows zero. An unliked empty or "0" count shows the like
        // label instead of a number.
        if (comment.isLike) {
            if (TextUtils.isEmpty(likes) || likes.equals("0")) {
                likes = "1";
                comment.likes = "1";
            }
            likeLayout.setSelected(true);
        } else {
            likeLayout.setSelected(false);
        }

        if (TextUtils.isEmpty(likes) || likes.equals("0")) {
            likeText.setText("赞");
        } else {
            likeText.setText(likes);
        }
    }

    /**
     * 点赞数量添加
     */
    private void increaseLike() {
        // Increments the stored count and writes it back through the label text: "41" becomes
        // "42", and empty or "0" becomes "1". A non-numeric count shows the like label and leaves
        // comment.likes unchanged.
        String likes = comment.getLikes();
        if (TextUtils.isEmpty(likes) || likes.equals("0")) {
            likeText.setText("1");
            comment.likes = likeText.getText().toString();
        } else {
            try {
                int number = Integer.parseInt(likes);
                number++;
                likeText.setText(String.valueOf(number));
                comment.likes = likeText.getText().toString();
            } catch (Exception e) {
                likeText.setText("赞");
                e.printStackTrace();
            }
        }

        likeLayout.setSelected(true);
    }

    /**
     * 点赞数量减少
     */
    private void decreaseLike() {
        // Decrements the stored count: "5" becomes "4", and "1" or less resets to "0" and shows
        // the like label. A non-numeric count shows the label and does not change the bean.
        String likes = comment.getLikes();
        if (TextUtils.isEmpty(likes) || likes.equals("0")) {
            likeText.setText("赞");
            comment.likes = "0";
        } else {
            try {
                int number = Integer.parseInt(likes);
                number--;
                if (number <= 0) {
                    likeText.setText("赞");
                    comment.likes = "0";
                } else {
                    likeText.setText(String.valueOf(number));
                    comment.likes = likeText.getText().toString();
                }
            } catch (Exception e) {
                likeText.setText("赞");
                e.printStackTrace();
            }
        }

        likeLayout.setSelected(false);
    }

    /**
     * 点赞
     */
    private void toggleLike() {
        // A comment without an id cannot be liked; the tap does nothing and isLike stays as it
        // was.
        if (TextUtils.isEmpty(comment.getId())) {
            return;
        }

        // The flag and the count change locally before any request is made. With no network they
        // stay changed and nothing is sent or retried here.
        if (comment.isLike == false) {
            comment.isLike = true;
            increaseLike();
            // Only liking plays the pop and the slide animations; unliking just updates the count.
            ViewAnimator.popIn(likeImage);
            ViewAnimator.hideWithSlide(likeOneAdd);

            if (NetworkUtils.isNetworkAvailable(context)) {
                VideoActionApi.likeComment(comment.videoId, comment.getId(), "up");
            }
        } else {
            comment.isLike = false;
            decreaseLike();

            if (NetworkUtils.isNetworkAvailable(context)) {
                VideoActionApi.likeComment(comment.videoId, comment.getId(), "down");
            }
        }
    }

    /**
     * 显示回复数量
     */
    private void renderReplyCount() {
        // A missing or non-numeric reply count is caught and treated as 0. The view-all row
        // appears only above 3 replies, to match the three inline slots: a count of 7 shows the
        // row with 7 in its text, while a count of 3 hides it.
        int replyCount = 0;
        try {
            replyCount = Integer.parseInt(comment.getReply_count());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (replyCount > 3) {
            replyToAllLayout.setVisibility(View.VISIBLE);
        } else {
            replyToAllLayout.setVisibility(View.GONE);
        }

        replyView.setText("回复");
        if (replyCount > 0) {
            replyToAllView.setText("查看全部" + replyCount + "条回复");
        } else {
            replyToAllView.setText("查看全部");
        }
    }

    /**
     * 获取View对象
     *
     * @param id 视图ID
     * @return View
     */
    private View findView(int id) {
        // Searches within itemView, so it is valid only after initViews has inflated it.
        return getItemView().findViewById(id);
    }

    /**
     * 回复列表项
     */
    public class ReplyHolder {
        /**
         * As an inner class, ReplyHolder reads the outer actionListener and comment at click time,
         * so tapping any reply opens the parent comment's replies.
         */
        private Context context;
        private RelativeLayout root;
        private EmoticonTextView contentView;
        private TextView moreView;
        private String moreText;


        public ReplyHolder() {

        }

        /**
         * Must be called before bindEntry or setVisible, since it sets the root and the views they
         * use. It also sizes reply emoticons to the size_20 dimension and loads the more-link text
         * once.
         */
        public ReplyHolder bindView(Context context, RelativeLayout root) {
            this.context = context;
            this.root = root;
            contentView = (EmoticonTextView) root.findViewById(R.id.view_comment_reply_item_usename_content);
            contentView.setEmoticonSize(context.getResources().getDimensionPixelSize(R.dimen.size_20));
            moreView = (TextView) root.findViewById(R.id.view_comment_reply_item_more);
            moreText = context.getString(R.string.details_comment_reply_content);
            return this;
        }

        public ReplyHolder bindEntry(CommentBean.UserReplyEntry entry) {
            //显示评论作者回复
            String author = "";
            String content;
            // An author reply carries the author label both in the shown text and in the author
            // argument to collapseReplyComment; for example, user1 replying "hi" becomes "user1
            // (作者) :hi", while other users get "user1:hi".
            if (entry.isAuthor()) {
                author = " (作者) ";
                content = entry.getUsername() + " (作者) :" + EmoticonTextUtils.decodeEmoticons(entry.getContent());
            } else {
                content = entry.getUsername() + ":" + EmoticonTextUtils.decodeEmoticons(entry.getContent());
            }
            LogUtils.debug("gex", "reply : " + content);
            contentView.setText(content);
            // A new click listener replaces the previous one on each bind.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onCommentPosted(comment);
                    }
                }
            });
            InteractionHelper.collapseReplyComment(content, contentView, moreView, 5, moreText, entry.getUsername(), author, entry);
            return this;
        }

        /**
         * GONE rather than INVISIBLE, so a hidden slot takes no space in the row.
         */
        public void setVisible(boolean visible) {
            if (visible) {
                root.setVisibility(View.VISIBLE);
            } else {
                root.setVisibility(View.GONE);
            }
        }

    }
}
