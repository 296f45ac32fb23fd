/*
 * Shows the user's grade page: a level badge, experience and upload progress, and a tab strip of
 * privileges for each grade. initViews wires the title bar, the views and both RecyclerViews.
 * onResume calls loadGradeData, which fetches the grade over the network and reports the outcome
 * to MyGradeHandler as one of four message codes. The handler either shows an error state or calls
 * showGradeInfo, which fills the views, stores the user's level and rebuilds gradeList,
 * privilegeList and the title-to-privileges map. The tab strip is empty until a load succeeds, so
 * tab clicks always read a map that showGradeInfo has filled.
 */
package com.km.video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.adapter.GradePrivilegeAdapter;
import com.km.video.adapter.PrivilegeAdapter;
import com.km.video.db2.UserInfoDao;
import com.km.video.entity.user.MyGradeDataEntity;
import com.km.video.entity.user.UserInfoEntity;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.Navigator;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.ApiRequests;
import com.km.video.statistic.StatisticReporter;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.CommTitle;
import com.km.video.widget.GridDividerDecoration;
import com.km.video.widget.KmCircleProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 我的等级页
 */
public class MyGradeActivity extends BaseActivity implements CommErrorView.OnRetryListener {
    /**
     * Message what-codes sent by loadGradeData and dispatched in MyGradeHandler.handleMessage;
     * each code maps to one error state or to showing the data.
     */
    private static final int MSG_REQUEST_FAILED = 0;
    private static final int MSG_NO_NETWORK = 1;
    private static final int MSG_EMPTY_DATA = 2;
    private static final int MSG_DATA_LOADED = 3;

    /**
     * Created in a field initializer, so it binds to the looper of the thread that builds the
     * activity; network callbacks post here instead of touching views directly.
     */
    private MyGradeHandler handler = new MyGradeHandler(this);

    private ImageView levelBgImage;
    private ImageView gradeIcon;
    private TextView levelText;
    private TextView authText;
    private TextView experienceText;
    private TextView currentGradeText;
    private TextView nextGradeText;
    private ProgressBar experienceProgress;
    private KmCircleProgressBar originalVideoProgress;
    private KmCircleProgressBar videoAmountProgress;
    private TextView originRequireText;
    private TextView videoRequireText;
    private RecyclerView tabRecycler;

    private GradePrivilegeAdapter tabAdapter;
    private PrivilegeAdapter privilegeAdapter;

    private CommLoading loadingView;
    private CommErrorView errorView;

    /**
     * Stays 0 until the first successful load, which is how the tab click handler tells whether a
     * level is known yet.
     */
    private int currentLevel;

    private final String levelRulesUrl = "http://video.example/html/levelrules.html";
    private final String authRulesUrl = "http://video.example/html/authrules.html";

    private ArrayList<MyGradeDataEntity.GradePrivilegeEntity> gradeList = new ArrayList<>();
    private ArrayList<MyGradeDataEntity.PrivilegeEntity> privilegeList = new ArrayList<>();
    /**
     * Maps a grade tab's title to its privilege list; filled in showGradeInfo and read both there
     * and on tab clicks, so titles must be unique or later grades overwrite earlier ones.
     */
    private Map<String, List<MyGradeDataEntity.PrivilegeEntity>> privilegesByGrade = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_my_grade);
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Rebuilds listeners and adapters for the new intent; onResume, which follows, reloads the
        // data.
        initViews();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Reports a visit through recordMyFollowVisits each time the page becomes visible.
        StatisticReporter.recordMyFollowVisits(this);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * 初始化相关组件
     */
    private void initViews() {
        CommTitle commTitle = (CommTitle) findViewById(R.id.my_grade_title);
        commTitle.setFinishTxt(getString(R.string.how_to_update));
        commTitle.setTitle(getString(R.string.my_grade));
        commTitle.getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyGradeActivity.this.finish();
            }
        });

        commTitle.getmFinish().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openZoomWebPage(MyGradeActivity.this, levelRulesUrl);
                StatisticReporter.recordMyGradeUpdateClick(MyGradeActivity.this);
            }
        });

        levelBgImage = (ImageView) findViewById(R.id.my_grade_level_bg);
        gradeIcon = (ImageView) findViewById(R.id.my_grade_icon);
        levelText = (TextView) findViewById(R.id.my_grade_level);
        authText = (TextView) findViewById(R.id.my_grade_auth);
        // Error Layout
        loadingView = (CommLoading) findViewById(R.id.my_grade_commloading);
        errorView = (CommErrorView) findViewById(R.id.my_grade_commerror);
        // Loading is shown only here, so retries and the reload in each onResume keep whatever is
        // currently on screen until the handler replaces it.
        loadingView.show();
        errorView.setOnRetryListener(this);

        // 经验进度
        experienceText = (TextView) findViewById(R.id.my_grade_experience);
        currentGradeText = (TextView) findViewById(R.id.my_grade_current_grade);
        nextGradeText = (TextView) findViewById(R.id.my_grade_next_grade);
        originRequireText = (TextView) findViewById(R.id.my_grade_origin_require);
        videoRequireText = (TextView) findViewById(R.id.my_grade_video_require);

        videoAmountProgress = (KmCircleProgressBar) findViewById(R.id.progressbar_video_amount);
        originalVideoProgress = (KmCircleProgressBar) findViewById(R.id.progressbar_original_video);
        experienceProgress = (ProgressBar) findViewById(R.id.my_grade_experience_progress);
        // Ratios from the server are scaled to 0..100 before animating, matching this maximum.
        experienceProgress.setMax(100);

        tabAdapter = new GradePrivilegeAdapter(this, gradeList);
        tabRecycler = (RecyclerView) findViewById(R.id.my_grade_tab_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tabRecycler.setLayoutManager(manager);
        tabRecycler.setAdapter(tabAdapter);
        // Registers the horizontal tab list with the inherited swipe layout, since this page
        // enables swipe-back.
        swipeLayout.setScrollChild(tabRecycler);
        tabAdapter.setOnItemClickListener(new GradePrivilegeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, String text) {
                // Only the clicked entry's flag is set here; the adapter is then redrawn in full.
                gradeList.get(position).isClicked = true;
                tabAdapter.notifyDataSetChanged();
                privilegeList.clear();
                // Replaces the grid contents with the clicked grade's privileges, looked up by the
                // tab's title in privilegesByGrade.
                privilegeList.addAll(privilegesByGrade.get(gradeList.get(position).title));
                privilegeAdapter.setPrivileges(privilegeList);
                // Statistics are sent only after a load has set currentLevel, with a label such as
                // "LV3".
                if (currentLevel != 0) {
                    StatisticReporter.recordMyGradePrivilegeTabClick(MyGradeActivity.this, "LV" + currentLevel, text);
                }
            }
        });

        // 特权列表
        privilegeAdapter = new PrivilegeAdapter(this, privilegeList);
        GridLayoutManager gridlayoutManager = new GridLayoutManager(this, 2);
        gridlayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.my_grade_privilege_recyclerview);
        recyclerView.setLayoutManager(gridlayoutManager);
        // When initViews runs again from onNewIntent, the grid already has an adapter, so this
        // check keeps a second divider decoration from being added.
        if (recyclerView.getAdapter() == null) {
            recyclerView.addItemDecoration(new GridDividerDecoration(this,
                    ScreenUtils.dpToPx(this, 0.5f), getResources().getColor(R.color.color_eeeeee)));
        }
        recyclerView.setAdapter(privilegeAdapter);
        authText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openWebPage(MyGradeActivity.this, authRulesUrl);
                StatisticReporter.recordMyGradeAuthClick(MyGradeActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads on every resume, so returning from the rules web pages or another screen refreshes
        // the grade.
        loadGradeData();
    }

    /**
     * 加载网络数据
     */
    private void loadGradeData() {
        // Without a network, no request is made; the toast and the no-network state are shown, and
        // a retry from the error view runs this method again.
        if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
            ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
            handler.obtainMessage(MSG_NO_NETWORK).sendToTarget();
            return;
        }

        ApiRequests.fetchPgcGrade(new SimpleResultListener() {
            @Override
            public void onSuccess(Call call, int status, Object result) {
                MyGradeDataEntity data = (MyGradeDataEntity) result;
                // A null body or any status other than the string "200" counts as a failed
                // request; a "200" body with no info counts as empty data.
                if (data != null && "200".equals(data.status)) {
                    final MyGradeDataEntity.MyGradeEntity myGradeEntity = data.info;
                    if (myGradeEntity != null) {
                        // The entity travels in msg.obj and is cast back in handleMessage.
                        handler.obtainMessage(MSG_DATA_LOADED, myGradeEntity).sendToTarget();
                    } else {
                        ToastUtils.showToast(KmApplicationLike.mContext, "数据加载失败.");
                        handler.sendEmptyMessage(MSG_EMPTY_DATA);
                    }
                } else {
                    handler.sendEmptyMessage(MSG_REQUEST_FAILED);
                    ToastUtils.showToast(KmApplicationLike.mContext, "数据加载失败.");
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                handler.sendEmptyMessage(MSG_REQUEST_FAILED);
                ToastUtils.showToast(KmApplicationLike.mContext, "数据加载失败.");
            }
        });
    }

    /**
     * 显示等级信息
     */
    private void showGradeInfo(final MyGradeDataEntity.MyGradeEntity gradeEntity) {
        if (gradeEntity != null) {
            loadingView.hide();
            errorView.hide();
            // Both lists are cleared before rebuilding because this runs after every resume;
            // without it the tabs and privileges would repeat.
            gradeList.clear();
            privilegeList.clear();
            levelText.setText("LV." + gradeEntity.level);
            currentLevel = gradeEntity.getLevel();
            // Only for a logged-in user: copies the server level and icon into the cached user
            // info when they differ, then saves that info whether or not it changed.
            if (UserSessionHelper.isLoggedIn(this)) {
                // 更新内存中存储的用户信息等级
                UserInfoEntity userInfoEntity = UserSessionHelper
                        .getUserInfo(KmApplicationLike.mContext);
                if (userInfoEntity.getLevel() != currentLevel) {
                    // 更新
                    userInfoEntity.level = gradeEntity.level;
                    userInfoEntity.level_icon = gradeEntity.levelIcon;
                }
                UserInfoDao.getInstance(KmApplicationLike.mContext).saveUserInfo(userInfoEntity);
            }
            // currentLevel picks the badge background; levels outside 1..10 leave it without a
            // drawable.
            showLevelIcon(currentLevel, gradeEntity.headImage);
            // Users already marked as original authors see a fixed, disabled label; others get a
            // link-styled label that opens the author rules.
            if (gradeEntity.getIsOri()) {
                authText.setText(getString(R.string.authorship));
                authText.setEnabled(false);
            } else {
                authText.setText(Html.fromHtml(getString(R.string.my_grade_auth)));
                authText.setEnabled(true);
            }

            // Ratios become whole percents by truncation: a ratio of 0.456 gives (int) 45.6 = 45,
            // so the bar steps 0..45, taking about 46 steps of 10 ms.
            animateProgress(experienceProgress, (int) (gradeEntity.getShowExpRatio() * 100.0));
            animateCircleProgress(videoAmountProgress,
                    (int) (gradeEntity.getUpWorkRatio() * 100.0));
            if (!TextUtils.isEmpty(gradeEntity.showUpWorkRequire)) {
                videoRequireText.setText(Html.fromHtml(gradeEntity.showUpWorkRequire));
            }
            animateCircleProgress(originalVideoProgress,
                    (int) (gradeEntity.getUpOriWorkRatio() * 100.0));
            if (!TextUtils.isEmpty(gradeEntity.showUpOriWorkRequire)) {
                originRequireText.setText(Html.fromHtml(gradeEntity.showUpOriWorkRequire));
            }
            experienceText.setText(String.format(getString(R.string.my_grade_experience), gradeEntity.showExp));
            // Next levels above 10 hide the next-grade label, e.g. at level 10 the next level 11
            // hides it; otherwise both labels show, such as "LV4" and "LV5".
            if (gradeEntity.getNextLevel() > 10) {
                nextGradeText.setVisibility(View.GONE);
            } else {
                currentGradeText.setText("LV" + gradeEntity.level);
                nextGradeText.setText("LV" + gradeEntity.getNextLevel());
                nextGradeText.setVisibility(View.VISIBLE);
            }

            // Selection uses the level number itself, set before the grade list is replaced.
            tabAdapter.setSelectedPosition(currentLevel);
            if (gradeEntity.levelPrivilege != null) {
                for (MyGradeDataEntity.GradePrivilegeEntity entity : gradeEntity.levelPrivilege) {
                    gradeList.add(entity);
                    privilegesByGrade.put(entity.title, entity.list);
                }
            }
            tabAdapter.setGrades(gradeList);
            // Preselects the user's own grade. With level 7 and ten grades, the strip scrolls to
            // index 6 and the grid shows gradeList.get(6)'s privileges; from level 6 up, the strip
            // scrolls so the tab is in view.
            if (currentLevel <= gradeList.size()) {
                if (currentLevel >= 6) {
                    tabRecycler.scrollToPosition(currentLevel - 1);
                }
                privilegeList.addAll(privilegesByGrade.get(gradeList.get(currentLevel - 1).title));
            }
            privilegeAdapter.setPrivileges(privilegeList);
        }
    }

    /**
     * 展示级别 icon
     */
    private void showLevelIcon(int imgLevel, String iconSrc) {
        Drawable drawable = null;
        // Grade bands: 1 bronze, 2–4 silver, 5–7 gold, 8–10 diamond; any other value leaves
        // drawable null and clears the background.
        switch (imgLevel) {
            case 1:
                drawable = getResources().getDrawable(R.mipmap.ys_my_grade_bronze);
                break;
            case 2:
            case 3:
            case 4:
                drawable = getResources().getDrawable(R.mipmap.ys_my_grade_silver);
                break;
            case 5:
            case 6:
            case 7:
                drawable = getResources().getDrawable(R.mipmap.ys_my_grade_gold);
                break;
            case 8:
            case 9:
            case 10:
                drawable = getResources().getDrawable(R.mipmap.ys_my_grade_diamond);
                break;
        }
        levelBgImage.setBackgroundDrawable(drawable);
        // An empty or null icon URL shows the default circle image directly; otherwise Glide loads
        // the URL as a circle with that image as placeholder.
        if (!TextUtils.isEmpty(iconSrc)) {
            GlideLoader.loadCircleImage(this, gradeIcon, Uri.parse(iconSrc), R.mipmap.ys_default_circle);
        } else {
            gradeIcon.setImageResource(R.mipmap.ys_default_circle);
        }
    }

    /**
     * 启动进度条动画
     */
    private void animateProgress(final ProgressBar progressBar, final int target) {
        // Counts from 0 up to and including target on a new thread, one step every 10 ms; a target
        // of 0 sets progress once, and a negative target sets nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int i = 0;
                    while (i <= target) {
                        if (progressBar != null) {
                            progressBar.setProgress(i);
                        }
                        i++;
                        Thread.sleep(10);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same stepping as animateProgress, for the circular bars used for video counts.
     */
    private void animateCircleProgress(final KmCircleProgressBar progressBar, final int target) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int i = 0;
                    while (i <= target) {
                        if (progressBar != null) {
                            progressBar.setProgress(i);
                        }
                        i++;
                        Thread.sleep(10);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 显示错误界面
     */
    private void showErrorState(int error) {
        loadingView.hide();
        // The error view is made visible before its state is set; the state comes from one of the
        // CommErrorView constants chosen in handleMessage.
        errorView.setVisibility(View.VISIBLE);
        errorView.showState(error);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the activity's fields are cleared; animation threads already started keep the
        // reference passed to them.
        experienceProgress = null;
        originalVideoProgress = null;
        videoAmountProgress = null;
    }

    @Override
    public void onRetry() {
        // Called by the error view's retry control; runs the same check and request as onResume.
        loadGradeData();
    }

    private static class MyGradeHandler extends Handler {
        /**
         * Holds the activity weakly, so pending messages do not keep a finished activity in
         * memory; once it is collected, messages are ignored.
         */
        private WeakReference<MyGradeActivity> activityRef;

        private MyGradeHandler(MyGradeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyGradeActivity activity = activityRef.get();
            if (activity != null) {
                // Unknown what-codes fall through without effect.
                switch (msg.what) {
                    case MSG_REQUEST_FAILED:
                        activity.showErrorState(CommErrorView.STATE_LOAD_FAILED);
                        break;
                    case MSG_NO_NETWORK:
                        activity.showErrorState(CommErrorView.STATE_NO_NETWORK);
                        break;
                    case MSG_EMPTY_DATA:
                        activity.showErrorState(CommErrorView.STATE_NO_CONTENT);
                        break;
                    case MSG_DATA_LOADED:
                        activity.showGradeInfo((MyGradeDataEntity.MyGradeEntity) msg.obj);
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards request and result codes to Navigator.handleGateResult after the base class
        // handles them.
        Navigator.handleGateResult(this, requestCode, resultCode);
    }
}
