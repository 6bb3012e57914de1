/*
 * Stand-in for the GalHttpRequest library, which no registry serves: a plain synchronous HTTP GET
 * over HttpURLConnection, with the name/value pairs URL-encoded as the query string.
 */
package com.galhttprequest;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.NameValuePair;

public class GalHttpRequest {

	private static final String TAG = "GalHttpRequest";
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	private final String url;

	private GalHttpRequest(String url) {
		this.url = url;
	}

	/** A GET request for url, with the pairs (may be none) appended as its query. */
	public static GalHttpRequest requestWithURL(Context context, String url, NameValuePair... pairs) {
		return new GalHttpRequest(withQuery(url, pairs));
	}

	/**
	 * Fetches the URL on the calling thread and returns the response body as UTF-8 text, or null
	 * when the request fails or the server answers with an error status.
	 */
	public String startSyncRequestString() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			connection.setUseCaches(false);
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				Log.w(TAG, "GET " + url + " answered " + status);
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		} catch (IOException e) {
			Log.w(TAG, "GET " + url + " failed: " + e);
			return null;
		} catch (RuntimeException e) {
			Log.w(TAG, "GET " + url + " failed: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String withQuery(String url, NameValuePair[] pairs) {
		if (pairs.length == 0) {
			return url;
		}
		StringBuilder query = new StringBuilder();
		for (NameValuePair pair : pairs) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(encode(pair.getName()));
			query.append('=');
			if (pair.getValue() != null) {
				query.append(encode(pair.getValue()));
			}
		}
		return url + "?" + query;
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
