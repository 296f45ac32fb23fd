/*
 * Wraps an AlertDialog that shows a title, a description and cancel and OK buttons. Fluent setters
 * let callers change the text and hide parts. The constructor inflates the content, wires both
 * buttons to this object and can hide the OK side straight away. show opens the dialog, installs
 * the content and sizes the window to 300dp. A click on either button reports to the
 * WarningListener and then cancels the dialog.
 */
package com.km.video.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.utils.ScreenUtils;
import com.km.video.utils.StringUtils;

@SuppressLint("NewApi")
public class WarningDialog implements View.OnClickListener{

	private Context context;
	public TextView descriptionView;
	public TextView titleView;
	public TextView okButton;
	public TextView cancelButton;
	AlertDialog dialog;
	View contentView;
	View horizontalDivider,verticalDivider;
	private boolean hideButtons;
	public WarningListener listener;

	public WarningDialog(Context context) {
		this(context, false);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public WarningDialog(Context context,boolean hideButton) {
		this.context = context;
		// This must be stored before initView, which reads it to decide whether to hide the OK
		// button.
		this.hideButtons = hideButton;
		initView(context);
	}
	
	public void initView(Context context){
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			dialog = new AlertDialog.Builder(context,R.style.dialog).create();
		} else {
			dialog = new AlertDialog.Builder(context).create();
		}
		contentView = View.inflate(context, R.layout.ys_dialog_warning, null);
		horizontalDivider = contentView.findViewById(R.id.view_hor);
		verticalDivider = contentView.findViewById(R.id.view_ver);
		descriptionView = (TextView) contentView.findViewById(R.id.tv_warning_description);
		titleView = (TextView) contentView.findViewById(R.id.tv_warning_title);
		okButton = (TextView) contentView.findViewById(R.id.tv_warning_ok);
		cancelButton = (TextView) contentView.findViewById(R.id.tv_warning_cancel);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		
		// Only the OK button and both dividers are hidden; the cancel button stays as the single
		// way out.
		if (hideButtons){
			horizontalDivider.setVisibility(View.GONE);
			verticalDivider.setVisibility(View.GONE);
			okButton.setVisibility(View.GONE);
		}
		
	}

	public WarningDialog setListener(WarningListener listener){
		this.listener = listener;
		return this;
	}

	// 只有内容、没有标题的对话框
	public WarningDialog setContent(String str){
		setDescription(str);
		// An empty title hides the title row and moves the description down, giving a content-only
		// dialog.
		setTitle("");
		return this;
	}

	// 左边按钮即取消按钮，空串保留默认文字
	public WarningDialog setLeftText(String str){
		if (!StringUtils.isEmptySequence(str)){
			cancelButton.setText(str);
		}
		return this;
	}

	// 右边按钮即确认按钮，空串保留默认文字
	public WarningDialog setRightText(String str){
		if (!StringUtils.isEmptySequence(str)){
			okButton.setText(str);
		}
		return this;
	}

	public WarningDialog hideAllButtons(){
		horizontalDivider.setVisibility(View.GONE);
		verticalDivider.setVisibility(View.GONE);
		okButton.setVisibility(View.GONE);
		return this;
	}

	public void setDescription(String str){
		descriptionView.setText(str);
	}

	public void setTitle(String str){
		if (!StringUtils.isEmptySequence(str)){
			titleView.setText(str);
		}else{
			// Once hidden, the title stays GONE even if a later call passes a non-empty string,
			// because that branch only sets the text.
			titleView.setVisibility(View.GONE);
			// The padding is in raw pixels, and it also zeroes the left, right and bottom padding
			// that the layout had set.
			descriptionView.setPadding(0,50,0,0);
		}
	}

	public void setCancelable(boolean flag) {
		dialog.setCanceledOnTouchOutside(flag);
		dialog.setCancelable(flag);
	}

	public void show() {
		if (context != null) {
			// Only OutOfMemoryError is caught, unlike UpdateDialog. Other exceptions from show()
			// reach the caller, and the content is installed only if the dialog really opened.
			boolean shown = true;
			try {
				dialog.show();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				shown = false;
			}
			if (shown) {
				dialog.setContentView(contentView);
				Window window = dialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.width = ScreenUtils.dpToPx(context,300);
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(lp);
			}
		}
	}

	public void dismiss() {
		// Unlike UpdateDialog.dismiss, exceptions here are not caught.
		dialog.dismiss();
	}

	public boolean isShowing(){
		return dialog.isShowing();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.tv_warning_cancel:
			if (listener != null){
				listener.onCancel();
			}
			// The listener is called before cancel, on the same path for both buttons.
			dialog.cancel();
			break;
		case R.id.tv_warning_ok:
			if (listener != null){
				listener.onConfirm();
			}
			dialog.cancel();
			break;
		default:break;
		}
	}

	public interface WarningListener{
		public void onConfirm();
		public void onCancel();
	}

}
