/*
 * Runs one Google Play purchase for the order passed in as a GamePayObj extra. onCreate sends a
 * registration probe to GoogleSkuReceiver, registering one on the application context if the flag
 * is not yet set, then calls initLoadPayinfo. initLoadPayinfo fetches the product list, picks the
 * "google" entry, asks the server for an order and hands it to the GooglePay channel. Outcomes
 * from the channel callback, from onActivityResult or from server errors end in resultRet.
 * resultRet sets the activity result, notifies the global pay-result callback and finishes. The
 * two maps are filled before the product-list request is sent, so the asynchronous replies can
 * find the channel.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要工作：只加载googleProduct
 */
public class GooglePayActivity extends Activity {
	private static final String TAG = GooglePayActivity.class.getSimpleName();
	/**
	 * Channels keyed by the server's pay_type string; only "google" is inserted, and only when
	 * GooglePay reports support.
	 */
	private Map<String, PayChannel> payChannelMap = new TreeMap<String, PayChannel>();
	/**
	 * Filled in step by step as replies arrive: user id and description from the product list,
	 * user info, TWD price and order id from the order reply.
	 */
	private GamePayObj gamePayObj;
	private HandlerCallback<JSONObject> mainCallBackHandler;
	private GpProgressDialog progressDialog;
	/**
	 * Same channel keyed by request code, so onActivityResult can route GOOGLE_RESULT_CODE results
	 * back to GooglePay.
	 */
	private Map<Integer, PayChannel> payResultMap = new TreeMap<Integer, PayChannel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		// The GamePayObj extra is required; without it the activity throws GamePayException before
		// any UI or request is set up.
		boolean exist = extras.containsKey(GamePayObj.class.getName());
		if (!exist)
			throw new GamePayException("not found currencyNum arg");
		this.gamePayObj = (GamePayObj) extras.get(GamePayObj.class.getName());

		progressDialog = new GpProgressDialog(GooglePayActivity.this);
		progressDialog.setMessage(LangConfig.getInstance().findMessage("gameview.pay.loading"));
		progressDialog.setCancelable(false);
		try {
			// opType 0 is the receiver's registration probe, not a purchase result.
			Intent skuIntent = new Intent(GameviewHandlerUtils.GOOGLE_SKU_ACTION);
			skuIntent.putExtra("opType", 0);
			this.sendBroadcast(skuIntent);
			// Broadcasts are delivered later on the main thread, so isReg() here only reflects
			// probes delivered before this onCreate. On a first launch it is false, a receiver is
			// registered and the probe is resent so that receiver sets the flag.
			if (!GoogleSkuReceiver.isReg()) {// 不成功
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(GameviewHandlerUtils.GOOGLE_SKU_ACTION);
				// From API 33 an export flag can be given; RECEIVER_NOT_EXPORTED limits delivery
				// to broadcasts from this app.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					this.getApplicationContext().registerReceiver(
							new GoogleSkuReceiver(), intentFilter,
							Context.RECEIVER_NOT_EXPORTED);
				} else {
					this.getApplicationContext().registerReceiver(
							new GoogleSkuReceiver(), intentFilter);
				}
				this.sendBroadcast(skuIntent);
			}
		} catch (Exception e) {
			// Registration failures are only logged; loading the pay info still goes ahead.
			Log.w(TAG, e);
		}
		initLoadPayinfo();
	}

	@Override
	protected void onPause() {
		progressDialog.dismiss();// 销毁进度条
		super.onPause();
	}

	public void initLoadPayinfo() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		Log.d(TAG, "initLoadPayinfo()");
		// Handles the product-list reply. On success it chains into the order request; any other
		// outcome falls through to the error report at the end.
		mainCallBackHandler = new HandlerCallback<JSONObject>() {
			@Override
			public void run(JSONObject response) {
				// Stays -1 for a null response or a JSON error. With a null response,
				// response.getString at the end throws, so the default "gameview.data.err" text is
				// what gets reported.
				int code = -1;
				if (response != null) {
					try {
						code = response.getInt("code");
						Log.d(TAG, String.valueOf(response));
						if (code == GameviewHandlerUtils.SUCCESS) {
							JSONObject jsonObject = response.getJSONObject("data");
							String productName = jsonObject.getString("product_name");
							gamePayObj.setUserId(jsonObject.getString("user_id"));
							gamePayObj.setProductDesc(jsonObject
									.getString("product_desc"));
							// A missing or empty pay_list ends the flow through resultRet with
							// PAY_NOT_FOUND and currencyNum 0.
							if (!jsonObject.has("pay_list")) {
								resultRet(GameviewHandlerUtils.PAY_NOT_FOUND,LangConfig.getInstance().findMessage("gameview.pay.not.support"), 0);
								return;
							}
							JSONArray jsonArray = jsonObject
									.getJSONArray("pay_list");
							if (jsonArray.length() == 0) {
								resultRet(GameviewHandlerUtils.PAY_NOT_FOUND,LangConfig.getInstance().findMessage("gameview.pay.not.support"), 0);
								return;
							}
							if (!progressDialog.isShowing()) {
								progressDialog.show();
							}
							JSONObject item = null;
							String pay_type = null;
							String product_id = null;
							// Stops at the first entry whose pay_type equals "google" ignoring
							// case. For [{pay_type:"mycard"},{pay_type:"google",product_id:"p1"}]
							// it stops at index 1 with product_id "p1".
							for (int i = 0; i < jsonArray.length(); i++) {
								item = jsonArray.getJSONObject(i);
								pay_type = item.getString("pay_type");
								if ("google".equalsIgnoreCase(pay_type)) {
									product_id = item.getString("product_id");
									break;
								}
							}
							// With no google entry the activity finishes with a toast and does not
							// go through resultRet.
							if (product_id == null) {
								GooglePayActivity.this.finish();
								Toast.makeText(GooglePayActivity.this,"start google pay fail A!", Toast.LENGTH_LONG).show();
								return;
							}

							PayChannel payChannel = payChannelMap
									.get(pay_type);
							// Null when GooglePay was not registered because isGoogleFlag() was
							// false.
							if (payChannel == null) {// 不支持
								Log.d(TAG, "not support");
								Toast.makeText(GooglePayActivity.this,LangConfig.getInstance().findMessage("gameview.pay.not.support"),Toast.LENGTH_LONG).show();
								if (progressDialog.isShowing())
									progressDialog.cancel();
								GooglePayActivity.this.finish();
								Toast.makeText(GooglePayActivity.this,"start google pay fail B!", Toast.LENGTH_LONG).show();
								return;
							}
							// Handles the order reply. On success it fills gamePayObj and starts
							// the purchase through the channel. On any failure it reports through
							// resultRet.
							HandlerCallback<JSONObject> orderHandeller = new HandlerCallback<JSONObject>() {
								@Override
								public void run(JSONObject response) {
									int code = -1;
									String message = LangConfig.getInstance().findMessage("gameview.pay.not.server.error");
									if (response != null) {
										if (SdkConfig.isMface_debugAble()) {
											Log.d(TAG, String.valueOf(response));
										}
										try {
											code = response.getInt("code");
											if (code == GameviewHandlerUtils.SUCCESS) {
												JSONObject jsonObject = response
														.getJSONObject("data");
												if (jsonObject != null) {
													Log.d(TAG, "twmycard:"+ jsonObject);
													String orderId = jsonObject.getString("order_id");
													Log.d(TAG,String.format("gameview order_id:%s", orderId));
													JSONObject payData = jsonObject.getJSONObject("pay_data");
													String contact = payData.getString("user_contact");
													String email = payData.getString("user_email");
													String userName = payData.getString("user_name");
													gamePayObj.setUserInfo(userName, contact, email);
													String product_id = payData.getString("product_id");
													String currencyCode = payData.getString("currency_code");
													// twprice defaults to the price truncated to int, so
													// 4.99 becomes 4. A "price_twd" field replaces it,
													// so price_twd 150 gives 150.
													float price = (float) payData.getDouble("price");
													int twprice = (int)price;
													if(payData.has("price_twd")){
														twprice = payData.getInt("price_twd");
													}
													gamePayObj.setTwprice(twprice);
													gamePayObj.setOrderId(orderId);
													payChannel
															.buyProduct(orderId,product_id,productName,currencyCode,price,null);
												} else {
													message = LangConfig.getInstance().findMessage("gameview.not.found.data");
												}
											}
										} catch (JSONException e) {
											Log.w(TAG, e);
											code = -1;
											message = LangConfig.getInstance().findMessage("gameview.data.err");
										}
									}

									// Covers server codes, null replies and parse errors (-1). The
									// toast shows the code, e.g. "…(-1)".
									if (code != GameviewHandlerUtils.SUCCESS) {
										if (progressDialog.isShowing())
											progressDialog.cancel();
										Toast.makeText(GooglePayActivity.this,message+"("+code+")",Toast.LENGTH_LONG).show();
										resultRet(code, message, 0);
									}
								}
							};

							GameviewHandlerUtils
									.getInstance(GooglePayActivity.this)
									.payOrder(gamePayObj.getIdn(),
											gamePayObj.getZoneId(),
											gamePayObj.getRoleId(), pay_type,
											product_id,
											gamePayObj.getExtraparam1(), null,orderHandeller);
						}
					} catch (JSONException e) {
						Log.w(TAG, e);
						code = -1;
					}
				}
				// Reached on success too, once the order request has been sent, so the dialog is
				// closed (tag 2) while the order reply is pending.
				if (progressDialog.isShowing())
					progressDialog.cancel(2);
				// errorMessage combines the load-error text with the server's "message" field. If
				// that field cannot be read, the default text stays.
				if (code != GameviewHandlerUtils.SUCCESS) {
					String errorMessage = LangConfig.getInstance().findMessage("gameview.data.err");
					try {
						errorMessage = LangConfig.getInstance().findMessage("gameview.data.load.error")+"["+response.getString("message")+ "("+code+"2)"+"]";
					} catch (Exception e) {
						Log.w(TAG, e);
					}
					resultRet(code, errorMessage, 0);
				}
			}
		};

		// Relays GooglePay's outcome. onResult closes the dialog (tag 8) first, and failCall
		// reports with code 0.
		PayChannelCallback callBack = new PayChannelCallback() {
			@Override
			public void onResult(int code, String message, int currencyNum) {
				if (progressDialog.isShowing())
					progressDialog.cancel(8);
				resultRet(code, message, currencyNum);
			}

			@Override
			public void failCall(String message) {
				resultRet(0, message, 0);
			}
		};

		// A new GooglePay is built on each call and receives callBack, which is how purchase
		// outcomes reach resultRet.
		GooglePay googlePay = new GooglePay(this, gamePayObj, callBack);
		if (googlePay.isGoogleFlag()) {// 是否支持google支付
			payChannelMap.put("google", googlePay);
			payResultMap.put(GameviewHandlerUtils.GOOGLE_RESULT_CODE, googlePay);
		}
		GameviewHandlerUtils.getInstance(GooglePayActivity.this)
				.handlerProductList(gamePayObj.getIdn(),
						gamePayObj.getCurrencyNum(), mainCallBackHandler);
	}

	/**
	 * Ends the flow. An exception in the result-building block is only logged, so the global
	 * callback and finish() still run.
	 */
	private void resultRet(int code, String message, int currencyNum) {
		try {
			if (!progressDialog.isShowing())
				progressDialog.show();
			Log.d(TAG,String.format("code=%s message=%s currency=%s", code, message,currencyNum));
			Intent intent = this.getIntent();
			Bundle extras = new Bundle();
			extras.putInt("code", code);
			extras.putString("message", message);
			extras.putInt("currencyNum", currencyNum);
			intent.putExtras(extras);
			// RESULT_OK is set whatever the code; the caller reads the real outcome from the
			// "code" extra.
			setResult(Activity.RESULT_OK, intent);

			if (progressDialog.isShowing())
				progressDialog.cancel(3);
			dispose();
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		// The global pay-result callback is optional. doAsycRet with the order id is only called
		// after a SUCCESS report.
		if (GameviewHandlerUtils.getInstance(GooglePayActivity.this)
				.getPayResultCallback() != null) {
			GameviewHandlerUtils.getInstance(GooglePayActivity.this)
					.getPayResultCallback()
					.payResultCallback(code, message, currencyNum);
			if (code == GameviewHandlerUtils.SUCCESS) {
				GameviewHandlerUtils.getInstance(GooglePayActivity.this)
						.doAsycRet(gamePayObj.getOrderId());
			}
		}
		Log.w(TAG, "googlepay resultRet");
		GooglePayActivity.this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG,"onActivityResult("+requestCode+","+resultCode+","+data);
		// Only request codes found in payResultMap go to a channel; any other code closes the
		// dialog and goes to the default handler. The activity finishes in both cases.
		PayChannel payChannel = this.payResultMap.get(requestCode);
		if (payChannel != null) {
			payChannel.handleActivityResult(requestCode, resultCode, data);
		} else {
			if (progressDialog.isShowing())
				progressDialog.cancel();
			super.onActivityResult(requestCode, resultCode, data);
		}
		GooglePayActivity.this.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.w(TAG, "googlepay onDestroy");
		dispose();
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity; channels are then disposed and a CANNEL result with
		// currencyNum 0 goes to the global callback, if one is set.
		super.onBackPressed();
		Log.w(TAG, "googlepay onBackPressed");
		dispose();
		if(GameviewHandlerUtils
				.getInstance(GooglePayActivity.this).getPayResultCallback() != null){
			GameviewHandlerUtils
			.getInstance(GooglePayActivity.this).getPayResultCallback().payResultCallback(GameviewHandlerUtils.CANNEL,LangConfig.getInstance().findMessage("gameview.pay.user.cannel"), 0);
		}
	}

	@Override
	protected void onResume() {
		Log.w(TAG, "googlepay onResume");
		super.onResume();
	}

	/**
	 * Reached from resultRet, onBackPressed and onDestroy, so one activity can dispose each
	 * channel more than once.
	 */
	public void dispose() {
		for (PayChannel tmp : payChannelMap.values()) {
			tmp.dispose();
		}
	}

	protected void cannelProgressDialog() {
		if (progressDialog.isShowing())
			progressDialog.cancel();
	}

	protected void showProgressDialog() {
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	/**
	 * cancel(int) logs the tag number of its call site (2, 3 or 8) before cancelling.
	 */
	private static final class GpProgressDialog extends ProgressDialog {
		public GpProgressDialog(Context context) {
			super(context);
		}

		public void cancel(int i) {
			Log.d(TAG, String.format("GpProgressDialog.cancel() %s", i));
			cancel();
		}

		@Override
		public void cancel() {
			Log.d(TAG, "ProgressDialog.cancel()");
			super.cancel();
		}
	}

	/**
	 * timeExist holds the time of the first back press; showTime holds the time of the last
	 * accepted one.
	 */
	private long timeExist = 0;
    private long showTime =0 ;
	// 阻止返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		int key = event.getKeyCode();
		// Back needs two presses within 1000 ms. Example: a press at 10000 sets timeExist. A press
		// at 10500 calls onBackPressed, resets timeExist to 0 and sets showTime to 10500. Back
		// never reaches super.onKeyDown; other keys do.
		if(key == KeyEvent.KEYCODE_BACK){
	    	if(System.currentTimeMillis()-timeExist<1000){
	    		if(System.currentTimeMillis() - showTime<1000){
	    			
	    		}else{
	    			onBackPressed();
	    			timeExist = 0;
	    			showTime = System.currentTimeMillis();
	    		}
	    	}else{
	    		timeExist = System.currentTimeMillis();
	    	}
	    }else{
	    	Log.d(TAG,"sky key event:"+key);
	    	result = super.onKeyDown(keyCode, event);
	    }
		return result;
	}
}
