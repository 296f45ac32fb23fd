/*
 * Callbacks an image picker uses for options, launching activities and outcomes.
 */
package com.km.video.image;

import android.content.Intent;
import android.net.Uri;

public interface PickerCallback {
    ImageConfig getOptions();
    void startForResult(Intent intent, int requestCode);
    void onError(String error);
    void onPicked(Uri uri);
    void onCropped(Uri uri);
    void onCancel();
}
