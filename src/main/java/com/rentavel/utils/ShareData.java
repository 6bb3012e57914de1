/*
 * Static access to one private SharedPreferences file. init must run before the other methods;
 * until then every getter returns its default ("", 0 or false) and every setter does nothing.
 * Writes use commit, so each one is saved synchronously before the method returns.
 */
package com.rentavel.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的简单数据（SharedPreferences）
 */
public class ShareData {
	private static final String NAME = "rentavel_share";
	private static SharedPreferences sp;

	public static void init(Context context) {
		// 每次都重新取，应用的 Context 换了也不会用到旧的
		sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** 不存在时返回 "" */
	public static String getShareStringData(String key) {
		if (sp == null)
			return "";
		String value = sp.getString(key, "");
		return value == null ? "" : value;
	}

	/** value 为 null 时删除该项 */
	public static void setShareStringData(String key, String value) {
		if (sp == null)
			return;
		// Removing on null means a later getShareStringData for the key returns "" again.
		if (value == null)
			sp.edit().remove(key).commit();
		else
			sp.edit().putString(key, value).commit();
	}

	/**
	 * A missing key reads as 0, the same as a stored 0.
	 */
	public static int getShareIntData(String key) {
		return sp == null ? 0 : sp.getInt(key, 0);
	}

	public static void setShareIntData(String key, int value) {
		if (sp != null)
			sp.edit().putInt(key, value).commit();
	}

	public static boolean getShareBooleanData(String key) {
		// A missing key reads as false, the same as a stored false.
		return sp != null && sp.getBoolean(key, false);
	}

	public static void setShareBooleanData(String key, boolean value) {
		if (sp != null)
			sp.edit().putBoolean(key, value).commit();
	}

	public static void remove(String key) {
		if (sp != null)
			sp.edit().remove(key).commit();
	}
}
