/*
 * Callback pair for a choice that is either confirmed or cancelled.
 */
package com.km.video.widget;

public interface OnActionListener {
    void onConfirm();

    void onCancel();
}
