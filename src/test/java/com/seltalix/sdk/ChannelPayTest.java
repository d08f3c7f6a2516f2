/*
 * Drives the channel pay screen, GameviewPayActivity_old, through each payment channel against
 * PlatformServer. open() calls startPay from a fresh host activity, builds the pay screen from the
 * recorded intent and waits for its channel buttons. A button is found by the game_sdk_<type>
 * drawable it shows. Each channel library's paid outcome is a static flag set through setPaid, and
 * tearDown resets all five. The pay callback stores code, message and currency count in result,
 * where 1000 means paid. Orders and balances are read back from the server by the account's idn.
 */
package com.seltalix.sdk;

import static com.gv.wod.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.easy2pay.Easy2Pay;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gv.wod.SdkTestSupport;
import com.gv.wod.UnityOpsdkActivity;
import com.gv.wod.server.PlatformServer;
import com.molstore.billing.MolStoreActivity;
import com.norvavan.google.billing.util.IabHelper;
import com.norvavan.util.ResUtils;
import com.raldalin.sdk.RaldaLin;
import com.welrenex.molpaylib.WelreNexActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tw.com.beltetia.mycardsdk.MyCardActivity_Intent;

@RunWith(RobolectricTestRunner.class)
public class ChannelPayTest {
	private PlatformServer server;
	private PlatformServer.Account account;
	/**
	 * Set by the startPay callback to code, message and currency count; null means that nothing
	 * has been reported yet.
	 */
	private volatile Object[] result;
	private GameviewPayActivity_old screen;

	@Before
	public void setUp() throws Exception {
		server = SdkTestSupport.startSdk();
		account = server.createAccount("chan" + System.nanoTime() % 1000000, "secret1", "chan@wod.example");
		// Making this account the current user files the orders under its idn, which order() and
		// balance() look up.
		GameviewHandlerUtils.updateUserId(account.idn);
	}

	@After
	public void tearDown() {
		// The paid flags are static and outlive a test, so each is reset to unpaid here.
		IabHelper.setPaid(false);
		MolStoreActivity.setPaid(false);
		WelreNexActivity.setPaid(false);
		Easy2Pay.setPaid(false);
		RaldaLin.setPaid(false);
	}

	/** Opens the channel screen for a product with the GamePayObj that startPay builds. */
	private GameviewPayActivity_old open(int currencyNum) {
		Activity game = Robolectric.buildActivity(UnityOpsdkActivity.class).setup().get();
		GameviewHandlerUtils.startPay(game, "1", "role1", currencyNum, "x1", (code, msg, num) -> result = new Object[] { code, msg, num });
		// An explicit intent to the pay screen carries the extras that startPay put in the intent
		// it recorded.
		Intent intent = new Intent(game, GameviewPayActivity_old.class).putExtras(shadowOf(game).getNextStartedActivityForResult().intent);
		screen = Robolectric.buildActivity(GameviewPayActivity_old.class, intent).setup().get();
		// The buttons appear only after the pay data has loaded, so the wait keeps later lookups
		// from finding none.
		idleUntil(() -> !buttons().isEmpty());
		return screen;
	}

	private List<ImageButton> buttons() {
		return SdkTestSupport.views(screen.findViewById(android.R.id.content), ImageButton.class);
	}

	private ImageButton button(String payType) {
		int art = ResUtils.getResId(screen, "game_sdk_" + payType, "drawable");
		for (ImageButton b : buttons()) {
			// Buttons carry no text, so each is matched by the resource its drawable was created
			// from.
			if (shadowOf(b.getDrawable()).getCreatedFromResId() == art) {
				return b;
			}
		}
		return null;
	}

	private void tap(String payType) {
		button(payType).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	/** The screen the channel started for a result, run, and its result handed back. */
	private <T extends Activity> T runForResult(Class<T> type) {
		// Some channels start their screen after asynchronous work, so the test peeks until a
		// start is recorded.
		idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private void handBack(Activity started, int requestCode) {
		idleUntil(started::isFinishing);
		// The returned intent names only the started component, which is what matches it to the
		// pending request.
		shadowOf(screen).receiveResult(new Intent().setComponent(started.getComponentName()), shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
		idle();
	}

	private PlatformServer.Order order() {
		idleUntil(() -> server.lastOrder(account.idn) != null);
		return server.lastOrder(account.idn);
	}

	private void assertPaid(int currencyNum) {
		idleUntil(() -> result != null);
		// 1000 is the paid code, and the third value must equal the currency count that was
		// bought.
		assertEquals(1000, result[0]);
		assertEquals(currencyNum, result[2]);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theScreenShowsThePlayerTheProductAButtonPerSupportedTypeAndTheCopyright() {
		open(60);
		assertEquals(10, buttons().size());
		assertNotNull(button("google"));
		assertNotNull(textContaining(screen.findViewById(android.R.id.content), account.loginId));
		assertNotNull(textContaining(screen.findViewById(android.R.id.content), "60 Gems"));
		idleUntil(() -> textContaining(screen.findViewById(android.R.id.content), "support@wod.example") != null);
		assertEquals("wod_merchant", SdkConfig.getInstance().getWelrenex_MerchantId());

		// Pay properties that lack a setting end the screen with an error.
		JsonObject properties = ReflectionHelpers.<JsonObject>getField(server, "data").getAsJsonObject("pay_properties");
		JsonElement key = properties.remove("easy2pay_key");
		try {
			result = null;
			GameviewPayActivity_old broken = Robolectric.buildActivity(GameviewPayActivity_old.class, screen.getIntent()).setup().get();
			idleUntil(() -> result != null);
			// An incomplete setting ends the screen with code -1.
			assertEquals(-1, result[0]);
			assertTrue(broken.isFinishing());
		} finally {
			properties.add("easy2pay_key", key);
		}
	}

	private static View textContaining(View v, String text) {
		for (TextView t : SdkTestSupport.views(v, TextView.class)) {
			if (t.getText().toString().contains(text)) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void returnToGameAndTheBackKeyBehaveAsWritten() {
		open(60);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Two back presses only show the back-key toast, and the screen stays open.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(LangConfig.getInstance().findMessage("gameview.back.keyon"), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		textContaining(screen.findViewById(android.R.id.content), LangConfig.getInstance().findMessage("gameview.pay.exist")).performClick();
		// The return-to-game text reports 1001 and closes the screen.
		assertEquals(1001, result[0]);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void googleUnpaidStaysAndPaidReturns() {
		open(60);
		tap("google");
		// Without the paid flag, the Google channel shows the cancel toast and reports nothing.
		idleUntil(() -> LangConfig.getInstance().findMessage("gameview.pay.user.cannel").equals(ShadowToast.getTextOfLatestToast()));
		assertNull(result);
		IabHelper.setPaid(true);
		tap("google");
		assertPaid(60);
	}

	@Test
	public void molstoreUnpaidIsCancelledAndPaidIsConfirmedWithTheServer() {
		open(60);
		tap("molstore");
		handBack(runForResult(MolStoreActivity.class), 102);
		assertEquals(LangConfig.getInstance().findMessage("gameview.pay.user.cannel"), ShadowToast.getTextOfLatestToast());
		MolStoreActivity.setPaid(true);
		tap("molstore");
		MolStoreActivity store = runForResult(MolStoreActivity.class);
		assertEquals("wod-mol", store.getIntent().getStringExtra(MolStoreActivity.EXTRA_APP_CODE));
		// The order is marked paid on the server before the store result comes back, so the
		// screen's check with the server finds it paid.
		server.markPaid(order().id);
		handBack(store, 102);
		assertPaid(60);
	}

	@Test
	public void transferTakesThePriceFromTheBalanceOrRefusesAShortOne() {
		open(300);
		tap("transfer");
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		// The balance of 100 is short for 300 currency, so a toast refuses the purchase and the
		// balance stays unchanged.
		idleUntil(() -> "low balance".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(100, server.balance(account.idn));

		open(60);
		tap("transfer");
		AlertDialog quote = dialog();
		// The regex takes the first number in the quote; for example, "Pay 5.5 now" gives 5.5.
		// (?s) lets the pattern span line breaks.
		float quoted = Float.parseFloat(shadowOf(quote).getMessage().toString().replaceAll("(?s)^\\D*([\\d.]+).*", "$1"));
		press(quote, DialogInterface.BUTTON_POSITIVE);
		assertPaid(60);
		// The balance must fall by exactly the quoted amount.
		assertEquals(100 - quoted, server.balance(account.idn), 0);
	}

	@Test
	public void welrenexPaysThroughMolpayAndReportsTheResult() {
		open(60);
		WelreNexActivity.setPaid(true);
		tap("welrenex");
		AlertDialog channels = dialog();
		GridView grid = findGrid(channels.getWindow().getDecorView());
		// The molpay dialog lists two sub-channels in a grid.
		assertEquals(2, grid.getAdapter().getCount());
		// performItemClick needs a view, so the adapter builds one for the first item.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		idle();
		WelrenexActivity molpay = runForResult(WelrenexActivity.class);
		PlatformServer.Order order = order();
		assertEquals(order.id, molpay.getIntent().getStringExtra("order_id"));
		handBack(molpay, 104);
		assertPaid(60);
		assertTrue(order.paid);
	}

	@Test
	public void welrenexUnpaidIsReportedAndRefused() {
		open(60);
		tap("welrenex");
		GridView grid = findGrid(dialog().getWindow().getDecorView());
		// With the paid flag off, the second sub-channel's payment fails.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		idle();
		handBack(runForResult(WelrenexActivity.class), 104);
		idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(LangConfig.getInstance().findMessage("gameview.welrenex.err")));
		assertNull(result);
		assertFalse(order().paid);

		// The player backs out of the payment page: no result comes back from it.
		tap("welrenex");
		grid = findGrid(dialog().getWindow().getDecorView());
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		idle();
		WelrenexActivity backedOut = runForResult(WelrenexActivity.class);
		// Cancelling with no data before the hand-back stands for the player leaving the payment
		// page.
		backedOut.onActivityResult(1, Activity.RESULT_CANCELED, null);
		handBack(backedOut, 104);
		assertEquals("Cannel", ShadowToast.getTextOfLatestToast());
		assertNull(result);
	}

	private static GridView findGrid(View v) {
		return SdkTestSupport.views(v, GridView.class).get(0);
	}

	@Test
	public void mycardAsksTheServerAfterThePlayerConfirms() {
		open(60);
		tap("mycard");
		press(dialog(), DialogInterface.BUTTON_NEGATIVE); // Taiwan
		AlertDialog denominations = dialog();
		// The denomination list has three entries; the second one sends 150 as NTD.
		assertEquals(3, denominations.getListView().getAdapter().getCount());
		shadowOf(denominations).clickOnItem(1);
		idle();
		AlertDialog confirm = dialog();
		// MyCard is started without a result, and a confirm dialog waits for the player.
		Intent mycard = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyCardActivity_Intent.class.getName(), mycard.getComponent().getClassName());
		assertEquals("150", mycard.getStringExtra("NTD"));
		assertEquals("WOD_TW", mycard.getStringExtra("GameID"));
		PlatformServer.Order order = order();
		assertEquals(order.id, mycard.getStringExtra("CP_TxID"));
		Robolectric.buildActivity(MyCardActivity_Intent.class, mycard).setup();
		press(confirm, DialogInterface.BUTTON_NEGATIVE);
		idleUntil(() -> result != null);
		// Confirming an order the server still has unpaid reports 1002.
		assertEquals(1002, result[0]);

		result = null;
		open(60);
		tap("mycard");
		press(dialog(), DialogInterface.BUTTON_POSITIVE); // overseas
		shadowOf(dialog()).clickOnItem(0);
		idle();
		confirm = dialog();
		// The overseas choice sends a different GameID from the Taiwan one.
		assertEquals("WOD_HW", shadowOf(screen).getNextStartedActivity().getStringExtra("GameID"));
		// Marking the order paid before confirming turns the answer into 1000.
		server.markPaid(order().id);
		press(confirm, DialogInterface.BUTTON_NEGATIVE);
		idleUntil(() -> result != null);
		assertEquals(1000, result[0]);
	}

	private void payOnTheWebPage(int resultCode, boolean charged) {
		OtherPayActivity page = runForResult(OtherPayActivity.class);
		assertEquals(resultCode, page.getIntent().getIntExtra("resultCode", 0));
		ViewGroup content = page.findViewById(android.R.id.content);
		// The WebView is the first child of the first child of the content view.
		WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(page.getIntent().getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
		// An alert on the page lets the page go on once the player closes it.
		AtomicBoolean alertDone = new AtomicBoolean();
		// The JsResult records when it is confirmed, and pressing the alert's positive button must
		// confirm it.
		shadowOf(web).getWebChromeClient().onJsAlert(web, page.getIntent().getStringExtra("url"), "Check your order", new JsResult(r -> alertDone.set(true)));
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(alertDone.get());
		// The page reaches the app through the interface registered as "Android", and these calls
		// stand for the page reporting success or failure.
		OtherPayActivity.JSInterface bridge = (OtherPayActivity.JSInterface) shadowOf(web).getJavascriptInterface("Android");
		if (charged) {
			bridge.unipinsuccess();
		} else {
			bridge.unipinfailed();
		}
		handBack(page, resultCode);
	}

	@Test
	public void unipinAndOtherPayOnTheOrdersPage() {
		open(60);
		tap("unipin");
		// Unipin uses request 106, and its failure shows "Fail"; the other channel uses 108 and
		// pays.
		payOnTheWebPage(106, false);
		assertEquals("Fail", ShadowToast.getTextOfLatestToast());
		tap("other");
		payOnTheWebPage(108, true);
		assertPaid(60);
	}

	@Test
	public void indomogPinChecksTheEmailAndCodeGoesToTheOrderUrl() {
		open(60);
		tap("indomog");
		press(dialog(), DialogInterface.BUTTON_POSITIVE); // pin
		AlertDialog pin = dialog();
		// An empty email gives the Email.null toast, and the PIN dialog shows again for another
		// try.
		press(pin, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(LangConfig.getInstance().findMessage("gameview.welrenex.Email.null"), ShadowToast.getTextOfLatestToast());
		pin = dialog();
		((EditText) pin.findViewById(ResUtils.getResId(screen, "emlText", "id"))).setText("not an email");
		press(pin, DialogInterface.BUTTON_NEGATIVE);
		// A malformed email gives the format toast in its own wording.
		assertEquals("Email 格式不正确", ShadowToast.getTextOfLatestToast());
		pin = dialog();
		((EditText) pin.findViewById(ResUtils.getResId(screen, "emlText", "id"))).setText("pay@wod.example");
		press(pin, DialogInterface.BUTTON_NEGATIVE);
		payOnTheWebPage(107, true);
		assertPaid(60);

		result = null;
		open(60);
		tap("indomog");
		press(dialog(), DialogInterface.BUTTON_NEGATIVE); // code
		AlertDialog code = dialog();
		((EditText) code.findViewById(ResUtils.getResId(screen, "codeText", "id"))).setText("IM-1234");
		press(code, DialogInterface.BUTTON_NEGATIVE);
		OtherPayActivity page = runForResult(OtherPayActivity.class);
		String url = page.getIntent().getStringExtra("url");
		// The code option opens the server's order page with the channel type, the code and a
		// signature in the query.
		assertTrue(url, url.startsWith(server.base() + "order?") && url.contains("channel_type=indomog_code")
				&& url.contains("id_number=IM-1234") && url.contains("sign="));
	}

	@Test
	public void easy2payUnpaidAndPaid() {
		open(60);
		tap("easy2pay");
		EasyPayActivity unpaid = runForResult(EasyPayActivity.class);
		// Buying 60 currency through Easy2Pay sends price id 35.
		assertEquals("35", unpaid.getIntent().getStringExtra("priceId"));
		idle();
		handBack(unpaid, 109);
		assertEquals("User cancelled the purchase", ShadowToast.getTextOfLatestToast());
		Easy2Pay.setPaid(true);
		tap("easy2pay");
		EasyPayActivity paid = runForResult(EasyPayActivity.class);
		idle();
		handBack(paid, 109);
		assertPaid(60);
	}

	@Test
	public void rojoPaidIsCheckedWithTheServerAndUnpaidLeavesTheOrder() {
		open(60);
		tap("rojo");
		// The order is created when Rojo is tapped, even though the purchase stays unpaid.
		PlatformServer.Order unpaid = order();
		idle();
		assertNull(result);
		assertFalse(unpaid.paid);
		RaldaLin.setPaid(true);
		tap("rojo");
		// The wait for a new order keeps the check from reading the earlier unpaid one.
		idleUntil(() -> server.lastOrder(account.idn) != unpaid);
		assertPaid(60);
		assertTrue(server.lastOrder(account.idn).paid);

		// Pay data without the Rojo account tells the screen the purchase failed.
		AtomicReference<String> failed = new AtomicReference<String>();
		// Built directly with empty pay data, so the missing Rojo account must end in failCall
		// with the data error text.
		new RojoSeaPay(screen, new GamePayObj(SdkTestSupport.APP_ID, SdkTestSupport.SECRET, account.idn, "1", "role1", 60, "x1"),
				new ProgressDialog(screen), new PayChannelCallback() {
					public void onResult(int code, String message, int currencyNum) {
					}

					public void failCall(String message) {
						failed.set(message);
					}
				}).buyProduct(unpaid.id, "wod.60.rojo", "60 Gems", "MYR", 10, new JSONObject());
		assertEquals(LangConfig.getInstance().findMessage("gameview.data.err"), failed.get());
	}
}
