/*
 * Stand-in for the embedded Androidpn XMPP push client, whose server (Const.xmppHost) can't be
 * had. The app reaches it only through MainTabActivity.startXMPPService(), which nothing calls;
 * startService() logs that the server is not available and does nothing else.
 */
package com.rentavel.androidpn;

import android.content.Context;
import android.util.Log;

public class ServiceManager {

	private static final String TAG = "Androidpn_ServiceManager";

	private final Context context;
	private int notificationIcon;

	public ServiceManager(Context context) {
		this.context = context;
	}

	public void setNotificationIcon(int iconId) {
		this.notificationIcon = iconId;
	}

	public void startService() {
		Log.w(TAG, "The XMPP push server is not available; the push service is not started");
	}
}
