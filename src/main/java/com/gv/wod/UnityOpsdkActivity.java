/*
 * Runs the Unity player activity. On create, it registers for GCM push when no registration id is
 * stored yet; otherwise it sends the stored id to the Unity object named by
 * CommonUtilities.GCMGameobject. It also forwards create, start and stop to GameviewHandlerUtils.
 */
package com.gv.wod;

import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;
import com.seltalix.sdk.GameviewHandlerUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's main activity: the Unity player, registered for push, with the SDK's lifecycle hooks.
 */
public class UnityOpsdkActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String regId = GCMRegistrar.getRegistrationId(this);
		// An empty id means this device has not registered yet. A registration made here is not
		// sent to Unity from this method.
		if (regId.length() == 0) {
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
		} else {
			UnityPlayer.UnitySendMessage(CommonUtilities.GCMGameobject, "RegisterGCMFinished", regId);
		}
		GameviewHandlerUtils.onCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GameviewHandlerUtils.onStart(this);
		GameviewHandlerUtils.ga_onStart(this);
	}

	@Override
	protected void onStop() {
		// The SDK's stop hook runs before super.onStop, while the activity is still started.
		GameviewHandlerUtils.ga_onStop(this);
		super.onStop();
	}
}
