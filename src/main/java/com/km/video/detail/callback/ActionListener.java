/*
 * Two no-argument callbacks that report whether an action was confirmed or cancelled.
 */
package com.km.video.detail.callback;

public interface ActionListener {

    void onConfirm();

    void onCancel();
}
