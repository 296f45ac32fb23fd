/*
 * Builds and sends POST requests whose body is chosen from the set fields in a fixed order:
 * multiple files as multipart, then a string body, then a single file, then form-encoded params.
 * enqueue also picks a client from the useDefaultClient, gzip and useAltClient flags, in that
 * order of precedence. execute2 always sends params as a form and ignores the body, file and gzip
 * settings.
 */
package com.km.video.k.request;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.zip.GZIPOutputStream;

import com.km.video.net.OkHttpHelper;
import com.km.video.net.callback.ResponseCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostRequest extends BaseRequest {
    private final MediaType binaryType = MediaType.parse("application/octet-stream;charset=utf-8");
    private final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
    private final String logTag = this.getClass().getName();
    private boolean useAltClient = false;
    /**
     * On by default: a string body is gzip-compressed before sending unless gzip is set.
     */
    private boolean compress = true;
    private boolean useDefaultClient = false;
    /**
     * When set, the string body is sent uncompressed, and enqueue uses the client from
     * createGzipClient unless useDefaultClient is also set.
     */
    private boolean gzip = false;

    public PostRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public PostRequest setParams(LinkedHashMap<String, String> params) {
        this.params = params;
        return this;
    }

    public PostRequest addParam(String key, String value) {
        if (params == null)
            params = new LinkedHashMap<>();
        params.put(key, value);
        return this;
    }

    public PostRequest setHeaders(LinkedHashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public PostRequest addHeader(String key, String value) {
        if (headers == null)
            headers = new LinkedHashMap<>();
        headers.put(key, value);
        return this;
    }

    public PostRequest setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest setUseAltClient(boolean useAltClient) {
        this.useAltClient = useAltClient;
        return this;
    }

    public PostRequest setUseDefaultClient(boolean useDefaultClient) {
        this.useDefaultClient = useDefaultClient;
        return this;
    }

    public PostRequest setGzip(boolean gzip) {
        this.gzip = gzip;
        return this;
    }

    public PostRequest setFile(File file) {
        this.file = file;
        return this;
    }

    public PostRequest setFiles(LinkedList<File> files) {
        this.files = files;
        return this;
    }

    public PostRequest setBody(String body) {
        this.body = body;
        return this;
    }

    public PostRequest setCompress(boolean compress) {
        this.compress = compress;
        return this;
    }

    @Override
    public Call enqueue(Callback callback) {
        Call call = null;
        if (TextUtils.isEmpty(url)) {
            Log.e(logTag, "url can't be empty !");
            return call;
        }
        try {
            final Request.Builder builder = new Request.Builder().url(url);
            if (tag != null)
                builder.tag(tag);
            // Files take priority: when files is non-empty, the body, file and form paths are all
            // skipped.
            if (files != null && files.size() > 0) {
                // The multipart boundary is a fixed string rather than a generated one.
                final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder("xx--------------------------------------------------------------xx")
                        .setType(MultipartBody.FORM);
                for (int i = 0; i < files.size(); i++) {
                    RequestBody fileBody = RequestBody.create(binaryType, (File) files.get(i));
                    // Parts are numbered from 1, so three files are sent as fields file1, file2
                    // and file3, each with its field name as its file name. Params follow the
                    // files as plain fields.
                    bodyBuilder.addFormDataPart("file" + (i + 1), "file" + (i + 1), fileBody);
                }
                addMultipartFields(bodyBuilder, params);
                builder.post(bodyBuilder.build());
            } else if (!TextUtils.isEmpty(this.body)) {
                String jsonBody = body;
                // Compressed bytes travel as an ISO-8859-1 string, which maps each byte to one
                // char, so getBytes with the same charset restores them exactly. If gzipCompress
                // returns null, getBytes throws and the catch below returns null.
                if (compress && !gzip) {
                    jsonBody = gzipCompress(body);
                    builder.post(RequestBody.create(jsonType, jsonBody.getBytes("ISO-8859-1")));
                } else {
                    builder.post(RequestBody.create(jsonType, jsonBody));
                }
            } else if (file != null) {
                builder.post(RequestBody.create(binaryType, file));
            } else {
                // With no files, body or file, params (possibly none) become a form body, so an
                // empty POST is still sent.
                FormBody.Builder bodyBuilder = new FormBody.Builder();
                addFormFields(bodyBuilder, this.params);
                builder.post(bodyBuilder.build());
            }
            addHeaders(builder, headers);
            final Request request = builder.build();
            // onStart runs on the calling thread, and only once the body has been built without
            // error.
            if (callback instanceof ResponseCallback) {
                ((ResponseCallback) callback).onStart();
            }
            if (useDefaultClient)
                call = OkHttpHelper.createShortTimeoutClient().newCall(request);
            else if (gzip) {
                Log.e("nettest", "gzip test: isGzipPost");
                call = OkHttpHelper.createGzipClient().newCall(request);
            } else
                call = OkHttpHelper.getClient(useAltClient).newCall(request);
            call.enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
            call = null;
        }
        return call;
    }

    /**
     * Gzips the text, encoded with the platform default charset (UTF-8 on Android), and returns
     * the bytes as an ISO-8859-1 string so each char holds one byte. Returns null if compression
     * fails.
     */
    public static String gzipCompress(final String string) {
        String compressedString = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(os);
            gos.write(string.toString().getBytes());
            gos.flush();
            // close finishes the gzip stream by writing its trailer, so os holds the complete
            // output only after this call.
            gos.close();
            compressedString = os.toString("ISO-8859-1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return compressedString;
    }

    @Override
    public Response execute2() throws Exception {
        Response response;
        if (TextUtils.isEmpty(url)) {
            response = null;
            Log.e(logTag, "url can't be empty !");
            return response;
        }
        final Request.Builder builder = new Request.Builder().url(url);
        if (tag != null) builder.tag(tag);
        // Always builds a form body from params; body, file, files, compress and gzip have no
        // effect here.
        FormBody.Builder formBuilder = new FormBody.Builder();
        addFormFields(formBuilder, params);
        builder.post(formBuilder.build());
        addHeaders(builder, headers);
        final Request request = builder.build();
        if (useDefaultClient)
            response = OkHttpHelper.createShortTimeoutClient().newCall(request).execute();
        else
            response = OkHttpHelper.getClient(useAltClient).newCall(request).execute();
        return response;
    }

}
