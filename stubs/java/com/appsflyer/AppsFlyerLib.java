package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the AppsFlyer tracking SDK: records what it is asked in {@link #calls}.
 */
public class AppsFlyerLib {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	private static String key;
	private static String currencyCode;

	public static void setAppsFlyerKey(String appsFlyerKey) {
		key = appsFlyerKey;
		calls.add("key " + appsFlyerKey);
	}

	/**
	 * Only records the stored key; the real SDK reports the launch to AppsFlyer's servers.
	 */
	public static void sendTracking(Context context) {
		calls.add("tracking " + key);
	}

	public static void setAppUserId(String id) {
		calls.add("user " + id);
	}

	public static void setCurrencyCode(String code) {
		currencyCode = code;
	}

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		calls.add(eventName + " " + eventValue + " " + currencyCode);
	}
}
