package com.km.video.parse;

import okhttp3.Response;

/**
 * 响应解析器实现抽象类
 */

public abstract class ResponseParser {

	protected int code;

	/**
	 * 记录响应码,返回解析后的响应体
	 * @param response 响应
	 * @return Object 响应体
	 * @throws Exception
	 */
	public Object parse(Response response) throws Exception {
		// The code is recorded before parsing, so getCode holds it even if parseBody throws.
		code = response.code();
		return parseBody(response);
    }
	
	/** 获取响应码 */
	public int getCode() {
		return code;
	}
	
	/** 解析响应体抽象方法 */
	protected abstract Object parseBody(Response response) throws Exception;
    
}
