/*
 * Dialog that inflates a brief-entry layout in onCreate and exposes the edit field and the cancel
 * and OK views as public fields. The fields stay null until onCreate has run, so callers attach
 * listeners or read text only after the dialog has been created or shown.
 */
package com.km.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.km.video.R;

public class UserBriefDialog extends Dialog {

	public EditText briefEdit;
	public TextView cancelView, okView;

	public UserBriefDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ys_dialog_user_brief);
		briefEdit = (EditText) findViewById(R.id.et_brief);
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		okView = (TextView) findViewById(R.id.tv_ok);

		// Back presses are allowed to close the dialog.
		setCancelable(true);
	}

}
