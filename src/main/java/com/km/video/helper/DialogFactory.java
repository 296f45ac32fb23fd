/*
 * Builds a WarningDialog, fills its title, description and both button labels, sets its listener
 * and shows it.
 */
package com.km.video.helper;

import android.content.Context;

import com.km.video.widget.WarningDialog;

/**
 * 统一创建并显示提示对话框
 */
public class DialogFactory {

    /**
     * 标题为空时不显示标题；hideButton 为 true 时只保留取消按钮
     */
    public static WarningDialog createDialog(Context context, boolean hideButton, String title, String description,
                                             String okText, String cancelText, WarningDialog.WarningListener listener) {
        WarningDialog dialog = new WarningDialog(context, hideButton);
        dialog.setTitle(title);
        dialog.setDescription(description);
        dialog.okButton.setText(okText);
        dialog.cancelButton.setText(cancelText);
        dialog.setListener(listener);
        // The dialog is returned already showing, so callers can keep it to dismiss it later.
        dialog.show();
        return dialog;
    }
}
