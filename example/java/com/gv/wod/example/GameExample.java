/*
 * Drives the game's login flow from start to finish inside a Robolectric test. It starts a
 * PlatformServer, builds the game activity and calls initialSdk and startLogin the way the Unity
 * side does. It then builds the login screen from the intent the game started for a result, and
 * clicks guest login. It confirms the first alert that is not a progress dialog. Until the
 * LoginCallback receives a bundle or 30 seconds pass, it pumps the main looper and closes each new
 * popup banner. idle and idleUntil drain the main looper with short sleeps, so results that
 * background threads post reach their main-thread callbacks.
 */
package com.gv.wod.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.PopupWindow;

import com.gv.wod.UnityOpsdkActivity;
import com.gv.wod.server.PlatformServer;
import com.norvavan.util.ResUtils;
import com.seltalix.sdk.GameviewHandlerUtils;
import com.seltalix.sdk.LoginCallback;
import com.seltalix.sdk.MfaceLoginActivity;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The example: starts the platform server stand-in, launches the game under Robolectric and does
 * what the game's Unity scripts do (initialSdk, then startLogin), then taps guest login as the
 * player would and prints what the game gets back. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	@Test
	public void run() throws Exception {
		PlatformServer server = PlatformServer.start();
		System.out.println("platform server stand-in at " + server.base());
		Application app = RuntimeEnvironment.getApplication();
		// The grant is made on the application that every activity built below shares, so it is in
		// place before any SDK code runs.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

		UnityOpsdkActivity game = Robolectric.buildActivity(UnityOpsdkActivity.class).setup().get();
		System.out.println("game started: " + game.getClass().getName());

		// What the Unity scripts do.
		GameviewHandlerUtils.initialSdk("10001", "wod-secret", false, 3, 1, game);
		// The callback fills this holder and the wait loop below reads it. Null means the login
		// has not finished yet.
		final AtomicReference<Bundle> login = new AtomicReference<Bundle>();
		GameviewHandlerUtils.startLogin(game, new LoginCallback() {
			@Override
			public void onSuccess(Bundle bundle) {
				login.set(bundle);
			}
		});

		// Robolectric only records the activity that startLogin starts, so the test builds
		// MfaceLoginActivity itself from that same intent and its extras arrive unchanged.
		Intent opened = shadowOf(game).getNextStartedActivityForResult().intent;
		System.out.println("screen opened: " + opened.getComponent().getClassName());
		MfaceLoginActivity screen = Robolectric.buildActivity(MfaceLoginActivity.class, opened).setup().get();

		// The player taps guest login, then "go to the game", then closes each banner.
		screen.findViewById(ResUtils.getResId(screen, "btn_guest_login", "id")).performClick();
		// ProgressDialog is itself an AlertDialog, so the wait skips the spinner shown while the
		// request runs. It stops at the first real message dialog, or after 10 seconds.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog guestDialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + shadowOf(guestDialog).getMessage());
		guestDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Holds the last banner that was closed, so a popup still marked as showing is not clicked
		// twice. Any different popup object counts as the next banner.
		PopupWindow shown = null;
		// If the deadline passes first, the loop ends and the line below prints null for the
		// bundle.
		long end = System.currentTimeMillis() + 30000;
		while (login.get() == null && System.currentTimeMillis() < end) {
			idle();
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			if (popup != null && popup != shown && popup.isShowing()) {
				shown = popup;
				System.out.println("banner shown; the player closes it");
				popup.getContentView().findViewById(ResUtils.getResId(screen, "imageView2", "id")).performClick();
			}
		}
		System.out.println("LoginCallback bundle: " + login.get());
		System.out.println("login screen closed: " + screen.isFinishing());
	}

	/**
	 * Runs every task queued on the main looper, then sleeps 10 ms so worker threads get time to
	 * post their results.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(10);
	}

	/**
	 * Polls for at most 10 seconds and returns quietly on timeout, so the caller has to cope with
	 * the condition still being false.
	 */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
		}
	}
}
