package net.adxmi.android.video;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Adxmi video ads: a video shows (and is recorded in {@link #shown}) only after one
 * was requested; it then completes and the reward callback says yes. Without a request it fails.
 */
public class VideoAdManager {
	public static final List<String> shown = Collections.synchronizedList(new ArrayList<String>());
	private static final VideoAdManager INSTANCE = new VideoAdManager();
	private static boolean serverCallBack;
	private boolean requested;
	private String userId;

	public static VideoAdManager getInstance(Context context) {
		return INSTANCE;
	}

	public static void setUsingServerCallBack(boolean flag) {
		serverCallBack = flag;
	}

	public void requestVideoAd() {
		requested = true;
	}

	public void setCustomUserId(String userId) {
		this.userId = userId;
	}

	public void showVideo(Context context, VideoAdListener listener) {
		if (!requested) {
			listener.onVideoPlayFail();
			return;
		}
		shown.add("video " + userId);
		listener.onVideoPlayComplete();
		listener.onVideoCallback(serverCallBack);
	}
}
