/*
 * Returns the trimmed body text for a successful response and null otherwise, and does not read
 * the body on failure.
 */
package com.km.video.parse;

import okhttp3.Response;

/**
 * 字符串响应解析器
 */

public class StringParser extends ResponseParser {

	@Override
	protected Object parseBody(Response response) throws Exception {
		return parseString(response);
	}

    /** 解析string */
    protected String parseString(Response response) throws Exception {
        return response.isSuccessful() ? response.body().string().trim() : null;
    }
}
