/*
 * Handles JPush broadcasts. A custom message is forwarded as an app broadcast carrying the message
 * and any extras, but only while Const.isForeground is true. Opening a notification starts
 * MainTabActivity with the push extras. Other actions are only logged.
 */
package com.rentavel.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.rentavel.activity.MainTabActivity;
import com.rentavel.consts.Const;

/** 推送广播接收：自定义消息转给主界面，打开通知时进入主界面 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction());
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// When the app is not in the foreground the message is dropped, not queued.
			if (Const.isForeground) {
				Intent msgIntent = new Intent(Const.MESSAGE_RECEIVED_ACTION);
				msgIntent.putExtra(Const.KEY_MESSAGE, bundle.getString(JPushInterface.EXTRA_MESSAGE));
				String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
				// The extras key is added only when non-blank, so receivers must allow it to be
				// missing.
				if (!ExampleUtil.isEmpty(extras)) {
					msgIntent.putExtra(Const.KEY_EXTRAS, extras);
				}
				context.sendBroadcast(msgIntent);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent i = new Intent(context, MainTabActivity.class);
			i.putExtras(bundle);
			// NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP
			// brings an existing MainTabActivity forward by clearing activities above it.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
	}
}
