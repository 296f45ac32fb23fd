/*
 * Shared state and helpers for building OkHttp requests. Subclasses fill url, params, headers,
 * body and file fields through their setters. They then use these helpers to turn the maps into
 * request headers, form or multipart fields, or a query string before sending with enqueue or
 * execute2.
 */
package com.km.video.k.request;

import android.text.TextUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<T> {
    protected String url;
    protected LinkedHashMap<String, String> params;
    protected LinkedHashMap<String, String> headers;
    /**
     * Posting
     */
    protected String body;
    /**
     * uploading a single file
     */
    protected File file;
    /**
     * uploading multiple files
     */
    protected LinkedList<File> files;
    protected Object tag;

    public abstract Call enqueue(Callback callback);

    /**
     * Blocking variant of enqueue. It is declared package-private here, and the subclasses widen
     * it to public.
     */
    abstract Response execute2() throws Exception;

    /**
     * Builds a fresh Headers set from the map and installs it with builder.headers, which replaces
     * any headers already on the builder. A null or empty map returns early and leaves the builder
     * untouched.
     */
    protected void addHeaders(Request.Builder builder, LinkedHashMap<String, String> headers) {
        final Headers.Builder headersBuilder = new Headers.Builder();
        if (headers == null || headers.isEmpty()) {
            return;
        }
        for (String key : headers.keySet()) {
            // set drops any earlier User-Agent value, matched ignoring case, so only one survives.
            // Other names use add, which keeps repeated names.
            if (key.equals("User-Agent")) {
                headersBuilder.set("User-Agent", headers.get(key));
            } else {
                headersBuilder.add(key, headers.get(key));
            }
        }
        builder.headers(headersBuilder.build());
    }

    protected void addFormFields(FormBody.Builder builder, LinkedHashMap<String, String> formMap) {
        if (formMap == null || formMap.isEmpty()) {
            return;
        }
        for (String key : formMap.keySet()) {
            String value = formMap.get(key);
            // A missing value or the literal text "null" is sent as an empty field, so {id=null}
            // posts id= with nothing after it.
            if (TextUtils.isEmpty(value) || "null".equals(value)) {
                builder.add(key, "");
            } else {
                builder.add(key, formMap.get(key));
            }
        }
    }

    protected void addMultipartFields(MultipartBody.Builder bodyBuilder, LinkedHashMap<String, String> paramsMap) {
        if (paramsMap == null || paramsMap.isEmpty()) {
            return;
        }
        for (String key : paramsMap.keySet()) {
            String value = paramsMap.get(key);
            if (TextUtils.isEmpty(value) || "null".equals(value)) {
                bodyBuilder.addFormDataPart(key, "");
            } else {
                bodyBuilder.addFormDataPart(key, paramsMap.get(key));
            }
        }
    }

    protected String buildQueryUrl(String url, LinkedHashMap<String, String> params) {
        final StringBuilder builder = new StringBuilder();
        builder.append(url + "?");
        if (params == null || params.isEmpty()) {
            return builder.deleteCharAt(builder.length() - 1).toString();
        }
        for (String key : params.keySet()) {
            builder.append(key)
                    .append("=").append(params.get(key)).append("&");
        }
        return builder.deleteCharAt(builder.length() - 1).toString();
    }

    /**
     * For URLs that already carry a query, each pair is prefixed with "&", so "h?x=1" with {a=1}
     * becomes "h?x=1&a=1".
     */
    protected String appendQueryParams(String url, LinkedHashMap<String, String> params) {
        final StringBuilder builder = new StringBuilder();
        builder.append(url);
        if (params == null || params.isEmpty()) {
            return builder.toString();
        }
        for (String key : params.keySet()) {
            builder.append("&").append(key)
                    .append("=").append(params.get(key));
        }
        return builder.toString();
    }
}
