/*
 * Dialog with two option rows, their icons and a cancel text, all exposed as public fields once
 * onCreate inflates the layout. Because Dialog runs onCreate on first create or show, callers must
 * wire listeners after that; setCancelable(true) lets the back key close it.
 */
package com.km.video.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.km.video.R;

public class UserSexDialog extends Dialog {

    public RelativeLayout manLayout, womanLayout;
    public ImageView manIcon, womanIcon;
    public TextView cancelText;

    public UserSexDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ys_dialog_user_sex);
        manLayout = findViewById(R.id.rl_sex_man);
        womanLayout = findViewById(R.id.rl_sex_woman);
        manIcon = findViewById(R.id.iv_sex_man);
        womanIcon = findViewById(R.id.iv_sex_woman);
        cancelText = findViewById(R.id.tv_cancel);
        setCancelable(true);
    }
}
