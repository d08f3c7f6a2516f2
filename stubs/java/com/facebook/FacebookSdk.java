package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's entry class; sign-in is not rebuilt here.
 */
public final class FacebookSdk {
	private static Context applicationContext;

	public static void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}
}
