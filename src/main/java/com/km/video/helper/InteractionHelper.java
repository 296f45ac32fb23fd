/*
 * Runs follow/unfollow requests and folds long comment text. toggleFollow checks the network,
 * shows loading on the button, then sends unfollow or follow based on the current flag. It reports
 * onHide or onShow on success, and onRefresh when offline or on error. The folding methods all
 * call collapse(), which shows the full text, counts its lines after layout and adds a toggle past
 * maxLines. A weakly keyed set remembers which comment objects were expanded, so rebinding
 * restores that state.
 */
package com.km.video.helper;

import android.content.ContentValues;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.km.video.api.ApiRequests;
import com.km.video.callback.StateListener;
import com.km.video.db.DbConstants;
import com.km.video.db2.UserInfoDao;
import com.km.video.entity.detail.CommentBean;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.LoadingTextView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import okhttp3.Call;

/**
 * 关注/取消关注、评论折叠等互动操作
 */
public class InteractionHelper {

    /**
     * The label the toggle shows while text is folded; replies pass their own label instead.
     */
    private static final String TEXT_EXPAND = "全文";
    private static final String TEXT_COLLAPSE = "收起";

    /**
     * 已展开的评论（以评论对象为键，重新绑定时保持展开状态）
     */
    private static final Set<Object> expandedComments = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

    /**
     * 关注或取消关注
     *
     * @param isFollowed 当前是否已关注：已关注则取消关注，否则关注
     *                   成功后 onShow（已关注）/ onHide（已取消）；无网络或失败 onRefresh
     */
    public static void toggleFollow(Context context, final StateListener listener, final LoadingTextView button,
                                    String id, String type, final boolean isFollowed) {
        // Offline, nothing is sent and no loading starts; the listener gets only onRefresh.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showNoNetworkToast(context);
            if (listener != null) listener.onRefresh();
            return;
        }
        if (button != null) button.startLoading();
        SimpleResultListener resultListener = new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object response) {
                if (button != null) {
                    button.stopLoading();
                    // The button's selection flips before the listener runs; with isFollowed true
                    // it ends unselected and onHide is called.
                    button.setSelected(!isFollowed);
                }
                if (listener != null) {
                    if (isFollowed) {
                        listener.onHide();
                    } else {
                        listener.onShow();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (button != null) button.stopLoading();
                // Errors stop the loading state but leave the selection unchanged.
                if (listener != null) listener.onRefresh();
            }
        };
        if (isFollowed) {
            ApiRequests.unfollowUser(resultListener, id, type, true);
        } else {
            ApiRequests.followUser(resultListener, id, type, true);
        }
    }

    /**
     * 关注成功后更新本地保存的用户关注数，未登录时不处理
     */
    public static void updateFollowCount(Context context, boolean followed) {
        UserInfoEntity user = UserSessionHelper.getUserInfo(context);
        if (user == null) return;
        // Clamped at zero, so an unfollow with a stored count of 0 stays at 0.
        int follows = Math.max(0, user.follows + (followed ? 1 : -1));
        ContentValues values = new ContentValues();
        values.put(DbConstants.UserInfoColumns.FOLLOWS, follows);
        UserInfoDao.getInstance(context).updateUserInfo(values, user.id);
    }

    /**
     * 评论超过 maxLines 行时折叠，显示"全文"，点击展开/收起
     */
    public static void collapseComment(String text, TextView contentView, TextView moreView, int maxLines, CommentBean comment) {
        // Each folding method reduces to collapse with a label and a key object. Comments use
        // TEXT_EXPAND and the CommentBean; replies use moreText and the reply entry.
        collapse(contentView, moreView, maxLines, TEXT_EXPAND, comment);
    }

    public static void collapseSpannableComment(String text, TextView contentView, TextView moreView, int maxLines,
                                                SpannableString spanContent, CommentBean comment) {
        collapse(contentView, moreView, maxLines, TEXT_EXPAND, comment);
    }

    /**
     * 回复内容（已带 "用户名 (作者):" 前缀）折叠，折叠时显示 moreText
     */
    public static void collapseReplyComment(String text, TextView contentView, TextView moreView, int maxLines, String moreText,
                                            String userName, String author, CommentBean.UserReplyEntry entry) {
        collapse(contentView, moreView, maxLines, moreText, entry);
    }

    private static void collapse(final TextView contentView, final TextView moreView, final int maxLines,
                                 final String expandText, final Object key) {
        if (contentView == null || moreView == null) return;
        // The toggle starts hidden and only the posted check below can show it, so text within
        // maxLines never gets one.
        moreView.setVisibility(View.GONE);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click flips the key's membership in the set, so the state survives rebinding
                // the same comment object.
                boolean expanded = !expandedComments.contains(key);
                if (expanded) {
                    expandedComments.add(key);
                } else {
                    expandedComments.remove(key);
                }
                applyState(contentView, moreView, maxLines, expandText, expanded);
            }
        });
        // 先显示全部，布局后根据行数决定是否折叠
        contentView.setMaxLines(Integer.MAX_VALUE);
        contentView.setEllipsize(null);
        // The check is posted so it runs after the view has laid out the full text; before layout
        // getLineCount can report 0.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                if (contentView.getLineCount() > maxLines) {
                    moreView.setVisibility(View.VISIBLE);
                    // This applies the remembered state: a comment expanded earlier reopens
                    // expanded, while others fold to maxLines.
                    applyState(contentView, moreView, maxLines, expandText, expandedComments.contains(key));
                }
            }
        });
    }

    /**
     * Expanded removes the line limit and shows TEXT_COLLAPSE. Folded restores maxLines,
     * ellipsizes the end and shows the expand label.
     */
    private static void applyState(TextView contentView, TextView moreView, int maxLines, String expandText, boolean expanded) {
        if (expanded) {
            contentView.setMaxLines(Integer.MAX_VALUE);
            contentView.setEllipsize(null);
            moreView.setText(TEXT_COLLAPSE);
        } else {
            contentView.setMaxLines(maxLines);
            contentView.setEllipsize(TextUtils.TruncateAt.END);
            moreView.setText(expandText);
        }
    }
}
