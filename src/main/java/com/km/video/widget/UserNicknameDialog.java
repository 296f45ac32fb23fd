/*
 * Nickname dialog that inflates its layout in onCreate and exposes the input and both buttons as
 * public fields for callers. Dialog runs onCreate on first create or show, so those fields are
 * null before that.
 */
package com.km.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.km.video.R;

public class UserNicknameDialog extends Dialog {

    public EditText nicknameInput;
    public TextView cancelButton, okButton;

    public UserNicknameDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_dialog_user_nickname);
        nicknameInput = findViewById(R.id.et_nickname);
        cancelButton = findViewById(R.id.tv_cancel);
        okButton = findViewById(R.id.tv_ok);
        setCancelable(true);
    }
}
