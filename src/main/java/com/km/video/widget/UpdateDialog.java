/*
 * Wraps an AlertDialog that shows an update description and version with an OK button and a close
 * icon. The constructor inflates the content and wires both clicks to this object. setData fills
 * in the text and the listener. show then opens the dialog, installs the content and sizes the
 * window. A click on either button reports to the listener first and then cancels the dialog.
 */
package com.km.video.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.video.R;
import com.km.video.utils.ScreenUtils;

@SuppressLint("NewApi")
public class UpdateDialog implements View.OnClickListener {

    AlertDialog dialog;
    View contentView;
    private TextView descriptionView;
    private TextView okButton;
    private ImageView closeButton;
    private Context context;
    public UpdateListener listener;
    private TextView versionView;
 
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public UpdateDialog(Context context) {
        this.context = context;
        initView(context);
    }

    public void initView(Context context) {
        // The AlertDialog.Builder constructor that takes a theme exists from API 11, so older
        // devices get the default theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            dialog = new AlertDialog.Builder(context, R.style.dialog).create();
        } else {
            dialog = new AlertDialog.Builder(context).create();
        }
        contentView = View.inflate(context, R.layout.ys_dialog_update, null);
        descriptionView = (TextView) contentView.findViewById(R.id.update_description);
        okButton = (TextView) contentView.findViewById(R.id.update_ok);
        closeButton = (ImageView) contentView.findViewById(R.id.iv_close);
        versionView = (TextView) contentView.findViewById(R.id.update_version);

        okButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }
 
    public void setCancelable(boolean flag) {
        dialog.setCanceledOnTouchOutside(flag);
        dialog.setCancelable(flag);
    }

    /**
     * Without a context nothing is shown; the context is only null if the caller passed null.
     */
    public void show() {
        if (context != null) {
            try {
                dialog.show();
                // The content and window size are applied after show(), once the dialog's window
                // exists.
                dialog.setContentView(contentView);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // The width is fixed at 280dp, for example 840 px at a density of 3. The height
                // wraps the content.
                lp.width = ScreenUtils.dpToPx(context, 280);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            } catch (Exception e) {
                // Any exception while showing or sizing is printed and swallowed, so the caller
                // gets no signal that the dialog did not appear.
                e.printStackTrace();
            }
        }
    }

    public void dismiss() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                if (listener != null) {
                    listener.onClose();
                }
                // The listener runs before cancel, so it can still read the dialog's state. cancel
                // also fires any cancel listener set on the AlertDialog.
                dialog.cancel();
                break;
            case R.id.update_ok:
                if (listener != null) {
                    listener.onUpdate();
                }
                dialog.cancel();
                break;
            default:
                break;
        }
    }

    /**
     * This replaces any listener set earlier. The description is parsed as HTML, and the version
     * is substituted into the update_version_title format string.
     */
    public void setData(String descriptionStr,String version, UpdateListener listener) {
        descriptionView.setText(Html.fromHtml(descriptionStr));
        versionView.setText(String.format(context.getString(R.string.update_version_title),version));
        this.setListener(listener);
    }
  
    public interface UpdateListener {
        void onUpdate();
          void onClose();
    }
}
