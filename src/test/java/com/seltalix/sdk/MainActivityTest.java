/*
 * Tests MainActivity, which shows a payment web page and finishes with a result when its
 * JavaScript bridge is called. Each test opens the activity with a "resultCode" extra and finds
 * the WebView by its place in the layout. It calls the bridge methods directly and checks that the
 * activity finishes, echoes that code, and sets CHARGE_FLAG only on success. The last test drives
 * the WebChromeClient's window creation and closing to check the stack of popup WebViews.
 */
package com.seltalix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * setup runs the activity through create, start and resume, so the page load has been
	 * requested before the activity is returned.
	 */
	private MainActivity open(int resultCode) {
		Intent intent = new Intent().putExtra("resultCode", resultCode);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		return controller.get();
	}

	/**
	 * Depends on the layout: the content's first child is a container whose first child is the
	 * main WebView.
	 */
	private WebView webViewOnScreen(MainActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		ViewGroup llt = (ViewGroup) content.getChildAt(0);
		return (WebView) llt.getChildAt(0);
	}

	@Test
	public void showsThePaymentPageOnScreenAndTheBridgeFinishesWithTheResult() {
		MainActivity activity = open(106);
		WebView web = webViewOnScreen(activity);
		assertNotNull(shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));

		// The bridge is looked up under the name "Android"; the cast expects a
		// MainActivity.JSInterface.
		MainActivity.JSInterface bridge = (MainActivity.JSInterface) shadowOf(web).getJavascriptInterface("Android");
		bridge.unipinsuccess();
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		// The result code is expected to echo the extra passed in, and CHARGE_FLAG is true only
		// for the success call.
		assertEquals(106, shadow.getResultCode());
		assertTrue(shadow.getResultIntent().getBooleanExtra("CHARGE_FLAG", false));
	}

	@Test
	public void failedAndFinishEndWithoutCharge() {
		// Here the bridge is taken under the name "app", so both names are expected to be
		// registered.
		MainActivity failed = open(108);
		((MainActivity.JSInterface) shadowOf(webViewOnScreen(failed)).getJavascriptInterface("app")).unipinfailed();
		assertEquals(108, shadowOf(failed).getResultCode());
		// The default is true, so reading false shows the extra was set to false rather than left
		// out.
		assertEquals(false, shadowOf(failed).getResultIntent().getBooleanExtra("CHARGE_FLAG", true));

		MainActivity closed = open(107);
		((MainActivity.JSInterface) shadowOf(webViewOnScreen(closed)).getJavascriptInterface("Android")).Finish();
		assertTrue(closed.isFinishing());
		assertEquals(107, shadowOf(closed).getResultCode());
		assertEquals(false, shadowOf(closed).getResultIntent().getBooleanExtra("CHARGE_FLAG", true));
	}

	@Test
	public void closingNestedPopupsShowsEachPageBelowAgain() {
		WebView main = webViewOnScreen(open(106));
		ViewGroup llt = (ViewGroup) main.getParent();
		WebChromeClient chrome = shadowOf(main).getWebChromeClient();
		// Each new window is expected to be appended to the container after its opener, which is
		// hidden.
		chrome.onCreateWindow(main, false, true, newWindow(main));
		WebView first = (WebView) llt.getChildAt(1);
		chrome.onCreateWindow(first, false, true, newWindow(first));
		WebView second = (WebView) llt.getChildAt(2);
		assertEquals(View.GONE, main.getVisibility());

		// Closing the top popup should show the one below; closing the first leaves only the main
		// page, visible again.
		chrome.onCloseWindow(second);
		assertEquals(View.VISIBLE, first.getVisibility());
		chrome.onCloseWindow(first);
		assertEquals(1, llt.getChildCount());
		assertEquals(View.VISIBLE, main.getVisibility());
	}

	/**
	 * Builds the message onCreateWindow receives: its target is a main-looper handler, and its obj
	 * is a WebViewTransport that the new WebView is placed in. WebViewTransport is an inner class
	 * of WebView, hence opener.new.
	 */
	private static Message newWindow(WebView opener) {
		Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
		msg.obj = opener.new WebViewTransport();
		return msg;
	}
}
