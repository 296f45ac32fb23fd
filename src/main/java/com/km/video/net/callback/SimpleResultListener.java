/*
 * Base listener that makes onStart, onFinish and onCookie no-ops and makes transform pass the
 * result through, leaving only onSuccess and onError to implement.
 */
package com.km.video.net.callback;

import okhttp3.Call;

public abstract class SimpleResultListener implements ResultListener {

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onCookie(String cookie) {
    }

    public Object transform(Call call, int code, Object result) {
        return result;
    }

    @Override
    public abstract void onSuccess(Call call, int code, Object result);

    @Override
    public abstract void onError(Call call, Exception e);

}
