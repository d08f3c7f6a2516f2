package com.welrenex.molpaylib;

import android.content.Context;

/**
 * Stand-in for the MOLPay library's JSONnString: keeps the application context the library reads
 * its settings with.
 */
public class JSONnString {
	private static Context context;

	public static void setContext(Context applicationContext) {
		context = applicationContext;
	}
}
