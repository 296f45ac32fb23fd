/*
 * Shows a profile page for one person, whose id and type come from a URI's query parameters or
 * from intent extras. Both onCreate and onNewIntent parse the intent, look up views, bind
 * listeners, build the tabs and then fetch the profile. InfoCallback stores the result in the
 * shared fields nav, shareUrl and isFollowed and redraws the header. A two-page ViewPager holds a
 * video fragment and an album fragment, and each is given the sticky header layout, so header
 * scrolling fades the title and resizes the fragments' bottom margins. The follow, urge, share and
 * private-message buttons act on the loaded state, and follow changes made elsewhere arrive
 * through EventBus.
 */
package com.km.video.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.callback.MainEntityActionListener;
import com.km.video.callback.ShareResultListener;
import com.km.video.callback.StateListener;
import com.km.video.entity.MainData;
import com.km.video.entity.MainEntity;
import com.km.video.entity.NavEntity;
import com.km.video.eventbus.FollowEvent;
import com.km.video.eventbus.ReleaseItemEvent;
import com.km.video.fragment.PersonalAlbumFragment;
import com.km.video.fragment.PersonalVideoFragment;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.GuidePopupHelper;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.InteractionHelper;
import com.km.video.helper.Navigator;
import com.km.video.helper.ShareHelper;
import com.km.video.helper.ShareManager;
import com.km.video.helper.TimeFormatter;
import com.km.video.helper.UserSessionHelper;
import com.km.video.api.VideoApi2;
import com.km.video.statistic.StatisticReporter;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.share.SharePopupWindow;
import com.km.video.share.content.ShareContent;
import com.km.video.utils.ClipboardUtil;
import com.km.video.utils.DeviceInfo;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.LogUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.OrientationUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.SharedPrefsUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CiPagerSlidingTabStrip;
import com.km.video.widget.LoadingTextView;
import com.km.video.widget.stick.KmStickHeaderLayout;
import com.umeng.socialize.UMShareAPI;

import java.util.Iterator;
import java.util.Set;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人页
 */
public class PersonalActivity extends BaseActivity implements
        View.OnClickListener, MainEntityActionListener {
    private LinearLayout optLayout;
    private View bottomView;
    private TabPagerAdapter pagerAdapter;
    private TextView headerTitle;
    /**
     * Created on the first share click and then reused by every share made from this screen.
     */
    private ShareResultListener shareListener;

    /**
     * Never null once parseIntent has run: it is an empty string when neither the URI nor the
     * extras supply an id.
     */
    private String personId;
    private String personType;
    private KmStickHeaderLayout headerLayout;
    private CiPagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TextView titleText;
    private ImageView backButton;
    private ImageView shareButton;
    private LoadingTextView followButton;
    private TextView sendMessageButton;
    private LoadingTextView urgeButton;
    private ImageView postImage;
    private ImageView postBgImage;
    private ImageView postOriginalBg;
    private View postOriginalTv;
    private TextView headerDetail;
    private TextView headerTime;
    private ImageView levelIcon;
    /**
     * Mirrors the follow button's selected state and is passed to InteractionHelper.toggleFollow
     * as the current state.
     */
    private boolean isFollowed;
    private RelativeLayout briefLayout;
    private TextView briefText;
    private TextView countText;
    /**
     * Holds whichever fragment the adapter created last or the pager last showed, because both
     * getItem and the page listener assign it.
     */
    private Fragment currentFragment;
    private PersonalVideoFragment videoFragment;
    private PersonalAlbumFragment albumFragment;
    /**
     * Null until InfoCallback succeeds; updateHeader runs only after InfoCallback has checked it
     * for null.
     */
    private NavEntity nav;
    /**
     * Copied from nav.share_url; the share button is made visible only when this is non-empty.
     */
    private String shareUrl;
    /**
     * The share logo, title and content are rebuilt on each share item click from nav and string
     * resources.
     */
    private String shareLogo;
    private String shareTitle;
    private String shareContent;
    /**
     * onActivityResult matches this code together with result code 1 to open the private message
     * screen after login.
     */
    public final int loginRequestCode = 1000;

    /**
     * parseIntent runs first, so personId and personType are set before the adapter copies them
     * into fragment arguments. setImmersiveView is given the layout resource and runs before
     * initViews, which looks views up by id. EventBus registration comes before loadData, so
     * follow events are received while the fetch is pending.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
        ImmersiveUtils.setImmersiveView(this, R.layout.ys_activity_personal, R.mipmap.ys_detail_default_bg,
                ScreenUtils.dpToPx(this, 300));
        EventBus.getDefault().register(this);
        initViews();
        bindListeners();
        initTabs();
        loadData();
    }

    /**
     * setIntent makes parseIntent read the new intent instead of the launching one. resetHeader
     * clears the previous person's header while the new fetch runs. initTabs then builds a fresh
     * adapter, so the recreated fragments receive the new id and type.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        parseIntent();
        initViews();
        resetHeader();
        bindListeners();
        initTabs();
        loadData();
    }

    /**
     * Only events whose id matches this page's personId change the follow button and the video
     * fragment's adapter state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FollowEvent event) {
        if (event == null) {
            return;
        }
        if (event.getId().equals(personId)) {
            updateFollowState(event.isFollow());
            if (videoFragment != null) {
                videoFragment.setAdapterEnabled(event.isFollow());
            }
        }
    }

    /**
     * Blanks the header text, the avatar and the brief so that no content from the previous person
     * shows before the new data arrives.
     */
    private void resetHeader() {
        headerTitle.setText("");
        postImage.setImageResource(android.R.color.transparent);
        postBgImage.setVisibility(View.GONE);
        postOriginalBg.setVisibility(View.GONE);
        postOriginalTv.setVisibility(View.GONE);
        headerDetail.setText("");
        headerTime.setText("");
        briefLayout.setVisibility(View.GONE);
    }

    private void initViews() {
        headerLayout = (KmStickHeaderLayout) findViewById(R.id.personal_stick_view);
        // Gives the swipe layout the header's child pager as its scrolling child.
        getSwipeLayout().setScrollChild(headerLayout.getChildViewPager());
        tabStrip = (CiPagerSlidingTabStrip) findViewById(R.id.personal_tab_strip);
        tabStrip.setIndicatorFixTextWidth(true);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(
                R.dimen.size_16));
        tabStrip.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        viewPager = (ViewPager) findViewById(R.id.personal_viewpager);
        // With only two pages, a limit of one keeps both fragments alive while either one is
        // shown.
        viewPager.setOffscreenPageLimit(1);
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int pull) {
                super.onPageSelected(pull);
                // Any list video is paused on a tab switch, so it does not keep playing on the
                // hidden page.
                VideoPlayerHelper.getInstance().pauseListPlayer();
            }
        });
        titleText = (TextView) findViewById(R.id.personal_comm_title_txt);
        backButton = (ImageView) findViewById(R.id.personal_comm_title_back);
        shareButton = (ImageView) findViewById(R.id.personal_comm_title_share);
        followButton = (LoadingTextView) findViewById(R.id.personal_follow_tv);
        sendMessageButton = (TextView) findViewById(R.id.personal_send_message_tv);
        urgeButton = (LoadingTextView) findViewById(R.id.personal_urge_tv);
        postImage = (ImageView) findViewById(R.id.header_post);
        postBgImage = (ImageView) findViewById(R.id.header_post_bg);
        postOriginalBg = (ImageView) findViewById(R.id.header_post_original_bg);
        postOriginalTv = findViewById(R.id.header_post_original_tv);
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerDetail = (TextView) findViewById(R.id.header_detail);
        headerTime = (TextView) findViewById(R.id.header_time);
        briefLayout = (RelativeLayout) findViewById(R.id.header_brief_layout);
        briefText = (TextView) findViewById(R.id.header_brief);
        countText = (TextView) findViewById(R.id.header_count);
        arrowImage = (ImageView) findViewById(R.id.header_arrow);
        optLayout = (LinearLayout) findViewById(R.id.personal_opt_ll);
        bottomView = findViewById(R.id.personal_bottom_view);
        levelIcon = (ImageView) findViewById(R.id.album_header_level_icon);
    }

    /**
     * Connects the click handlers, the header scroll callback and the page listener that rebinds
     * the sticky header to whichever fragment is showing.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        sendMessageButton.setOnClickListener(this);
        urgeButton.setOnClickListener(this);
        headerLayout.setOnScrollListener(new KmStickHeaderLayout.OnScrollListener() {
            @Override
            public void onScroll(int scroll, int total) {
                // The title alpha is scroll divided by total. For example, scroll 150 with total
                // 300 gives 0.5. Once scroll passes total the alpha is left where it was.
                if (scroll <= total) {
                    titleText.setAlpha((float) ((double) scroll / total));
                }
                if (videoFragment != null) {
                    // Passes the header height still showing, for example 300 - 120 = 180, so the
                    // fragment's content can adjust its bottom margin.
                    videoFragment.setBottomMargin(total - scroll);
                }
                if (albumFragment != null) {
                    albumFragment.setBottomMargin(total - scroll);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the index of the left-hand page during a drag, so the header stays
                // bound to the video fragment until the album page is fully in place. The rebind
                // runs on every scroll frame.
                if (position == 0) {
                    currentFragment = videoFragment;
                    if (currentFragment != null) {
                        ((PersonalVideoFragment) currentFragment).bindHeader();
                    }
                } else if (position == 1) {
                    currentFragment = albumFragment;
                    if (currentFragment != null) {
                        ((PersonalAlbumFragment) currentFragment).bindStickHeader();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Rebinds the header the same way as onPageScrolled and also records a statistic
                // with the selected tab's name.
                if (position == 0) {
                    currentFragment = videoFragment;
                    if (currentFragment != null) {
                        ((PersonalVideoFragment) currentFragment).bindHeader();
                    }
                    StatisticReporter.recordPersonalOption(PersonalActivity.this, getString(R.string.video));
                } else if (position == 1) {
                    currentFragment = albumFragment;
                    if (currentFragment != null) {
                        ((PersonalAlbumFragment) currentFragment).bindStickHeader();
                    }
                    StatisticReporter.recordPersonalOption(PersonalActivity.this, getString(R.string.album));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The title order fixes position 0 as video and position 1 as album, which getItem and both
     * page listeners depend on.
     */
    private void initTabs() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String[] titles = new String[]{getString(R.string.video), getString(R.string.album)};
        pagerAdapter = new TabPagerAdapter(fragmentManager, titles);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.notifyDataSetChanged();
    }

    /**
     * Query parameters from a data URI take precedence, and the extras are read only when there is
     * no URI. When a new intent has neither, the previous id and type stay.
     */
    private void parseIntent() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            personId = uri.getQueryParameter("id");
            personType = uri.getQueryParameter("type");
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                personId = bundle.getString("id");
                personType = bundle.getString("type");
            }
        }
        // Replacing null with "" lets the equals checks and string concatenation on these fields
        // proceed without null checks.
        personId = personId == null ? "" : personId;
        personType = personType == null ? "" : personType;
    }

    /**
     * With no network nothing is requested and nothing retries, so the header stays blank.
     */
    public void loadData() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            VideoApi2.getPersonalInfo(personId, personType, new InfoCallback());
        }
    }

    @Override
    public void onClick(View v) {
        // Each tap is ignored whenever ClickThrottle.isClickAllowed returns false.
        if (ClickThrottle.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.personal_comm_title_back:
                    finish();
                    break;
                case R.id.personal_comm_title_share:
                    onShareClick();
                    StatisticReporter.recordShareTopicVisit(KmApplicationLike.mContext);
                    break;
                case R.id.personal_urge_tv:
                    onUrgeClick();
                    break;
                case R.id.personal_send_message_tv:
                    if (UserSessionHelper.isLoggedIn(this)) {
                        // The title is null when the profile has not loaded yet.
                        String title = nav == null ? null : nav.title;
                        Navigator.openPrivateMessage(this, personId, title, "0");
                    } else {
                        // onActivityResult opens the message screen after a successful login under
                        // loginRequestCode.
                        Navigator.startLoginForResult(this, loginRequestCode);
                    }
                    // Recorded whether or not the user is logged in.
                    StatisticReporter.recordPersonalPrivateMessage(this);
                    break;
                case R.id.personal_follow_tv:
                    onFollowClick();
                    break;
            }
        }
    }

    /**
     * Called only from InfoCallback after nav has been checked for null. The logo feeds both the
     * round avatar and the immersive background.
     */
    public void updateHeader() {
        if (StringUtils.isEmptySequence(nav.title)) {
            headerTitle.setVisibility(View.INVISIBLE);
        } else {
            headerTitle.setText(nav.title);
        }
        if (!StringUtils.isEmptySequence(nav.logo)) {
            GlideLoader.loadCircleImage(this, postImage, Uri.parse(nav.logo), 0);
            // Original profiles show the original badge background and label in place of the plain
            // avatar ring.
            if (nav.isOriginal()) {
                postBgImage.setVisibility(View.GONE);
                postOriginalBg.setVisibility(View.VISIBLE);
                postOriginalTv.setVisibility(View.VISIBLE);
            } else {
                postBgImage.setVisibility(View.VISIBLE);
                postOriginalBg.setVisibility(View.GONE);
                postOriginalTv.setVisibility(View.GONE);
            }
        }
        loadBackground(nav.logo);
        // The follower count line is filled in only when both title and logo are present.
        if (!StringUtils.isEmptySequence(nav.title)
                && !StringUtils.isEmptySequence(nav.logo)) {
            headerDetail.setText(nav.fans + getString(R.string.person_follow));
        }
        if (!StringUtils.isEmptySequence(nav.update_time)) {
            headerTime.setText(nav.update_time + getString(R.string.update));
        }
        if (!StringUtils.isEmptySequence(nav.intro)) {
            briefLayout.setVisibility(View.VISIBLE);
            // The same text goes into countText, which is used only to count wrapped lines, while
            // briefText is the copy whose max lines are toggled.
            briefText.setText(getString(R.string.brief_space) + nav.intro);
            countText.setText(getString(R.string.brief_space) + nav.intro);
            // Posting defers the line count check until after layout. TextView.getLineCount
            // returns 0 before layout, which would fall into the multi-line branch.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // A brief that fits on one line gets no arrow and no tap handler.
                    if (countText.getLineCount() == 1) {
                        arrowImage.setVisibility(View.GONE);
                    } else {
                        arrowImage.setVisibility(View.VISIBLE);
                        briefLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // briefExpanded starts true, so the first tap sets six lines and
                                // logs the brief statistic. The next tap sets one line, and the
                                // flag flips after each tap.
                                if (briefExpanded) {
                                    briefText.setMaxLines(6);
                                    arrowImage.setImageResource(R.mipmap.ys_detail_open_down);
                                    StatisticReporter.recordPersonBriefShow(PersonalActivity.this, personId,
                                            StringUtils.isEmptySequence(nav.title) ? "" : nav.title);
                                } else {
                                    briefText.setMaxLines(1);
                                    arrowImage.setImageResource(R.mipmap.ys_detail_open_up);
                                }
                                briefExpanded = !briefExpanded;
                            }
                        });
                    }
                }
            });
        }
        // The level icon is loaded as an image or GIF only when the profile supplies one.
        if (!TextUtils.isEmpty(nav.levelIcon)) {
            GlideLoader.loadImageOrGif(KmApplicationLike.mContext, levelIcon, Uri.parse(nav.levelIcon));
        }
    }

    /**
     * An empty url leaves the default background resource in place.
     */
    protected void loadBackground(String url) {
        if (!StringUtils.isEmptySequence(url)) {
            ImmersiveUtils.loadImmersiveImage(this, url, R.mipmap.ys_detail_default_bg, 20);
        }
    }

    /**
     * Keeps the button's visibility, selection, text and isFollowed in step. It also shows the
     * button, which starts out unshown until the profile loads.
     */
    private void updateFollowState(boolean isFollow) {
        followButton.setVisibility(View.VISIBLE);
        followButton.setSelected(isFollow);
        followButton.setText(isFollow ? getString(R.string.followed)
                : getString(R.string.add_follow));
        followButton.setLoadingColor(R.color.color_ff7701);
        isFollowed = isFollow;
    }

    /**
     * Passes the current isFollowed so the helper knows which way to toggle. onShow marks the
     * profile as followed, shows the follow guide and logs it, while onHide and onRefresh both
     * mark it as not followed.
     */
    private void onFollowClick() {
        InteractionHelper.toggleFollow(this, new StateListener() {
            @Override
            public void onShow() {
                updateFollowState(true);
                GuidePopupHelper.showFollowGuide(PersonalActivity.this);
                StatisticReporter.recordPersonalTopicFollow(KmApplicationLike.mContext);
            }

            @Override
            public void onHide() {
                updateFollowState(false);
            }

            @Override
            public void onRefresh() {
                updateFollowState(false);
            }
        }, followButton, personId, personType, isFollowed);
    }

    private void onShareClick() {
        if (shareListener == null) {
            shareListener = new ShareResultListener(this);
        }
        final SharePopupWindow popup = new SharePopupWindow(this);
        popup.showPanel(1);
        // The popup is placed at offset 0,0 with no gravity, anchored to the header layout's
        // window.
        popup.showAtLocation(headerLayout, Gravity.NO_GRAVITY, 0, 0);
        popup.setItemClickListener(new SharePopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(final ShareContent content) {
                // The default name resource is used when there is no profile or its title is
                // empty.
                String video = getString(R.string.kds);
                shareListener.setShareInfo(content);
                if (nav != null) {
                    // A fixed fallback logo is used when the profile has no logo.
                    shareLogo = StringUtils.isEmptySequence(nav.logo)
                            ? "http://img1.video.example/img/user_img/launcher.png" : nav.logo;
                    shareTitle = nav.title;
                    shareContent = getString(R.string.come) + shareTitle + getString(R.string.to_personal_video);
                    if (!StringUtils.isEmptySequence(shareTitle)) {
                        video = shareTitle;
                    }
                }
                // The roles swap by platform type. With title "A", the base content is come + A +
                // to_personal_video. For type 7 the content gets the quote prefix and the title
                // becomes click_to_get_more + A + video_info. For every other type the title gets
                // the quoted base text and the content gets the click_to_get_more line.
                if (content.type == 7) {
                    shareContent = getString(R.string.kds_quote) + shareContent;
                    shareTitle = getString(R.string.click_to_get_more) + video + getString(R.string.video_info);
                } else {
                    shareTitle = getString(R.string.kds_quote) + shareContent;
                    shareContent = getString(R.string.click_to_get_more) + video + getString(R.string.video_info);
                }
                // The link is read back after ShareHelper.toSharePlatform, not taken from shareUrl
                // directly.
                content.targetUrl = shareUrl;
                ShareHelper.toSharePlatform(content);
                String targetUrl = content.targetUrl;
                if (!TextUtils.isEmpty(shareLogo)) {
                    content.setImage(PersonalActivity.this, shareLogo, R.mipmap.ys_ic_launcher);
                }
                if (!TextUtils.isEmpty(targetUrl)) {
                    content.setVideoMedia(shareTitle, targetUrl, shareContent);
                    // Type 6 sends plain text as title, newline, link; type 7 sends a
                    // text-with-media share of content followed by link; all other types send a
                    // video share.
                    if (content.type == 6) {
                        content.shareText = shareTitle + "\n" + targetUrl;
                        ShareManager.createTextShare(PersonalActivity.this, content).setCallback(shareListener).share();
                    } else if (content.type == 7) {
                        content.shareText = shareContent + targetUrl;
                        ShareManager.createTextMediaShare(PersonalActivity.this, content).setCallback(shareListener).share();
                    } else {
                        ShareManager.createVideoShare(PersonalActivity.this, content).setCallback(shareListener).share();
                    }
                    StatisticReporter.recordTopicShareClick(KmApplicationLike.mContext, content.payload, personId);
                } else {
                    ToastUtils.showToast(KmApplicationLike.mContext, KmApplicationLike.mContext.getResources().getString(R.string.share_error));
                }
            }

            // Resolves the link the same way as a share, then copies it to the clipboard or shows
            // a failure toast when it is empty.
            @Override
            public void onCollectClick(ShareContent content) {
                content.targetUrl = shareUrl;
                ShareHelper.toSharePlatform(content);
                String copyUrl = content.targetUrl;
                if (TextUtils.isEmpty(copyUrl)) {
                    ToastUtils.showToast(getApplicationContext(),
                            getString(R.string.get_address_fail));
                } else {
                    ClipboardUtil.copyToClipboard(getApplicationContext(), copyUrl);
                    ToastUtils.showToast(getApplicationContext(),
                            getString(R.string.copy_address_success));
                }
            }
        });
    }

    /**
     * Allows at most one urge per person per calendar day for the current user. Records are kept
     * under the user's nickname when logged in, or under DeviceInfo.getDeviceId2 otherwise.
     */
    private void onUrgeClick() {
        String userName;
        String key;
        long lastUrgeTime = 0;
        if (UserSessionHelper.isLoggedIn(this)) {
            userName = UserSessionHelper.getUserInfo(this).nickname;
        } else {
            userName = DeviceInfo.getDeviceId2(this);
        }
        key = userName;
        // 每条记录格式为 "id-催更时间戳"
        final Set<String> urgeRecords = SharedPrefsUtils.getStringSet2(this, key);
        Iterator<String> iterator = urgeRecords.iterator();
        while (iterator.hasNext()) {
            String urge = iterator.next();
            // Each record splits on "-" into the person id and then millis, so for "42-" followed
            // by millis the id is "42".
            String id = urge.split("-")[0];
            if (personId.equals(id)) {
                lastUrgeTime = Long.parseLong(urge.split("-")[1]);
                break;
            }
        }

        // lastUrgeTime stays 0 when no record matches, which allows the request. A record from an
        // earlier day also allows it.
        if (lastUrgeTime == 0 || !TimeFormatter.isSameDay(lastUrgeTime, System.currentTimeMillis())) {
            urgeButton.startLoading();
            VideoApi2.urge(personId, new SimpleResultListener() {

                @Override
                public void onSuccess(Call call, int type, Object result) {
                    urgeButton.stopLoading();
                    MainData data = (MainData) result;
                    if (data != null && data.isSuccess()) {
                        // The record is added only when the server reports success; it is stored
                        // as personId, "-" and the current millis.
                        urgeRecords.add(personId + "-" + System.currentTimeMillis());
                        SharedPrefsUtils.putStringSet2(PersonalActivity.this, key, urgeRecords);
                    }
                    // Any server notice is shown whether the urge succeeded or not, and the
                    // statistic is logged on every response.
                    if (data != null && data.getNotice() != null)
                        ToastUtils.showToast(KmApplicationLike.mContext, data.getNotice());
                    StatisticReporter.recordPersonalUrge(PersonalActivity.this);
                }

                @Override
                public void onError(Call call, Exception e) {
                    // The loading spinner is stopped on both paths so the button becomes usable
                    // again.
                    urgeButton.stopLoading();
                    ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.urge_fail));
                }
            });
        } else {
            ToastUtils.showToast(KmApplicationLike.mContext, getString(R.string.urged));
        }
    }

    @Override
    public void onPlay(MainEntity entry) {
    }

    /**
     * Records a play statistic made of the page label, the person's title and the entry's event,
     * with empty strings for missing values.
     */
    @Override
    public void onCollect(MainEntity entry) {
        String title = StringUtils.isEmptySequence(nav.title) ? "" : nav.title;
        String id = StringUtils.isEmptySequence(entry.event) ? "" : entry.event;
        StatisticReporter.recordPersonalDetailPlay(this, getString(R.string.personal_homepage), title, id);
    }

    @Override
    public void onDownload(MainEntity entry) {
    }

    /**
     * Every created fragment is also stored in the activity fields, so the scroll, follow and page
     * callbacks can reach it.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        private String[] titles;
        private FragmentManager fragmentManager;

        TabPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
            fragmentManager = fm;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            // A null titles array yields no pages.
            return titles == null ? 0 : titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // getCount limits positions to the two titles, so only these two cases occur.
            switch (position) {
                case 0:
                    videoFragment = new PersonalVideoFragment();
                    currentFragment = videoFragment;
                    videoFragment.setHeaderLayout(headerLayout);
                    break;

                case 1:
                    albumFragment = new PersonalAlbumFragment();
                    currentFragment = albumFragment;
                    albumFragment.setStickHeaderLayout(headerLayout);
                    break;

                default:
                    break;
            }
            // The fragment receives the id and type as arguments, taken when the fragment is
            // created.
            Bundle bundle = new Bundle();
            bundle.putString("id", personId);
            bundle.putString("type", personType);
            currentFragment.setArguments(bundle);
            return currentFragment;
        }

        /**
         * After the state adapter's own handling, the fragment is also removed in a separate
         * transaction. commitAllowingStateLoss lets that commit go through even after the activity
         * state has been saved.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove((Fragment) object);
            transaction.commitAllowingStateLoss();
        }

        /**
         * Reporting POSITION_NONE makes the pager treat every existing fragment as gone whenever
         * the data changes, so fragments are recreated.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Every UI update here needs a successful result with non-null info and nav. Failing any of
     * these checks leaves the page blank.
     */
    class InfoCallback extends SimpleResultListener {

        @Override
        public void onSuccess(Call call, int type, Object result) {
            MainData data = (MainData) result;
            if (data != null && data.isSuccess()) {
                MainData.InfoEntity info = data.getInfo();
                if (info != null) {
                    nav = info.nav;
                    if (nav != null) {
                        isFollowed = nav.getIs_follow();
                        // When the follow state is flagged invalid, the button and isFollowed
                        // field are not redrawn, although isFollowed has already been set.
                        if (!nav.isFollowInvalid()) {
                            updateFollowState(isFollowed);
                            if (videoFragment != null) {
                                videoFragment.setAdapterEnabled(isFollowed);
                            }
                        }
                        shareUrl = nav.share_url;
                        if (!StringUtils.isEmptySequence(shareUrl)) {
                            shareButton.setVisibility(View.VISIBLE);
                        }
                        if (!StringUtils.isEmptySequence(nav.title)) {
                            titleText.setText(nav.title);
                        }
                        updateHeader();
                        // A first_tab of "album" opens page 1 without animation, and any other
                        // value stays on the video page.
                        if (!StringUtils.isEmptySequence(info.first_tab)
                                && info.first_tab.equals("album")) {
                            viewPager.setCurrentItem(1, false);
                        }
                        // The action bar and bottom view appear only once the profile has loaded.
                        optLayout.setVisibility(View.VISIBLE);
                        bottomView.setVisibility(View.VISIBLE);
                        StatisticReporter.recordPersonalVisits(PersonalActivity.this, "album".equals(info.first_tab)
                                        ? getString(R.string.album) : getString(R.string.video), personId,
                                StringUtils.isEmptySequence(nav.title) ? "" : nav.title);
                    }
                }
            }
        }

        @Override
        public void onError(Call call, Exception e) {
            // A failed fetch is only logged and is not retried.
            LogUtils.e("info", "personal error");
        }
    }

    /**
     * Set in initViews and shown only when the brief wraps past one line.
     */
    private ImageView arrowImage;
    /**
     * Starts true, so the first tap on the brief shows six lines.
     */
    private boolean briefExpanded = true;

    @Override
    public void finish() {
        // The player's exit2 runs before the activity finishes, including when onKeyDown calls
        // finish.
        VideoPlayerHelper.getInstance().exit2(this);
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In portrait, back finishes the page and consumes the key. In landscape it switches to
        // portrait and returns false. Keys other than back also return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (OrientationUtils.isPortrait(this)) {
                finish();
                return true;
            }
            OrientationUtils.switchToPortrait(this);
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both onPause and onResume dismiss any loading shown by UserSessionHelper.
        VideoPlayerHelper.getInstance().resume(this);
        UserSessionHelper.dismissLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoPlayerHelper.getInstance().stopPlayer(this);
        UserSessionHelper.dismissLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Other subscribers receive the release event tagged with this class's simple name before
        // this activity unregisters.
        EventBus.getDefault().post(new ReleaseItemEvent(getClass().getSimpleName()));
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the share SDK so it receives the results of its own
        // screens.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == loginRequestCode && resultCode == 1) {
            String title = nav == null ? null : nav.title;
            Navigator.openPrivateMessage(this, personId, title, "0");
        }
    }
}
