package net.adxmi.android;

import android.content.Context;

/**
 * Stand-in for the Adxmi ad SDK's AdManager: keeps the app id it is initialized with.
 */
public class AdManager {
	private static final AdManager INSTANCE = new AdManager();
	private String appId;

	public static AdManager getInstance(Context context) {
		return INSTANCE;
	}

	public void init(String appId, String appSecret) {
		this.appId = appId;
	}
}
