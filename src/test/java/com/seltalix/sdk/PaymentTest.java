/*
 * Robolectric tests that drive the SDK's payment flows from the game activity to the server.
 * GameviewHandlerUtils.startPay, asyncStartPay and startActivity launch GooglePayActivity, or a
 * test builds GameviewPayActivity from its own intent. Every outcome comes back through one
 * PayResultCallback, which stores the code, message and currency count in result. Each test starts
 * the SDK with its PlatformServer, creates a fresh account and checks both the callback and the
 * order the server holds. Tests that make several attempts reset result to null in between,
 * because waitForResult only waits for it to become non-null.
 */
package com.seltalix.sdk;

import static com.gv.wod.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.gv.wod.SdkTestSupport;
import com.gv.wod.UnityOpsdkActivity;
import com.gv.wod.server.PlatformServer;
import com.norvavan.google.billing.util.IabHelper;
import com.norvavan.google.billing.util.IabResult;
import com.norvavan.google.billing.util.Purchase;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private PlatformServer server;
	private Activity game;
	private PlatformServer.Account account;
	/**
	 * Written by the callback on whatever thread delivers it and read by the test thread, hence
	 * volatile; null means no answer has arrived yet.
	 */
	private volatile Object[] result;
	/**
	 * Lets a test check which thread delivered the result, as the web-pay bridge test does against
	 * the main looper's thread.
	 */
	private volatile Thread resultThread;

	/**
	 * Shared by every pay call in a test, so each answer overwrites result and resultThread from
	 * the one before.
	 */
	private final PayResultCallback callback = new PayResultCallback() {
		@Override
		public void payResultCallback(int resultCode, String msg, int currencyNum) {
			result = new Object[] { resultCode, msg, currencyNum };
			resultThread = Thread.currentThread();
		}
	};

	@Before
	public void setUp() throws Exception {
		// startSdk returns the server that later assertions query for accounts and orders.
		server = SdkTestSupport.startSdk();
		// The nanoTime suffix gives each test its own login id, such as buyer123456, so accounts
		// left by earlier tests do not clash.
		account = server.createAccount("buyer" + System.nanoTime() % 1000000, "secret1", "buyer@wod.example");
		// Orders placed by startPay are later looked up on the server by this same idn.
		GameviewHandlerUtils.updateUserId(account.idn);
		game = Robolectric.buildActivity(UnityOpsdkActivity.class).setup().get();
		// Each test has a new application, so no receiver is registered yet.
		java.lang.reflect.Field reg = GoogleSkuReceiver.class.getDeclaredField("reg");
		reg.setAccessible(true);
		// The flag is static, so without this reset its value would outlive the application of the
		// previous test.
		reg.set(null, false);
	}

	@After
	public void tearDown() {
		// The paid switch is static, so without this reset purchases would stay paid into the next
		// test.
		IabHelper.setPaid(false);
	}

	/**
	 * Takes the next intent the game started for result, checks that it targets the expected
	 * class, and builds that activity with the same intent so its extras reach onCreate; it throws
	 * if the game started nothing.
	 */
	private <T extends Activity> T opened(Class<T> type) {
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Keeps idling through idleUntil until the callback has set result; a test that pays more than
	 * once must clear result before calling it again.
	 */
	private void waitForResult() {
		idleUntil(() -> result != null);
	}

	@Test
	public void startPayUnpaidTellsTheGameOfTheCancel() {
		// Purchases are unpaid by default, so GooglePayActivity gets no purchase and the game
		// hears a cancel with code 0.
		GameviewHandlerUtils.startPay(game, "1", "role1", 60, "x1", callback);
		GooglePayActivity pay = opened(GooglePayActivity.class);
		waitForResult();
		assertEquals(0, result[0]);
		assertEquals(LangConfig.getInstance().findMessage("gameview.pay.user.cannel"), result[1]);
		assertTrue(pay.isFinishing());
		assertTrue(!server.lastOrder(account.idn).paid);

		// Back twice within a second leaves the screen the way one back does.
		GameviewHandlerUtils.startPay(game, "1", "role1", 60, "x1", callback);
		GooglePayActivity again = opened(GooglePayActivity.class);
		// Cleared so that the next assertion sees only what the back presses produce.
		result = null;
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key ends the attempt with 1001, unlike the code 0 that the unpaid purchase
		// gives above.
		assertEquals(1001, result[0]);
		assertTrue(again.isFinishing());
	}

	@Test
	public void startPayPaidIsConsumedCheckedByTheServerAndLogged() {
		GameviewHandlerUtils.appsflyInit("af-key");
		// calls is a static list shared across tests, so it is emptied after init and only this
		// purchase's entries are checked.
		AppsFlyerLib.calls.clear();
		// Makes the Google purchase succeed, so the flow goes on to the server check and the
		// tracker log.
		IabHelper.setPaid(true);
		GameviewHandlerUtils.startPay(game, "1", "role1", 60, "x1", callback);
		opened(GooglePayActivity.class);
		waitForResult();
		assertEquals(1000, result[0]);
		// The callback's third value echoes the 60 passed to startPay.
		assertEquals(60, result[2]);
		PlatformServer.Order order = server.lastOrder(account.idn);
		assertTrue(order.paid);
		assertEquals("google", order.payType);
		// The AppsFlyer entry is the event name, value and currency code joined by spaces, so 60
		// appears here as a 0.99 USD purchase.
		assertTrue(AppsFlyerLib.calls.contains("purchase 0.99 USD"));
	}

	@Test
	public void theReceiverReportsAPurchaseBroadcastToTheServerAndTheGame() throws Exception {
		// An unpaid attempt registers the receiver and leaves an order and its pay object behind.
		GameviewHandlerUtils.startPay(game, "1", "role1", 60, "x1", callback);
		opened(GooglePayActivity.class);
		waitForResult();
		// The unpaid attempt only sets up the receiver and the order; its own answer is discarded.
		result = null;
		assertTrue(GoogleSkuReceiver.isReg());
		PlatformServer.Order order = server.lastOrder(account.idn);
		// developerPayload is set to the order id left by the unpaid attempt, which ties the
		// broadcast purchase to that order.
		String json = new JSONObject().put("orderId", "GPA.1").put("productId", "wod.60.google")
				.put("developerPayload", order.id).toString();
		// The signature is the Base64 of the JSON itself and the server accepts it, whereas the
		// signature forged in the last test gives 1204.
		Purchase purchase = new Purchase(json, Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
		Context app = RuntimeEnvironment.getApplication();
		// setPackage keeps the broadcast inside this app; the extras are the ones the receiver
		// reads: opType, purchase and iabResult.
		app.sendBroadcast(new Intent(GameviewHandlerUtils.GOOGLE_SKU_ACTION).setPackage(app.getPackageName()).putExtra("opType", 1)
				.putExtra("purchase", purchase).putExtra("iabResult", new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "ok")));
		waitForResult();
		assertEquals(1000, result[0]);
		// order was fetched before the broadcast and is not fetched again, so paid is read from
		// the server's live object.
		assertTrue(order.paid);
	}

	/**
	 * Runs a real startPay so the server holds an order for the web page, then builds the intent
	 * GameviewPayActivity reads: a GamePayObj, stored under its class name, carrying the SDK's app
	 * id and secret.
	 */
	private Intent webPayIntent(int currencyNum) {
		GamePayObj gpo = new GamePayObj(SdkConfig.getMface_AppId(), SdkConfig.getMface_SecretKey(), account.idn, "1", "role1", currencyNum, "x1");
		GameviewHandlerUtils.startPay(game, "1", "role1", currencyNum, "x1", callback);
		// Takes the Google pay intent off the queue so that later lookups of started activities do
		// not see it.
		shadowOf(game).getNextStartedActivityForResult();
		return new Intent(game, GameviewPayActivity.class).putExtra(GamePayObj.class.getName(), gpo);
	}

	private GameviewPayActivity openWebPay(int currencyNum) {
		return Robolectric.buildActivity(GameviewPayActivity.class, webPayIntent(currencyNum)).setup().get();
	}

	/**
	 * Waits until the content view has a child, then takes the WebView as the first child of that
	 * child's layout, so it depends on the activity's view nesting.
	 */
	private static WebView webView(Activity a) {
		idleUntil(() -> a.findViewById(android.R.id.content) != null
				&& ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0);
		android.view.ViewGroup content = a.findViewById(android.R.id.content);
		return (WebView) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void webPayShowsTheOrdersPageAndItsBridgeEndsWithSuccess() throws Exception {
		GameviewPayActivity pay = openWebPay(300);
		// Waits until the content's first child is a LinearLayout, the layout that webView then
		// reads.
		idleUntil(() -> pay.getWindow().getDecorView().findViewById(android.R.id.content) != null
				&& ((android.view.ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0) instanceof android.widget.LinearLayout);
		WebView web = webView(pay);
		PlatformServer.Order order = server.lastOrder(account.idn);
		// The page loads with the order id the server holds, that is, the order created by
		// startPay inside webPayIntent.
		assertEquals(server.base() + "pay/other?order_id=" + order.id, shadowOf(web).getLastLoadedUrl());
		// The page calls its bridge on a thread of its own; the game hears of it on the main thread.
		Thread page = new Thread(((GameviewPayActivity.JSInterface) shadowOf(web).getJavascriptInterface("Android"))::unipinsuccess);
		page.start();
		// join ensures the bridge call has returned before the test idles the main looper to
		// deliver the result.
		page.join();
		waitForResult();
		// The bridge was called from another thread, so a match with the main thread shows that
		// the callback was posted there.
		assertEquals(Looper.getMainLooper().getThread(), resultThread);
		assertEquals(1000, result[0]);
		// 300 passes through from the GamePayObj to the callback.
		assertEquals(300, result[2]);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void webPayBackKeyQuitsWithTheCancel() throws Exception {
		// Back while the order is still loading asks to quit too.
		GameviewPayActivity loading = Robolectric.buildActivity(GameviewPayActivity.class, webPayIntent(300)).create().get();
		// The activity is only created, not started or resumed, so the order page has not been
		// shown yet.
		loading.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// In this quit dialog the negative button is the one that quits.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idles the main looper so anything the click posted runs before result is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1001, result[0]);
		assertTrue(loading.isFinishing());
		result = null;

		// Back in a pop-up window with no history left ends as a cancel.
		GameviewPayActivity popped = openWebPay(300);
		WebView main = webView(popped);
		Message open = Message.obtain(new Handler(Looper.getMainLooper()));
		// onCreateWindow hands the new WebView back through a WebViewTransport in the message; the
		// chrome client is called directly to mimic the page opening a pop-up.
		open.obj = main.new WebViewTransport();
		shadowOf(main).getWebChromeClient().onCreateWindow(main, false, true, open);
		// The pop-up is added as the second child, beside the main WebView.
		View popup = ((ViewGroup) main.getParent()).getChildAt(1);
		// View has no public getter for its key listener, so it is read from View's internals and
		// handed a back key while the pop-up has no history.
		Object listeners = ReflectionHelpers.getField(popup, "mListenerInfo");
		((View.OnKeyListener) ReflectionHelpers.getField(listeners, "mOnKeyListener")).onKey(popup, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1001, result[0]);
		assertTrue(popped.isFinishing());
		result = null;

		GameviewPayActivity pay = openWebPay(300);
		idleUntil(() -> ((android.view.ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0) instanceof android.widget.LinearLayout);
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// getLatestAlertDialog returns the dialog shown most recently, which is the one this back
		// press opened.
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1001, result[0]);
		assertEquals(LangConfig.getInstance().findMessage("gameview.pay.user.cannel"), result[1]);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void asyncStartPayLogsInFirstThenPaysAndConfirmsTheOrder() {
		GameviewHandlerUtils.logout();
		// With the saved preferences cleared after logout there is no stored session, so
		// asyncStartPay has to sign in first.
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit().clear().commit();
		IabHelper.setPaid(true);
		GameviewHandlerUtils.asyncStartPay(game, 60, callback);
		// peek leaves the intent queued so that opened can take it next.
		idleUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		// Sign-in is already done by the time the pay screen has been started.
		assertTrue(GameviewHandlerUtils.isLogin());
		opened(GooglePayActivity.class);
		waitForResult();
		assertEquals(1000, result[0]);
		// getIdn gives the idn the SDK signed in with during asyncStartPay.
		PlatformServer.Order order = server.lastOrder(GameviewHandlerUtils.getIdn());
		// Confirmation can land after the callback, so the test waits for it instead of asserting
		// at once.
		idleUntil(() -> order.confirmed);
	}

	@Test
	public void startActivitySetsUpTheSdkThenPays() {
		// startActivity takes the app id and secret as well as the pay data; unpaid, it ends with
		// code 0 just as startPay does.
		GameviewHandlerUtils.startActivity(game, SdkTestSupport.APP_ID, SdkTestSupport.SECRET, account.idn, "2", "role2", 60, "x2", callback);
		opened(GooglePayActivity.class);
		waitForResult();
		assertEquals(0, result[0]);
		assertEquals(account.idn, server.lastOrder(account.idn).idn);
		// The "2" passed after the idn is saved as mface_app_lang in the data preferences.
		assertEquals("2", RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).getString("mface_app_lang", ""));
	}

	@Test
	public void noGoogleProductARefusedOrderAndARefusedPurchaseEndAsTheScreenSays() throws Exception {
		// 300 has no google pay type: the screen closes without a purchase.
		GameviewHandlerUtils.startPay(game, "1", "role1", 300, "x1", callback);
		GooglePayActivity noGoogle = opened(GooglePayActivity.class);
		idleUntil(noGoogle::isFinishing);
		// No callback and no server order at all, unlike the cancel paths above.
		assertNull(result);
		assertNull(server.lastOrder(account.idn));

		// An order without zone and role: the server refuses it.
		GameviewHandlerUtils.startPay(game, "", "", 60, "x1", callback);
		opened(GooglePayActivity.class);
		waitForResult();
		assertEquals(1207, result[0]);
		assertEquals(LangConfig.getInstance().findMessage("gameview.pay.not.server.error"), result[1]);
		result = null;

		// A purchase the server does not accept (its signature does not match).
		GameviewHandlerUtils.startPay(game, "1", "role1", 60, "x1", callback);
		opened(GooglePayActivity.class);
		waitForResult();
		// This attempt's own cancel answer is discarded; only the broadcast's answer counts.
		result = null;
		PlatformServer.Order order = server.lastOrder(account.idn);
		String json = new JSONObject().put("productId", "wod.60.google").put("developerPayload", order.id).toString();
		Context app = RuntimeEnvironment.getApplication();
		// This is the broadcast from the receiver test, but with the signature forged and a plain
		// 0 result code; the game gets 1204 and the order stays unpaid.
		app.sendBroadcast(new Intent(GameviewHandlerUtils.GOOGLE_SKU_ACTION).setPackage(app.getPackageName()).putExtra("opType", 1)
				.putExtra("purchase", new Purchase(json, "forged")).putExtra("iabResult", new IabResult(0, "ok")));
		waitForResult();
		assertEquals(1204, result[0]);
		assertTrue(!order.paid);
	}
}
