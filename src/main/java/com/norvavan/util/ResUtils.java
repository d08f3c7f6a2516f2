package com.norvavan.util;

import android.content.Context;

/**
 * Finds a resource id by name in the app's own package, so the SDK's screens need no R class.
 */
public class ResUtils {

	public static int getResId(Context context, String name, String type) {
		// Gives 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
