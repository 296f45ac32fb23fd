/*
 * Makes activity content draw under a transparent status bar and, on API 23 and up, fills the
 * status-bar area with a colored strip view or a cropped background image. Every method shares
 * static state: statusBarColor and currentStatusBarColor hold color resource ids for the strip,
 * and isEnabled gates applyImmersive and the strip branch of setImmersiveContentView.
 * setImmersiveContentView wraps an inflated layout in a FrameLayout under android.R.id.content and
 * tags any background ImageView with IMG_BG_VIEW_ID. hasImmersiveImageView, loadImmersiveImage and
 * applyImmersive's light-icon step only see that ImageView after setImmersiveContentView has added
 * it, so call order changes their outcome. The nested SoftInputAdjuster resizes the content when
 * the visible window frame shrinks.
 */
package com.km.video.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.km.video.activity.SwipeBackActivity;
import com.km.video.R;
import com.km.video.glide.GlideLoader;

public class ImmersiveUtils {

	/**
	 * Default strip color resource id. applyImmersive overwrites it with each colorId it receives,
	 * so later setImmersive calls reuse the last color given.
	 */
	private static int statusBarColor = R.color.color_ffffff;
	/**
	 * Color resource id used for the strip view. A value of -1 means fall back to statusBarColor.
	 * setImmersiveWithColor sets it directly, and applyImmersive resets it to statusBarColor.
	 */
	private static int currentStatusBarColor =  statusBarColor;

	/**
	 * Id given to the background ImageView so later calls can find it with findViewById.
	 */
	private static int IMG_BG_VIEW_ID = R.id.immersize_img_bg;
	/**
	 * Global switch, read by applyImmersive and setImmersiveContentView and turned back on by
	 * loadImmersiveImage.
	 */
	private static boolean isEnabled = true;

	public static void setImmersiveEnabled(boolean enabled) {
		isEnabled = enabled;
	}

	/**
	 * Re-applies the color most recently stored in statusBarColor.
	 */
	public static void setImmersive(Activity context) {
		applyImmersive(context, statusBarColor);
	}

	/**
	 * Both color fields are set before any guard, so even a call that returns early changes the
	 * color later strips use. It returns for a null activity, a non-positive id, or when the
	 * feature is disabled.
	 */
	public static void applyImmersive(Activity context, int colorId) {
		statusBarColor = colorId;
		currentStatusBarColor =  statusBarColor;

		if (null == context || colorId <= 0 || !isEnabled) {
			return;
		}
		// Below API 23 the feature is switched off for every later call until loadImmersiveImage
		// turns it on again.
		if (Build.VERSION.SDK_INT < 23) {
			isEnabled = false;
			return;
		}
		// No platform status-bar height means there is no bar to draw behind, so the window is
		// left untouched.
		if (getStatusBarHeight(context) <= 0) {
			return;
		}
		Window window = context.getWindow();
		if (Build.VERSION.SDK_INT >= 21) {
			View decorView = window.getDecorView();
			// Layout-fullscreen plus layout-stable lets content extend under the status bar, and
			// the insets stay the same as bars show or hide.
			int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			decorView.setSystemUiVisibility(option);
			// The system-bar-backgrounds flag is needed for setStatusBarColor to apply. The
			// translucent flag is cleared because it would override the transparent color.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		//6.0以上，修改图标、文字颜色
		if (isApiAtLeast23() && !hasImmersiveImageView(context)) {

			//高亮状态栏，即状态栏文字深色
			context.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}

		LogUtils.log("DetailsPlayer", "initStatusBar");
	}

	/**
	 * 隐藏底部虚拟导航按钮
	 */
	public static void hideBottomNav(Activity activity) {
		// Replaces all system UI flags at once, hiding both bars. With the sticky flag, a swipe
		// shows them only briefly and does not clear these flags.
		if (Build.VERSION.SDK_INT >= 23) {
			View decorView = activity.getWindow().getDecorView();
			LogUtils.log("DetailsPlayer", "hideBottomNav");
			//IMMERSIVE_STICKY模式，软件界面被固定，手势操作，手势触发的系统UI永远不会清除。
			decorView.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	/**
	 * 显示底部虚拟导航按钮
	 */
	public static void showBottomNav(Activity activity) {
		if (Build.VERSION.SDK_INT >= 23) {
			LogUtils.log("DetailsPlayer", "showBottomNav");
			// Clears every flag, then re-applies the immersive layout with the stored color. That
			// step is skipped if isEnabled is off.
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			setImmersive(activity);
		}
	}

	/**
	 * 隐藏状态栏，刘海屏竖屏时不隐藏
	 */
	public static void hideStatusBarForDetails(Activity activity) {
		if (Build.VERSION.SDK_INT < 23) {
			return;
		}
		// On a notched screen in portrait the status bar stays visible. Landscape, or no notch,
		// falls through to fullscreen.
		if (ScreenUtils.hasNotch(activity) && OrientationUtils.isPortrait(activity)) {
			return;
		}
		applyFullscreenFlags(activity, "hideStatusBarForGrooveDetails");
	}

	public static void hideStatusBar(Activity activity){
		if (Build.VERSION.SDK_INT < 23) {
			return;
		}
		applyFullscreenFlags(activity, "hideStatusBar");
	}

	/**
	 * Hides the status bar but keeps the layout flags, so content does not move when the bar
	 * disappears. methodName only labels the log line.
	 */
	public static void applyFullscreenFlags(Activity activity, String methodName) {
		activity.getWindow().getDecorView()
				.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		LogUtils.log("DetailsPlayer", methodName);
	}

	/**
	 * 显示沉浸状态栏
	 */
	public static void showStatusBar(Activity activity) {
		if (Build.VERSION.SDK_INT < 23) {
			return;
		}
		// Uses the same notch-and-portrait guard as hideStatusBarForDetails, so the two calls act
		// on the same cases.
		if (ScreenUtils.hasNotch(activity) && OrientationUtils.isPortrait(activity)) {
			return;
		}
		LogUtils.log("DetailsPlayer", "showStatusBar");
		// Drops only the fullscreen flag, so the bar reappears over content that keeps its
		// position.
		activity.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	/**
	 * 设置沉浸的背景
	 */
	public static void setImmersiveBackground(Activity activity, int layoutId) {
		// Passes -1 as the color, so the strip falls back to statusBarColor.
		setImmersiveWithColor(activity, layoutId, -1);
	}

	/**
	 * imgResId -1 with bgHeight 0 always takes the no-image branch, where color becomes the strip
	 * color.
	 */
	public static void setImmersiveWithColor(Activity activity, int layoutId, int color) {
		currentStatusBarColor = color;
		setImmersiveView(activity, layoutId, -1, 0);
	}

	public static void setImmersiveWithFlag(Activity activity, int layoutId, boolean flag) {
		setImmersiveContentView(activity, layoutId, -1, 0, flag);
	}

	/**
	 * 设置有背景图片的沉浸内容页
	 */
	public static void setImmersiveView(final Activity activity, final int layoutId, final int ResId, final int bgHeight) {
		// Always passes flag true, so in the image branch the content starts below the status bar.
		setImmersiveContentView(activity, layoutId, ResId, bgHeight, true);
	}

	/**
	 * 设置沉浸内容页
	 */
	public static void setImmersiveContentView(Activity activity, int layoutId, int imgResId, int bgHeight, boolean flag) {
		// The content frame receives the wrapper layout, and its parent receives the strip view.
		ViewGroup contentView = activity.findViewById(android.R.id.content);
		FrameLayout layout = new FrameLayout(activity);
		// Inflated without a parent, so llp replaces the layout's root params when it is added to
		// the wrapper.
		final View view = LayoutInflater.from(activity).inflate(layoutId, null);
		FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Either missing value selects the plain branch. For example, a valid imgResId with
		// bgHeight 0 still gets no image.
		if (bgHeight == 0 || imgResId == -1) {
			contentView.setBackgroundColor(Color.parseColor("#ffffff"));

			// When the feature is disabled or below API 19, the wrapper is dropped and the layout
			// is set the ordinary way, with no strip.
			if (isEnabled && Build.VERSION.SDK_INT >= 19) {
				if(isApiAtLeast23()) {
					int statusBarHeight = getStatusBarHeight(activity);
					// The strip is exactly status-bar tall and goes in as the first child of the
					// content frame's parent. setBottomBarDim and setBottomBarLight later recolor
					// that index-0 child.
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, statusBarHeight);
					ViewGroup group = (ViewGroup) contentView.getParent();
					View nav = new View(activity);
					// A set currentStatusBarColor wins. -1 falls back to statusBarColor on API 23
					// and up, otherwise to color_dedede.
					if (-1 != currentStatusBarColor) {
						nav.setBackgroundResource(currentStatusBarColor);
					}else {
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
							nav.setBackgroundResource(statusBarColor);
						}else {
							nav.setBackgroundResource(R.color.color_dedede);
						}
					}
					group.addView(nav, 0, lp);
				}
				// In this branch the inflated view fills the wrapper with no top margin.
				layout.addView(view, 0, llp);

			} else {
				activity.setContentView(layoutId);
				return;
			}
		} else {
			// Image branch: the inflated view is transparent so the image behind it shows through,
			// with white under both.
			view.setBackgroundColor(Color.TRANSPARENT);
			layout.setBackgroundColor(Color.WHITE);
			// The content is pushed below the status bar while the image still reaches under it.
			// For example, a 75 px status bar gives a 75 px top margin.
			if (flag && isApiAtLeast19()) {
				llp.topMargin = getStatusBarHeight(activity);
			}

			// 窗口内容延伸到透明状态栏下
			Window window = activity.getWindow();
			// The same window setup as applyImmersive, but not gated by isEnabled or the API 23
			// check.
			if (Build.VERSION.SDK_INT >= 21) {
				View decorView = window.getDecorView();
				int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
				decorView.setSystemUiVisibility(option);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.setStatusBarColor(Color.TRANSPARENT);
			} else {
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}


			ImageView imageView = new ImageView(activity);
			imageView.setId(IMG_BG_VIEW_ID);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// If decoding the image runs out of memory, the error is caught so the screen still
			// opens, with a black background in place of the image.
			try {
				imageView.setImageResource(imgResId);
			} catch (OutOfMemoryError error) {
				error.printStackTrace();
				imageView.setBackgroundColor(Color.parseColor("#000000"));
			}

			// Image height is bgHeight, or 175 dp in pixels when bgHeight is 0 (525 px at density
			// 3.0).
			FrameLayout.LayoutParams h = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, bgHeight == 0 ? ScreenUtils.dpToPx(activity, 175) : bgHeight);
			layout.addView(imageView, 0, h);
			// Index 0 then index 1 puts the image behind the content in FrameLayout drawing order.
			layout.addView(view, 1, llp);
		}

		// Inserted ahead of any existing children, which therefore draw above the wrapper.
		contentView.addView(layout, 0, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Swipe-back activities are handed the inflated view, not the wrapper.
		if (activity instanceof SwipeBackActivity) {
			((SwipeBackActivity) activity).addSwipebackView(view);
		}
	}

	/**
	 * Sets isEnabled back to true even when nothing is loaded. The blurred image only loads if the
	 * url is non-empty and the background ImageView exists.
	 */
	public static void loadImmersiveImage(Activity activity, String url, int defaultImgResId, int radius) {
		isEnabled = true;
		if (!TextUtils.isEmpty(url)) {
			ImageView imgView = (ImageView) activity.findViewById(IMG_BG_VIEW_ID);
			if (imgView != null) {
				GlideLoader.loadBlurredImage(activity,imgView,Uri.parse(url),radius,defaultImgResId);
			}
		}
	}

	/**
	 * True only after the image branch of setImmersiveContentView has run for this activity.
	 * applyImmersive then leaves the light status-bar flag off.
	 */
	public static boolean hasImmersiveImageView(Activity activity) {
		View mImmersiveImageView = activity.findViewById(IMG_BG_VIEW_ID);
		return (mImmersiveImageView != null);
	}

	public static boolean isApiAtLeast23() {
		return Build.VERSION.SDK_INT >= 23;
	}

	public static boolean isApiAtLeast19() {
		return Build.VERSION.SDK_INT >= 19;
	}

	/**
	 * 获得状态栏高度
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// Looks up the platform dimension by name. An id of 0 means it is absent, so the result
		// stays 0 and applyImmersive returns early.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static void setBottomBarDim(Activity activity) {
		// Recolors index 0 of the content frame's parent, where setImmersiveContentView places its
		// strip. Does nothing below API 23.
		ViewGroup contentView = activity.findViewById(android.R.id.content);
		if (isApiAtLeast23()) {
			ViewGroup group = (ViewGroup) contentView.getParent();
			if (null != group && group.getChildCount() > 0) {
				View statusBar = group.getChildAt(0);
				statusBar.setBackgroundResource(R.color.color_60000000);
			}
		}
	}

	public static void setBottomBarLight(Activity activity) {
		// Same lookup as setBottomBarDim, but restores the white resource that statusBarColor
		// starts with.
		ViewGroup contentView = activity.findViewById(android.R.id.content);
		if (isApiAtLeast23()) {
			ViewGroup group = (ViewGroup) contentView.getParent();
			if (null != group && group.getChildCount() > 0) {
				View statusBar = group.getChildAt(0);
				statusBar.setBackgroundResource(R.color.color_ffffff);
			}
		}
	}


	/**
	 * 获取NavigationBar的高度
	 */
	public static int getNavigationBarHeight(Activity activity){
		int result = 0;
		// The result is 0 unless hasNavigationBar reports a bar; otherwise it is the platform
		// navigation_bar_height dimension.
		if(hasNavigationBar(activity)){
			Resources res = activity.getResources();
			int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
			if (resourceId > 0) {
				result = res.getDimensionPixelSize(resourceId);
			}
		}
		return result;
	}

	/**
	 * 判断是否有NavigationBar
	 */
	public static boolean hasNavigationBar(Activity activity) {
		// android  6.0以下，直接返回false
		if(!isApiAtLeast23()){
			return false;
		}

		boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		// With neither a permanent menu key nor a hardware back key, a bar is assumed present
		// without measuring.
		if(!hasMenuKey && !hasBackKey){
			return true;
		}else{
			Display display = activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics realDisplayMetrics = new DisplayMetrics();

			//可能有虚拟按键的情况
			int realHeight ;
			int realWidth ;

			if(Build.VERSION.SDK_INT >= 17){
				//API  17以上用此方法
				display.getRealMetrics(realDisplayMetrics);
			}

			realHeight = realDisplayMetrics.heightPixels;
			realWidth = realDisplayMetrics.widthPixels;

			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);

			// If visiable screen height does not equals to real screen height, has navigation bar;
			int offSetHeight = realHeight - displayMetrics.heightPixels;
			int offSetWidth = realWidth - displayMetrics.widthPixels;

			return offSetHeight > 0 || offSetWidth > 0;
		}
	}

	public static void adjustForSoftInput(Activity activity){
		// Each call creates a new adjuster, and each attach adds another layout listener to the
		// view.
		SoftInputAdjuster softInputAdjuster = new SoftInputAdjuster();
		softInputAdjuster.attach(activity);
	}

	/**
	 * Resizes the first child of the content frame. When the visible frame is shorter than the
	 * root view by more than a quarter, that child's height is set to the visible height;
	 * otherwise it is set to originalHeight.
	 */
	public static class SoftInputAdjuster {


		/**
		 * First child of android.R.id.content. If the frame is empty this is null, and attach
		 * stops before registering anything.
		 */
		private View contentView;
		/**
		 * Last visible frame height seen. It starts at 0, so the first layout pass always adjusts.
		 */
		private int visibleHeight;
		private FrameLayout.LayoutParams contentParams;

		/**
		 * Screen height minus status-bar height, computed once in attach and restored when the
		 * shrink is small.
		 */
		private int originalHeight = 0;

		public void attach(Activity activity){
			FrameLayout rootView = activity.findViewById(android.R.id.content);
			View frameContentView = rootView.getChildAt(0);
			contentView = frameContentView;
			if(contentView == null)return;
			originalHeight = ScreenUtils.getScreenHeight(activity)-ImmersiveUtils.getStatusBarHeight(activity);
			contentView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							adjustContentHeight();
						}
					});
			// The listener fires only on a later layout pass, so contentParams is set by then. The
			// cast requires FrameLayout params.
			contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
		}

		private void adjustContentHeight() {
			int visibleHeight = getVisibleHeight();
			if (visibleHeight != this.visibleHeight) {
				int rootViewHeight = contentView.getRootView().getHeight();// rootView 是 content的父控件
				int heightDifference = rootViewHeight - visibleHeight;
				// For example, root 2400 and visible 1400 give a difference of 1000, which exceeds
				// 600, so the height becomes 1400. Visible 2300 gives 100, so originalHeight is
				// restored.
				if(heightDifference > (rootViewHeight / 4) ){
					contentParams.height = rootViewHeight-heightDifference;
				}else{
					contentParams.height = originalHeight;
				}
				contentView.requestLayout();
				// Stores the height so that repeat passes with an unchanged frame skip
				// requestLayout, which would otherwise trigger this listener again.
				this.visibleHeight = visibleHeight;
			}
		}

		private int getVisibleHeight() {
			Rect r = new Rect();
			contentView.getWindowVisibleDisplayFrame(r);
			// Height in pixels of the window area left uncovered by system UI or an overlaying
			// keyboard.
			return (r.bottom - r.top);
		}
	}
}
