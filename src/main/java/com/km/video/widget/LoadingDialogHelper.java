/*
 * Shows one loading overlay by adding an inflated FrameLayout to the activity's content view, and
 * removes it again. The overlay and its parent live in static fields shared by all callers. show()
 * first dismisses any overlay already present, inflates a new one if needed, sets the message,
 * attaches it and hides the soft keyboard. dismiss() removes the overlay and clears both fields,
 * and a detach listener clears them too if the overlay leaves its window some other way.
 */
package com.km.video.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.km.video.R;

/**
 * 加载提示层帮助类
 * 
 */
public class LoadingDialogHelper {
	private static FrameLayout loadingLayout;
	private static ViewGroup contentParent;
	/**
	 * Tag marking the overlay so isShowing can find it among the content view's children.
	 */
	private static String TAG_KEY = "tag_frame_layout";

	public static void show(Activity context, String text) {
		if (context != null) {
			// 先移除已显示的提示层，dismiss会清空loadingLayout，需在重新创建之前执行
			if (LoadingDialogHelper.isShowing()) {
				LoadingDialogHelper.dismiss();
			}

			if (loadingLayout == null) {
				loadingLayout = (FrameLayout) context
						.getLayoutInflater()
						.inflate(R.layout.ys_dialog_loading, null);
				loadingLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
					@Override
					public void onViewAttachedToWindow(View v) {
					}

					@Override
					public void onViewDetachedFromWindow(View v) {
						// State is cleared only if the detached view is still the current overlay,
						// so an older overlay detaching late does not wipe a newer one's
						// references.
						if (loadingLayout == v) {
							loadingLayout = null;
							contentParent = null;
						}
					}
				});
			}
			TextView deleteMsg = (TextView) loadingLayout
					.findViewById(R.id.id_tv_loadingmsg);
			// A null text keeps the layout's default message.
			if (text != null)
				deleteMsg.setText(text);

			loadingLayout.setTag(TAG_KEY);
			contentParent = findContentView(context);
			if (contentParent != null) {
				contentParent.addView(loadingLayout);

				// A failure while hiding the keyboard is printed and ignored; the overlay stays
				// attached.
				try {
					InputMethodManager imm  =  (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
			        if(imm.isActive()){
			        	if(context.getCurrentFocus()!=null){
			        		imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(),0);
			        	}
			        }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static void dismiss() {
		if (loadingLayout != null && contentParent != null) {
			contentParent.removeView(loadingLayout);
			loadingLayout = null;
			contentParent = null;
		}
	}

	private static ViewGroup findContentView(Activity activity) {
		if (activity == null) {
			return null;
		}
		return (ViewGroup) activity.findViewById(android.R.id.content);

	}

	/**
	 * Scans the saved parent's children for the tag; returns false when no parent is saved.
	 */
	public static boolean isShowing() {
		boolean isShowing = false;
		if (contentParent != null) {
			for (int i = 0; i < contentParent.getChildCount(); i++) {
				if (contentParent.getChildAt(i).getTag() != null
						&& contentParent.getChildAt(i).getTag().equals(TAG_KEY))
					return true;
			}
		}
		return isShowing;

	}
}
