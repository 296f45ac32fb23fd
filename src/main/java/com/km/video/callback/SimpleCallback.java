/*
 * Single no-argument callback to signal that some work has finished.
 */
package com.km.video.callback;

public interface SimpleCallback {
    void onDone();
}
