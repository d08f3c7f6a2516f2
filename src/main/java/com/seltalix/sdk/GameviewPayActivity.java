/*
 * Runs one in-app purchase from start to finish. On creation it reads a GamePayObj from the
 * launching intent and fetches the product list through GameviewHandlerUtils. It then places an
 * order for the first product whose pay_type is "other" and loads the returned payment URL into a
 * WebView. The page reports the outcome through the JavaScript bridge, by closing a popup window,
 * or the user ends it with the back key; each of these calls resultRet, which sets the activity
 * result, notifies the registered pay-result callback and finishes. The url and gamePayObj fields
 * carry the order's data from the network callback into initView and resultRet, so initView runs
 * only after an order succeeds.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GameviewPayActivity extends Activity {
    private static final String TAG = GameviewPayActivity.class.getSimpleName();
    /**
     * Payment page address taken from the order response's otherpayment_url. It stays null until
     * the order callback sets it, which is why initView is only called from that callback.
     */
    private String url;
    /**
     * Filled in initView from the "resultCode" intent extra, with
     * GameviewHandlerUtils.OTHER_RESULT_CODE as the default.
     */
    private int resultCode;

    /**
     * Vertical layout that holds the main web view, plus every popup web view that onCreateWindow
     * appends below it.
     */
    private LinearLayout container;
    private WebView wvUnipin;
    /**
     * Popup web view created by the latest onCreateWindow call; each new popup replaces the
     * reference.
     */
    private WebView childView;
    /**
     * Loading indicator, shown while a page loads. resultRet also shows it briefly and then
     * cancels it just before finishing.
     */
    private GpProgressDialog gpProgressDialog;
    private GamePayObj gamePayObj;

    /**
     * Web views collected as the session runs: the main view when it is set up, and each view that
     * opens a popup. Entries are added and never removed.
     */
    private ArrayList<WebView> webs = new ArrayList<WebView>();

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content view is set, and setContentView
        // only happens later in initView, so the order holds.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(android.R.style.Theme_Black);
        gpProgressDialog = new GpProgressDialog(this);
        gpProgressDialog.setMessage(LangConfig.getInstance()
                .findMessage("gameview.pay.loading"));
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // The purchase arguments are stored in the extras under GamePayObj's class name. If they
        // are absent, creation throws GamePayException instead of returning a result to the
        // caller.
        boolean flag = bundle.containsKey(GamePayObj.class.getName());
        if (!flag) {
            throw new GamePayException("not found currencyNum arg");
        }
        gamePayObj = (GamePayObj) bundle.get(GamePayObj.class.getName());

        // First network step: fetch the products available for this idn and currency amount.
        // Everything after this happens in the callback.
        GameviewHandlerUtils.getInstance(this).handlerProductList(
                gamePayObj.getIdn(), gamePayObj.getCurrencyNum(),
                new HandlerCallback<JSONObject>() {

                    @Override
                    public void run(JSONObject response) {
                        try {
                            // A null response or a code other than SUCCESS ends the purchase with
                            // code 999. The message starts as gameview.data.err and becomes
                            // gameview.data.load.error unless that lookup throws, in which case
                            // the first text is kept.
                            if (response == null
                                    || response.getInt("code") != GameviewHandlerUtils.SUCCESS) {
                                String message = LangConfig.getInstance()
                                        .findMessage("gameview.data.err");
                                try {
                                    message = LangConfig.getInstance()
                                            .findMessage(
                                                    "gameview.data.load.error");
                                } catch (Exception e) {
                                    Log.w(TAG, e);
                                }
                                resultRet(999, message, 0);
                                return;
                            }
                            // A missing data or pay_list key throws JSONException. The outer catch
                            // turns that into PAY_NOT_FOUND.
                            JSONArray jsonArray = response.getJSONObject("data")
                                    .getJSONArray("pay_list");
                            // An empty pay_list means this product has no payment method, so the
                            // caller gets PAY_NOT_FOUND.
                            if (jsonArray.length() == 0) {
                                resultRet(
                                        GameviewHandlerUtils.PAY_NOT_FOUND,
                                        LangConfig
                                                .getInstance()
                                                .findMessage(
                                                        "gameview.pay.not.support"),
                                        0);
                                return;
                            }
                            // Entries are scanned in order and the first whose pay_type equals
                            // "other", ignoring case, is used. For the list
                            // [{pay_type:"google",product_id:"p1"},{pay_type:"OTHER",product_id:"p2"}],
                            // p1 is skipped and p2 is ordered. product_id is read before the type
                            // check, so any entry without it throws and ends the scan as
                            // PAY_NOT_FOUND.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject product = jsonArray.getJSONObject(i);
                                String pay_type = product
                                        .getString("pay_type");
                                String product_id = product
                                        .getString("product_id");
                                if (!"other".equalsIgnoreCase(pay_type)) {
                                    continue;
                                }
                                // Second network step: create an order for the chosen product with
                                // the player's zone, role and extra parameter. The seventh
                                // argument is passed as null.
                                GameviewHandlerUtils.getInstance(
                                        GameviewPayActivity.this).payOrder(
                                        gamePayObj.getIdn(),
                                        gamePayObj.getZoneId(),
                                        gamePayObj.getRoleId(), pay_type,
                                        product_id,
                                        gamePayObj.getExtraparam1(), null,
                                        new HandlerCallback<JSONObject>() {

                                            @Override
                                            public void run(
                                                    JSONObject response) {
                                                // Default message, kept when a JSONException is
                                                // thrown before the lookup below can replace it.
                                                String message = LangConfig
                                                        .getInstance()
                                                        .findMessage(
                                                                "gameview.data.err");
                                                try {
                                                    if (response == null
                                                            || response
                                                            .getInt("code") != GameviewHandlerUtils.SUCCESS) {
                                                        try {
                                                            message = LangConfig
                                                                    .getInstance()
                                                                    .findMessage(
                                                                            "gameview.data.load.error");
                                                        } catch (Exception e) {
                                                            Log.w(TAG, e);
                                                        }
                                                        resultRet(999, message,
                                                                0);
                                                        return;
                                                    }
                                                    JSONObject jsonObject = response
                                                            .getJSONObject("data");
                                                    // The order response supplies both the page to load
                                                    // and the order id. The id is stored on gamePayObj
                                                    // so that resultRet can pass it to doAsycRet on
                                                    // success.
                                                    url = jsonObject
                                                            .getString("otherpayment_url");
                                                    gamePayObj.setOrderId(jsonObject.getString("order_id"));
                                                    // The loading indicator is hidden before initView
                                                    // builds the page. The WebView client shows it again
                                                    // as soon as loading starts.
                                                    gpProgressDialog.cancel();
                                                    initView();
                                                } catch (JSONException e) {
                                                    Log.w(TAG, e);
                                                    resultRet(999, message, 0);
                                                }
                                            }
                                        });
                                // Returning right after the first match means at most one order is
                                // placed, even if several entries have type "other".
                                return;
                            }
                            // Reached only when the list was non-empty but no entry had pay_type
                            // "other".
                            resultRet(GameviewHandlerUtils.PAY_NOT_FOUND, LangConfig.getInstance()
                                    .findMessage("gameview.pay.not.support"), 0);
                        } catch (JSONException e1) {
                            Log.w(TAG, e1);
                            resultRet(GameviewHandlerUtils.PAY_NOT_FOUND, LangConfig.getInstance()
                                    .findMessage("gameview.pay.not.support"), 0);
                        }
                    }
                });

    }

    /**
     * Single exit path: it stores code, message and currencyNum in the launching intent and sets
     * RESULT_OK whatever the code is, so callers must read the "code" extra. It then informs the
     * registered pay-result callback and finishes. currencyNum is nonzero only when unipinsuccess
     * passes the purchased amount.
     */
    private void resultRet(int code, String message, int currencyNum) {
        if (!gpProgressDialog.isShowing()) {
            gpProgressDialog.show();
        }
        Log.d(TAG, String.format("code=%s message=%s currency=%s", code,
                message, currencyNum));
        // Reuses the launching intent, so the original extras, including the GamePayObj, go back
        // to the caller alongside the result values.
        Intent intent = this.getIntent();
        Bundle resultBundle = new Bundle();
        resultBundle.putInt("code", code);
        resultBundle.putString("message", message);
        resultBundle.putInt("currencyNum", currencyNum);
        intent.putExtras(resultBundle);
        this.setResult(RESULT_OK, intent);
        if (GameviewHandlerUtils.getInstance(this).getPayResultCallback() != null) {
            GameviewHandlerUtils
                    .getInstance(this)
                    .getPayResultCallback()
                    .payResultCallback(code, message, currencyNum);
            // doAsycRet receives the order id only for SUCCESS, and only when a pay-result
            // callback is registered. It runs after that callback has been told the result.
            if (code == GameviewHandlerUtils.SUCCESS) {
                GameviewHandlerUtils.getInstance(this).doAsycRet(
                        gamePayObj.getOrderId());
            }
        }
        if (gpProgressDialog.isShowing()) {
            // The overload taking an int only adds a log line before the normal cancel. This
            // dialog must be closed before finish.
            gpProgressDialog.cancel(3);
        }
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        resultCode = getIntent().getIntExtra("resultCode", GameviewHandlerUtils.OTHER_RESULT_CODE);
        container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.setGravity(Gravity.CENTER);
        wvUnipin = new WebView(this);
        wvUnipin.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(wvUnipin);
        setContentView(container);

        // On API levels above 8, StrictMode's thread policy is replaced with permitAll, so disk or
        // network work on the main thread is not flagged from here on.
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // The page's scripts, DOM storage and its bridge calls all need JavaScript enabled.
        wvUnipin.getSettings().setJavaScriptEnabled(true);
        wvUnipin.getSettings().setBuiltInZoomControls(false);
        wvUnipin.getSettings().setSupportZoom(true);
        wvUnipin.getSettings().setGeolocationEnabled(true);
        wvUnipin.getSettings().setLightTouchEnabled(true);
        wvUnipin.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wvUnipin.getSettings().setDomStorageEnabled(true);
        // This call comes after the earlier setBuiltInZoomControls(false), so built-in zoom
        // controls end up enabled.
        wvUnipin.getSettings().setBuiltInZoomControls(true);
        wvUnipin.getSettings().setUseWideViewPort(true);
        wvUnipin.getSettings().setLoadWithOverviewMode(true);
        wvUnipin.getSettings().setSavePassword(false);
        wvUnipin.getSettings().setSaveFormData(true);
        wvUnipin.getSettings().setDatabaseEnabled(true);
        wvUnipin.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvUnipin.getSettings().setAllowFileAccess(true);
        // Exposes JSInterface to page scripts as the global Android object, for example
        // Android.unipinsuccess().
        wvUnipin.addJavascriptInterface(new JSInterface(), "Android");
        if (Build.VERSION.SDK_INT > 10) {
            // On API levels above 10 this web view draws in software rather than with hardware
            // acceleration.
            wvUnipin.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        wvUnipin.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (gpProgressDialog.isShowing()) {
                    gpProgressDialog.cancel();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (!gpProgressDialog.isShowing()) {
                    gpProgressDialog.show();
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Without this cancel, a failed load would leave the indicator up, because
                // onPageFinished might not bring it down.
                if (gpProgressDialog.isShowing()) {
                    gpProgressDialog.cancel();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                if (gpProgressDialog.isShowing()) {
                    gpProgressDialog.cancel();
                }
                // The default WebViewClient handling cancels the load on an SSL error. The
                // indicator is hidden first so it does not stay on screen.
                super.onReceivedSslError(view, handler, error);
            }
        });
        wvUnipin.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                // Replaces the page's alert() with a native dialog that cannot be cancelled. The
                // script stays blocked until "ok" calls result.confirm.
                AlertDialog.Builder b = new AlertDialog.Builder(
                        GameviewPayActivity.this)
                        .setTitle("Alert Dialog")
                        .setMessage(message)
                        .setPositiveButton("ok",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        result.confirm();
                                    }
                                });
                b.setCancelable(false);
                b.show();
                return true;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                childView = new WebView(view.getContext());
                WebSettings webSettings = childView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // Sharing this chrome client means nested popups, alerts and window.close inside
                // the popup go through the same handlers.
                childView.setWebChromeClient(this);
                childView.getSettings().setSupportMultipleWindows(true);
                childView.getSettings()
                        .setJavaScriptCanOpenWindowsAutomatically(true);
                childView.getSettings().setAllowFileAccess(true);
                childView.getSettings().setSupportMultipleWindows(true);
                childView.getSettings().setBuiltInZoomControls(false);
                childView.getSettings().setSupportZoom(true);
                childView.getSettings().setGeolocationEnabled(true);
                childView.getSettings().setLightTouchEnabled(true);
                childView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                childView.getSettings().setDomStorageEnabled(true);
                childView.getSettings().setBuiltInZoomControls(true);
                childView.setOnKeyListener(new View.OnKeyListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Back walks the popup's own history; once there is none, it cancels the
                        // whole purchase. Other keys return false so normal handling continues.
                        boolean flag = true;
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (childView.canGoBack()) {
                                childView.goBack();
                            } else {
                                resultRet(
                                        GameviewHandlerUtils.CANNEL,
                                        LangConfig.getInstance().findMessage(
                                                "gameview.pay.user.cannel"), 0);
                            }
                        } else {
                            flag = false;
                        }
                        return flag;
                    }
                });

                childView.getSettings().setUseWideViewPort(true);
                childView.getSettings().setLoadWithOverviewMode(true);
                childView.getSettings().setSavePassword(false);
                childView.getSettings().setSaveFormData(false);
                childView.getSettings().setDatabaseEnabled(true);
                container.addView(childView);
                // resultMsg.obj carries the transport. Setting the new view on it and sending the
                // message attaches the popup to the page's window.open call.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(childView);
                resultMsg.sendToTarget();

                childView.requestFocus();

                webs.add(view);
                Log.d(TAG, "onCloseWindow() addsize:" + webs.size());
                // The popup gets the same bridge under two global names, app and Android, so
                // scripts may use either.
                childView.addJavascriptInterface(new JSInterface(), "app");
                childView.addJavascriptInterface(new JSInterface(), "Android");
                // The opener is set GONE so the appended popup takes up the container's space.
                view.setVisibility(View.GONE);
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                Log.d(TAG, "onCloseWindow()");
                resultRet(
                        GameviewHandlerUtils.CANNEL,
                        LangConfig.getInstance().findMessage(
                                "gameview.pay.user.cannel"), 0);
            }
        });

        // The main view joins webs before loading. The url field was set by the order callback
        // that called this method.
        webs.add(wvUnipin);
        wvUnipin.loadUrl(url);
        Log.d(TAG, "url:" + url);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Until the order's page is loaded there is no web view, and back asks to quit.
            if (wvUnipin != null && wvUnipin.canGoBack()) {
                wvUnipin.goBack();
            } else {
                AlertDialog.Builder b = new AlertDialog.Builder(this)
                        .setTitle("mface Pay")
                        .setNegativeButton("Quit",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        resultRet(
                                                GameviewHandlerUtils.CANNEL,
                                                LangConfig
                                                        .getInstance()
                                                        .findMessage(
                                                                "gameview.pay.user.cannel"),
                                                0);
                                    }
                                })
                        .setPositiveButton("Continue",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                    }
                                });
                b.show();

            }
        } else {
            Log.d(TAG, "sky key event:" + event.getKeyCode());
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Progress dialog whose cancel methods both log before cancelling. cancel(int) adds a
     * caller-supplied number to its log line.
     */
    private static final class GpProgressDialog extends ProgressDialog {

        public GpProgressDialog(Context context) {
            super(context);
        }

        public void cancel(int value) {
            Log.d(TAG, String.format("GpProgressDialog.cancel() %s", value));
            cancel();
        }

        @Override
        public void cancel() {
            Log.d(TAG, "ProgressDialog.cancel()");
            super.cancel();
        }
    }

    // The page calls these on a background thread; the result is handled on the main thread.
    class JSInterface {
        @JavascriptInterface
        public void unipinsuccess() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only this path reports SUCCESS with a nonzero currency amount, taken from
                    // the purchase arguments.
                    resultRet(GameviewHandlerUtils.SUCCESS, "success", gamePayObj.getCurrencyNum());
                }
            });
        }

        @JavascriptInterface
        public void unipinfailed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resultRet(
                            GameviewHandlerUtils.CANNEL,
                            LangConfig.getInstance().findMessage(
                                    "gameview.pay.user.cannel"), 0);
                }
            });
        }

        @JavascriptInterface
        public void toast(String value) {
            Toast.makeText(getApplicationContext(), value, Toast.LENGTH_LONG)
                    .show();

        }

        @JavascriptInterface
        public void Finish() {
            // Treated exactly like a failed payment: the purchase ends as cancelled.
            unipinfailed();
        }
    }

}
