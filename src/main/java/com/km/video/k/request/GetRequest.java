/*
 * Builds and sends GET requests. Chained setters fill the inherited fields, then enqueue or
 * execute2 folds params into the URL, applies headers and tag, and hands the request to a client
 * chosen from OkHttpHelper. Both send paths run the same steps: enqueue runs asynchronously with
 * the callback, while execute2 blocks and returns the Response.
 */
package com.km.video.k.request;

import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedHashMap;

import com.km.video.net.OkHttpHelper;
import com.km.video.net.callback.ResponseCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class GetRequest<T> extends BaseRequest<T> {
    /**
     * Runtime class name, used as the log tag.
     */
    private String logTag = this.getClass().getName();
    private boolean useAltClient = false;
    private boolean useDefaultClient = false;

    public GetRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public GetRequest setParams(LinkedHashMap<String, String> params) {
        this.params = params;
        return this;
    }

    /**
     * Creates the map on first use. A repeated key overwrites its earlier value but keeps its
     * original position.
     */
    public GetRequest addParam(String key, String value) {
        if (params == null)
            params = new LinkedHashMap<>();
        params.put(key, value);
        return this;
    }

    public GetRequest setHeaders(LinkedHashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public GetRequest addHeader(String key, String value) {
        if (headers == null)
            headers = new LinkedHashMap<>();
        headers.put(key, value);
        return this;
    }

    public GetRequest setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public GetRequest setUseAltClient(boolean useAltClient) {
        this.useAltClient = useAltClient;
        return this;
    }

    /**
     * Takes precedence over setUseAltClient: when true, the short-timeout client is built and
     * used, and useAltClient is ignored.
     */
    public GetRequest setUseDefaultClient(boolean useDefaultClient) {
        this.useDefaultClient = useDefaultClient;
        return this;
    }

    @Override
    public Call enqueue(Callback callback) {
        Call call = null;
        // With no URL, nothing is sent and null is returned. The callback gets no onStart, onError
        // or onFinish.
        if (TextUtils.isEmpty(url)) {
            Log.e(logTag, "enqueue request url is empty !");
            return call;
        }
        // A URL with neither "?" nor "&" gets a new query string; otherwise the pairs are appended
        // with "&". The result is stored back into url, so a later enqueue or execute2 on this
        // object starts from the extended URL.
        if (this.params != null && this.params.size() > 0) {
            if (!url.contains("&") && !url.contains("?")) {
                url = buildQueryUrl(url, params);
            } else {
                url = appendQueryParams(url, params);
            }
        }
        final Request.Builder builder = new Request.Builder().url(this.url);
        addHeaders(builder, headers);
        if (tag != null)
            builder.tag(tag);
        Log.e(logTag, "url : " + url);
        final Request request = builder.build();
        // onStart runs on the calling thread before the call is queued. The later ResponseCallback
        // events are posted to the main thread.
        if (callback instanceof ResponseCallback) {
            ((ResponseCallback) callback).onStart();
        }
        if (useDefaultClient)
            call = OkHttpHelper.createShortTimeoutClient().newCall(request);
        else
            call = OkHttpHelper.getClient(useAltClient).newCall(request);
        call.enqueue(callback);
        return call;
    }

    @Override
    public Response execute2() throws Exception {
        Response response = null;
        if (TextUtils.isEmpty(url)) {
            Log.e(logTag, "excute request url is empty !");
            return response;
        }
        if (this.params != null && this.params.size() > 0) {
            if (!url.contains("&") && !url.contains("?")) {
                url = buildQueryUrl(url, params);
            } else {
                url = appendQueryParams(url, params);
            }
        }
        final Request.Builder builder = new Request.Builder().url(this.url);
        addHeaders(builder, headers);
        if (tag != null)
            builder.tag(tag);
        final Request request = builder.build();
        Call call;
        if (useDefaultClient)
            call = OkHttpHelper.createShortTimeoutClient().newCall(request);
        else
            call = OkHttpHelper.getClient(useAltClient).newCall(request);
        // Blocks the calling thread. IO failures propagate to the caller as exceptions, and the
        // caller must close the returned Response.
        response = call.execute();
        return response;
    }

}
