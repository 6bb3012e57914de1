/*
 * Stand-in for the JPush Android SDK, which no registry serves. The push service itself can't be
 * had, so this class only keeps the state the app sets (initialised, stopped or resumed, alias)
 * and answers nothing it can't know. The action and extra names are the ones the app's push
 * receiver reads.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	private static boolean debugMode;
	private static boolean initialised;
	private static boolean stopped;
	private static String alias;

	private JPushInterface() {
	}

	public static synchronized void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static synchronized void init(Context context) {
		initialised = true;
		log("init: the push service is not available here, nothing will be delivered");
	}

	public static synchronized void resumePush(Context context) {
		stopped = false;
		log("resumePush");
	}

	public static synchronized void stopPush(Context context) {
		stopped = true;
		log("stopPush");
	}

	/** Whether stopPush was called after the last resumePush. */
	public static synchronized boolean isPushStopped(Context context) {
		return stopped;
	}

	/**
	 * Keeps the alias. Only the push service could say whether it took the alias, so the callback
	 * is not called.
	 */
	public static synchronized void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		alias = newAlias;
		log("setAlias " + newAlias);
	}

	private static void log(String text) {
		if (debugMode) {
			Log.d(TAG, text);
		}
	}
}
