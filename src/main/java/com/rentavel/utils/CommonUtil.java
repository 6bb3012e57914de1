/*
 * Shared static helpers for stream reading, date formatting, name splitting, input checks, version
 * lookup, APK install and logging. It also holds one Gson instance that the tasks use for JSON
 * parsing.
 */
package com.rentavel.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.rentavel.consts.Const;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 常用工具
 */
public class CommonUtil {
	private static final String TAG = "CommonUtil";
	/**
	 * Eleven digits with a leading 1 and a second digit from 3 to 9; "13800000000" matches, while
	 * "12800000000" and a ten-digit number do not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static Gson gson = new Gson();

	/**
	 * 把输入流按 UTF-8 读成文字；读取失败返回 null
	 */
	public static String convertStreamToString(InputStream is) {
		if (is == null)
			return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			int n;
			// Reads in 4096-byte blocks until read returns -1.
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// All bytes are decoded at once, so a multi-byte character split across two blocks
			// still comes out whole.
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "读取输入流失败: " + e.getMessage());
			return null;
		} finally {
			try {
				// The stream is closed on every exit, including when reading fails and null is
				// returned.
				is.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	/**
	 * 毫秒数转为 yyyy-MM-dd HH:mm:ss
	 */
	public static String dateToYMDHMS(long millis) {
		// A new formatter on each call, in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/**
	 * 逗号分隔的图片名拆成数组
	 */
	public static String[] getImageName(String names) {
		if (names == null)
			return new String[0];
		// split drops trailing empty pieces, so "a,b," gives two names, while an empty string
		// gives one empty name.
		return names.split(",");
	}

	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 当前应用的版本号（清单中的 versionCode）
	 */
	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "取版本号失败: " + e.getMessage());
			// 0 is returned when the package lookup fails.
			return 0;
		}
	}

	/**
	 * 打开下载好的更新包进行安装
	 */
	public static void installAPK(Context context) {
		DownLoadUtil.openFile(new File(Const.UPDATEFILE), context);
	}

	public static void log(Context context, String msg) {
		// The log tag is the caller's simple class name, or TAG when no context is given.
		Log.i(context == null ? TAG : context.getClass().getSimpleName(), msg);
	}
}
