package com.gv.wod;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.gv.wod.server.PlatformServer;
import com.seltalix.sdk.GameviewHandlerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared set-up for tests that run the SDK against the platform server stand-in. */
public final class SdkTestSupport {
	public static final String APP_ID = "10001";
	public static final String SECRET = "wod-secret";

	private SdkTestSupport() {
	}

	/** Starts the server stand-in, grants the host's phone-state permission and initialises the SDK. */
	public static PlatformServer startSdk() throws Exception {
		PlatformServer server = PlatformServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// Granted before initialSdk, so the SDK starts with the permission already held.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		GameviewHandlerUtils.initialSdk(APP_ID, SECRET, false, 2, 1, app);
		return server;
	}

	/** Every view of a type in a view tree, in layout order. */
	public static <T extends View> List<T> views(View v, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(v)) {
			found.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			// Depth first, with a parent ahead of its children, which gives layout order.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) v).getChildAt(i), type));
			}
		}
		return found;
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			// Each pass runs what is queued on the main looper, then sleeps so that background
			// threads can post their results before the next check.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// One last pass runs anything posted during the final sleep, and the check after it
		// reports a timeout as a test failure.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("condition not met in time", condition.getAsBoolean());
	}
}
