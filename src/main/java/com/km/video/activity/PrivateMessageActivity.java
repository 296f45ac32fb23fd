/*
 * Shows one private message thread as a vertical list and lets the user add replies to it. On
 * creation it reads the thread id, display name and user flag from the launching intent, builds
 * the views and fetches the thread. The messages list is bound to the adapter; each load replaces
 * it with the server's list, and each successful send appends a locally built entry to it. A
 * lazily created input dialog collects the text and starts the send request, and it is shown again
 * with its text when sending fails. The destroyed flag stops late network callbacks from reopening
 * that dialog after the screen is gone.
 */
package com.km.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.adapter.FeedbackAdapter;
import com.km.video.entity.FeedbackData;
import com.km.video.entity.FeedbackEntity;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.helper.TimeFormatter;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.ApiRequests;
import com.km.video.statistic.StatisticReporter;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.CommTitle;
import com.km.video.widget.CommentDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PrivateMessageActivity extends BaseActivity {

    /**
     * Intent extra keys read by readIntentExtras. All three are read as strings, and the id and
     * the user flag are passed unchanged to both the fetch request and the send request.
     */
    public static final String KEY_ID = "key_id";
    public static final String KEY_NAME = "key_name";
    public static final String KEY_IS_USER = "key_is_user";

    private CommTitle titleView;
    private RecyclerView recyclerView;
    private TextView sendView;
    private CommErrorView errorView;
    private CommLoading loadingView;

    private FeedbackAdapter adapter;

    private String feedbackId;
    private String chatName;
    private String isUser;
    /**
     * Backing list shared with the adapter. loadMessages swaps in the server's list, and
     * sendMessage appends to whichever list is current at that moment.
     */
    private List<FeedbackEntity> messages = new ArrayList<FeedbackEntity>();

    private CommentDialog inputDialog;
    /**
     * Set in onDestroy and checked by the send callbacks before they show the dialog again.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_private_message);
        // Order matters: the extras must be read before initViews sets the title. The adapter and
        // the loading and error views must exist before loadMessages, because its callbacks use
        // them.
        readIntentExtras();
        initViews();
        initRecycler();
        loadMessages();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        feedbackId = intent.getStringExtra(KEY_ID);
        chatName = intent.getStringExtra(KEY_NAME);
        isUser = intent.getStringExtra(KEY_IS_USER);
    }

    private void initViews() {
        titleView = (CommTitle) findViewById(R.id.private_message_title);
        // Falls back to the generic private message title when no name was passed or the name is
        // empty.
        titleView.setTitle(StringUtils.isEmptySequence(chatName) ? getString(R.string.private_message) : chatName);
        titleView.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.private_message_recycleview);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (inputDialog != null && inputDialog.isShowing()) {
                    inputDialog.dismiss();
                }
                // Returning false leaves the touch unconsumed, so the list still scrolls after the
                // open dialog is dismissed.
                return false;
            }
        });

        sendView = (TextView) findViewById(R.id.private_message_tv);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created once and reused. Its text survives dismissal, because only
                // a successful send clears it.
                if (inputDialog == null) {
                    inputDialog = new CommentDialog(PrivateMessageActivity.this, R.style.dialog);
                    inputDialog.setListener(new CommentDialog.OnSendListener() {
                        @Override
                        public void onSend() {
                            sendMessage();
                        }
                    });
                }

                inputDialog.show();
                inputDialog.showKeyboard();
            }
        });

        errorView = (CommErrorView) findViewById(R.id.private_message_commerror);
        loadingView = (CommLoading) findViewById(R.id.private_message_commloading);
        loadingView.show();

        errorView.setOnRetryListener(new CommErrorView.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry swaps the error view back to the loading view before fetching again.
                errorView.hide();
                loadingView.show();
                loadMessages();
            }
        });
    }

    private void initRecycler() {
        // The adapter starts with the still empty list; later loads hand it new data through
        // setFeedbacks.
        adapter = new FeedbackAdapter(messages, false, this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    private void loadMessages() {
        // Without a network no request is made, and the no-network error state replaces the
        // loading view.
        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
            loadingView.hide();
            // 5: no network
            errorView.showState(CommErrorView.STATE_NO_NETWORK);
            return;
        }

        ApiRequests.fetchPrivateMessages(feedbackId, isUser, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object object) {
                if (object != null) {
                    FeedbackData feedbackData = (FeedbackData) object;
                    // Only status 200 with a non-null info block counts as success. Any other
                    // reply, or a null response object, ends in the load-failed state.
                    if (feedbackData != null && 200 == feedbackData.status && feedbackData.info != null) {
                        FeedbackData.InfoEntity infoEntity = feedbackData.info;
                        if (infoEntity != null) {
                            messages = infoEntity.getList();
                            // A missing list is treated as an empty thread, so sendMessage always
                            // has a list to append to.
                            if (messages == null) {
                                messages = new ArrayList<FeedbackEntity>();
                            }
                            adapter.setFeedbacks(messages);
                            // Scrolls to the last index; with five messages this is position 4.
                            recyclerView.scrollToPosition(messages.size() - 1);
                            loadingView.hide();
                        }
                    } else {
                        loadingView.hide();
                        // 1: loading failed
                        errorView.showState(CommErrorView.STATE_LOAD_FAILED);
                    }
                } else {
                    loadingView.hide();
                    // 1: loading failed
                    errorView.showState(CommErrorView.STATE_LOAD_FAILED);
                }
            }

            @Override
            public void onError(Call call, Exception ex) {
                loadingView.hide();
                errorView.showState(CommErrorView.STATE_LOAD_FAILED);
            }
        });
    }

    private void sendMessage() {
        final String content = inputDialog.getText();
        // Empty input and a missing network both return before the dialog is dismissed, so the
        // typed text stays in front of the user.
        if (StringUtils.isEmptySequence(content)) {
            ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.input_empty_error));
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
            return;
        }

        // The dialog closes before the sending overlay appears, and the text is kept inside it
        // until the result is known.
        inputDialog.dismiss();
        UserSessionHelper.showLoading(this, getString(R.string.sending));
        ApiRequests.sendPrivateMessage(feedbackId, content, isUser, new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int statusCode, Object object) {
                if (object != null) {
                    FeedbackData feedbackData = (FeedbackData) object;
                    if (feedbackData != null && 200 == feedbackData.status) {
                        // The sent message is not read back from the server. A local entry is
                        // built for display, marked with isUser 1 and stamped with the current
                        // time as year-month-day hour:minute.
                        FeedbackEntity newMessage = new FeedbackEntity();
                        UserInfoEntity userInfo = null;
                        if (UserSessionHelper.isLoggedIn(PrivateMessageActivity.this)) {
                            userInfo = UserSessionHelper.getUserInfo(PrivateMessageActivity.this);
                        }
                        // A user who is not logged in gets an empty avatar string.
                        String avatar = userInfo == null ? "" : userInfo.avatar;
                        newMessage.avatar = avatar;
                        newMessage.isUser = 1;
                        newMessage.content = content;
                        newMessage.time = TimeFormatter.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
                        messages.add(newMessage);
                        adapter.setFeedbacks(messages);
                        recyclerView.scrollToPosition(messages.size() - 1);
                        // The text is cleared only here, so a failed send reopens the dialog with
                        // the same text.
                        inputDialog.clearText();

                        StatisticReporter.recordPrivateMessageSuccess(PrivateMessageActivity.this);
                    } else {
                        ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.send_error));
                        // The destroyed check keeps a callback that arrives after onDestroy from
                        // showing the dialog on a finished screen.
                        if (!destroyed) {
                            inputDialog.show();
                            inputDialog.showKeyboard();
                        }
                    }

                }
                // A null response object skips both branches and only closes the sending overlay.
                UserSessionHelper.dismissLoading();
            }

            @Override
            public void onError(Call call, Exception ex) {
                UserSessionHelper.dismissLoading();
                ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.send_error));
                if (!destroyed) {
                    inputDialog.show();
                    inputDialog.showKeyboard();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses an open dialog before the window goes away. destroyed is set after
        // super.onDestroy, so send callbacks that are still pending leave the dialog alone.
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismiss();
        }
        super.onDestroy();
        destroyed = true;
    }
}
