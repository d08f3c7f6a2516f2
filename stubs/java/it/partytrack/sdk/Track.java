package it.partytrack.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Party Track tracking SDK: records what it is asked in {@link #calls}.
 */
public class Track {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static void start(Context context, int appId, String appKey) {
		calls.add("start " + appId);
	}

	public static void payment(String itemName, float price, String currency, int quantity) {
		calls.add("payment " + itemName + " " + price + " " + currency + " " + quantity);
	}
}
