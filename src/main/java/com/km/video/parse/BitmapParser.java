/*
 * Decodes a successful response body into a Bitmap and returns null for a non-success status.
 */
package com.km.video.parse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import okhttp3.Response;

/**
 * Bitmap响应解析器
 */

public class BitmapParser extends ResponseParser {

	@Override
	protected Object parseBody(Response response) throws Exception {
		return decodeBitmap(response);
	}
	
	/** 转化Bitmap */
    protected Bitmap decodeBitmap(Response response) throws Exception {
    	Bitmap bitmap = null;
    	if (response.isSuccessful()) {
    		InputStream inputStream = null;
    		try {
    			inputStream = response.body().byteStream();
    			// Decode exceptions are printed and swallowed, so a failed decode also yields
    			// null. The stream is closed in either case.
    			bitmap = BitmapFactory.decodeStream(inputStream);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
			}
    	}
        return bitmap;
    }
}
