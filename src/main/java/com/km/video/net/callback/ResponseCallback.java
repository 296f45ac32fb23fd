/*
 * Adapts OkHttp's Callback to a result-oriented interface. The response is parsed and transformed
 * on OkHttp's worker thread. Then onCookie, onSuccess or onError, and onFinish are delivered on
 * the main thread through a Handler. Requests call onStart themselves before queuing.
 */
package com.km.video.net.callback;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import com.km.video.parse.ResponseParser;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class ResponseCallback implements Callback {

    /**
     * Bound to the main looper, so every posted callback runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ResponseParser parser;
    private static final String COOKIE_HEADER = "Set-Cookie";

    public ResponseCallback(final ResponseParser okParser) {
        if (okParser == null) {
            throw new IllegalArgumentException("okParser can't be null");
        }
        parser = okParser;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        // Network failures skip onCookie and go straight to onError, then onFinish.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onError(call, e);
                onFinish();
            }
        });
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        try {
            // The cookie header is read first, and getCode is called only after parse has run.
            final String cookie = response.header(COOKIE_HEADER);
            Object object = parser.parse(response);
            final int code = parser.getCode();
            if (response.request().url().url().toString().contains("cate=tj")) {
                Log.e("OkCallBack", "cacheData : " + response.cacheResponse());
                Log.e("OkCallBack", "netData : " + response.networkResponse());
            }
            // transform runs here on the worker thread, not on the main thread.
            final Object result = transform(call, code, object);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onCookie(cookie);
                    // Success needs an HTTP 2xx status, a non-null transformed result, and a
                    // result whose text is not "load file error!". Anything else reports onError
                    // with the parser code as the message, for example "500". The body is closed
                    // first on both paths, so onSuccess cannot read it.
                    if (response.isSuccessful() && result != null && !result.toString().equals("load file error!")) {
                        response.body().close();
                        onSuccess(call, code, result);
                        onFinish();
                    } else {
                        response.body().close();
                        onError(call, new Exception(Integer.toString(code)));
                        onFinish();
                    }
                }
            });
        } catch (final Exception ex) {
            ex.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onError(call, ex);
                    onFinish();
                }
            });
        }
    }

    public abstract void onStart();

    public abstract void onCookie(String cookie);

    public abstract void onSuccess(Call call, int code, Object result);

    public abstract void onError(Call call, Exception e);

    public abstract Object transform(Call call, int code, Object result);

    public abstract void onFinish();

}
