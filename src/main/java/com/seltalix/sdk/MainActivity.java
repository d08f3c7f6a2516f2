/*
 * Hosts a WebView payment page and reports its outcome to the calling activity through setResult
 * with a CHARGE_FLAG extra. onCreate builds a vertical container holding the main WebView,
 * configures it, and loads a fixed checkout URL. One AppWebViewClients type shows the shared
 * progress dialog while a page loads and hides it when the page finishes or fails. Pop-up windows
 * the page opens become child WebViews appended to the container, with each opener hidden and
 * pushed onto webs; closing a window pops both in reverse order. Page script ends the flow through
 * the JSInterface bridge, and the back key either goes back in history or asks whether to quit.
 */
package com.seltalix.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MainActivity extends Activity
{
	/**
	 * Main WebView, always the first child of container; onKeyDown navigates its history.
	 */
	private WebView wvUnipin;
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Layout params shared by every pop-up WebView created in onCreateWindow.
	 */
	private static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	/**
	 * Holds the main WebView at index 0 and pop-ups appended after it; onCloseWindow removes the
	 * last child, so the child order must stay in step with webs.
	 */
	private LinearLayout container;
	/**
	 * Returned unchanged by every setResult call in this activity, whatever the payment outcome.
	 */
	private int resultCode;
	/**
	 * One dialog shared by every AppWebViewClients instance, so the main view and the pop-ups all
	 * toggle the same dialog.
	 */
	private GpProgressDialog gpProgressDialog;
	/**
	 * Only the most recently opened pop-up; each pop-up's key listener reads this field when a key
	 * is pressed, so the listener acts on the newest pop-up.
	 */
	private WebView childView;

	/**
	 * Stack of opener WebViews hidden when a pop-up opened; the last entry is shown again when a
	 * window closes.
	 */
	private ArrayList<WebView> webs = new ArrayList<WebView>();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		gpProgressDialog = new GpProgressDialog(MainActivity.this);
		gpProgressDialog.setMessage(LangConfig.getInstance().findMessage("gameview.pay.loading"));
		getIntent().getStringExtra("url");
		// Falls back to GameviewHandlerUtils.OTHER_RESULT_CODE when the caller passed no
		// resultCode extra.
		resultCode = getIntent().getIntExtra("resultCode", GameviewHandlerUtils.OTHER_RESULT_CODE);
		// Window features must be requested before setContentView, which Android rejects
		// otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		container = new LinearLayout(this);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		container.setGravity(Gravity.CENTER);
		wvUnipin = new WebView(this);
		wvUnipin.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		container.addView(wvUnipin);
		setContentView(container);
		// StrictMode.ThreadPolicy exists from API 9 on, hence the version check; permitAll lifts
		// the thread policy checks on the main thread.
		if (android.os.Build.VERSION.SDK_INT > 8)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		wvUnipin.getSettings().setJavaScriptEnabled(true);
		wvUnipin.clearFormData();

		wvUnipin.clearHistory();
		wvUnipin.clearCache(true);
		wvUnipin.getSettings().setAppCacheEnabled(true);
		wvUnipin.getSettings().setPluginState(WebSettings.PluginState.ON);
		wvUnipin.getSettings().setAllowFileAccess(true);
		wvUnipin.getSettings().setSupportMultipleWindows(true);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		// Initial zoom percentage scaled so a 700-pixel-wide page fits the screen; for a
		// 1080-pixel screen 1080 / 700 = 1.5428572, times 100 is 154.28572, rounded up to 155
		// percent.
		double globalScale = Math.ceil((screenWidth / 700f) * 100);
		wvUnipin.getSettings().setBuiltInZoomControls(false);
		wvUnipin.getSettings().setSupportZoom(true);
		wvUnipin.getSettings().setGeolocationEnabled(true);
		wvUnipin.getSettings().setLightTouchEnabled(true);
		wvUnipin.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		wvUnipin.getSettings().setDomStorageEnabled(true);// localStorage
		// The later call wins, so built-in zoom controls end up enabled.
		wvUnipin.getSettings().setBuiltInZoomControls(true);
		wvUnipin.setInitialScale((int) globalScale);
		wvUnipin.getSettings().setUseWideViewPort(true);
		wvUnipin.getSettings().setLoadWithOverviewMode(true);

		wvUnipin.getSettings().setSavePassword(false);
		wvUnipin.getSettings().setSaveFormData(true);
		wvUnipin.getSettings().setDatabaseEnabled(true);
		wvUnipin.getSettings().setJavaScriptEnabled(true);
		wvUnipin.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wvUnipin.getSettings().setAllowFileAccess(true);
		// The same bridge is exposed under two script names; each instance acts on this activity.
		wvUnipin.addJavascriptInterface(new JSInterface(), "Android");
		wvUnipin.addJavascriptInterface(new JSInterface(), "app");
		// setLayerType exists from API 11 on; the view is rendered in software.
		if (Build.VERSION.SDK_INT > 10)
		{
			wvUnipin.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		wvUnipin.setWebViewClient(new AppWebViewClients());// load links in the same WebView

		// Also installed on every pop-up, so pop-ups opened by pop-ups stack in the same way.
		wvUnipin.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
			{
				// Returning true marks the alert as handled, so page script stays blocked until OK
				// calls result.confirm(); the dialog cannot be dismissed any other way.
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this).setTitle("Alert Dialog").setMessage(message).setPositiveButton("ok", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						result.confirm();
					}
				});

				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}

			@SuppressLint("NewApi")
			@Override
			public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
			{
				// Builds the pop-up's WebView and hands it to the page through the
				// WebViewTransport in resultMsg.
				childView = new WebView(view.getContext());
				childView.getSettings().setJavaScriptEnabled(true);
				childView.setWebViewClient(new AppWebViewClients());

				childView.setWebChromeClient(this);
				childView.getSettings().setSupportMultipleWindows(true);
				childView.setLayoutParams(FILL);
				childView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				childView.getSettings().setPluginState(WebSettings.PluginState.ON);
				childView.getSettings().setAllowFileAccess(true);
				childView.getSettings().setSupportMultipleWindows(true);
				WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();
				int screenWidth = display.getWidth();
				int screenHeight = display.getHeight();

				double globalScale = Math.ceil((screenWidth / 700f) * 100);

				childView.getSettings().setBuiltInZoomControls(false);
				childView.getSettings().setSupportZoom(true);
				childView.getSettings().setGeolocationEnabled(true);
				childView.getSettings().setLightTouchEnabled(true);
				childView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
				childView.getSettings().setDomStorageEnabled(true);// localStorage
				childView.getSettings().setBuiltInZoomControls(true);

				childView.setOnKeyListener(new View.OnKeyListener()
				{
					@SuppressLint("NewApi")
					public boolean onKey(View view, int keyCode, KeyEvent event)
					{
						boolean consumed = false;
						if (keyCode == KeyEvent.KEYCODE_BACK)
						{
							// Back goes through the pop-up's own history first; with none left,
							// the activity finishes without calling setResult here.
							if (childView.canGoBack())
							{
								childView.goBack();
							} else
							{
								finish();
							}
							consumed = true;
						} else
						{
							consumed = false;
						}

						return consumed;
					}
				});

				childView.getSettings().setUseWideViewPort(true);
				childView.getSettings().setLoadWithOverviewMode(true);

				childView.getSettings().setSavePassword(false);
				childView.getSettings().setSaveFormData(false);
				childView.getSettings().setDatabaseEnabled(true);
				// Appended after all existing children, so the newest pop-up is always the last
				// child.
				container.addView(childView);
				// The new window's content is loaded into childView only after the transport is
				// set and the message is sent.
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(childView);
				resultMsg.sendToTarget();
				childView.requestFocus();
				childView.addJavascriptInterface(new JSInterface(), "app");

				// The opener is pushed and hidden so the pop-up fills the container.
				webs.add(view);

				view.setVisibility(View.GONE);

				return true;
			}

			@SuppressLint("NewApi")
			public void onCloseWindow(WebView window)
			{
				super.onCloseWindow(window);
				try
				{
					// Assumes the closing window is the last child; if webs is empty, remove(-1)
					// throws and the outer catch swallows it after the child is already gone.
					container.removeViewAt(container.getChildCount() - 1);

					WebView w = webs.remove(webs.size() - 1);

					WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					Display display = windowManager.getDefaultDisplay();
					int screenWidth = display.getWidth();
					int screenHeight = display.getHeight();

					double globalScale = Math.ceil((screenWidth / 700f) * 100);

					// Reapplies the same width-based initial scale computed in onCreate to the
					// restored opener.
					w.setInitialScale((int) globalScale);

					w.requestFocus();

					w.setVisibility(View.VISIBLE);

					try {
						// Calls the page function actionForWindowClose in the restored opener so
						// the page can react to the pop-up closing.
						w.loadUrl("javascript:actionForWindowClose()");
					} catch (Exception e) {
					}
					w.addJavascriptInterface(new JSInterface(), "app");

				} catch (Exception e)
				{
				}
			}
		});

		// Fixed checkout URL whose query string carries the order, amount, currency and billing
		// details.
		String url = "https://www.onlinepayment.com.my/WelreNex/pay/molpaymerchant/maybank2u.php?vcode=YOUR_VCODE&amount=1.10&orderid=DEMO8701&bill_desc=testing+by+demo+user&bill_name=WelreNex+Demo&bill_email=demo.user@mail.example&bill_mobile=00000000&currency=MYR";
		wvUnipin.loadUrl(url);
		Log.d(TAG, "url:" + url);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean consumed = false;
		// Back is always consumed: history back if possible, otherwise a confirm dialog whose Quit
		// reports CHARGE_FLAG false and Continue simply closes the dialog.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			if (wvUnipin.canGoBack())
			{
				wvUnipin.goBack();
			} else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("mface Pay").setNegativeButton("Quit", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
						Intent intent = getIntent();
						intent.putExtra("CHARGE_FLAG", false);
						setResult(resultCode, intent);
						MainActivity.this.finish();
					}
				}).setPositiveButton("Continue", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1)
					{
					}
				});
				builder.show();
			}
			consumed = true;
		} else
		{
			Log.d(TAG, "sky key event:" + event.getKeyCode());
			// Any other key goes to the default Activity handling.
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	class AppWebViewClients extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			if (gpProgressDialog.isShowing())
			{
				gpProgressDialog.cancel();
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			if (!gpProgressDialog.isShowing())
			{
				gpProgressDialog.show();
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Loads every navigation in the same view and returns true, so links never leave for
			// an external browser.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			if (gpProgressDialog.isShowing())
			{
				gpProgressDialog.cancel();
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			if (gpProgressDialog.isShowing())
			{
				gpProgressDialog.cancel();
			}
			// The default handling cancels the load after the dialog is hidden.
			super.onReceivedSslError(view, handler, error);
		}
	}

	private static final class GpProgressDialog extends ProgressDialog
	{

		public GpProgressDialog(Context context)
		{
			super(context);
		}

		/**
		 * Logs the given id and then delegates to cancel(), which logs again.
		 */
		public void cancel(int uid)
		{
			Log.d(TAG, String.format("GpProgressDialog.cancel() %s", uid));
			cancel();
		}

		@Override
		public void cancel()
		{
			Log.d(TAG, String.format("ProgressDialog.cancel()"));
			super.cancel();
		}
	}

	class JSInterface
	{

		/**
		 * The only path that reports CHARGE_FLAG true to the caller.
		 */
		@JavascriptInterface
		public void unipinsuccess()
		{
			Intent intent = getIntent();
			intent.putExtra("CHARGE_FLAG", true);
			setResult(resultCode, intent);
			MainActivity.this.finish();
		}

		@JavascriptInterface
		public void unipinfailed()
		{
			Intent intent = getIntent();
			intent.putExtra("CHARGE_FLAG", false);
			setResult(resultCode, intent);
			MainActivity.this.finish();
		}

		@JavascriptInterface
		public void toast(String message)
		{
			// Shows a long toast with any text the page passes.
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}

		@JavascriptInterface
		public void Finish()
		{
			// Same outcome as unipinfailed: CHARGE_FLAG false, then finish.
			Intent intent = getIntent();
			intent.putExtra("CHARGE_FLAG", false);
			setResult(resultCode, intent);
			MainActivity.this.finish();
		}
	}
}
