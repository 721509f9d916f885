/*
 * Every POST goes through one static client. The target host is worked out again on each call, so
 * a change to the shoppingchat.server property applies to the next request.
 */
package com.garvalio.shoppingchat.tool;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求：所有接口都经由同一个AsyncHttpClient发出。
 * 设置了系统属性 shoppingchat.server（如 http://127.0.0.1:8080）时，请求地址的 scheme://host[:port]
 * 换成该值，路径和参数保留；未设置时按原地址请求。
 */
public class HttpTool {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(serverUrl(url), params, handler);
	}

	private static String serverUrl(String url) {
		String server = System.getProperty("shoppingchat.server");
		int start = url.indexOf("://");
		if (server == null || server.equals("") || start < 0) {
			return url;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		int end = start + 3;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		return server + url.substring(end);
	}
}
