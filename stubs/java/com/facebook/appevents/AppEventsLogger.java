package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's app events: records each activation and event in {@link #events}.
 */
public class AppEventsLogger {
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void activateApp(Context context, String applicationId) {
		events.add("activateApp " + applicationId);
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		// A null parameters bundle throws here; the Facebook SDK accepts null.
		events.add(eventName + " " + valueToSum + " " + parameters.getString("fb_currency"));
	}
}
