package com.chartboost.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Chartboost ad SDK: records what it is asked in {@link #calls}; a session starts
 * only after onCreate and onStart.
 */
public class Chartboost {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	private static final Chartboost INSTANCE = new Chartboost();
	private String appId;
	private Activity started;

	public static Chartboost sharedChartboost() {
		return INSTANCE;
	}

	public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
		this.appId = appId;
		calls.add("create " + appId);
	}

	public void onStart(Activity activity) {
		started = activity;
	}

	public void startSession() {
		if (appId == null || started == null) {
			throw new IllegalStateException("Chartboost not created and started");
		}
		calls.add("session " + appId);
	}
}
