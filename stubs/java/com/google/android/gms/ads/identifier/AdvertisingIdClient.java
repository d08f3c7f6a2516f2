package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Google Play services' AdvertisingIdClient: answers one advertising id per process.
 */
public class AdvertisingIdClient {
	private static final String ID = UUID.randomUUID().toString();

	/**
	 * No main-thread check, unlike Play services.
	 */
	public static Info getAdvertisingIdInfo(Context context) {
		return new Info(ID);
	}

	public static final class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
