/*
 * Lifecycle events a request reports: start, cookie, success with code and result, error, finish.
 */
package com.km.video.net.callback;

import okhttp3.Call;

public interface ResultListener {

    void onStart();

    void onCookie(String cookie);

    void onSuccess(Call call, int code, Object result);

    void onError(Call call, Exception e);

    void onFinish();

}
