/*
 * Checks the push-registration path of the Unity host activity. The first launch must start
 * GCMIntentService, and running that service must post the registration id to Unity as an object,
 * method and argument triple. A second launch must start no service and post the stored id
 * straight away.
 */
package com.gv.wod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launchRegistersForPushAndUnityReceivesTheId() {
		Application app = RuntimeEnvironment.getApplication();
		UnityPlayer.messages.clear();
		Robolectric.buildActivity(UnityOpsdkActivity.class).setup();
		// Robolectric only records started services, so the test takes the recorded intent and
		// runs the service by hand at 102.
		Intent registration = shadowOf(app).getNextStartedService();
		assertNotNull(registration);
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());

		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		SdkTestSupport.idleUntil(() -> !UnityPlayer.messages.isEmpty());
		// The id reaches Unity on the main looper, so the wait above is needed before reading the
		// first message.
		String[] message = UnityPlayer.messages.get(0);
		String regId = GCMRegistrar.getRegistrationId(app);
		assertFalse(regId.isEmpty());
		assertEquals("DH_Google_GCM", message[0]);
		assertEquals("RegisterGCMFinished", message[1]);
		assertEquals(regId, message[2]);

		// The next start hands the id it holds to Unity without registering again.
		UnityPlayer.messages.clear();
		Robolectric.buildActivity(UnityOpsdkActivity.class).setup();
		// No started service on the second launch proves that the stored id was reused rather than
		// requested again.
		assertEquals(null, shadowOf(app).getNextStartedService());
		assertEquals(regId, UnityPlayer.messages.get(0)[2]);
		assertTrue(GCMRegistrar.getRegistrationId(app).startsWith("APA91-"));
	}
}
