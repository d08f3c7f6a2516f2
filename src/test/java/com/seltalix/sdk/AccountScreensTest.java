/*
 * Drives the SDK's account screens through Robolectric against the PlatformServer that setUp
 * starts. These are login, guest, register, binding, forgot-password, reset-password, settings,
 * Facebook and the login banners. Each test opens the login screen with
 * GameviewHandlerUtils.startLogin from the host activity and builds each started screen by hand
 * from the intent Robolectric recorded. Fields and buttons are found by resource-id name through
 * ResUtils. A child screen's result reaches its opener only through returnResult. A successful
 * login lands in the shared login reference, which a test clears before waiting for another.
 */
package com.seltalix.sdk;

import static com.gv.wod.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.facebook.AccessToken;
import com.gv.wod.SdkTestSupport;
import com.gv.wod.UnityOpsdkActivity;
import com.gv.wod.server.PlatformServer;
import com.norvavan.util.ResUtils;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	/**
	 * Appended to each generated name, so names stay distinct within a run even when two nanoTime
	 * residues repeat.
	 */
	private static int names;
	private PlatformServer server;
	private Activity game;
	/**
	 * Holds the bundle that LoginCallback.onSuccess received, or null while no login has been
	 * reported yet.
	 */
	private final AtomicReference<Bundle> login = new AtomicReference<Bundle>();

	@Before
	public void setUp() throws Exception {
		server = SdkTestSupport.startSdk();
		// Drops any Facebook token a previous test set, because the Facebook cancel path depends
		// on there being none.
		AccessToken.setCurrentAccessToken(null);
		// Marks today as the day banners were dismissed, so logins go straight back to the game;
		// the banner test clears this again.
		skipBanners(true);
		game = Robolectric.buildActivity(UnityOpsdkActivity.class).setup().get();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void skipBanners(boolean skip) {
		// The stored value is the current date as an eight-digit year, month and day string, and
		// an empty string removes the mark.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("no_show_banner_last_click", skip ? today : "").commit();
	}

	private static String uniqueName() {
		return "player" + System.nanoTime() % 100000 + (names++);
	}

	private static String msg(String key) {
		// Tests compare against the configured language text rather than fixed strings.
		return LangConfig.getInstance().findMessage(key);
	}

	private MfaceLoginActivity openLogin() {
		GameviewHandlerUtils.startLogin(game, new LoginCallback() {
			@Override
			public void onSuccess(Bundle bundle) {
				login.set(bundle);
			}
		});
		// startLogin only records the intent, so building MfaceLoginActivity from it reproduces
		// the launch.
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(MfaceLoginActivity.class, intent).setup().get();
	}

	/** Opens the screen that the tap on the view started, the way the system would. */
	private static <T extends Activity> T opened(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		// Fails at once if the tap opened a different screen than the test expects.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void type(Activity a, String id, String text) {
		((EditText) a.findViewById(ResUtils.getResId(a, id, "id"))).setText(text);
	}

	private static void click(Activity a, String id) {
		a.findViewById(ResUtils.getResId(a, id, "id")).performClick();
		// Idling runs whatever the click posted to the main looper before the test looks at the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void returnResult(Activity screen, Activity to) {
		// Feeds the finished screen's result code and intent into the opener as if the system had
		// returned them.
		shadowOf(to).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static AlertDialog waitForDialog() {
		// ProgressDialog is a subclass of AlertDialog, so it is excluded to wait for the dialog
		// that asks the player something.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static boolean progressShowing() {
		// getShownDialogs also lists dismissed dialogs, so isShowing is checked as well.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForToast(String text) {
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void submitLogin(MfaceLoginActivity screen, String id, String pw) {
		type(screen, "et_id", id);
		type(screen, "et_pw", pw);
		click(screen, "btn_login");
	}

	private Bundle loginAs(MfaceLoginActivity screen, String id, String pw) {
		submitLogin(screen, id, pw);
		idleUntil(() -> login.get() != null);
		// getAndSet empties the slot, so the next wait sees only a new login.
		return login.getAndSet(null);
	}

	private Bundle guestLogin(MfaceLoginActivity screen) {
		click(screen, "btn_guest_login");
		// The positive button confirms the guest login; the binding test presses the negative one
		// to go to binding instead.
		press(waitForDialog(), DialogInterface.BUTTON_POSITIVE);
		idleUntil(() -> login.get() != null);
		return login.getAndSet(null);
	}

	@Test
	public void accountLoginReturnsTheMemberToTheGame() {
		PlatformServer.Account account = server.createAccount(uniqueName(), "secret1", "a@wod.example");
		MfaceLoginActivity screen = openLogin();
		Bundle bundle = loginAs(screen, account.loginId, "secret1");
		assertEquals(String.valueOf(account.idn), bundle.getString("MemberIDN"));
		assertEquals(account.loginId, bundle.getString("LoginID"));
		assertFalse(bundle.getBoolean("fblogin"));
		assertTrue(screen.isFinishing());
		assertTrue(GameviewHandlerUtils.isLogin());
		// A member login leaves its login id under "id" in the "data" preferences.
		assertEquals(account.loginId, app().getSharedPreferences("data", Context.MODE_PRIVATE).getString("id", ""));
	}

	@Test
	public void guestLoginTwiceGivesTheSameAccount() {
		// Clearing "data" removes any stored guest, so the first guest login creates one and the
		// second must reuse it.
		app().getSharedPreferences("data", Context.MODE_PRIVATE).edit().clear().commit();
		Bundle first = guestLogin(openLogin());
		assertEquals("1", first.getString("IsGuest"));
		// A guest bundle carries IsGuest "1" and no password.
		assertNull(first.getString("Password"));
		Bundle second = guestLogin(openLogin());
		assertEquals(first.getString("MemberIDN"), second.getString("MemberIDN"));
	}

	@Test
	public void registerLogsInTheNewAccount() {
		MfaceLoginActivity screen = openLogin();
		click(screen, "btn_register");
		MfaceRegActivity reg = opened(screen, MfaceRegActivity.class);
		String name = uniqueName();
		type(reg, "et_id", name);
		type(reg, "et_pw", "secret1");
		type(reg, "et_pw2", "secret1");
		type(reg, "et_email", "new@wod.example");
		click(reg, "btn_signup");
		idleUntil(reg::isFinishing);
		// The register screen finishes with its result, and the login screen completes the login
		// from it.
		returnResult(reg, screen);
		idleUntil(() -> login.get() != null);
		assertEquals(name, login.get().getString("LoginID"));
		assertEquals("0", login.get().getString("IsGuest"));
	}

	/** Binds the stored guest account on the binding screen that the tap on from opened, and hands its result back. */
	private static MfaceRegActivity bindGuest(Activity from, String name) {
		MfaceRegActivity bind = opened(from, MfaceRegActivity.class);
		// The "Binding" action distinguishes this use of MfaceRegActivity from plain registration.
		assertEquals("Binding", bind.getIntent().getStringExtra("Action"));
		type(bind, "et_id", name);
		type(bind, "et_pw", "secret2");
		type(bind, "et_pw2", "secret2");
		click(bind, "btn_bind");
		idleUntil(bind::isFinishing);
		// A successful bind returns BIND set to true in its result intent.
		assertTrue(shadowOf(bind).getResultIntent().getBooleanExtra("BIND", false));
		returnResult(bind, from);
		return bind;
	}

	@Test
	public void bindingTheGuestAccountKeepsTheMemberUnderItsNewName() {
		app().getSharedPreferences("data", Context.MODE_PRIVATE).edit().clear().commit();
		MfaceLoginActivity screen = openLogin();
		click(screen, "btn_guest_login");
		// The negative button on the guest dialog leads to the binding screen that bindGuest
		// expects.
		press(waitForDialog(), DialogInterface.BUTTON_NEGATIVE);
		String name = uniqueName();
		MfaceRegActivity bind = bindGuest(screen, name);
		idleUntil(() -> login.get() != null);
		assertEquals(name, login.get().getString("LoginID"));
		assertEquals("0", login.get().getString("IsGuest"));
		// After binding, the stored guestId is emptied, so the next guest login cannot reuse the
		// old guest.
		assertEquals("", app().getSharedPreferences("data", Context.MODE_PRIVATE).getString("guestId", ""));
		login.set(null);
		assertEquals(loginAs(openLogin(), name, "secret2").getString("MemberIDN"),
				shadowOf(bind).getResultIntent().getStringExtra("Login_Json").replaceAll(".*\"MemberIDN\":(\\d+).*", "$1"));

		// Bound from the settings screen, which hands the result on to the login screen.
		guestLogin(openLogin());
		// The guest login just above leaves a fresh stored guest for the settings screen to bind.
		MfaceLoginActivity again = openLogin();
		click(again, "setting");
		MfaceBindActivity settings = opened(again, MfaceBindActivity.class);
		click(settings, "btn_bindguest");
		String other = uniqueName();
		bindGuest(settings, other);
		// The settings screen finishes once the binding result reaches it, and its own result then
		// completes the login on the login screen.
		assertTrue(settings.isFinishing());
		returnResult(settings, again);
		idleUntil(() -> login.get() != null);
		assertEquals(other, login.get().getString("LoginID"));
		assertEquals("0", login.get().getString("IsGuest"));
	}

	@Test
	public void forgetChecksNameAndEmail() {
		PlatformServer.Account account = server.createAccount(uniqueName(), "secret1", "f@wod.example");
		MfaceLoginActivity screen = openLogin();
		click(screen, "forget_link");
		MfaceForgetActivity forget = opened(screen, MfaceForgetActivity.class);
		type(forget, "et_id", account.loginId);
		type(forget, "et_email", "other@wod.example");
		click(forget, "btn_sbm");
		// The server's refusal text is shown as a toast, as it stands.
		waitForToast("name and email do not match");

		type(forget, "et_email", "f@wod.example");
		click(forget, "btn_sbm");
		AlertDialog sent = waitForDialog();
		// forget.mail is a format string into which the screen puts the address the mail went to.
		assertEquals(String.format(msg("forget.mail"), "f@wod.example"), shadowOf(sent).getMessage().toString());
		press(sent, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(forget.isFinishing());
	}

	@Test
	public void resetPasswordThenTheNewPasswordLogsIn() {
		PlatformServer.Account account = server.createAccount(uniqueName(), "oldpass1", "r@wod.example");
		MfaceLoginActivity screen = openLogin();
		click(screen, "restpwd_link");
		MfaceRestPwdActivity reset = opened(screen, MfaceRestPwdActivity.class);
		type(reset, "et_id", account.loginId);
		type(reset, "et_opw", "oldpass1");
		type(reset, "et_pw", "newpass2");
		type(reset, "et_pw2", "newpass2");
		click(reset, "btn_rpwd");
		idleUntil(reset::isFinishing);
		returnResult(reset, screen);
		// The reset screen's result fills the new password into the login screen's password field,
		// so a plain login tap uses it.
		assertEquals("newpass2", ((EditText) screen.findViewById(ResUtils.getResId(screen, "et_pw", "id"))).getText().toString());
		click(screen, "btn_login");
		idleUntil(() -> login.get() != null);
		assertEquals(String.valueOf(account.idn), login.get().getString("MemberIDN"));
	}

	@Test
	public void settingsOpenEachScreenAndLogOutOfFacebook() {
		// A stored guest, the Facebook flag and a current token make the settings screen offer
		// every option, including Facebook logout.
		app().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("guestId", "G1").commit();
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("facebook_login", true).commit();
		AccessToken.setCurrentAccessToken(new AccessToken("tok", "70001", "Fay", null));
		MfaceLoginActivity screen = openLogin();
		click(screen, "setting");
		MfaceBindActivity settings = opened(screen, MfaceBindActivity.class);
		click(settings, "btn_reset");
		opened(settings, MfaceRestPwdActivity.class);
		click(settings, "btn_forget");
		opened(settings, MfaceForgetActivity.class);
		click(settings, "btn_fbbind");
		opened(settings, MfacefbBindActivity.class);
		click(settings, "btn_bindguest");
		assertEquals("Binding", opened(settings, MfaceRegActivity.class).getIntent().getStringExtra("Action"));

		click(settings, "btn_fblogout");
		assertNull(AccessToken.getCurrentAccessToken());
		// Facebook logout hides its own button and writes false under facebook_login.
		assertEquals(View.GONE, settings.findViewById(ResUtils.getResId(settings, "btn_fblogout", "id")).getVisibility());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("facebook_login", true));
	}

	@Test
	public void facebookLoginSignsInThePlatformUserAndCancelsWithoutOne() {
		MfaceLoginActivity screen = openLogin();
		click(screen, "facebook_img");
		// With no token, the Facebook tap ends with the "cannel" toast, and no progress dialog is
		// left showing.
		waitForToast("cannel");
		assertFalse(progressShowing());

		// The random Facebook id makes the server see a new Facebook user in each run.
		AccessToken.setCurrentAccessToken(new AccessToken("tok", "71" + System.nanoTime() % 100000, "Fay", "fay@wod.example"));
		click(screen, "facebook_img");
		idleUntil(() -> login.get() != null);
		assertTrue(login.get().getBoolean("fblogin"));
		assertEquals("0", login.get().getString("IsGuest"));
	}

	@Test
	public void facebookBindLinksTheAccountSoFacebookLoginReachesIt() {
		PlatformServer.Account account = server.createAccount(uniqueName(), "secret1", "b@wod.example");
		String fbid = "72" + System.nanoTime() % 100000;
		AccessToken.setCurrentAccessToken(new AccessToken("tok", fbid, "Bea", "bea@wod.example"));
		MfaceLoginActivity screen = openLogin();
		click(screen, "fbbind_link");
		MfacefbBindActivity bind = opened(screen, MfacefbBindActivity.class);
		type(bind, "et_id", account.loginId);
		type(bind, "et_pw", "secret1");
		type(bind, "et_pw2", "secret1");
		click(bind, "btn_bindfb");
		// Declining the confirmation must leave no progress dialog; the second attempt is
		// confirmed and binds.
		press(waitForDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(progressShowing());
		click(bind, "btn_bindfb");
		press(waitForDialog(), DialogInterface.BUTTON_POSITIVE);
		idleUntil(bind::isFinishing);
		assertEquals(msg("facebook.bind.success"), ShadowToast.getTextOfLatestToast());

		// With the same token, Facebook login now reaches the bound member.
		click(screen, "facebook_img");
		idleUntil(() -> login.get() != null);
		assertEquals(String.valueOf(account.idn), login.get().getString("MemberIDN"));
	}

	@Test
	public void asyncLoginMakesAGuestOnceAndLogsItInAgain() {
		app().getSharedPreferences("data", Context.MODE_PRIVATE).edit().clear().commit();
		// Logging out first forces asyncLogin to sign in.
		GameviewHandlerUtils.logout();
		assertFalse(GameviewHandlerUtils.isLogin());
		// With the "data" preferences empty, asyncLogin creates a guest; the two later calls must
		// log that same guest in again.
		GameviewHandlerUtils.asyncLogin(game);
		idleUntil(GameviewHandlerUtils::isLogin);
		AtomicReference<JSONObject> first = new AtomicReference<JSONObject>();
		GameviewHandlerUtils.asyncLogin(game, first::set);
		idleUntil(() -> first.get() != null);
		AtomicReference<JSONObject> second = new AtomicReference<JSONObject>();
		GameviewHandlerUtils.asyncLogin(game, second::set);
		idleUntil(() -> second.get() != null);
		assertEquals(first.get().optJSONObject("data").optInt("MemberIDN"), second.get().optJSONObject("data").optInt("MemberIDN"));
		GameviewHandlerUtils.logout();
		assertFalse(GameviewHandlerUtils.isLogin());

		// On a first run, before initialSdk ever saved its settings, the caller gets null.
		ReflectionHelpers.setStaticField(GameviewHandlerUtils.class, "gameviewHandlerUtils", null);
		// Clearing both static fields and the "data" preferences leaves the SDK with nothing to
		// log in with.
		ReflectionHelpers.setStaticField(GameviewHandlerUtils.class, "appContext", null);
		app().getSharedPreferences("data", Context.MODE_PRIVATE).edit().clear().commit();
		AtomicReference<Object> firstRun = new AtomicReference<Object>("no answer");
		GameviewHandlerUtils.asyncLogin(game, firstRun::set);
		// This is checked without idling, so the null answer must arrive synchronously.
		assertNull(firstRun.get());
	}

	@Test
	public void reqFaceBookUserIdAnswersNullWhenFacebookCannotBeReached() {
		// The initial non-null value makes the wait for null prove that the callback ran.
		AtomicReference<Object> answer = new AtomicReference<Object>("no answer");
		GameviewHandlerUtils.getInstance(game).reqFaceBookUserId("expired-token", answer::set);
		idleUntil(() -> answer.get() == null);
	}

	/** Waits for a banner other than previous to show, and returns it. */
	private static PopupWindow nextBanner(PopupWindow previous) {
		// Robolectric keeps the latest popup after it is dismissed, so a new banner is recognised
		// by identity rather than by showing alone.
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != previous
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void bannersShowOneAfterAnotherAndNotTodayKeepsThemAway() {
		PlatformServer.Account account = server.createAccount(uniqueName(), "secret1", "n@wod.example");
		// Waits until the banner data that the start-up saved is present, so a login has banners
		// to show.
		idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(app()).getString("bannerInfo2", null) != null);
		skipBanners(false);
		MfaceLoginActivity screen = openLogin();
		submitLogin(screen, account.loginId, "secret1");
		PopupWindow first = nextBanner(null);
		// Left alone, each banner closes by itself after its CloseTime and the next one follows;
		// after the last, the game gets the login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		PopupWindow second = nextBanner(first);
		assertFalse(first.isShowing());
		// The game gets no login while a banner is still queued.
		assertNull(login.get());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		idleUntil(() -> login.get() != null);
		assertFalse(second.isShowing());
		assertTrue(screen.isFinishing());
		login.set(null);

		// "Not today" on the first banner still shows the next, whose close button logs in.
		MfaceLoginActivity again = openLogin();
		submitLogin(again, account.loginId, "secret1");
		PopupWindow third = nextBanner(second);
		third.getContentView().findViewById(ResUtils.getResId(again, "click1", "id")).performClick();
		PopupWindow last = nextBanner(third);
		last.getContentView().findViewById(ResUtils.getResId(again, "imageView2", "id")).performClick();
		idleUntil(() -> login.get() != null);
		assertFalse(last.isShowing());
		login.set(null);

		// Not today: the next login goes straight back to the game.
		loginAs(openLogin(), account.loginId, "secret1");
		// The latest popup is still the previous one, so no banner showed on this login.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == last);
	}

	@Test
	public void theScreensCheckTheirFieldsAndShowTheServersRefusal() {
		MfaceLoginActivity screen = openLogin();
		type(screen, "et_id", "");
		click(screen, "btn_login");
		assertEquals(msg("gameview.username.not.empty"), ShadowToast.getTextOfLatestToast());
		type(screen, "et_id", "someone1");
		// A password of only a space counts as empty.
		type(screen, "et_pw", " ");
		click(screen, "btn_login");
		assertEquals(msg("gameview.password.not.empty"), ShadowToast.getTextOfLatestToast());
		PlatformServer.Account account = server.createAccount(uniqueName(), "secret1", null);
		type(screen, "et_id", account.loginId);
		type(screen, "et_pw", "wrong99");
		click(screen, "btn_login");
		waitForToast("wrong password");
		assertNull(login.get());

		click(screen, "btn_register");
		MfaceRegActivity reg = opened(screen, MfaceRegActivity.class);
		// Each row holds an id, a password, the repeated password, an email and the expected
		// message key, and breaks one rule. The toast is read right after the click, so these
		// checks run before any request.
		String[][] cases = {
				{ "", "secret1", "secret1", "", "gameview.username.not.empty" },
				{ "bad-name", "secret1", "secret1", "", "username.match" },
				{ "abc12", "secret1", "secret1", "", "username.lang.is.6" },
				{ "goodname1", "", "", "", "gameview.password.not.empty" },
				{ "goodname1", "pass 1", "pass 1", "", "password.match" },
				{ "goodname1", "abc12", "abc12", "", "pwd.lang.is.6" },
				{ "goodname1", "secret1", "secret2", "", "gameview.pwd.not.same" },
				{ "goodname1", "secret1", "secret1", "not-an-email", "gameview.welrenex.Email.format" } };
		for (String[] c : cases) {
			type(reg, "et_id", c[0]);
			type(reg, "et_pw", c[1]);
			type(reg, "et_pw2", c[2]);
			type(reg, "et_email", c[3]);
			click(reg, "btn_signup");
			// The assertion message names the row that failed by its id and password.
			assertEquals(c[0] + "/" + c[1], msg(c[4]), ShadowToast.getTextOfLatestToast());
			assertFalse(reg.isFinishing());
		}
		type(reg, "et_id", account.loginId);
		type(reg, "et_pw", "secret1");
		type(reg, "et_pw2", "secret1");
		type(reg, "et_email", "");
		click(reg, "btn_signup");
		// A name that already exists is refused by the server, and the register screen stays open.
		waitForToast("name taken");
		assertFalse(reg.isFinishing());
		assertNotEquals(0, account.idn);
	}
}
