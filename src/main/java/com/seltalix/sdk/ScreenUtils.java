package com.seltalix.sdk;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Keeps the screen size of the last activity that initialised it, for views sized in code.
 */
public class ScreenUtils {
	private static int screenW;

	public static void initScreen(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Only the width is kept. It is 0 until initScreen runs, so sizes derived from it are 0
		// before then.
		screenW = dm.widthPixels;
	}

	public static int getScreenW() {
		return screenW;
	}
}
