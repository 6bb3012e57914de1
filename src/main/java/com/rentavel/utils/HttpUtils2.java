/*
 * Builds a GET query string from a map with HttpUtils.appendParam and opens the connection with
 * 15-second timeouts. The response stream is returned under the same status rules as the POST
 * helper.
 */
package com.rentavel.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * GET 请求（参数放在查询串里）
 */
public class HttpUtils2 {
	private static final String TAG = "HttpUtils2";
	private static final int TIMEOUT = 15000;

	/**
	 * 返回服务器应答的输入流
	 */
	public static InputStream doGet(String url, HashMap<String, String> params) throws IOException {
		StringBuilder query = new StringBuilder();
		// params must be non-null; an empty map still leaves a trailing "?" on the URL.
		for (Map.Entry<String, String> e : params.entrySet())
			HttpUtils.appendParam(query, e.getKey(), e.getValue());
		Log.i(TAG, "GET " + url + "?" + query);
		// Query values are already encoded by appendParam, so they are safe to append to the URL
		// as is.
		HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + query).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("GET");
		return HttpUtils.responseStream(conn);
	}
}
