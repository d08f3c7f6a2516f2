package net.adxmi.android.os;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Adxmi offer wall: records each wall shown (with its user) in {@link #shown}.
 */
public class OffersManager {
	public static final List<String> shown = Collections.synchronizedList(new ArrayList<String>());
	private static final OffersManager INSTANCE = new OffersManager();
	private static boolean serverCallBack;
	private String userId;

	public static OffersManager getInstance(Context context) {
		return INSTANCE;
	}

	public static void setUsingServerCallBack(boolean flag) {
		serverCallBack = flag;
	}

	public void onAppLaunch() {
	}

	public void setCustomUserId(String userId) {
		this.userId = userId;
	}

	public void showOffersWall() {
		shown.add("offers " + userId);
	}
}
