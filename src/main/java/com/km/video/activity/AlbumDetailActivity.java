/*
 * Shows an album's detail page: on create or on a new intent it reads the album id, looks up the
 * views and requests the album head through WorthSpecialApi. AlbumDataCallback either shows the
 * error view or posts the info to messageHandler, whose onAlbumLoaded fills the header via
 * bindHeader and hands the tab list to the pager adapter. Scrolling the sticky header fades the
 * title and shifts every fragment, while the title-bar buttons drive following through
 * FollowListener and sharing through the share popup and ShareCallback. albumHead and shareUrl are
 * set by bindHeader and read later by the click and share handlers.
 */
package com.km.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.adapter.CommTabPagerAdapter;
import com.km.video.callback.ShareResultListener;
import com.km.video.callback.StateListener;
import com.km.video.entity.album.AlbumData;
import com.km.video.entity.album.CommHeadEntity;
import com.km.video.entity.album.CommTabEntity;
import com.km.video.eventbus.ReleaseItemEvent;
import com.km.video.fragment.BaseFragment;
import com.km.video.glide.GlideLoader;
import com.km.video.helper.ClickThrottle;
import com.km.video.helper.InteractionHelper;
import com.km.video.helper.ShareHelper;
import com.km.video.helper.ShareManager;
import com.km.video.api.WorthSpecialApi;
import com.km.video.statistic.StatisticReporter;
import com.km.video.statistic.StatisticReporter2;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.player.helper.VideoPlayerHelper;
import com.km.video.share.SharePopupWindow;
import com.km.video.share.content.ShareContent;
import com.km.video.utils.ClipboardUtil;
import com.km.video.utils.ImmersiveUtils;
import com.km.video.utils.NetworkUtils;
import com.km.video.utils.OrientationUtils;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.StringUtils;
import com.km.video.utils.ToastUtils;
import com.km.video.widget.CiMarqueeTextView;
import com.km.video.widget.CiPagerSlidingTabStrip;
import com.km.video.widget.CommErrorView;
import com.km.video.widget.CommLoading;
import com.km.video.widget.LoadingTextView;
import com.km.video.widget.stick.KmStickHeaderLayout;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import okhttp3.Call;

/**
 * @title 作品专辑详情
 */

public class AlbumDetailActivity extends BaseActivity implements View.OnClickListener, CommErrorView.OnRetryListener {
	/**
	 * The what value for messageHandler; the message object is an AlbumData.InfoEntity, which may
	 * be null.
	 */
	public static final int MSG_LOAD_ALBUM = 1;

	private LoadingTextView followButton;
	private ImageView shareButton, backButton;
	private CiMarqueeTextView titleText;
	private String shareUrl, shareImageTitle, shareContent;

	private String shareImageUrl;
	/**
	 * Starts empty and is overwritten by parseIntent; it becomes null when the chosen source lacks
	 * the value, and is then sent as-is in the head request and the share reports.
	 */
	private String albumId = "";


	// 专辑Head数据
	private CommHeadEntity albumHead = null;
	// 顶部容器布局
	private KmStickHeaderLayout stickHeader = null;
	// 加载提示
	private CommLoading loadingView = null;
	// 出错提示
	private CommErrorView errorView = null;


	// Header部分
	private TextView headerTitle, headerName, headerDate, followTotal, playTotal, headerCategory;
	private ImageView headerPic, headerIcon, levelIcon;

	// 二级页
	private CiPagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private CommTabPagerAdapter pagerAdapter;

	/**
	 * One instance serves every share from this screen; showShareDialog hands it the chosen
	 * content before each share.
	 */
	private ShareCallback shareCallback = new ShareCallback(this);
	/**
	 * Created during construction on the main thread, so onAlbumLoaded runs from the main looper's
	 * queue after the network callback posts to it.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_LOAD_ALBUM:
				AlbumData.InfoEntity info = (AlbumData.InfoEntity) msg.obj;
				onAlbumLoaded(info);
				break;
			}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the content layout, so it must run before initViews looks up any view.
		ImmersiveUtils.setImmersiveView(this, R.layout.ys_activity_album_details,
				R.mipmap.ys_special_topic_default,
				ScreenUtils.dpToPx(this, 300));
		// initViews comes before loadAlbumData and bindListeners because both use the views it
		// finds, and parseIntent comes before the request because the request needs albumId.
		parseIntent();
		initViews();
		loadAlbumData();
		bindListeners();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent); //must store the new intent unless getIntent() will return the old one

		// The activity is reused, so the previous album's header is cleared by resetViews before
		// the new request and listeners are bound again.
		parseIntent();
		initViews();
		resetViews();
		loadAlbumData();
		bindListeners();
	}

	@Override
	protected void onPause() {
		super.onPause();
		VideoPlayerHelper.getInstance().resume(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		VideoPlayerHelper.getInstance().stopPlayer(this);
	}

	@Override public void finish() {
		VideoPlayerHelper.getInstance().exit2(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Tagged with this class's simple name, the same key passed to pauseByVid when the tab
		// changes.
		EventBus.getDefault().post(new ReleaseItemEvent(getClass().getSimpleName()));
		super.onDestroy();
	}

	// 解析参数
	private void parseIntent() {
		// A data URI takes precedence; the "id" extra is read only when the intent has no URI.
		Uri uri = getIntent().getData();
		if (uri != null) {
			albumId = uri.getQueryParameter("");
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				albumId = intent.getStringExtra("id");
			}
		}
	}

	private void initViews() {
		// 顶部Loading提示、Error提示
		loadingView = findViewById(R.id.album_detail_commloading);
		errorView = findViewById(R.id.album_detail_commerror);
		// 页面标题栏
		backButton = findViewById(R.id.comm_title_back);
		shareButton = findViewById(R.id.comm_title_share);
		titleText = findViewById(R.id.comm_title_txt);
		followButton = findViewById(R.id.comm_title_follow);
		// Share and follow stay hidden until bindHeader shows them for a loaded head.
		shareButton.setVisibility(View.GONE);
		followButton.setVisibility(View.GONE);

		// Header部分区域
		headerTitle = findViewById(R.id.album_header_title);
		headerPic = findViewById(R.id.album_header_pic);
		headerIcon = findViewById(R.id.album_header_icon);
		headerName = findViewById(R.id.album_header_name);
		headerDate = findViewById(R.id.album_header_date);
		followTotal = findViewById(R.id.album_header_follow_total);
		playTotal = findViewById(R.id.album_header_play_total);
		headerCategory = findViewById(R.id.album_header_category);
		levelIcon = findViewById(R.id.album_header_level_icon);

		// 二级页的ViewPager
		pagerAdapter = new CommTabPagerAdapter(getSupportFragmentManager());
		tabStrip = findViewById(R.id.album_detail_slid_tab);
		tabStrip.setIndicatorFixTextWidth(true);
		tabStrip.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelSize(R.dimen.size_10));
		tabStrip.setShowNewTips(false);
		tabStrip.setShouldExpand(true);
		viewPager = findViewById(R.id.album_detail_viewpager);
		viewPager.setAdapter(pagerAdapter);
		// Keeps up to two pages on each side of the current one attached instead of destroying
		// them.
		viewPager.setOffscreenPageLimit(2);
		tabStrip.setViewPager(viewPager);

		// 顶部容器
		stickHeader = findViewById(R.id.album_detail_stick_view);
		getSwipeLayout().setScrollChild(viewPager);
		// 给头部设置一个 ListView
		stickHeader.getHelper().setScrollableView(new ListView(this));
		// The adapter gets the header so its fragments can be bound to it.
		pagerAdapter.setStickHeader(stickHeader);
	}

	private void loadAlbumData() {
		// When offline, no request is made and the no-network state is shown; otherwise any
		// earlier error is hidden and loading shows until AlbumDataCallback answers.
		if (!NetworkUtils.isNetworkAvailable(KmApplicationLike.mContext)) {
			showNoNetwork();
		} else {
			errorView.hide();
			loadingView.show();
			WorthSpecialApi.getSpecialHead(albumId, new AlbumDataCallback());
		}
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		followButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		errorView.setOnRetryListener(this);

		stickHeader.setOnScrollListener(new KmStickHeaderLayout.OnScrollListener() {
			@Override
			public void onScroll(int scrollY, int headerH) {
				// Alpha is scrollY / headerH computed in double, so with headerH 300 a scrollY of
				// 150 gives 0.5 instead of integer 0; past headerH it is not updated and keeps its
				// last value.
				if (scrollY <= headerH) {
					titleText.setAlpha((float) (scrollY / (double) headerH));
				}

				if (pagerAdapter != null) {
					// Passes the header height still visible, e.g. 300 - 120 = 180; it reaches
					// zero and goes negative once scrolling passes the header.
					pagerAdapter.scrollAllFragments(headerH - scrollY);
				}
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// On every scroll frame the fragment at the given position binds itself to the
				// sticky header again.
				if (pagerAdapter != null && position <= pagerAdapter.getCount()) {
					BaseFragment bf = pagerAdapter.getFragmentAt(position);
					if (bf != null) {
						bf.bindStickHeader();
					}
				}
			}

			@Override
			public void onPageSelected(int pageIndex) {
				// Pauses playback keyed by this class's name before the newly selected tab is
				// bound.
				VideoPlayerHelper.getInstance().pauseByVid(AlbumDetailActivity.this.getClass().getSimpleName());
				if (pagerAdapter != null) {
					BaseFragment bf = pagerAdapter.getFragmentAt(pageIndex);
					if (bf != null) {
						bf.bindStickHeader();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) { }
		});
	}

	private void showLoadError() {
		loadingView.hide();
		// The error view's retry leads back to onRetry and a fresh load.
		errorView.showState(CommErrorView.STATE_LOAD_FAILED);
		ToastUtils.showToast(KmApplicationLike.mContext,
				KmApplicationLike.mContext.getResources().getString(R.string.error_data));
	}

	private void showNoNetwork() {
		loadingView.hide();
		ToastUtils.showNoNetworkToast(KmApplicationLike.mContext);
		errorView.showState(CommErrorView.STATE_NO_NETWORK);
	}

	private void onAlbumLoaded(AlbumData.InfoEntity entity) {
		// A null info, e.g. a successful response with no data.info, counts as a load error.
		if (entity == null) {
			this.showLoadError();
		} else {
			CommHeadEntity head = entity.head;
			this.bindHeader(head);
			// 页面访问统计
			if (head != null) {
				StatisticReporter2.reportAlbumDetailVisit(KmApplicationLike.mContext, head.headline_name, head.title);
			}

			List<CommTabEntity> list = entity.tab_list;
			pagerAdapter.setTabs(list);
			tabStrip.notifyDataSetChanged();
			// Opens the second tab without animation; ViewPager clamps the index, so with one tab
			// it lands on the first.
			viewPager.setCurrentItem(1, false);
			loadingView.hide();
		}
	}

	private void resetViews() {
		// Returns the header to the top and blanks the header fields so the old album is not shown
		// while the new one loads; share and follow stay hidden until bindHeader runs.
		stickHeader.scrollTo(0, 0);
		headerName.setText("");
		headerPic.setImageDrawable(null);
		headerIcon.setImageDrawable(null);
		headerDate.setText("");
		headerTitle.setText("");
		followTotal.setText("");
		playTotal.setText("");
		headerCategory.setText("");
		headerCategory.setVisibility(View.INVISIBLE);
		followButton.setVisibility(View.GONE);
		shareButton.setVisibility(View.GONE);
	}

	private void bindHeader(CommHeadEntity head) {
		// A null head leaves the views and albumHead as they were, so follow and share stay hidden
		// after a first load.
		if (head != null) {
			shareUrl = head.share_url;
			albumHead = head;
			titleText.setText(head.title);
			headerTitle.setText(head.title);
			headerName.setText(head.headline_name);
			if (pagerAdapter != null) {
				pagerAdapter.setAlbumInfo(head.title, albumId);
			}
			// 加载沉浸式背景
			if (!StringUtils.isEmptySequence(head.pic)) {
				ImmersiveUtils.loadImmersiveImage(this, head.pic, R.mipmap.ys_detail_default_bg, 20);
			}
			if (!TextUtils.isEmpty(head.pic)) {
				GlideLoader.loadUriOrGif(KmApplicationLike.mContext, headerPic, Uri.parse(head.pic), R.mipmap.ys_default_album);
			} else {
				headerPic.setImageResource(R.mipmap.ys_default_album);
			}
			if (!TextUtils.isEmpty(head.headline_pic)) {
				GlideLoader.loadCircleImage(KmApplicationLike.mContext, headerIcon, Uri.parse(head.headline_pic), R.mipmap.ys_default_circlemini);
			} else {
				headerIcon.setImageResource(R.mipmap.ys_default_circlemini);
			}
			// With no level icon URL, the view keeps whatever image it already had.
			if (!TextUtils.isEmpty(head.levelIcon)) {
				GlideLoader.loadImageOrGif(KmApplicationLike.mContext, levelIcon, Uri.parse(head.levelIcon));
			}

			if (!TextUtils.isEmpty(head.category)) {
				headerCategory.setVisibility(View.VISIBLE);
				headerCategory.setText(head.category);
			} else {
				headerCategory.setVisibility(View.INVISIBLE);
			}
			headerDate.setText(head.update_time);
			followTotal.setText(head.follow_total);
			playTotal.setText(head.play_total);

			followButton.setVisibility(View.VISIBLE);
			// Label, selection and loading color all come from the head's follow state.
			if (head.isFollow()) {
				followButton.setText(getResources().getString(R.string.has_followed));
				followButton.setSelected(true);
				followButton.setLoadingColor(R.color.color_ffd53d);
			} else {
				followButton.setText(getResources().getString(R.string.follow_default));
				followButton.setSelected(false);
				followButton.setLoadingColor(R.color.color_ffffff);
			}
			if (head.isShare()) {
				shareButton.setVisibility(View.VISIBLE);
			} else {
				shareButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicks that ClickThrottle rejects do nothing.
		if (ClickThrottle.isClickAllowed()) {
			if (id == backButton.getId()) {
				finish();
			} else if (id == shareButton.getId()) {
				if (albumHead != null) {
					StatisticReporter2.reportAlbumDetailShare(this, albumHead.headline_name, albumHead.title);
				}
				showShareDialog();
			} else if (id == followButton.getId()) {
				if (albumHead != null) {
					// Ignored until a head has loaded; toggleFollow gets the current follow state,
					// and FollowListener updates the button and the head afterward.
					InteractionHelper.toggleFollow(this, new FollowListener(albumHead), followButton, albumHead.id, "album", albumHead.isFollow());
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, is handled here: in landscape it
		// switches to portrait without finishing, in portrait it finishes; other keys and repeats
		// go to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			boolean flag = false;
			if (!OrientationUtils.isPortrait(this)) {
				OrientationUtils.switchToPortrait(this);
				flag = false;
			} else {
				finish();
				flag = false;
			}
			return flag;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onRetry() {
		loadAlbumData();
	}


	/**
	 * After a share succeeds it records the platform, albumId and the current title text, then
	 * reports the share to the server with shareSpecial.
	 */
	class ShareCallback extends ShareResultListener {
		public ShareCallback(Activity activity) {
			super(activity);
		}

		@Override
		public void onResult(SHARE_MEDIA share_media) {
			super.onResult(share_media);
			StatisticReporter.recordDetailShareSuccess(getApplicationContext(), share_media.toString(), albumId, titleText.getText().toString());
			WorthSpecialApi.shareSpecial(albumId);
		}
	}

	private void showShareDialog() {
		SharePopupWindow sharePopupWindow = new SharePopupWindow(this);
		sharePopupWindow.showPanel(1);
		// showAtLocation needs a view for the window token; loadingView is only used as that
		// anchor, with the popup placed at offset 0, 0.
		sharePopupWindow.showAtLocation(loadingView, Gravity.NO_GRAVITY, 0, 0);
		sharePopupWindow.setItemClickListener(new SharePopupWindow.OnItemClickListener() {
			@Override
			public void onItemClick(ShareContent content) {
				if (albumHead != null) {
					StatisticReporter2.reportAlbumDetailSharePlatform(AlbumDetailActivity.this, content.payload,
							albumHead.headline_name, albumHead.title);
				}
				shareCallback.setShareInfo(content);

				// specialTitle stays empty when no head or title is loaded, and shareImageUrl
				// falls back to a fixed image when the head's pic is empty.
				String specialTitle = "";
				if (albumHead != null) {
					shareImageUrl = StringUtils.isEmptySequence(albumHead.pic) ? "http://images.example/img/user_img/launcher.png"
							: albumHead.pic;

					shareImageTitle = albumHead.title;
					shareContent = "" + shareImageTitle + "";

					if (!StringUtils.isEmptySequence(shareImageTitle)) {
						specialTitle = shareImageTitle;
					}
				}
				if (content.type == 7) {
					shareContent = "" + shareContent;
					shareImageTitle = "" + specialTitle + "";
				} else {
					shareImageTitle = "" + shareContent;
					shareContent = "点击查看更多《" + specialTitle + "";
				}
				// targetUrl is seeded from the shareUrl field, and the local shareUrl read back
				// from content after toSharePlatform shadows that field.
				content.targetUrl = shareUrl;
				ShareHelper.toSharePlatform(content);

				String shareUrl = content.targetUrl;
				if (!TextUtils.isEmpty(shareImageUrl)) {
					content.setImage(AlbumDetailActivity.this, shareImageUrl, R.mipmap.ys_ic_launcher);
				}
				// Without a URL nothing is shared and an error toast is shown.
				if (!TextUtils.isEmpty(shareUrl)) {
					content.setVideoMedia(shareImageTitle, shareUrl, shareContent);
					// Type 6 shares text of title, newline and URL, type 7 shares text-with-media
					// of content followed by the URL, and any other type shares as video, all
					// reporting to shareCallback.
					if (content.type == 6) {
						content.shareText = shareImageTitle + "\n" + shareUrl;
						ShareManager.createTextShare(AlbumDetailActivity.this, content).setCallback(shareCallback).share();
					} else if (content.type == 7) {
						content.shareText = shareContent + shareUrl;
						ShareManager.createTextMediaShare(AlbumDetailActivity.this, content).setCallback(shareCallback).share();
					} else {
						ShareManager.createVideoShare(AlbumDetailActivity.this, content).setCallback(shareCallback).share();
					}
				} else {
					ToastUtils.showToast(KmApplicationLike.mContext,
							KmApplicationLike.mContext.getResources().getString(R.string.share_error));
				}
			}

			@Override
			public void onCollectClick(ShareContent content) {
				// Seeds the URL the same way as onItemClick but copies it to the clipboard instead
				// of sharing.
				content.targetUrl = shareUrl;
				ShareHelper.toSharePlatform(content);
				String shareUrl = content.targetUrl;
				if (TextUtils.isEmpty(shareUrl)) {
					ToastUtils.showToast(getApplicationContext(), "地址获取失败！");
				} else {
					ClipboardUtil.copyToClipboard(getApplicationContext(), shareUrl);
					ToastUtils.showToast(getApplicationContext(), "视频地址复制成功");
				}
			}
		});
	}


	// 关注结果监听
	class FollowListener implements StateListener {
		/**
		 * The same object as albumHead at click time, so changes to is_follow here are seen by the
		 * next follow click.
		 */
		private CommHeadEntity head;

		public FollowListener(CommHeadEntity head) {
			this.head = head;
		}

		@Override
		public void onShow() {
			followButton.setText(getResources().getString(R.string.has_followed));
			followButton.setSelected(true);
			// Set to "1" after following and to "0" in onHide; both paths report the same follow
			// event.
			head.is_follow = "1";
			StatisticReporter2.reportAlbumDetailFollow(AlbumDetailActivity.this, "", head.headline_name, head.title);
		}

		@Override
		public void onHide() {
			followButton.setText(getResources().getString(R.string.follow_default));
			followButton.setSelected(false);
			head.is_follow = "0";
			StatisticReporter2.reportAlbumDetailFollow(AlbumDetailActivity.this, "", head.headline_name, head.title);
		}

		@Override
		public void onRefresh() { }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the Umeng share SDK so a share started through a platform's activity
		// can complete.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}


	// 专辑数据请求回调
	class AlbumDataCallback extends SimpleResultListener {
		@Override public void onSuccess(Call call, int statusCode, Object response) {
			// A null response or one that fails isSuccess shows the error; otherwise the info,
			// even if null, goes to messageHandler, where onAlbumLoaded handles null.
			AlbumData data = (AlbumData) response;
			if (data == null || !data.isSuccess()) {
				showLoadError();
			} else {
				messageHandler.obtainMessage(MSG_LOAD_ALBUM, data.info).sendToTarget();
			}
		}

		@Override public void onError(Call call, Exception e) {
			showLoadError();
		}
	}


}
