/*
 * Two static helpers: a null-or-whitespace test for strings and a check for an active, connected
 * network.
 */
package com.rentavel.jpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ExampleUtil {

	public static boolean isEmpty(String s) {
		// Whitespace-only input counts as empty, the same as null.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		// Without an active network getActiveNetworkInfo gives null, which reads as not connected.
		return info != null && info.isConnected();
	}
}
