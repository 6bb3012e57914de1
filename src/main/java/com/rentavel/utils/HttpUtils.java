/*
 * Sends URL-form-encoded POST requests over HttpURLConnection with 15-second connect and read
 * timeouts. The static doPost returns the raw response stream. executeRequest reads the stream
 * into text and turns any I/O error into null. appendParam and responseStream are package-visible,
 * so HttpUtils2 shares the same encoding and status rules.
 */
package com.rentavel.utils;

import android.content.Context;
import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * POST 请求（表单编码）
 */
public class HttpUtils {
	private static final String TAG = "HttpUtils";
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	public HttpUtils(Context context) {
	}

	/**
	 * 以表单方式 POST，返回服务器应答的输入流
	 */
	public static InputStream doPost(String url, HashMap<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				appendParam(body, e.getKey(), e.getValue());
			}
		}
		return post(url, body.toString());
	}

	/**
	 * 以表单方式 POST，返回服务器应答的文字；失败时返回 null
	 */
	public String executeRequest(String url, List<NameValuePair> params) {
		StringBuilder body = new StringBuilder();
		try {
			if (params != null) {
				for (NameValuePair p : params) {
					appendParam(body, p.getName(), p.getValue());
				}
			}
			InputStream is = post(url, body.toString());
			return is == null ? null : CommonUtil.convertStreamToString(is);
		} catch (IOException e) {
			Log.e(TAG, "请求失败: " + url + " " + e.getMessage());
			return null;
		}
	}

	/**
	 * Joins pairs with "&" and encodes key and value as UTF-8; ("a b","x&y") then ("c","1") gives
	 * "a+b=x%26y&c=1". URLEncoder throws on a null value.
	 */
	static void appendParam(StringBuilder body, String key, String value)
			throws UnsupportedEncodingException {
		if (body.length() > 0)
			body.append('&');
		body.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}

	private static InputStream post(String url, String body) throws IOException {
		Log.i(TAG, "POST " + url + " " + body);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// The length is counted in UTF-8 bytes, not characters, since Chinese text takes several
		// bytes per character.
		byte[] data = body.getBytes("UTF-8");
		// Fixed-length mode sends the exact byte count as Content-Length and streams the body
		// without buffering it.
		conn.setFixedLengthStreamingMode(data.length);
		OutputStream os = conn.getOutputStream();
		try {
			os.write(data);
		} finally {
			os.close();
		}
		return responseStream(conn);
	}

	/** 应答的输入流；出错时是服务器的错误内容，没有内容时抛出 IOException */
	static InputStream responseStream(HttpURLConnection conn) throws IOException {
		// For status 400 and above the server's error body is returned so callers can still parse
		// it; getInputStream would throw there.
		if (conn.getResponseCode() >= 400) {
			InputStream err = conn.getErrorStream();
			if (err == null)
				throw new IOException("HTTP " + conn.getResponseCode());
			return err;
		}
		return conn.getInputStream();
	}
}
