package net.onlineteck.tool.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the OnlineTool statistics SDK: records the actions it is told in {@link #actions}
 * and answers success once initialized with an app key, failure before.
 */
public class OnlineToolSDK {
	public static final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
	private static final OnlineToolSDK INSTANCE = new OnlineToolSDK();
	private String appKey;

	public interface ActionListener {
		void onSuccess(String action);

		void onFailure(String action);
	}

	public static OnlineToolSDK getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context, String appKey) {
		this.appKey = appKey;
	}

	public void actionComplete(String action, ActionListener listener) {
		if (appKey == null) {
			listener.onFailure(action);
		} else {
			actions.add(action);
			listener.onSuccess(action);
		}
	}
}
