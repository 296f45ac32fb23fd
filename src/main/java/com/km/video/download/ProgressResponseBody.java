/*
 * Wraps a response body so that reading it reports the running byte count to a ProgressListener.
 * Content type and length come from the wrapped body.
 */
package com.km.video.download;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 进度响应体
 */

public class ProgressResponseBody extends ResponseBody {

	private ResponseBody body;
	private ProgressListener listener;
	private BufferedSource bufferedSource;
	
	public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
		this.body = responseBody;
		this.listener = listener;
	}
	
	@Override
	public MediaType contentType() {
		return body.contentType();
	}

	@Override
	public long contentLength() {
		return body.contentLength();
	}

	@Override
	public BufferedSource source() {
		// The wrapped source is built once and cached, so a single ForwardingSource keeps the byte
		// count across all reads.
		if (bufferedSource == null) {
			bufferedSource = Okio.buffer(wrapSource(body.source()));
		}
		return bufferedSource;
	}
	
	private Source wrapSource(Source source) {
		return new ForwardingSource(source) {
			long totalBytes = 0;
			@Override
			public long read(Buffer sink, long byteCount) throws IOException {
				long bytesRead = super.read(sink, byteCount);
				// End of stream (-1) adds nothing and sets done. Example: reads of 4096 and 904
				// then -1 report 4096, 5000, then 5000 with done true.
				totalBytes += bytesRead != -1 ? bytesRead : 0;
				listener.onProgress(totalBytes, body.contentLength(), bytesRead == -1);
				return bytesRead;
			}
		};
	}
}
