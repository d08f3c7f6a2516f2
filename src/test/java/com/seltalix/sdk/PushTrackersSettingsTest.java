/*
 * Robolectric tests for the SDK's work around payment: push messages that GCMIntentService turns
 * into notifications, tracker calls made on start, login and a paid purchase, OnlineToolSDK
 * actions, the merchant sent with orders, and the language, logo and Facebook settings shown on
 * the login screen. The tracker libraries record their calls in static lists, and each test clears
 * them before asserting. setUp starts the SDK with its PlatformServer and stores today's date
 * under no_show_banner_last_click. Tests that change static settings or the paid switch restore
 * them in finally blocks.
 */
package com.seltalix.sdk;

import static com.gv.wod.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.facebook.appevents.AppEventsLogger;
import com.gv.wod.GCMIntentService;
import com.gv.wod.SdkTestSupport;
import com.gv.wod.UnityOpsdkActivity;
import com.gv.wod.server.PlatformServer;
import com.norvavan.google.billing.util.IabHelper;
import com.norvavan.util.ResUtils;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import it.partytrack.sdk.Track;
import net.onlineteck.tool.sdk.OnlineToolSDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushTrackersSettingsTest {
	private PlatformServer server;

	@Before
	public void setUp() throws Exception {
		server = SdkTestSupport.startSdk();
		// Stored in the default preferences before any activity is built, so every screen created
		// in these tests reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("no_show_banner_last_click", new SimpleDateFormat("yyyyMMdd").format(new Date())).commit();
	}

	/**
	 * Builds a C2DM receive intent; a null title leaves the title extra out, so the service's
	 * default title can be checked.
	 */
	private static Intent push(String title, String msg) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", msg);
		return title == null ? intent : intent.putExtra("title", title);
	}

	@Test
	public void eachPushedMessageReachesTheShadeAndOpensTheGame() {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, push("Guild war", "Starts at 8"));
		// One service instance handles three start commands with distinct start ids: one with a
		// title, one without, and one without a msg extra.
		service.create().startCommand(0, 1);
		service.withIntent(push(null, "Daily gift ready")).startCommand(0, 2);
		service.withIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Reminder")).startCommand(0, 3);
		// Waits until all three posts have reached the NotificationManager.
		idleUntil(() -> shadowOf(nm).getAllNotifications().size() == 3);
		List<Notification> shade = shadowOf(nm).getAllNotifications();
		Notification first = shade.get(0);
		assertEquals("Guild war", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Starts at 8", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Without a title extra, the notification falls back to WOD.
		assertEquals("WOD", shade.get(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The content intent is read back from the PendingIntent's shadow to check which activity
		// a tap opens.
		Intent opens = shadowOf(first.contentIntent).getSavedIntent();
		assertEquals(UnityOpsdkActivity.class.getName(), opens.getComponent().getClassName());
		assertTrue((first.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// A missing msg extra shows as empty text instead of failing.
		assertEquals("", shade.get(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void trackersAreReachedOnStartLoginAndAPaidPurchase() {
		// Each init only stores its key; building the activity and logging in below pass those
		// keys on to the trackers.
		GameviewHandlerUtils.appsflyInit("af-key");
		GameviewHandlerUtils.facebookInit("fb-app");
		GameviewHandlerUtils.talkingGameAppId("td-app");
		GameviewHandlerUtils.chartboostInit("cb-app", "cb-sig");
		GameviewHandlerUtils.partyInit(42, "pt-key");
		// The recorded lists are static and shared across tests, so they are emptied after init
		// and before the steps under test.
		AppsFlyerLib.calls.clear();
		AppEventsLogger.events.clear();
		TalkingDataAppCpa.calls.clear();
		Chartboost.calls.clear();
		Track.calls.clear();

		// Setting up the game activity runs its lifecycle, which starts the Chartboost session and
		// the Party Track start for id 42.
		Activity game = Robolectric.buildActivity(UnityOpsdkActivity.class).setup().get();
		assertTrue(Chartboost.calls.contains("session cb-app"));
		assertTrue(Track.calls.contains("start 42"));

		PlatformServer.Account account = server.createAccount("track" + System.nanoTime() % 100000, "secret1", null);
		AtomicReference<Bundle> login = new AtomicReference<Bundle>();
		// Starting login, before any credentials are entered, already reports activation and
		// tracking to Facebook, AppsFlyer and TalkingData.
		GameviewHandlerUtils.startLogin(game, login::set);
		assertTrue(AppEventsLogger.events.contains("activateApp fb-app"));
		assertTrue(AppsFlyerLib.calls.contains("tracking af-key"));
		assertTrue(TalkingDataAppCpa.calls.contains("init td-app GooglePlay"));
		// The login screen is built from the intent the game started, then filled in and submitted
		// as a player would do it.
		MfaceLoginActivity screen = Robolectric.buildActivity(MfaceLoginActivity.class,
				shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
		((EditText) screen.findViewById(ResUtils.getResId(screen, "et_id", "id"))).setText(account.loginId);
		((EditText) screen.findViewById(ResUtils.getResId(screen, "et_pw", "id"))).setText("secret1");
		screen.findViewById(ResUtils.getResId(screen, "btn_login", "id")).performClick();
		// The callback sets login once the server answers; the AtomicReference carries the value
		// across threads.
		idleUntil(() -> login.get() != null);
		assertTrue(AppsFlyerLib.calls.contains("user " + account.idn));
		assertTrue(AppsFlyerLib.calls.stream().anyMatch(c -> c.startsWith("login mface")));
		assertTrue(TalkingDataAppCpa.calls.contains("login " + account.idn));

		// Makes the purchase below count for this account's idn.
		GameviewHandlerUtils.updateUserId(account.idn);
		AtomicReference<Integer> paid = new AtomicReference<Integer>();
		IabHelper.setPaid(true);
		try {
			GameviewHandlerUtils.startPay(game, "1", "role1", 60, "x1", (code, msg, num) -> paid.set(code));
			Robolectric.buildActivity(GooglePayActivity.class, shadowOf(game).getNextStartedActivityForResult().intent).setup();
			idleUntil(() -> paid.get() != null);
		} finally {
			// Reset in finally so that a failed wait does not leave later tests paying.
			IabHelper.setPaid(false);
		}
		assertEquals(1000, (int) paid.get());
		// The order id is read from the server so the TalkingData entry can be matched exactly.
		String orderId = server.lastOrder(account.idn).id;
		// Facebook receives the price as a float widened to double, hence 0.9900000095367432
		// instead of 0.99.
		assertTrue(AppEventsLogger.events.contains("fb_mobile_add_to_cart 0.9900000095367432 USD"));
		assertTrue(AppsFlyerLib.calls.contains("purchase 0.99 USD"));
		assertTrue(TalkingDataAppCpa.calls.contains("pay " + account.loginId + " " + orderId + " 0 USD"));
		assertTrue(Track.calls.contains("payment coins 0.99 USD 1"));

		// One tracker failing (a price Facebook can't read) does not stop the others.
		AppsFlyerLib.calls.clear();
		// Called directly with the price "free" instead of a number; AppsFlyer records that text
		// unchanged.
		GameviewHandlerUtils.getInstance(game).logPayResult(game, "o1", "USD", "free", "u1", "gems");
		assertTrue(AppsFlyerLib.calls.contains("purchase free USD"));
	}

	@Test
	public void onlineToolsReportActionsOnceInitialised() {
		// The action list is static, so it is cleared first and index 0 then holds this test's
		// action.
		OnlineToolSDK.actions.clear();
		Activity game = Robolectric.buildActivity(UnityOpsdkActivity.class).setup().get();
		GameviewHandlerUtils.initOnlineTools(game, "ot-key");
		GameviewHandlerUtils.onlineToolsActionComplete("level_up");
		assertEquals("level_up", OnlineToolSDK.actions.get(0));
	}

	@Test
	public void theMerchantGoesWithTheOrdersAndTheManifestOneComesFirst() throws Exception {
		PlatformServer.Account account = server.createAccount("mch" + System.nanoTime() % 100000, "secret1", null);
		GameviewHandlerUtils.updateUserId(account.idn);
		Activity game = Robolectric.buildActivity(UnityOpsdkActivity.class).setup().get();
		GameviewHandlerUtils.setMerchant("shop7");
		// payOrder completes asynchronously, so the test waits until the server holds the order
		// before reading its merchant.
		GameviewHandlerUtils.getInstance(game).payOrder(account.idn, "1", "role1", "other", "wod.60.other", "x1", null, t -> { });
		idleUntil(() -> server.lastOrder(account.idn) != null);
		assertEquals("shop7", server.lastOrder(account.idn).merchant);

		Context app = RuntimeEnvironment.getApplication();
		ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
		info.metaData.putString("mface.merchant", "store9");
		// The bundle from getApplicationInfo is changed and then put into Robolectric's mutable
		// package info, which is where readMF reads it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = info.metaData;
		// readMF replaces the merchant that was set in code with the manifest's value.
		GameviewHandlerUtils.readMF(app);
		assertEquals("store9", GameviewHandlerUtils.getInstance(game).getMerchant());

		// A manifest without meta-data keeps the merchant it has.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		GameviewHandlerUtils.readMF(app);
		assertEquals("store9", GameviewHandlerUtils.getInstance(game).getMerchant());
	}

	@Test
	public void languageLogoAndFacebookSettingsShowOnTheNextScreen() {
		Activity game = Robolectric.buildActivity(UnityOpsdkActivity.class).setup().get();
		try {
			// With language 3 the login button reads "login", and after updateLang(1) it reads
			// "登录".
			GameviewHandlerUtils.updateLang(3);
			// The logo then uses the transparent drawable, checked by the resource id it was
			// created from.
			GameviewHandlerUtils.setIconVisitable(false);
			// The Facebook image on the login screen is then GONE.
			GameviewHandlerUtils.initShowFacebookLogin(false);
			GameviewHandlerUtils.startLogin(game, b -> { });
			MfaceLoginActivity english = Robolectric.buildActivity(MfaceLoginActivity.class,
					shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
			assertEquals("login", ((Button) english.findViewById(ResUtils.getResId(english, "btn_login", "id"))).getText().toString());
			ImageView logo = english.findViewById(ResUtils.getResId(english, "img_logo", "id"));
			assertEquals(ResUtils.getResId(english, "transparent", "drawable"), shadowOf(logo.getDrawable()).getCreatedFromResId());
			assertEquals(View.GONE, english.findViewById(ResUtils.getResId(english, "facebook_img", "id")).getVisibility());

			GameviewHandlerUtils.updateLang(1);
			GameviewHandlerUtils.startLogin(game, b -> { });
			MfaceLoginActivity chinese = Robolectric.buildActivity(MfaceLoginActivity.class,
					shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
			assertEquals("登录", ((Button) chinese.findViewById(ResUtils.getResId(chinese, "btn_login", "id"))).getText().toString());
			assertEquals("1.0.150225", GameviewHandlerUtils.getVersion());
		} finally {
			// These settings are static and would leak into other tests, so they are put back even
			// when an assertion fails.
			GameviewHandlerUtils.updateLang(2);
			GameviewHandlerUtils.setIconVisitable(true);
			GameviewHandlerUtils.initShowFacebookLogin(true);
		}
	}
}
