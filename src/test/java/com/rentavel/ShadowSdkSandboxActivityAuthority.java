package com.rentavel;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host support, not app code: on SDK 35 LocalActivityManager (MainTabActivity's pages) fails in
 * ActivityThread at SdkSandboxActivityAuthority, which needs a system context Robolectric lacks.
 * No intent of this app is an SDK sandbox intent.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
