/*
 * Callbacks through which a DownloadTask reports start, byte progress, percent, finish and
 * failure.
 */
package com.km.video.ad.download;

public interface DownloadListener2{
    void onPercentChanged(int percent);
    void onProgress(int totalSize,int progress);
    public void onStart();
    public void onCancel();
    public void onFinish();
    public void onFail();
}
