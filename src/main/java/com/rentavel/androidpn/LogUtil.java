/*
 * Builds log tags from a fixed prefix and a class's simple name, e.g. Androidpn_Foo.
 */
package com.rentavel.androidpn;

/**
 * 自定义tag
 * 
 */
public class LogUtil {

	private static final String LOG_PREFIX = "Androidpn_";

	public static String makeLogTag(Class cls) {
		return LOG_PREFIX + cls.getSimpleName();
	}

}
