/*
 * Drives the SDK against the local PlatformServer that SdkTestSupport.startSdk starts, and checks
 * what the SDK saves and signs. The first test follows startup: the app id goes to the private
 * "data" preferences, and the banner JSON is cached under "bannerInfo2". The first banner image is
 * stored in filesDir under the MD5 of its URL, and the exit ad's static fields are filled. It then
 * turns banners off on the server, re-fetches, and checks that clearing the singleton makes
 * getInstance build a new one. The second test expects code 1000 for a request signed with the
 * shared secret, and 1003 "bad sign" for one signed with any other key.
 */
package com.seltalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.gv.wod.SdkTestSupport;
import com.gv.wod.UnityOpsdkActivity;
import com.gv.wod.server.PlatformServer;
import com.norvavan.util.MD5;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	/**
	 * Reads a private static field of GameviewHandlerUtils by reflection; get(null) works only
	 * because the field is static, and a renamed field surfaces as NoSuchFieldException, failing
	 * the test.
	 */
	private static Object staticField(String name) throws Exception {
		Field f = GameviewHandlerUtils.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	@Test
	public void initialSdkSavesSettingsAndLoadsBannersAndTheExitAd() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PlatformServer server = SdkTestSupport.startSdk();
		// The "" default turns a missing entry into a failed equality rather than a null.
		assertEquals(SdkTestSupport.APP_ID, app.getSharedPreferences("data", Context.MODE_PRIVATE).getString("mface_app_appid", ""));

		// Banner info arrives from a background request, so the test idles until the key exists
		// before parsing it.
		SdkTestSupport.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("bannerInfo2", null) != null);
		JSONObject banners = new JSONObject(PreferenceManager.getDefaultSharedPreferences(app).getString("bannerInfo2", null));
		String url = banners.getJSONArray("Banner").getJSONObject(0).getString("BannerURL");
		// File.length is 0 for a file that doesn't exist, so a positive length proves the download
		// wrote bytes to the MD5-named file.
		assertTrue(new File(app.getFilesDir(), MD5.getMD5(url.getBytes())).length() > 0);
		// The exit ad loads separately from the banners; the lambda rethrows reflection's checked
		// exceptions because the condition can't declare them.
		SdkTestSupport.idleUntil(() -> {
			try {
				return "More games".equals(staticField("buttonName")) && staticField("adBitmap") != null;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});

		// Banners the server turns off replace the ones saved before, and none is shown.
		JsonObject served = ReflectionHelpers.<JsonObject>getField(server, "data").getAsJsonObject("banners");
		// Edits the server's live JSON so the next banner request sees ShowBanner false; the
		// finally block puts it back even if the wait times out.
		served.addProperty("ShowBanner", false);
		try {
			GameviewHandlerUtils.getInstance(app).bannerInfo2(app);
			// The match relies on the saved JSON being serialized without spaces around the colon.
			SdkTestSupport.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("bannerInfo2", "").contains("\"ShowBanner\":false"));
		} finally {
			served.addProperty("ShowBanner", true);
		}
		// A lambda can only capture effectively final locals, so the callback's result goes into
		// an AtomicBoolean; asserting right after popView expects the callback to have run before
		// popView returns.
		AtomicBoolean next = new AtomicBoolean();
		GameviewHandlerUtils.getInstance(app).popView(Robolectric.buildActivity(UnityOpsdkActivity.class).setup().get(), () -> next.set(true));
		assertTrue(next.get());

		// With the instance gone, the saved settings rebuild it.
		Field instance = GameviewHandlerUtils.class.getDeclaredField("gameviewHandlerUtils");
		instance.setAccessible(true);
		Object before = instance.get(null);
		// Nulling the static singleton forces getInstance down its rebuild path; assertNotSame
		// against the saved object rules out getInstance handing back the old instance.
		instance.set(null, null);
		GameviewHandlerUtils rebuilt = GameviewHandlerUtils.getInstance(app);
		assertNotNull(rebuilt);
		assertNotSame(before, rebuilt);
		assertEquals(SdkTestSupport.APP_ID, rebuilt.getGameviewUtils().getAppId());
	}

	@Test
	public void requestsAreSignedAndAnotherKeyIsRefused() throws Exception {
		SdkTestSupport.startSdk();
		// payProperties returns the reply as a string, which is parsed directly, so the request
		// has finished before the assertion; 1000 is the code expected for a correctly signed
		// request.
		JSONObject good = new JSONObject(new GameviewUtils(SdkTestSupport.APP_ID, SdkTestSupport.SECRET).payProperties());
		assertEquals(1000, good.getInt("code"));
		// Same app id but a different key, so the server is expected to reject the signature with
		// code 1003.
		JSONObject bad = new JSONObject(new GameviewUtils(SdkTestSupport.APP_ID, "another-key").payProperties());
		assertEquals(1003, bad.getInt("code"));
		assertEquals("bad sign", bad.getString("message"));
	}
}
