package com.sponsorpay;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the SponsorPay (Fyber) ad SDK: records each start in {@link #started}.
 */
public class SponsorPay {
	public static final List<String> started = Collections.synchronizedList(new ArrayList<String>());

	public static String start(String appId, String userId, String securityToken, Activity activity) {
		started.add(appId + " " + userId);
		return appId + "-" + userId;
	}
}
