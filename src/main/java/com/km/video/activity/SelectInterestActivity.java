/*
 * Shows up to fourteen interest tags as floating circles, lets the user toggle them, and submits
 * the chosen tag ids to the server. In TYPE_MY_INTEREST the tag list comes from the server through
 * loadInterests; in TYPE_RECOMMEND it comes from a list stored in shared preferences.
 * showInterests places each entry into one of the fixed big, middle or small CircleTextView slots
 * by priority and binds its click toggle. It then starts pop-in animations that hand over to
 * endless float animations. Selection state lives on the InterestEntity objects in interests, and
 * updateFinishButton reads it after each toggle.
 */
package com.km.video.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.analytics.EventTracker;
import com.km.video.entity.DataEntity;
import com.km.video.entity.InterestData;
import com.km.video.entity.InterestEntity;
import com.km.video.helper.LoadingHelper;
import com.km.video.helper.Navigator;
import com.km.video.api.ApiRequests;
import com.km.video.statistic.StatisticReporter;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.utils.DeviceInfo;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.SharedPrefsUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CircleTextView;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.CommTitle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;

public class SelectInterestActivity extends BaseActivity implements View.OnClickListener, CommErrorView.OnRetryListener {
    private CommTitle titleView;            // 标题栏
    private CommLoading loadingView;        // loading
    private CommErrorView errorView;        // 请求结果展示
    private TextView finishView;            // 完成按钮

    private CircleTextView bigTagView1;     // 大词条View
    private CircleTextView bigTagView2;     // 大词条View
    private CircleTextView bigTagView3;     // 大词条View
    private CircleTextView bigTagView4;     // 大词条View

    private CircleTextView middleTagView1;  // 中词条View
    private CircleTextView middleTagView2;  // 中词条View

    private CircleTextView smallTagView1;   // 小词条View
    private CircleTextView smallTagView2;   // 小词条View
    private CircleTextView smallTagView3;   // 小词条View
    private CircleTextView smallTagView4;   // 小词条View
    private CircleTextView smallTagView5;   // 小词条View
    private CircleTextView smallTagView6;   // 小词条View
    private CircleTextView smallTagView7;   // 小词条View
    private CircleTextView smallTagView8;   // 小词条View

    /**
     * Five selection colors; bindTag picks an index with random.nextInt(5), which yields 0 to 4,
     * so this array must keep exactly five entries.
     */
    private final int[] COLORS = new int[]{
            R.color.color_ffc51f, R.color.color_666666, R.color.color_4a90e2,
            R.color.color_fa561d, R.color.color_41dca2
    };

    /**
     * Tag widths are fixed fractions of the screen width, read once when the activity object is
     * built. Example: on a 1080-pixel-wide screen, big tags are 1080 / 4.5 = 240 px, middle tags
     * 1080 / 5.5 = 196 px and small tags 1080 / 6.5 = 166 px after truncation.
     */
    private final int bigTagWidth = (int) (ScreenUtils.getScreenWidth(KmApplicationLike.mContext) / 4.5);
    private final int middleTagWidth = (int) (ScreenUtils.getScreenWidth(KmApplicationLike.mContext) / 5.5);
    private final int smallTagWidth = (int) (ScreenUtils.getScreenWidth(KmApplicationLike.mContext) / 6.5);

    /**
     * Holds every tag entry. showInterests displays only those that fit a free slot, but
     * updateFinishButton and the submit handler scan every entry here. It becomes null if the
     * stored or fetched list is null, which updateFinishButton tolerates.
     */
    private List<InterestEntity> interests = new ArrayList<>(); // 所有词条
    /**
     * Filled by showInterests so that playEnterAnimations and onDestroy reach exactly the tag
     * views that were bound.
     */
    private List<View> tagViews = new ArrayList<>();            // 可见词条View
    /**
     * Every float animation set is kept here so onDestroy can stop it, since each one repeats
     * forever.
     */
    private List<AnimatorSet> animatorSets = new ArrayList<>(); // 动画set

    /**
     * Set from EXTRA_TYPE, defaulting to TYPE_MY_INTEREST. It decides the data source, the title
     * bar buttons, swipe-back, and whether leaving opens the main screen.
     */
    private int interestType = TYPE_MY_INTEREST;            // 是否来自推荐页

    public static final String EXTRA_TYPE = "type";         // 类型
    public static final int TYPE_RECOMMEND = 1;             // 来自推荐页
    public static final int TYPE_MY_INTEREST = 2;           // 我的-我的偏好

    @Override
    protected boolean isSwipeBackEnabled() {
        return interestType == TYPE_MY_INTEREST;
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        // interestType is read before super.onCreate, so the value isSwipeBackEnabled returns and
        // the fade transition chosen below already reflect the intent when the base class sets up.
        readIntent();
        if (interestType == TYPE_RECOMMEND) {
            overridePendingTransition(R.anim.ys_fade_in, R.anim.ys_fade_out);
        }
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveBackground(this, R.layout.ys_activity_select_interest);
        bindViews();
        bindClicks();
        if (interestType == TYPE_MY_INTEREST) {    // 我的偏好
            loadInterests();
        } else if (interestType == TYPE_RECOMMEND) {
            try {
                // The stored object is cast unchecked. A read failure or a stored object that is
                // not a List lands in the catch, which sends the user to the main screen. A null
                // or empty stored list shows no tags and leaves the finish button in its layout
                // state.
                interests = (List<InterestEntity>) SharedPrefsUtils.getObject(KmApplicationLike.mContext, "interest_list_key");
                if (null != interests && interests.size() > 0) {
                    showInterests();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Navigator.openMain(this);
                finish();
            }
        }
        // Both analytics calls label the visit with the recommend tab name or the own-preferences
        // name, depending on interestType.
        StatisticReporter.recordInterestVisit(this, interestType == TYPE_RECOMMEND ? getString(R.string.main_tab_rec) : getString(R.string.select_interest_own));
        EventTracker.showEvent()
                .setEvent(getString(R.string.km_statistic_interest_show, interestType == TYPE_RECOMMEND ?
                        getString(R.string.main_tab_rec) : getString(R.string.select_interest_own)))
                .send();
    }

    private void readIntent() {
        if (null != getIntent()) {
            interestType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_MY_INTEREST);
        }
    }

    private void bindViews() {
        titleView = (CommTitle) findViewById(R.id.select_interest_title);
        titleView.setTitle(getString(R.string.my_interest));
        if (interestType == TYPE_RECOMMEND) {   // 1为来自推荐页
            titleView.hideBackBtn();
            titleView.setFinishTxt(getString(R.string.skip));
        }
        loadingView = (CommLoading) findViewById(R.id.select_interest_loading);
        errorView = (CommErrorView) findViewById(R.id.select_interest_error);
        finishView = (TextView) findViewById(R.id.select_interest_finish);
        bigTagView1 = (CircleTextView) findViewById(R.id.interest_big_tv1);
        bigTagView2 = (CircleTextView) findViewById(R.id.interest_big_tv2);
        bigTagView3 = (CircleTextView) findViewById(R.id.interest_big_tv3);
        bigTagView4 = (CircleTextView) findViewById(R.id.interest_big_tv4);
        middleTagView1 = (CircleTextView) findViewById(R.id.interest_middle_tv1);
        middleTagView2 = (CircleTextView) findViewById(R.id.interest_middle_tv2);
        smallTagView1 = (CircleTextView) findViewById(R.id.interest_small_tv1);
        smallTagView2 = (CircleTextView) findViewById(R.id.interest_small_tv2);
        smallTagView3 = (CircleTextView) findViewById(R.id.interest_small_tv3);
        smallTagView4 = (CircleTextView) findViewById(R.id.interest_small_tv4);
        smallTagView5 = (CircleTextView) findViewById(R.id.interest_small_tv5);
        smallTagView6 = (CircleTextView) findViewById(R.id.interest_small_tv6);
        smallTagView7 = (CircleTextView) findViewById(R.id.interest_small_tv7);
        smallTagView8 = (CircleTextView) findViewById(R.id.interest_small_tv8);

        // These slot lists are field initializers declared further down, so they already exist
        // when bindViews runs. The order in which views are added here is the order showInterests
        // fills the slots.
        bigTagViews.add(bigTagView1);
        bigTagViews.add(bigTagView2);
        bigTagViews.add(bigTagView3);
        bigTagViews.add(bigTagView4);

        middleTagViews.add(middleTagView1);
        middleTagViews.add(middleTagView2);

        smallTagViews.add(smallTagView1);
        smallTagViews.add(smallTagView2);
        smallTagViews.add(smallTagView3);
        smallTagViews.add(smallTagView4);
        smallTagViews.add(smallTagView5);
        smallTagViews.add(smallTagView6);
        smallTagViews.add(smallTagView7);
        smallTagViews.add(smallTagView8);
    }

    private void bindClicks() {
        titleView.getBackBtn().setOnClickListener(this);
        // The title's finish text is bound in both modes, though only TYPE_RECOMMEND sets its text
        // to skip; onClick treats a tap on it as skip in either mode.
        titleView.getmFinish().setOnClickListener(this);
        errorView.setOnRetryListener(this);
        finishView.setOnClickListener(this);
    }

    private void loadInterests() {
        // Shows the loading view, then either shows the no-network state at once or fetches the
        // list. onRetry calls this again from the error view.
        loadingView.show();
        if (!NetworkUtils.isNetworkAvailable(this)) {
            loadingView.hide();
            errorView.showState(CommErrorView.STATE_NO_NETWORK);
        } else {
            ApiRequests.fetchInterests(new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int errorNo, Object o) {
                    InterestData data = (InterestData) o;
                    // Replaces interests with the server list. A null or empty list shows the
                    // no-content state, and the error view is hidden only after tags are shown.
                    if (data != null && data.isSuccess() && data.getInfo() != null) {
                        interests = data.getInfo().getInterestList();
                        if (null != interests && interests.size() != 0) {
                            showInterests();
                            errorView.hide();
                        } else {
                            errorView.showState(CommErrorView.STATE_NO_CONTENT);
                        }
                    } else {
                        errorView.showState(CommErrorView.STATE_LOAD_FAILED);
                    }
                    loadingView.hide();
                }

                @Override
                public void onError(Call call, Exception e) {
                    loadingView.hide();
                    errorView.showState(CommErrorView.STATE_LOAD_FAILED);
                }
            });
        }
    }

    private void showInterests() {
        // Each entry goes to the next free slot of its priority group and is dropped when that
        // group is full. Example: with five high-priority entries, the first four fill bigTagView1
        // to bigTagView4. The fifth reaches the middle and small checks, which accept it only if
        // it also reports that priority.
        int bigIndex = 0, middleIndex = 0, smallIndex = 0;
        for (final InterestEntity entity : interests) {
            if (entity.isPriorityHigh() && bigIndex < bigTagViews.size()) {
                final CircleTextView tagView = bigTagViews.get(bigIndex);
                tagView.setWidth(bigTagWidth);
                tagViews.add(tagView);
                bindTag(entity, tagView);
                bigIndex++;
            } else if (entity.isPriorityMiddle() && middleIndex < middleTagViews.size()) {
                final CircleTextView tagView = middleTagViews.get(middleIndex);
                tagView.setWidth(middleTagWidth);
                tagViews.add(tagView);
                bindTag(entity, tagView);
                middleIndex++;
            } else if (entity.isPriorityLow() && smallIndex < smallTagViews.size()) {
                final CircleTextView tagView = smallTagViews.get(smallIndex);
                tagView.setWidth(smallTagWidth);
                tagViews.add(tagView);
                bindTag(entity, tagView);
                smallIndex++;
            }
        }
        // Runs once here so that entries arriving already selected enable the finish button before
        // any click.
        updateFinishButton();
        playEnterAnimations(tagViews);
    }

    /**
     * Makes the slot visible, stores the entity id as the view tag and paints the slot with a
     * random color from COLORS. The click handler flips the entity's flag and the view's selected
     * state separately, so they stay in step only because both start from entity.isSelected().
     * Each toggle also picks a new random color.
     */
    private void bindTag(final InterestEntity entity, final CircleTextView tagView) {
        tagView.setVisibility(View.VISIBLE);
        tagView.setText(entity.getTitle());
        tagView.setTag(entity.getId());
        int color = random.nextInt(5);
        tagView.setSelectColor(getResources().getColor(COLORS[color]));
        tagView.setSelected(entity.isSelected());
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                entity.setSelected(!entity.isSelected());
                int progress = random.nextInt(5);
                tagView.setSelectColor(getResources().getColor(COLORS[progress]));
                tagView.setSelected(!tagView.isSelected());
                updateFinishButton();
            }
        });
    }

    // 更新完成按钮
    private void updateFinishButton() {
        // On a null or empty list the button is left as it was. Otherwise it is enabled exactly
        // when at least one entry is selected, whether or not that entry got a slot.
        if (null == interests || interests.size() == 0) return;
        boolean flag = false;
        for (InterestEntity entity : interests) {
            if (entity.isSelected()) {
                flag = true;
                break;
            }
        }
        if (flag) {
            finishView.setEnabled(true);
        } else {
            finishView.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comm_title_back:  // 返回
                finish();
                break;
            case R.id.select_interest_finish:
                // Sends the commit analytics first, then one word-click record for each selected
                // entry.
                StatisticReporter.recordInterestCommitClick(this, interestType == TYPE_RECOMMEND ? getString(R.string.main_tab_rec) : getString(R.string.select_interest_own));
                EventTracker.clickEvent()
                        .setEvent(getString(R.string.km_statistic_interest_commit_click, interestType == TYPE_RECOMMEND ?
                                getString(R.string.main_tab_rec) : getString(R.string.select_interest_own)))
                        .send();
                for (InterestEntity entity : interests) {
                    if (entity.isSelected()) {
                        StatisticReporter.recordInterestWordClick(this, entity.title);
                    }
                }
                // Builds a comma-separated id list and trims the trailing comma. Example: with ids
                // 3 and 7 selected, this gives "3,7," and then "3,7". With nothing selected the
                // string stays empty and the trim is skipped.
                String words = "";
                for (InterestEntity entity : interests) {
                    if (entity.isSelected()) {
                        words += entity.id + ",";
                    }
                }
                if (words.length() > 0)
                    words = words.substring(0, words.length() - 1);
                // The loading dialog stays up until either callback dismisses it. On success,
                // TYPE_RECOMMEND goes on to the main screen while TYPE_MY_INTEREST just closes. On
                // failure the screen stays open and toasts the server notice or commit_fail.
                LoadingHelper.showLoading(this, getString(R.string.commiting));
                ApiRequests.updateInterest(words, new SimpleResultListener() {
                    @Override
                    public void onSuccess(Call call, int errorNo, Object o) {
                        DataEntity entity = (DataEntity) o;
                        LoadingHelper.dismissLoading();
                        if (entity != null && entity.isSuccess()) {
                            if (interestType == TYPE_RECOMMEND) {
                                Navigator.openMain(SelectInterestActivity.this);
                            }
                            finish();
                        } else {
                            ToastUtils.showToast(KmApplicationLike.mContext, entity == null ? getString(R.string.commit_fail) : entity.getNotice());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingHelper.dismissLoading();
                        ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.commit_fail));
                    }
                });
                break;
            case R.id.comm_title_finish: // 内容为跳过
                // Skip sends analytics, opens the main screen whatever interestType is, and
                // closes.
                StatisticReporter.recordInterestSkipClick(this);
                EventTracker.clickEvent()
                        .setEvent(getString(R.string.km_statistic_interest_skip_click))
                        .send();
                Navigator.openMain(this);
                finish();
                break;
        }
    }

    @Override
    public void onRetry() {
        loadInterests();
    }

    // 返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回键
            // Back always finishes this activity, opening the main screen first in TYPE_RECOMMEND.
            // Returning false still lets the key reach other handlers.
            if (interestType == TYPE_RECOMMEND) {
                Navigator.openMain(this);
            }
            finish();
        }
        return false;
    }

    /**
     * Builds the 800 ms pop-in: alpha goes from 0 to 1, scale from 0 to 1 around the top-left
     * corner, and translation from (startX, startY) back to 0. With the offsets at half the view
     * size, the shrunken view starts at its own center and grows outward. Passing true makes the
     * decelerate interpolator apply to all three.
     */
    private AnimationSet createEnterAnimation(int startX, int startY) {
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        set.addAnimation(alphaAnimation);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f);
        set.addAnimation(scaleAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(startX, 0, startY, 0);
        set.addAnimation(translateAnimation);
        set.setDuration(800);
        return set;
    }

    private Random random = new Random();

    /**
     * Adds an endless drift on both axes. random.nextInt(1000) adds 0 to 999 ms to each duration,
     * and its parity picks the first direction. Example: 250 is even, so translationX runs 0, 16,
     * 0, -16 over 4250 ms and translationY runs 0, 10, 0, -10 over 3250 ms, each then reversing
     * forever. The different lengths keep the two axes out of phase.
     */
    private void startFloatAnimation(final View view, long delay) {
        List<Animator> animators = new ArrayList<>();
        int duration = random.nextInt(1000);
        boolean orientation = duration % 2 == 0;
        // HorizontalAnimation
        ObjectAnimator horizontalAnim = ObjectAnimator.ofFloat(view, "translationX",
                0, orientation ? 16 : -16, 0, orientation ? -16 : 16);
        horizontalAnim.setDuration(duration + 4000);
        horizontalAnim.setRepeatCount(ValueAnimator.INFINITE);
        horizontalAnim.setRepeatMode(ValueAnimator.REVERSE);
        animators.add(horizontalAnim);
        ObjectAnimator verticalAnim = ObjectAnimator.ofFloat(view, "translationY",
                0, orientation ? 10 : -10, 0, orientation ? -10 : 10);
        verticalAnim.setDuration(duration + 3000);
        verticalAnim.setRepeatCount(ValueAnimator.INFINITE);
        verticalAnim.setRepeatMode(ValueAnimator.REVERSE);
        animators.add(verticalAnim);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setStartDelay(delay);
        set.start();
        animatorSets.add(set);
    }

    @Override
    protected void onDestroy() {
        // The view-based pop-ins are cleared, and each infinitely repeating AnimatorSet is
        // cancelled and ended so it stops driving views of the destroyed activity.
        super.onDestroy();
        for (View view : tagViews) {
            view.clearAnimation();
        }
        for (AnimatorSet set : animatorSets) {
            set.cancel();
            set.end();
        }
    }

    /**
     * Slot pools filled by bindViews with four, two and eight views. showInterests reads them only
     * by index and size.
     */
    private List<CircleTextView> bigTagViews = new LinkedList<>();
    private List<CircleTextView> middleTagViews = new LinkedList<>();
    private List<CircleTextView> smallTagViews = new LinkedList<>();

    private void playEnterAnimations(List<View> views) {
        for (final View view : views) {
            // Measuring with UNSPECIFIED specs gives each tag its natural size before layout. That
            // size supplies the half-width and half-height offsets for the pop-in.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int startX = view.getMeasuredWidth() / 2;
            int startY = view.getMeasuredHeight() / 2;
            AnimationSet set = createEnterAnimation(startX, startY);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // no floating animation on Coolpad devices
                    if (!DeviceInfo.getDeviceModel().contains("Coolpad")) {
                        // The float starts only after the pop-in ends, so the two translations
                        // never overlap on the same view.
                        startFloatAnimation(view, 0);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(set);
        }
    }
}
