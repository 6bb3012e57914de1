package com.rentavel.utils;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
		StringBuilder sb = new StringBuilder(url);
		if (params != null && !params.isEmpty()) {
			sb.append(url.contains("?") ? '&' : '?');
			boolean first = true;
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey() == null)
					continue;
				if (!first)
					sb.append('&');
				first = false;
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		Log.i(TAG, "GET " + sb);
		HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("GET");
		return HttpUtils.responseStream(conn);
	}
}
