/*
 * Loads a video's comments page by page on a background thread and reports each outcome to a
 * PlaybackListener through a Handler. It also merges comments or replies the user just posted into
 * the same list. loadForVideo resets the paging state and starts the first request,
 * loadCommentsAsync fetches the next page, and addPopComment inserts a local entry. The worker
 * thread that appends parsed pages and the handler's thread that edits the list both lock on it.
 * Messages sent before the first request has finished are delayed, and release detaches the view
 * and drops queued messages.
 */
package com.km.video.detail;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.km.video.activity.KmApplicationLike;
import com.km.video.detail.callback.PlaybackListener;
import com.km.video.entity.DataEntity;
import com.km.video.entity.PopComentObj;
import com.km.video.entity.detail.CommentBean;
import com.km.video.entity.detail.DetailsCommentEntity;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.eventbus.UpdateDetailsTabEvent;
import com.km.video.helper.TimeFormatter;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.ApiRequests;
import com.km.video.net.OkHttpHelper;
import com.km.video.net.RequestParams;
import com.km.video.utils.ExecutorUtils;
import com.km.video.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommentHelper {

    private static final String TAG = "DetailCommentHelper";
    /**
     * Holds the helper only weakly, so a queued message does not keep it reachable. A message is
     * dropped once the helper is collected or release has cleared the view. The handler runs on
     * the looper of the thread that constructed the helper.
     */
    private static class CommentHandler extends Handler {
        private WeakReference<CommentHelper> helper;
        private CommentHandler(CommentHelper helper) {
            this.helper = new WeakReference<CommentHelper>(helper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (this.helper.get() != null && this.helper.get().view != null) {
                PlaybackListener view = this.helper.get().view;
                CommentHelper detailCommentHelper = this.helper.get();
                switch (msg.what) {
                    case MSG_LOAD_ERROR:
                        view.onLoadError();
                        break;
                    case MSG_UPDATE_LIST:
                        view.onCommentsChanged();
                        break;
                    case MSG_LOAD_MORE_STATE:
                        // hasMore is read when the message is handled, not when it was sent.
                        view.onLoadMoreState(detailCommentHelper.hasMore);
                        break;
                    case MSG_REQUEST:
                        view.onRequestFinished();
                        break;
                    case MSG_REFRESH_TAB:
                        view.onCommentsEmpty();
                        break;
                }
            }
        }
    }

    private static final int MSG_LOAD_SUCCESS = 0x02;
    private static final int MSG_LOAD_ERROR = 0x04;
    private static final int MSG_UPDATE_LIST = 0x08;
    private static final int MSG_LOAD_MORE_STATE = 0x10;
    private static final int MSG_REQUEST = 0x20;
    private static final int MSG_REFRESH_TAB = 0x40;

    private CommentHandler handler;

    /**
     * Next page to request, starting at 1; parseCommentResponse advances it only after a response
     * that parses.
     */
    public int page = 1;
    /**
     * Read from the server only while it is still 1, normally from the first parsed page after a
     * reset.
     */
    private int totalPages = 1;
    private boolean hasMore = true;
    /**
     * Guards against overlapping page requests. It is set before the network call and cleared once
     * the response is handled or the view is gone.
     */
    private volatile boolean loading = false;
    // Bumped by loadForVideo so a response for an earlier load is dropped
    private volatile int requestGeneration = 0;
    public String videoId = "";
    private ArrayList<CommentBean> comments = new ArrayList<>();
    /**
     * Ids the user has liked, used to set isLike on each parsed comment. The list is replaced only
     * while empty, and resetState leaves it alone.
     */
    private ArrayList<String> likedIds = new ArrayList<>();
    /**
     * Filled by loadUserInfo; it also serves as the logged-in test used when building a local
     * comment or reply.
     */
    private UserInfoEntity userInfo;
    private PlaybackListener view;
    // Until the first request has finished, messages to the view are delayed by delayMillis
    private boolean isShown = false;
    private  int delayMillis = 600;
    public CommentHelper(PlaybackListener listener) {
        this.view = listener;
        handler = new CommentHandler(this);
    }

    /**
     * Starts over for a new video. Bumping the generation makes any request still in flight
     * discard its response, and clearing loading lets the new request go out instead of being
     * ignored behind it. An empty or null id reports a load error at once, without delay.
     */
    public void loadForVideo(String vid) {
        resetState();
        requestGeneration++;
        loading = false;
        if (!TextUtils.isEmpty(vid)) {
            this.videoId = vid;
            loadCommentsAsync();
        } else {
            handler.sendEmptyMessage(MSG_LOAD_ERROR);
        }
    }


    /**
     * Fetches the next page for the current videoId on a cached executor thread, because
     * requestPage blocks.
     */
    public void loadCommentsAsync() {
        ExecutorUtils.executeCached(new Runnable() {
            @Override
            public void run() {
                requestPage(videoId);
            }
        });
    }

    /**
     * Blocking network call, so it must stay off the main thread. A call made while a request of
     * the same load is in flight is ignored. Once hasMore is false, it only reports the load-more
     * state again. The page number starts at 1.
     */
    private void requestPage(String vid) {
        LogUtils.debug(TAG, "loadComment: isHasComment:   isHasMoreComment: " + hasMore);
        if (loading) {
            return;
        }
        if (!hasMore) {
            handler.sendEmptyMessage(MSG_LOAD_MORE_STATE);

        } else {
            loading = true;
            // Snapshot taken before the blocking call. If loadForVideo ran meanwhile, the numbers
            // differ and the response is dropped without touching loading, which the new load now
            // owns.
            int generation = requestGeneration;
            RequestParams params = ApiRequests.createBaseRequest();
            params.addParam("ctl", "comment");
            params.addParam("vid", vid);
            params.addParam("api_ver", "v2.4");
            params.addParam("act", "index");
            params.addParam("page", String.valueOf(this.page));
            params.setUrl("https://api.example/app/index.php");

            String result = OkHttpHelper.requestString(params);
            if (generation != requestGeneration) {
                return;
            }
            parseCommentResponse(result);

            // Reports that a request finished. The first time it is delayed, and isShown is set
            // only afterwards, so every message of the first page carries the same delay and
            // arrives in send order: for example list update, load-more state, then request
            // finished, all about 600 ms later.
            if (isShown) {
                handler.sendEmptyMessage(MSG_REQUEST);
            } else {
                handler.sendEmptyMessageDelayed(MSG_REQUEST, delayMillis);
            }
            if (!isShown) {
                isShown = true;
            }
        }
    }

    /**
     * Sent when a page comes back with no comments, so the view can show its empty state.
     */
    private void sendUpdateMessage() {
        if (isShown) {
            handler.sendEmptyMessage(MSG_REFRESH_TAB);
        } else {
            handler.sendEmptyMessageDelayed(MSG_REFRESH_TAB, delayMillis);
        }
    }

    private void parseCommentResponse(String result) {
        // A released helper only frees the request guard; nothing is parsed or reported.
        if (view == null) {
            loading = false;
            return;
        }
        Log.i("parseCommentData", "parseCommentData: " + result);
        DetailsCommentEntity entity = (DetailsCommentEntity) DataEntity.getEntity(result, DetailsCommentEntity.class);
        if (entity != null) {
            if (likedIds.size() == 0) {
                likedIds = (ArrayList<String>) entity.getLikes();
            }

            ArrayList<CommentBean> list = entity.getData();
            if (totalPages == 1) {
                try {
                    totalPages = Integer.parseInt(entity.getPagetotal());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (list.size() == 0) {
                this.hasMore = false;
                sendUpdateMessage();
            } else {
                // Appends under the list's lock because addPopComment edits the same list from the
                // handler's thread.
                synchronized (comments) {
                    for (int i = 0; i < list.size(); i++) {
                        CommentBean commentEntity = list.get(i);
                        commentEntity.videoId = videoId;
                        commentEntity.isLike = likedIds.contains(commentEntity.getId());
                        this.comments.add(commentEntity);
                    }
                }
                sendListUpdateMessage();
            }
            // hasMore is recomputed here from page and totalPages. For example, with 3 pages,
            // parsing page 3 moves page to 4, and 4 <= 3 gives false, so later calls only resend
            // the load-more state.
            this.page++;
            this.hasMore = this.page <= this.totalPages;
            if (isShown) {
                handler.sendEmptyMessage(MSG_LOAD_MORE_STATE);
            } else {
                handler.sendEmptyMessageDelayed(MSG_LOAD_MORE_STATE, delayMillis);
            }
        } else {
            // An unparseable response leaves page unchanged, so the next call asks for the same
            // page again.
            if (isShown) {
                handler.sendEmptyMessage(MSG_LOAD_ERROR);
            } else {
                handler.sendEmptyMessageDelayed(MSG_LOAD_ERROR, delayMillis);
            }
        }
        // Frees the guard last, after all state for this page has been updated.
        loading = false;
    }

    private void sendListUpdateMessage() {
        if (isShown) {
            handler.sendEmptyMessage(MSG_UPDATE_LIST);
        } else {
            handler.sendEmptyMessageDelayed(MSG_UPDATE_LIST, delayMillis);
        }
    }

    /**
     * Runs on the main thread, where the adapter reads the list, and holds the list's lock against
     * a page being parsed. Any exception is printed and swallowed, so the list and view are then
     * left unchanged.
     */
    public void addPopComment(final PopComentObj comment) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (comments) {
                        applyPopComment(comment);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * The caller holds the list lock. Action type 1 puts a new top-level comment at the head of
     * the list. Type 2 adds a reply to the loaded comment whose id equals toContentId, returning
     * silently if none is loaded. Both then refresh the view at once and post the loaded-comment
     * count to the tab; any other type changes nothing but still sends both.
     */
    private void applyPopComment(PopComentObj comment) {
        List<CommentBean.UserReplyEntry> replyEntries;
        String showTime = TimeFormatter.formatMillis(System.currentTimeMillis(), "MM-dd HH:mm");
        if (comment.actionType == 1) {
            CommentBean newComment = new CommentBean();
            newComment.content = comment.content;
            newComment.showTime = showTime;
            newComment.likes = "0";
            newComment.id = comment.id;

            // Without loaded user info, the author fields stay unset.
            CommentBean.UserBean bean = new CommentBean.UserBean();
            if(isLoggedIn()){
                bean.pic = userInfo.avatar;
                bean.name = userInfo.nickname;
                bean.id = String.valueOf(userInfo.id);
            }
            newComment.user =bean;

            LogUtils.debug(TAG, "commentContent : " + newComment.content + " id: " + newComment.getId());
            comments.add(0, newComment);
        } else if (comment.actionType == 2) {
            LogUtils.debug(TAG, "commentEntity : " + comment.content + " id: " + comment.id);
            CommentBean commentBean = null;
            for (CommentBean entity : comments) {
                if (comment.toContentId.equals(entity.getId())) {
                    commentBean = entity;
                    break;
                }
            }
            if (commentBean == null) {
                return;
            }
            replyEntries = commentBean.getUserReplies();
            CommentBean.UserReplyEntry newReply = new CommentBean.UserReplyEntry();
            newReply.content = comment.content;
            newReply.id = comment.id;
            newReply.showTime = showTime;

            // The reply's author is a fixed label that depends only on whether user info is
            // loaded.
            if (isLoggedIn()) {
                newReply.username = "我";
            } else {
                newReply.username = "游客";
            }
            // A reply_count that is not a number throws here, before the preview is changed.
            commentBean.reply_count = String.valueOf(Integer.parseInt(commentBean.getReply_count()) + 1);
            // only the three newest replies are kept in the preview
            if (replyEntries.size() == 3) {
                // For example, previews [c, b, a] become [new, c, b].
                replyEntries.remove(replyEntries.size() - 1);
            }
            replyEntries.add(0, newReply);
            LogUtils.debug(TAG, "replyEntries: " + replyEntries.size());
        }
        handler.sendEmptyMessage(MSG_UPDATE_LIST);
        // The count is the number of loaded comments, not the server's total.
        EventBus.getDefault().post(new UpdateDetailsTabEvent(comments.size()));
    }



    /**
     * Reads the stored session only while no user info is held, so once it is set it is not
     * refreshed.
     */
    public void loadUserInfo() {
        if (!isLoggedIn()) {
            userInfo = UserSessionHelper.getUserInfo(KmApplicationLike.mContext);
        }
    }

    private boolean isLoggedIn() {
        return userInfo != null;
    }

    /**
     * Returns the live list, not a copy; other threads change it only while holding its lock.
     */
    public ArrayList<CommentBean> getComments() {
        return comments;
    }

    /**
     * Leaves videoId, likedIds, isShown and loading as they are.
     */
    private void resetState() {
        LogUtils.debug(TAG, "helper: reset()");
        comments.clear();
        totalPages = 1;
        page = 1;
        hasMore = true;
    }

    /**
     * Clearing the view makes a response still in flight stop at parseCommentResponse. Removing
     * queued messages and runnables stops anything already posted from reaching the view.
     */
    public void release() {
        resetState();
        view = null;
        handler.removeCallbacksAndMessages(null);
    }
}
