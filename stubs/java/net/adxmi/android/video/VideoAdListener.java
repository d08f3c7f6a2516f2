package net.adxmi.android.video;

/**
 * Stand-in for the Adxmi video listener.
 */
public interface VideoAdListener {
	void onVideoPlayComplete();

	void onVideoPlayFail();

	void onVideoCallback(boolean success);

	void onVideoPlayInterrupt();
}
