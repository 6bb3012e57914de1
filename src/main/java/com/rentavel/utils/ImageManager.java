/*
 * Moves images between device and server over HttpURLConnection. Uploads stream one file as a
 * multipart part and parse the JSON reply into ImageVerification. Downloads read the whole body
 * into memory through download. downImage decodes that body directly, while getLargeImage first
 * saves it to a local path so later calls read the file instead. The public methods report failure
 * with null rather than throwing checked exceptions.
 */
package com.rentavel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.rentavel.model.ImageVerification;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 图片的上传与下载
 */
public class ImageManager {
	private static final String TAG = "ImageManager";
	private static final int TIMEOUT = 15000;

	/**
	 * 以 multipart/form-data 上传图片（字段名 file），params 不发送；失败返回 null
	 */
	public static ImageVerification uploadImg(String url, String filePath, Map<String, String> params) {
		// A missing path or a path that is not a regular file returns null before any connection
		// opens.
		if (filePath == null || !new File(filePath).isFile())
			return null;
		// The boundary includes the current time, making it unlikely to occur inside the file
		// bytes.
		String boundary = "----rentavel" + System.currentTimeMillis();
		File file = new File(filePath);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// The part is written as boundary line, headers, blank line, raw file bytes, then the
			// closing boundary ending in "--", the layout multipart/form-data requires.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			FileInputStream fis = new FileInputStream(file);
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = fis.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				fis.close();
			}
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			// Closing the stream ends the request body before the response code is read.
			out.close();

			// Only status 200 counts as success; any other code, including other 2xx codes,
			// returns null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "上传图片失败 HTTP " + conn.getResponseCode());
				return null;
			}
			String json = CommonUtil.convertStreamToString(conn.getInputStream());
			Log.i(TAG, "上传图片返回: " + json);
			if (json == null)
				return null;
			JSONObject obj = new JSONObject(json);
			// operationResult is required, and its absence gives a JSONException and null;
			// upImgName defaults to null, and nativePath defaults to the uploaded file's path.
			return new ImageVerification(obj.getInt("operationResult"), obj.optString("upImgName", null),
					obj.optString("nativePath", filePath));
		} catch (IOException e) {
			Log.e(TAG, "上传图片失败: " + e.getMessage());
			return null;
		} catch (JSONException e) {
			Log.e(TAG, "上传图片返回格式不对: " + e.getMessage());
			return null;
		} finally {
			// The connection is released on every exit, success or failure.
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 下载图片；失败返回 null
	 */
	public static Bitmap downImage(String url) {
		byte[] data = download(url);
		// decodeByteArray gives null when the bytes are not a decodable image.
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 本地已有则直接读取，否则下载并保存到 nativePath
	 */
	public static Bitmap getLargeImage(Context context, String largeUrl, String nativePath) {
		// The cached file is used only if it decodes; a corrupt cache falls through to a fresh
		// download that overwrites it.
		if (nativePath != null && new File(nativePath).isFile()) {
			Bitmap bmp = BitmapFactory.decodeFile(nativePath);
			if (bmp != null)
				return bmp;
		}
		byte[] data = download(largeUrl);
		if (data == null)
			return null;
		if (nativePath != null) {
			File file = new File(nativePath);
			// A bare file name has no parent, so no directory is created for it.
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				fos.write(data);
			} catch (IOException e) {
				// A failed save is only logged; the downloaded image is still decoded and returned
				// from memory.
				Log.e(TAG, "保存大图失败: " + e.getMessage());
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}
		// Decodes from the in-memory bytes, so the result does not depend on the save having
		// worked.
		return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
	}

	private static byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// getResponseCode sends the request, which is a GET by default.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "下载图片失败 HTTP " + conn.getResponseCode() + " " + url);
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = is.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				is.close();
			}
			// The whole body is buffered in memory before it is returned.
			return out.toByteArray();
		} catch (IOException e) {
			Log.e(TAG, "下载图片失败: " + url + " " + e.getMessage());
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
