/*
 * Shows the user's coin earnings page: a balance header, a "tree" whose ripe state lets the user
 * harvest coins, and a flat list of task groups whose buttons either open the screen that
 * completes a task or claim its reward. loadData runs on every resume, on retry and after each
 * claim. Its network callback posts a message to EarnKdsCoinHandler, which calls showEarnInfo or
 * showError on the handler's thread. Claims go through receiveCoin, whose success message reaches
 * handleReceiveResult; that method toasts the gain, posts a RedEvent and reloads. The view fields
 * bound in initViews are used by all these steps, so initViews must run before any load.
 */
package com.km.video.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.km.video.R;
import com.km.video.adapter.EarnKdsCoinAdapter;
import com.km.video.entity.user.EarnKdsCoinDataEntity;
import com.km.video.entity.user.EarnKdsCoinDataEntity.EarnKdsCoinEntity;
import com.km.video.entity.user.EarnKdsCoinDataEntity.EarnKdsCoinTaskContentEntity;
import com.km.video.entity.user.EarnKdsCoinDataEntity.EarnKdsCoinTaskEntity;
import com.km.video.entity.user.EarnKdsCoinDataEntity.EarnKdsCoinUserEntity;
import com.km.video.entity.user.EarnKdsCoinTaskNameEntity;
import com.km.video.entity.user.ReceiveKdsCoinDataEntity;
import com.km.video.entity.user.ReceiveKdsCoinDataEntity.ReceiveKdsCoinEntity;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.eventbus.RedEvent;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.Navigator;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.ApiRequests;
import com.km.video.statistic.StatisticReporter;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.CommTitle;
import com.km.video.widget.LoadingTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class EarnKdsCoinActivity extends BaseActivity implements EarnKdsCoinAdapter.ButtonClickListener, CommErrorView.OnRetryListener {
    private LottieAnimationView treeNormalView;
    private LottieAnimationView treeAwardingView;
    private TextView withdrawText;
    private TextView amountText;
    private TextView statusText;
    private TextView receiveTimeText;
    private LoadingTextView receiveButton;
    private Drawable receiveButtonBackground;
    private EarnKdsCoinAdapter taskAdapter;
    private CommLoading loadingView;
    private CommErrorView errorView;
    /**
     * The task type values are compile-time constants, which lets dispatchTaskType use them as
     * switch case labels; they are compared against each task's new_task_type string.
     */
    private final String TASK_TYPE_1 = "1";
    private final String TASK_TYPE_2 = "2";
    private final String TASK_TYPE_3 = "3";
    private final String TASK_TYPE_4 = "4";
    private final String TASK_TYPE_NONE = "";
    /**
     * Backing list shared with taskAdapter; showEarnInfo clears and refills it in place with a mix
     * of group header entries and task content entries.
     */
    private List<Object> taskItems = new ArrayList<>();

    /**
     * Created while the activity is constructed on the main thread, so each message is handled on
     * that looper whichever thread the network callback ran on.
     */
    private EarnKdsCoinHandler handler = new EarnKdsCoinHandler(this);
    private static final int MSG_LOAD_FAILED = 0;
    private static final int MSG_NETWORK_ERROR = 1;
    private static final int MSG_EMPTY_DATA = 2;
    private static final int MSG_DATA_LOADED = 3;
    private static final int MSG_RECEIVED = 4;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_earn_kds_coin);
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        StatisticReporter.recordEarnKdsCoinVisitor(this);
    }

    /**
     * Finds views, sets listeners, builds a new adapter over taskItems and shows the loading view;
     * it runs from both onCreate and onNewIntent.
     */
    private void initViews() {
        CommTitle titleView = (CommTitle) findViewById(R.id.earn_kds_coin_title);
        titleView.setTitle(getString(R.string.earn_kds_coin));
        titleView.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        treeNormalView = (LottieAnimationView) findViewById(R.id.earn_kds_coin_tree_normal);
        treeAwardingView = (LottieAnimationView) findViewById(R.id.earn_kds_coin_tree_awarding);
        withdrawText = (TextView) findViewById(R.id.earn_kds_coin_withdraw);
        amountText = (TextView) findViewById(R.id.earn_kds_coin_amount);
        statusText = (TextView) findViewById(R.id.earn_kds_coin_status);
        receiveTimeText = (TextView) findViewById(R.id.earn_kds_coin_receive_time);

        receiveButton = (LoadingTextView) findViewById(R.id.earn_kds_coin_receive_btn);
        // Only the first call captures the layout's background. A later call would otherwise
        // capture the grey drawable that showEarnInfo swaps in, and the ripe state could no longer
        // restore the original look.
        if (receiveButtonBackground == null) {
            receiveButtonBackground = receiveButton.getBackground();
        }
        // Starts the button in the enabled-looking ripe style until showEarnInfo applies the real
        // state.
        receiveButton.setSelected(false);
        receiveButton.setLoadingColor(R.color.color_ffffff);
        receiveButton.setText(getString(R.string.earn_kds_coin_receiving));
        withdrawText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isClickAllowed()) {
                    Navigator.openWithdrawCash(EarnKdsCoinActivity.this);
                    StatisticReporter.recordEarnKdsCoinWithdrawClick(EarnKdsCoinActivity.this);
                }

            }
        });

        amountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isClickAllowed()) {
                    Navigator.openWallet(EarnKdsCoinActivity.this);
                    StatisticReporter.recordEarnKdsCoinClick(EarnKdsCoinActivity.this);
                }
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.earn_kds_coin_task);
        taskAdapter = new EarnKdsCoinAdapter(this, taskItems);
        // Vertical scrolling of the task list is switched off, so the RecyclerView does not take
        // vertical drag gestures itself.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(taskAdapter);
        taskAdapter.setListener(this);

        loadingView = (CommLoading) findViewById(R.id.earn_kds_coin_commloading);
        errorView = (CommErrorView) findViewById(R.id.earn_kds_coin_commerror);
        loadingView.show();
        errorView.setOnRetryListener(this);
    }

    @Override
    protected void onResume() {
        // Reloading on every resume refreshes balances and task states after returning from the
        // withdraw, wallet, login or task screens.
        super.onResume();
        loadData();
    }

    private void loadData() {
        // With no network the request is never sent; a toast appears and the error view shows the
        // no-network state.
        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
            handler.obtainMessage(MSG_NETWORK_ERROR).sendToTarget();
        } else {
            ApiRequests.fetchEarnCoinData(new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int resCode, Object object) {
                    EarnKdsCoinDataEntity entity = (EarnKdsCoinDataEntity) object;
                    // Status "200" with info shows the page; "200" with null info shows the
                    // no-content state; any other status, a null entity or a transport error shows
                    // the load-failed state. Each failure path also shows a toast.
                    if (entity != null && "200".equals(entity.status)) {
                        EarnKdsCoinEntity info = entity.info;
                        if (info != null) {
                            handler.obtainMessage(MSG_DATA_LOADED, entity.info).sendToTarget();
                            return;
                        }
                        ToastUtils.showToast(KmApplicationLike.mContext, "数据加载失败.");
                        handler.sendEmptyMessage(MSG_EMPTY_DATA);
                        return;
                    }
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                    ToastUtils.showToast(KmApplicationLike.mContext, "数据加载失败.");
                }

                @Override
                public void onError(Call call, Exception e) {
                    handler.sendEmptyMessage(MSG_LOAD_FAILED);
                    ToastUtils.showToast(KmApplicationLike.mContext, "数据加载失败.");
                }
            });
        }
    }

    /**
     * Rebuilds the page from one server snapshot. Clearing and notifying first removes stale rows,
     * so if info or info.user is null the page ends with loading and error views hidden and an
     * empty task list.
     */
    private void showEarnInfo(EarnKdsCoinEntity info) {
        loadingView.hide();
        errorView.hide();
        taskItems.clear();
        taskAdapter.notifyDataSetChanged();
        if (info != null && info.user != null) {
            EarnKdsCoinUserEntity user = info.user;
            withdrawText.setText(String.format(getString(R.string.earn_kds_coin_withdraw), user.vaild_money));

            amountText.setText(String.format(getString(R.string.earn_kds_coin_amount), user.string_total));

            // accept_limit and can_accept_num fill the time-limit text, which is passed through
            // Html.fromHtml so markup in the string resource is rendered.
            String receiveTimeStr = String.format(getString(R.string.earn_kds_coin_receive_time),
                    user.getAccept_limit(), user.getCan_accept_num());
            receiveTimeText.setText(Html.fromHtml(receiveTimeStr));
            // A can_award of 1 is the ripe state: looping ripe animation, original background,
            // enabled button. Any other value hides both animations and greys out and disables the
            // button.
            if (1 == user.getCan_award()) {
                treeAwardingView.cancelAnimation();
                treeAwardingView.setVisibility(View.GONE);
                playAnimation(treeNormalView, "earn_kds_coin_can_award.json", true);
                statusText.setText(getString(R.string.earn_kds_coin_ripe));
                receiveButton.setBackgroundDrawable(receiveButtonBackground);
                receiveButton.setSelected(false);
                receiveButton.setLoadingColor(R.color.color_ffffff);
                receiveButton.setText(getString(R.string.earn_kds_coin_receiving));
                receiveButton.setEnabled(true);
            } else {
                if (treeNormalView != null) {
                    treeNormalView.cancelAnimation();
                    treeNormalView.setVisibility(View.GONE);
                }
                if (treeAwardingView != null) {
                    treeAwardingView.cancelAnimation();
                    treeAwardingView.setVisibility(View.GONE);
                }
                // In the unripe state a nonzero can_accept_num gets the text asking the user to
                // watch need_time more; zero gets the finished text instead.
                if (0 != user.getCan_accept_num()) {
                    statusText.setText(Html.fromHtml(String.format(getString(R.string.earn_kds_coin_need_watch), user.need_time)));
                } else {
                    statusText.setText(getString(R.string.earn_kds_coin_over));
                }
                receiveButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ys_earn_kds_coin_task_btn_grey));
                receiveButton.setSelected(true);
                receiveButton.setLoadingColor(R.color.color_ffd53d);
                receiveButton.setText(getString(R.string.earn_kds_coin_waiting));
                receiveButton.setEnabled(false);
            }
            // Posts the user's award flag on the default EventBus after every successful load so
            // subscribers elsewhere can update.
            org.greenrobot.eventbus.EventBus.getDefault().post(new RedEvent(user.getIs_award()));
            // The listener is replaced on each load and captures this snapshot's user, whose type
            // is sent with the harvest claim.
            receiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickThrottle.isClickAllowed()) {
                        UserInfoEntity userInfo = UserSessionHelper.getUserInfo(EarnKdsCoinActivity.this);
                        // Harvesting requires a logged-in user with a phone; otherwise the login
                        // or phone-update screen opens instead.
                        if (userInfo == null) {
                            Navigator.openLogin(EarnKdsCoinActivity.this);
                        } else if (StringUtils.isEmptySequence(userInfo.phone)) {
                            Navigator.openUpdatePhone(EarnKdsCoinActivity.this);
                        } else {
                            // The one-shot awarding animation starts first; the claim request is
                            // only sent 1600 ms later through a Handler posted from this click.
                            treeNormalView.pauseAnimation();
                            treeNormalView.setVisibility(View.GONE);
                            playAnimation(treeAwardingView, "earn_kds_coin_awarding.json", false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    receiveCoin(user.type, true, receiveButton);
                                }
                            }, 1600);
                        }
                    }
                }
            });
            // Flattens groups for the adapter: each group adds one EarnKdsCoinTaskNameEntity
            // header followed by its content entries, so groups of 3 and 2 tasks give 7 items
            // ordered H,T,T,T,H,T,T.
            List<EarnKdsCoinTaskEntity> list = info.list;
            if (list != null && list.size() > 0) {
                for (EarnKdsCoinTaskEntity taskType : list) {
                    EarnKdsCoinTaskNameEntity listE = new EarnKdsCoinTaskNameEntity();
                    listE.name = taskType.name;
                    listE.finish_total = taskType.finish_total;
                    listE.intro = taskType.intro;
                    listE.total = taskType.total;
                    listE.moudle_type = taskType.moudle_type;
                    taskItems.add(listE);
                    taskItems.addAll(taskType.list);
                }
            }
            taskAdapter.setItems(taskItems);
        }
    }

    /**
     * Hides the loading view and shows the error view in the given state; its retry action calls
     * onRetry, which reloads.
     */
    private void showError(int errorType) {
        loadingView.hide();
        errorView.setVisibility(View.VISIBLE);
        errorView.showState(errorType);
    }

    @Override
    public void onRetry() {
        loadData();
    }

    /**
     * Claims a reward of the given type. isAwarding is true for the tree harvest and false for a
     * task button, and it selects the success label and the error toast. A valid result goes
     * through the handler to handleReceiveResult.
     */
    private void receiveCoin(String type, final boolean isAwarding, final LoadingTextView loadingButton) {
        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
        } else {
            ApiRequests.receiveCoinAward(type, new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int resCode, Object object) {
                    ReceiveKdsCoinDataEntity entity = (ReceiveKdsCoinDataEntity) object;
                    if (entity != null && "200".equals(entity.status)) {
                        ReceiveKdsCoinEntity info = entity.info;
                        if (info != null) {
                            // A task button gets the completed label and loses its background; the
                            // tree button goes back to the waiting label until the reload repaints
                            // it.
                            loadingButton.stopLoading();
                            loadingButton.setSelected(true);
                            if (!isAwarding) {
                                loadingButton.setText("已完成");
                                loadingButton.setBackgroundDrawable(null);
                            } else {
                                loadingButton.setText(getString(R.string.earn_kds_coin_waiting));
                            }
                            // The reload started from this message is what sets the final button,
                            // tree and list state.
                            handler.obtainMessage(MSG_RECEIVED, info).sendToTarget();
                            if (isAwarding) {
                                treeNormalView.cancelAnimation();
                            }
                            return;
                        }
                        showReceiveError(isAwarding);
                    } else {
                        showReceiveError(isAwarding);
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    showReceiveError(isAwarding);
                }
            });
        }
    }

    /**
     * Shows "+num" as a custom toast when status is 1, posts the new award flag, then reloads the
     * page even when info is null.
     */
    private void handleReceiveResult(ReceiveKdsCoinEntity info) {
        if (info != null) {
            if (1 == info.getStatus()) {
                ToastUtils.showCustomToast(EarnKdsCoinActivity.this, "+" + info.num);
            }
            LogUtils.debug("UserWatchTimeHelper","发送是否显示小红点");
            org.greenrobot.eventbus.EventBus.getDefault().post(new RedEvent(info.getIs_award()));
        }
        loadData();
    }

    /**
     * Loads the named Lottie asset with weak caching, makes the view visible and starts it,
     * looping only when isRepeat is true.
     */
    private void playAnimation(LottieAnimationView animationView, String fileName, boolean isRepeat) {
        animationView.setVisibility(View.VISIBLE);
        animationView.setAnimation(fileName, LottieAnimationView.CacheStrategy.Weak);
        animationView.loop(isRepeat);
        animationView.playAnimation();
    }

    /**
     * Picks the failure toast by claim kind: one text for a tree harvest, another for a task
     * reward.
     */
    private void showReceiveError(boolean isAwarding) {
        String errStr = isAwarding ? "收获失败" : "领取失败";
        ToastUtils.showToast(KmApplicationLike.mContext, errStr);
    }

    @Override
    public void onButtonClick(final LoadingTextView buttonView, final EarnKdsCoinTaskContentEntity task) {
        if (!ClickThrottle.isClickAllowed()) {
            return;
        }
        if (task == null) {
            return;
        }
        if (1 == task.getStatus()) {
            dispatchTaskType(task.new_task_type);
        } else if (2 == task.getStatus()) {
            buttonView.startLoading();
            receiveCoin(task.type, false, buttonView);
        }
    }

    /**
     * Maps a task's new_task_type to the screen that completes it. A null type becomes the empty
     * string, because switching on a null String throws, so it opens the grade page; values other
     * than "1" to "4" or empty do nothing.
     */
    private void dispatchTaskType(String taskType) {
        if (taskType == null) {
            taskType = "";
        }
        switch (taskType) {
            case TASK_TYPE_1:
                Navigator.openAuthInstructionGate(this);
                break;
            case TASK_TYPE_2:
                // Type 2 needs a user with a phone: an unauthenticated user gets the certification
                // instructions page, others the local video list; without a user or phone the
                // phone-binding gate opens.
                UserInfoEntity userInfo = UserSessionHelper.getUserInfo(this);
                if (userInfo != null && !StringUtils.isEmptySequence(userInfo.phone)) {
                    if (userInfo.isUnAuth()) {
                        Navigator.openWebPage(this, "http://app.example/html/ugc/approve/certificationInstructions.html");
                    } else {
                        Navigator.openLocalVideos(EarnKdsCoinActivity.this);
                    }
                } else {
                    Navigator.openPhoneBindGate(EarnKdsCoinActivity.this);
                }
                break;
            case TASK_TYPE_3:
                Navigator.openUserInfoGate(this);
                break;

            case TASK_TYPE_4:
                Navigator.openPhoneBindGate(EarnKdsCoinActivity.this);
                break;
            case TASK_TYPE_NONE:
                Navigator.openMyGrade(EarnKdsCoinActivity.this);
                break;
        }
    }

    /**
     * Holds only a weak reference so pending messages do not keep a finished activity reachable;
     * messages that arrive after it is collected are dropped.
     */
    private static class EarnKdsCoinHandler extends Handler {
        private WeakReference<EarnKdsCoinActivity> activityRef;

        private EarnKdsCoinHandler(EarnKdsCoinActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EarnKdsCoinActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_LOAD_FAILED:
                        activity.showError(CommErrorView.STATE_LOAD_FAILED);
                        break;
                    case MSG_NETWORK_ERROR:
                        activity.showError(CommErrorView.STATE_NO_NETWORK);
                        break;
                    case MSG_EMPTY_DATA:
                        activity.showError(CommErrorView.STATE_NO_CONTENT);
                        break;
                    case MSG_DATA_LOADED:
                        activity.showEarnInfo((EarnKdsCoinEntity) msg.obj);
                        break;
                    case MSG_RECEIVED:
                        activity.handleReceiveResult((ReceiveKdsCoinEntity) msg.obj);
                        break;
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both animations when the activity is destroyed.
        treeAwardingView.cancelAnimation();
        treeNormalView.cancelAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from screens started here are passed to Navigator.handleGateResult with this
        // activity.
        super.onActivityResult(requestCode, resultCode, data);
        Navigator.handleGateResult(this, requestCode, resultCode);
    }
}
