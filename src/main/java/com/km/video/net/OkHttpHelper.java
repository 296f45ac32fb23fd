/*
 * Central static entry point for HTTP calls. It lazily builds and holds two shared OkHttpClient
 * instances: a plain one with 30-second timeouts and a disk-caching one. It also builds fresh
 * short-timeout and gzip-compressing clients on demand. Request methods copy a RequestParams
 * object's url, tag, params and headers into GetRequest or PostRequest builders, then either
 * enqueue them with a ResponseCallback (StringParser, GsonParser or BitmapParser) that forwards
 * events to a SimpleResultListener, or execute them synchronously and return the body text. Most
 * async methods first store the request's cache directory in the static cacheDir field, which is
 * read when the caching client is first built. Downloads derive a per-call client from the default
 * one, and cancelByTag walks that default client's dispatcher.
 */
package com.km.video.net;

import android.util.Log;

import com.km.video.net.callback.ResponseCallback;
import com.km.video.net.callback.SimpleResultListener;
import com.km.video.download.FileDownloadCallback;
import com.km.video.download.ProgressResponseBody;
import com.km.video.parse.BitmapParser;
import com.km.video.parse.GsonParser;
import com.km.video.parse.StringParser;
import com.km.video.k.request.GetRequest;
import com.km.video.k.request.PostRequest;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class OkHttpHelper {
    private static final String TAG = "OkHttpHelper";
    /**
     * Shared plain client. It is volatile so the unsynchronized null check in getClient sees a
     * client published by another thread. setClient replaces it and reset clears it.
     */
    private static volatile OkHttpClient defaultClient;
    /**
     * Shared disk-caching client. It stays null if initCacheClient could not create its directory.
     */
    private static volatile OkHttpClient cacheClient;

    /**
     * Disk cache limit: 1024 * 1024 * 100 = 104,857,600 bytes (100 MiB).
     */
    private static final long CACHE_SIZE = 1024 * 1024 * 100;
    /**
     * Seconds written into the rewritten Cache-Control max-age: 3 * 60 = 180, so a stored response
     * stays fresh for three minutes.
     */
    private static final long CACHE_MAX_AGE = 3 * 60;
    // 默认30秒
    private static final long CONNECT_TIMEOUT = 30;
    private static final long READ_TIMEOUT = 30;
    // 短超时 1秒
    private static final long SHORT_CONNECT_TIMEOUT = 1;
    /**
     * Used by createShortTimeoutClient and createGzipClient; SHORT_CONNECT_TIMEOUT also serves as
     * their write timeout.
     */
    private static final long SHORT_READ_TIMEOUT = 1;

    /**
     * Directory for the HTTP cache. The enqueue methods overwrite it from
     * RequestParams.getCacheDir(), but it is read only when the caching client is built, so later
     * changes do not move an existing cache.
     */
    private static String cacheDir = "";

    /**
     * Double-checked creation: getClient tests for null without a lock, and this re-check under
     * the class lock makes concurrent first callers share a single client.
     */
    private static OkHttpClient createDefaultClient() {
        synchronized (OkHttpHelper.class) {
            if (defaultClient == null) {
                defaultClient = new OkHttpClient.Builder()
                        .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                        .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                        .build();
            }
        }

        return defaultClient;
    }

    /**
     * Builds the caching client from whatever cacheDir holds at this moment. If the directory
     * cannot be created, cacheClient stays null, null is returned, and the next call tries again.
     */
    private static OkHttpClient createCacheClient() {
        synchronized (OkHttpHelper.class) {
            if (cacheClient == null)
                initCacheClient(cacheDir);
        }
        return cacheClient;
    }

    /**
     * Returns the caching client when alternative is true, otherwise the plain one, creating
     * either on first use.
     */
    public static OkHttpClient getClient(boolean alternative) {
        if (alternative)
            return cacheClient == null ? createCacheClient() : cacheClient;
        else
            return defaultClient == null ? createDefaultClient() : defaultClient;
    }

    /**
     * Builds a fresh client on every call, with nothing kept; connect, write and read each time
     * out after one second.
     */
    public static OkHttpClient createShortTimeoutClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(SHORT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(SHORT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(SHORT_READ_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Like createShortTimeoutClient, but every outgoing request body is gzip-compressed by
     * GzipRequestInterceptor; a new client is built on each call.
     */
    public static OkHttpClient createGzipClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(new GzipRequestInterceptor())   // 支持gzip压缩
                .connectTimeout(SHORT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(SHORT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(SHORT_READ_TIMEOUT, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Replaces the shared plain client. This also changes the dispatcher that cancelByTag searches
     * and the base used by both download methods. Passing null makes the next getClient(false)
     * rebuild the default.
     */
    public static void setClient(OkHttpClient client) {
        defaultClient = client;
    }

    private static void initCacheClient(String dirPath) {
        // A network interceptor sees responses coming from the server before Cache stores them, so
        // rewriting their headers here makes them cacheable for CACHE_MAX_AGE seconds whatever the
        // server sent.
        Interceptor cacheInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originResponse = chain.proceed(chain.request());
                return originResponse.newBuilder()
                        .removeHeader("Cache-Control")                                  //手动删除可能存在的响应头中的cache-control字段
                        .header("Cache-Control",
                                "public, max-age=" + CACHE_MAX_AGE)
                        .removeHeader("Pragma")
                        .build();
            }
        };
        File file = new File(dirPath);
        // The cache is attached only when the directory exists or can be created; otherwise no
        // client is built and cacheClient stays null.
        if (file.exists() || file.mkdirs()) {
            Cache requestCache = new Cache(file, CACHE_SIZE);
            cacheClient = new OkHttpClient.Builder()
                    .cache(requestCache)
                    .addNetworkInterceptor(cacheInterceptor)
                    .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                    .build();
        }
    }

    public static void enqueueRaw(RequestParams rp, SimpleResultListener callback) {
        // Stored before enqueueing so that, if the caching client is built while this request
        // runs, it uses this request's directory.
        OkHttpHelper.cacheDir = rp.getCacheDir();
        GetRequest<Object> request = new GetRequest<Object>();
        request.setUrl(rp.getUrl())
                .setTag(rp.getTag())
                .setUseAltClient(rp.isGzip())
                .setParams(rp.buildParams())
                .setHeaders(rp.buildHeaders())
                .enqueue(createRawCallback(callback));
    }

    public static void enqueueBytes(RequestParams rp, SimpleResultListener callback) {
        OkHttpHelper.cacheDir = rp.getCacheDir();
        GetRequest<Object> request = new GetRequest<Object>();
        request.setUrl(rp.getUrl())
                .setTag(rp.getTag())
                .setUseAltClient(rp.isGzip())
                .setParams(rp.buildParams())
                .setHeaders(rp.buildHeaders())
                .enqueue(createBytesCallback(callback));
    }

    /**
     * Plain asynchronous GET with the URL as its tag and no RequestParams, so params, headers and
     * cacheDir are left untouched.
     */
    public static void enqueueGet(String url, SimpleResultListener callback) {
        GetRequest<Object> request = new GetRequest<Object>();
        request.setUrl(url)
                .setTag(url)
                .enqueue(createRawCallback(callback));
    }

    public static void enqueuePost(String url, LinkedHashMap<String, String> params, SimpleResultListener callback) {
        PostRequest request = new PostRequest();
        request.setUrl(url)
                .setParams(params)
                .setTag(url)
                .enqueue(createRawCallback(callback));
    }

    /**
     * Blocking GET. It returns the body text on a 2xx status, and an empty string for any other
     * status or any exception, so an empty result can mean an empty body, an error status or an
     * exception.
     */
    public static String requestString(RequestParams rp) {
        try {
            GetRequest<String> request = new GetRequest<String>();
            Response response = request
                    .setUrl(rp.getUrl())
                    .setTag(rp.getTag())
                    .setUseAltClient(rp.isGzip())
                    .setParams(rp.buildParams())
                    .setHeaders(rp.buildHeaders())
                    .execute2();
            if (response.isSuccessful())
                return response.body().string();
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the still-open successful Response; the caller owns it and must read its body or
     * close it. Any failure gives null.
     */
    public static Response requestResponse(RequestParams rp) {
        try {
            GetRequest<String> request = new GetRequest<String>();
            Response response = request
                    .setUrl(rp.getUrl())
                    .setTag(rp.getTag())
                    .setUseAltClient(rp.isGzip())
                    .setParams(rp.buildParams())
                    .setHeaders(rp.buildHeaders())
                    .execute2();
            if (response.isSuccessful())
                return response;
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as requestString, but sent through PostRequest.
     */
    public static String requestFormString(RequestParams rp) {
        try {
            PostRequest request = new PostRequest();
            Response response = request
                    .setUrl(rp.getUrl())
                    .setTag(rp.getTag())
                    .setUseAltClient(rp.isGzip())
                    .setParams(rp.buildParams())
                    .setHeaders(rp.buildHeaders())
                    .execute2();
            if (response.isSuccessful())
                return response.body().string();
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Also passes gzip to setUseDefaultClient alongside setUseAltClient(rp.isGzip()); otherwise
     * behaves like requestFormString.
     */
    public static String requestFormStringGzip(RequestParams rp, boolean gzip) {
        try {
            PostRequest request = new PostRequest();
            Response response = request
                    .setUrl(rp.getUrl())
                    .setTag(rp.getTag())
                    .setUseDefaultClient(gzip)
                    .setUseAltClient(rp.isGzip())
                    .setParams(rp.buildParams())
                    .setHeaders(rp.buildHeaders())
                    .execute2();
            if (response.isSuccessful())
                return response.body().string();
            response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Unlike requestString, a non-2xx status returns the literal "error" while an exception
     * returns an empty string, so callers can tell the two apart.
     */
    public static String postString(String url, LinkedHashMap params) {
        try {
            PostRequest request = new PostRequest();
            Response response = request
                    .setUrl(url)
                    .setTag(url)
                    .setUseAltClient(false)
                    .setParams(params)
                    .execute2();
            if (response.isSuccessful())
                return response.body().string();
            else {
                response.close();
                return "error";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * GET counterpart of postString, with the same "error" and empty-string results.
     */
    public static String getString(String url) {
        try {
            GetRequest<String> request = new GetRequest<String>();
            Response response = request
                    .setUrl(url)
                    .setTag(url)
                    .setUseAltClient(false)
                    .execute2();
            if (response.isSuccessful())
                return response.body().string();
            else {
                response.close();
                return "error";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the body on a 2xx status and an empty string both for error statuses and for
     * exceptions.
     */
    public static String postFormString(String url, LinkedHashMap params, boolean gzip) {
        String data = "";
        try {
            PostRequest request = new PostRequest();
            Response response = request
                    .setUrl(url)
                    .setTag(url)
                    .setUseAltClient(false)
                    .setUseDefaultClient(gzip)
                    .setParams(params)
                    .execute2();
            if (response.isSuccessful())
                data = response.body().string();
            else
                response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Asynchronous form POST whose body is handed to the listener as parsed by createRawCallback's
     * StringParser.
     */
    public static void enqueueForm(RequestParams rp, SimpleResultListener callback) {
        OkHttpHelper.cacheDir = rp.getCacheDir();
        PostRequest request = new PostRequest();
        request.setUrl(rp.getUrl())
                .setTag(rp.getTag())
                .setUseAltClient(rp.isGzip())
                .setParams(rp.buildParams())
                .setHeaders(rp.buildHeaders())
                .enqueue(createRawCallback(callback));
    }

    /**
     * Sends param through setBody and uses buildGzipHeaders, which also leaves a Content-Encoding
     * entry in rp's header map.
     */
    public static void enqueueFormBody(RequestParams rp, String param, SimpleResultListener callback) {
        OkHttpHelper.cacheDir = rp.getCacheDir();
        PostRequest request = new PostRequest();
        request.setUrl(rp.getUrl())
                .setTag(rp.getTag())
                .setUseAltClient(rp.isGzip())
                .setParams(rp.buildParams())
                .setHeaders(rp.buildGzipHeaders())
                .setBody(param)
                .enqueue(createRawCallback(callback));
    }

    /**
     * Same as enqueueFormBody, but with setCompress(false) on the request.
     */
    public static void enqueueFormBodyNoGzip(RequestParams rp, String param, SimpleResultListener callback) {
        OkHttpHelper.cacheDir = rp.getCacheDir();
        PostRequest request = new PostRequest();
        request.setUrl(rp.getUrl())
                .setTag(rp.getTag())
                .setUseAltClient(rp.isGzip())
                .setParams(rp.buildParams())
                .setHeaders(rp.buildGzipHeaders())
                .setBody(param)
                .setCompress(false)
                .enqueue(createRawCallback(callback));
    }

    /**
     * Same as enqueueFormBodyNoGzip plus setGzip(true); how the two flags combine is decided
     * inside PostRequest.
     */
    public static void enqueueFormBodyGzip(RequestParams rp, String param, SimpleResultListener callback) {
        OkHttpHelper.cacheDir = rp.getCacheDir();
        PostRequest request = new PostRequest();
        request.setUrl(rp.getUrl())
                .setTag(rp.getTag())
                .setUseAltClient(rp.isGzip())
                .setParams(rp.buildParams())
                .setHeaders(rp.buildGzipHeaders())
                .setBody(param)
                .setGzip(true)
                .setCompress(false)
                .enqueue(createRawCallback(callback));
    }

    /**
     * GET whose body is parsed by GsonParser into clazz and then passed through the listener's
     * transform.
     */
    public static void enqueueTyped(RequestParams rp, final Class clazz, SimpleResultListener callback) {
        OkHttpHelper.cacheDir = rp.getCacheDir();
        GetRequest<Object> request = new GetRequest<Object>();
        request.setUrl(rp.getUrl())
                .setTag(rp.getTag())
                .setUseAltClient(rp.isGzip())
                .setParams(rp.buildParams())
                .setHeaders(rp.buildHeaders())
                .enqueue(createTypedCallback(callback, clazz));
    }

    public static void enqueueTypedForm(RequestParams rp, final Class clazz, SimpleResultListener callback) {
        OkHttpHelper.cacheDir = rp.getCacheDir();
        PostRequest request = new PostRequest();
        request.setUrl(rp.getUrl())
                .setTag(rp.getTag())
                .setUseAltClient(rp.isGzip())
                .setParams(rp.buildParams())
                .setHeaders(rp.buildHeaders())
                .enqueue(createTypedCallback(callback, clazz));
    }

    /**
     * Attaches one file with setFile; the response is parsed into clazz in the same way as
     * enqueueTypedForm.
     */
    public static void uploadFile(RequestParams rp, final Class clazz, File file, SimpleResultListener callback) {
        OkHttpHelper.cacheDir = rp.getCacheDir();
        PostRequest request = new PostRequest();
        request.setUrl(rp.getUrl())
                .setTag(rp.getTag())
                .setUseAltClient(rp.isGzip())
                .setParams(rp.buildParams())
                .setHeaders(rp.buildHeaders())
                .setFile(file)
                .enqueue(createTypedCallback(callback, clazz));
    }

    /**
     * Multi-file variant of uploadFile; the list is handed to setFiles.
     */
    public static void uploadFiles(RequestParams rp, final Class clazz, LinkedList<File> files, SimpleResultListener callback) {
        OkHttpHelper.cacheDir = rp.getCacheDir();
        PostRequest request = new PostRequest();
        request.setUrl(rp.getUrl())
                .setTag(rp.getTag())
                .setUseAltClient(rp.isGzip())
                .setParams(rp.buildParams())
                .setHeaders(rp.buildHeaders())
                .setFiles(files)
                .enqueue(createTypedCallback(callback, clazz));
    }

    /**
     * A null url is only logged, so callback is never invoked in that case.
     */
    public static void downloadFile(final String url, final FileDownloadCallback callback) {
        if (url == null) {
            Log.e(TAG, "downloadFile url is null");
            return;
        }
        Request request = new Request.Builder()
                .tag(url)
                .url(url)
                .build();

        // newBuilder shares the default client's dispatcher and connection pool, so this per-call
        // client is cheap to create and its call is visible to cancelByTag. The network
        // interceptor swaps in a ProgressResponseBody so callback observes progress while the body
        // is read.
        OkHttpClient okHttpClient = getClient(false).newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());
                        return originalResponse.newBuilder()
                                .body(new ProgressResponseBody(originalResponse.body(), callback))
                                .build();
                    }
                })
                .build();
        // callback also serves as the OkHttp Callback, so it receives the response or failure of
        // this call.
        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * url must be non-null; there is no check here. With startPos=0 and endPos=0 no Range header
     * is sent. With startPos=100 and endPos=0 it sends bytes=100- (to the end). With startPos=100
     * and endPos=199 it sends bytes=100-199, which is 100 bytes.
     */
    public static void downloadRange(final String url, final long startPos, final long endPos, final FileDownloadCallback callback) {
        Request request = null;
        // Range, bytes=startPos-endPos
        if (endPos == 0 && startPos == 0)
            request = new Request.Builder()
                    .tag(url)
                    .url(url)
                    .build();
        else
            request = new Request.Builder()
                    .addHeader("RANGE", "bytes=" + startPos + "-" + (endPos == 0 ? "" : String.valueOf(endPos)))
                    .tag(url)
                    .url(url)
                    .build();

        OkHttpClient okHttpClient = getClient(false).newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());
                        return originalResponse.newBuilder()
                                .body(new ProgressResponseBody(originalResponse.body(), callback))
                                .build();
                    }
                })
                .build();
        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * tag must not be null, because equals is called on it. Only the default client's dispatcher
     * is searched: download clients made with newBuilder share it, but the caching client and
     * clients from createShortTimeoutClient or createGzipClient have their own dispatchers and are
     * not reached.
     */
    public static void cancelByTag(Object tag) {
        Dispatcher dispatcher = getClient(false).dispatcher();
        // Both queued and running calls are scanned, so a matching call is cancelled whether or
        // not it has started.
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Drops both shared clients so the next getClient call rebuilds them; the caching client is
     * then rebuilt from the current cacheDir. Calls already in flight keep running on the old
     * clients.
     */
    public static void reset() {
        defaultClient = null;
        cacheClient = null;
    }

    /**
     * Adapter used by the typed and upload methods. GsonParser(clazz) turns the body into an
     * object, transform lets the listener replace that object, and each lifecycle event is
     * forwarded only when listener is non-null. With a null listener, transform returns the parsed
     * object unchanged.
     */
    private static ResponseCallback createTypedCallback(final SimpleResultListener listener
            , final Class clazz) {
        return new ResponseCallback(new GsonParser(clazz)) {
            @Override
            public void onStart() {
                if (listener != null)
                    listener.onStart();
            }

            @Override
            public void onSuccess(Call call, int code, Object response) {
                if (listener != null)
                    listener.onSuccess(call, code, response);
            }

            @Override
            public Object transform(Call call, int code, Object response) {
                return listener != null ? listener.transform(call, code, response) : response;
            }

            @Override
            public void onError(Call call, Exception e) {
                if (listener != null)
                    listener.onError(call, e);
            }

            @Override
            public void onFinish() {
                if (listener != null)
                    listener.onFinish();
            }

            @Override
            public void onCookie(String cookie) {
                if (listener != null)
                    listener.onCookie(cookie);
            }
        };
    }

    /**
     * Adapter with StringParser. Unlike createTypedCallback, its transform always returns the
     * parsed value unchanged and never consults the listener.
     */
    private static ResponseCallback createRawCallback(final SimpleResultListener listener) {
        return new ResponseCallback(new StringParser()) {
            @Override
            public void onStart() {
                if (listener != null)
                    listener.onStart();
            }

            @Override
            public void onSuccess(Call call, int code, Object response) {
                if (listener != null)
                    listener.onSuccess(call, code, response);
            }

            @Override
            public Object transform(Call call, int code, Object response) {
                return response;
            }

            @Override
            public void onError(Call call, Exception e) {
                if (listener != null)
                    listener.onError(call, e);
            }

            @Override
            public void onFinish() {
                if (listener != null)
                    listener.onFinish();
            }

            @Override
            public void onCookie(String cookie) {
                if (listener != null)
                    listener.onCookie(cookie);
            }
        };
    }

    /**
     * Adapter with BitmapParser, used by enqueueBytes; its transform also returns the parsed value
     * unchanged.
     */
    private static ResponseCallback createBytesCallback(final SimpleResultListener listener) {
        return new ResponseCallback(new BitmapParser()) {
            @Override
            public void onStart() {
                if (listener != null)
                    listener.onStart();
            }

            @Override
            public void onSuccess(Call call, int code, Object response) {
                if (listener != null)
                    listener.onSuccess(call, code, response);
            }

            @Override
            public Object transform(Call call, int code, Object response) {
                return response;
            }

            @Override
            public void onError(Call call, Exception e) {
                if (listener != null)
                    listener.onError(call, e);
            }

            @Override
            public void onFinish() {
                if (listener != null)
                    listener.onFinish();
            }

            @Override
            public void onCookie(String cookie) {
                if (listener != null)
                    listener.onCookie(cookie);
            }
        };
    }

    /**
     * Re-encodes each request body with gzip before sending and labels it with Content-Encoding.
     * It expects a request that has a body, because gzipBody calls contentType and writeTo on it.
     */
    static class GzipRequestInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();

            // The original verb is passed back to method() so that only the body is swapped.
            Request comRequest = originalRequest.newBuilder()
                    .header("Content-Encoding", "gzip, deflate")
                    .method(originalRequest.method(),
                            gzipBody(originalRequest.body()))
                    .build();

            return chain.proceed(comRequest);
        }

        /**
         * Wraps body lazily: nothing is compressed until OkHttp calls writeTo while sending.
         */
        private RequestBody gzipBody(final RequestBody body) {
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                // Returning -1 leaves the request without a Content-Length, so OkHttp streams it
                // with chunked transfer encoding.
                @Override
                public long contentLength() {
                    // We don't know the compressed length in advance!
                    return -1;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    // Body bytes are buffered and then deflated by GzipSink into the real request
                    // sink.
                    BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));

                    Log.e("gex", "gzip test; " + gzipSink.buffer().toString());
                    Log.e("gex", "gzip test; " + new GzipSink(sink).toString());
                    body.writeTo(gzipSink);
                    // Closing finishes the deflate stream and writes the gzip trailer; without it
                    // the server would receive a truncated stream.
                    gzipSink.close();
                }
            };
        }
    }
}
