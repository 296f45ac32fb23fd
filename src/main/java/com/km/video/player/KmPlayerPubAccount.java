/*
 * Shows a related account in the player as a logo, a title and a follow button, and lets the user
 * follow it or open its page. bind() fills the views, installs click handlers and asks the server
 * whether the account is already followed. An account found to be followed, or a failed answer,
 * clears hasData, so show() will not reveal the view. bindToken ties each asynchronous answer to
 * the bind() that started it, so only the latest bind can change hasData or the button. show() and
 * hide() slide the view in and out, and hideNow() hides it with no animation.
 */
package com.km.video.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.api.ApiRequests;
import com.km.video.callback.StateListener;
import com.km.video.entity.FollowData;
import com.km.video.entity.detail.DetailEntity;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.InteractionHelper;
import com.km.video.helper.Navigator;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.statistic.StatisticReporter;
import com.km.video.utils.LogUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.LoadingTextView;

import okhttp3.Call;

/**
 * 播放器公众号
 */
public class KmPlayerPubAccount extends RelativeLayout {

    private LoadingTextView followButton;
    private TextView titleView;
    private ImageView logoView;
    /**
     * Gate for show(): true only while a bound entity exists and is not known to be followed
     * already.
     */
    private boolean hasData = false;
    /**
     * Counts bind() calls so a follow-state result for an earlier bind is ignored.
     */
    private int bindToken = 0;

    public KmPlayerPubAccount(Context context) {
        super(context);
        initView(context);
    }

    public KmPlayerPubAccount(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KmPlayerPubAccount(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public KmPlayerPubAccount(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Called from every constructor, so the three child views are set before bind() or show() can
     * run.
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ys_player_pub_account_layout, this);
        logoView = (ImageView) findViewById(R.id.player_pubaccount_logo);
        titleView = (TextView) findViewById(R.id.player_pubaccount_title);
        followButton = (LoadingTextView) findViewById(R.id.player_pubaccount_follow);
    }

    public void bind(final DetailEntity.RelateHeadEntity.RelateEntity entity) {
        // Each call takes a new token; callbacks compare it with the field and drop answers from
        // older binds, including binds with a null entity.
        final int token = ++bindToken;
        // Set to true at once, so a show() made before the follow check returns can still reveal
        // the view.
        hasData = entity != null;
        if (hasData) {
            LogUtils.debug("KmPlayerView", "pub_account: " + entity.toString());
            titleView.setText(entity.getTitle());
            if (!TextUtils.isEmpty(entity.getPic()))
                GlideLoader.loadCircleImage(getContext(), logoView, Uri.parse(entity.getPic()), R.mipmap.ys_default_circle);
            followButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the button and its current selected state, which resetFollowButton()
                    // sets to false, as the follow state to toggle from.
                    InteractionHelper.toggleFollow(getContext(), new StateListener() {
                        @Override
                        public void onShow() {
                            followButton.setText("已关注");
                            StatisticReporter.recordListPlayerFollowClick(getContext(), "关注");
                        }

                        @Override
                        public void onHide() {
                            followButton.setText("关注");
                            StatisticReporter.recordListPlayerFollowClick(getContext(), "取消关注");
                        }

                        @Override
                        public void onRefresh() {
                            // A selected button means the account was followed, so the failed
                            // action was an unfollow and the toast text says so.
                            if (followButton.isSelected())
                                ToastUtils.showToast(getContext().getApplicationContext(), "取消关注失败");
                            else ToastUtils.showToast(getContext().getApplicationContext(), "关注失败");
                        }
                    }, followButton, entity.getId(), entity.getType(), followButton.isSelected());
                }
            });
            logoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openTopicOrPersonalPage(getContext(), entity.getId(), entity.getType(), entity.getPic());
                }
            });
            // The answer decides visibility: not followed or request error means show it, followed
            // or unsuccessful response means keep it hidden.
            ApiRequests.checkFollowing(new SimpleResultListener() {
                @Override
                public void onSuccess(Call call, int statusCode, Object response) {
                    if (token != bindToken) return;
                    FollowData data = (FollowData) response;
                    // A null response or isSuccess() false hides the view, and so does a follow
                    // flag in the info; only a missing info or a false flag keeps the button.
                    if (data == null || !data.isSuccess()) hasData = false;
                    else {
                        FollowData.InfoEntity info = data.getInfo();
                        if (info != null && info.isFollow()) hasData = false;
                        else {
                            hasData = true;
                            resetFollowButton();
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    // On a network error the account is shown with a plain follow button rather
                    // than being hidden.
                    if (token != bindToken) return;
                    hasData = true;
                    resetFollowButton();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            }, entity.getId(), entity.getType());
        }
    }

    /**
     * Puts the button back to the unfollowed look; clearing selected matters because the click and
     * failure handlers read it as the follow state.
     */
    private void resetFollowButton() {
        followButton.setText("关注");
        followButton.setLoadingColor(R.color.color_ffffff);
        followButton.setSelected(false);
    }

    public void show() {
        // Animates only from GONE and only with hasData, so repeated calls or an account already
        // followed do nothing.
        if (getVisibility() == View.GONE && hasData) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.ys_left_in);
            clearAnimation();
            startAnimation(animation);
            setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        // Only a visible view is animated out; calling it while already GONE does nothing.
        if (getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.ys_left_out);
            clearAnimation();
            startAnimation(animation);
            setVisibility(View.GONE);
        }
    }

    /**
     * Hides at once with no animation and leaves hasData as it is, so a later show() can bring the
     * view back.
     */
    public void hideNow() {
        setVisibility(GONE);
    }

}
