/*
 * Wraps an AlertDialog that shows a fixed warning layout with cancel and continue buttons, and
 * reports each tap to one MobileWarningListener. The dialog and its content view are built once in
 * the constructor. show() must display the dialog before it sets the content view and window
 * width. Cancel dismisses the dialog and then notifies the listener; continue only notifies it and
 * leaves the dialog open.
 */
package com.km.video.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.utils.ScreenUtils;

public class MobileWarningDialog implements View.OnClickListener{
    
    private Context context;
    View contentView;
    AlertDialog dialog;
    private MobileWarningListener listener;
    
    private TextView continueBtn;
    private TextView cancelBtn;
    
    public MobileWarningDialog(Context context) {
        this.context = context;
        initDialog();
    }
    
    public void initDialog() {
        // The Builder constructor that takes a theme exists from API level 11, so older releases
        // fall back to the default theme.
        if (Build.VERSION.SDK_INT > 10) {
            dialog = new android.app.AlertDialog.Builder(context, R.style.dialog).create();
        }else {
            dialog = new android.app.AlertDialog.Builder(context).create();
        }
        
        contentView = LayoutInflater.from(context).inflate(R.layout.ys_dialog_mobile_warning, null);
        cancelBtn = (TextView) contentView.findViewById(R.id.mobile_warning_cancle_btn);
        continueBtn = (TextView) contentView.findViewById(R.id.mobile_warning_continue_btn);
        
        cancelBtn.setOnClickListener(this);
        continueBtn.setOnClickListener(this);
        
        // The back key can also close the dialog; that path does not call onCancel.
        dialog.setCancelable(true);
    }
    
    
    public void setListener(MobileWarningListener listener) {
        this.listener = listener;
    }

    public void dismiss(){
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    
    /**
     * Does nothing when no context was given.
     */
    public void show() {
        if(context == null)
            return;
        dialog.show();
        // The content is set after show() so it replaces the alert's own content; the window is
        // then fixed at 250 dp wide with wrapped height.
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ScreenUtils.dpToPx(context, 250);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.mobile_warning_cancle_btn:
            dialog.dismiss();
            if(listener != null)
                listener.onCancel();
            break;
        // Continue leaves the dialog open, so the listener decides whether to call dismiss().
        case R.id.mobile_warning_continue_btn:
            if (listener != null) {
                listener.onContinueClick();
            }
            break;
        default:
            break;
        }
    }
    
    public interface MobileWarningListener {
        /**
         * 点击继续
         */
        void onContinueClick();
        /**
         * 点击关闭
         */
        void onCancel();
    }

}
