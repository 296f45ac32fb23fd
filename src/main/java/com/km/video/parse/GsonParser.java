/*
 * Maps a JSON response onto the given class with Gson, after removing a top-level info field whose
 * value is not an object. Any exception or error during parsing returns null.
 */
package com.km.video.parse;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Response;

/**
 * 实体类响应解析器
 */

public class GsonParser extends ResponseParser {

	private final Class clazz;
    
    public GsonParser(Class clazz) {
        this.clazz = clazz;
    }
    
    @Override
	protected Object parseBody(Response response) {
    	try {
    		String data = response.body().string().trim();
			Log.e("info", "body : " + data);
			Log.e("info", "mClazz : " + clazz.getName());

    		// A body that is not a JSON object fails this cast, and the catch below turns that
    		// into a null result.
    		JsonObject mJsonObject = (JsonObject) new JsonParser().parse(data);
			// Only a non-object info is removed, and the JSON is re-serialized for Gson. An
			// object-valued info is kept and mapped normally.
			if (mJsonObject.has("info") && !mJsonObject.get("info").isJsonObject()) {
				/** 删除info节点后再解析 */
				mJsonObject.remove("info");
				data = mJsonObject.toString();
				Log.e("info", "删除info节点");
			}
			return new Gson().fromJson(data, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			Log.w("info", "--- 1 error ---");
		} catch (Error error) {
			error.printStackTrace();
			Log.w("info", "--- 2 error ---");
		}
    	return null;
    }
}
