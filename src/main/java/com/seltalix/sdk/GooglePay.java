/*
 * Google Play in-app billing channel. The constructor starts asynchronous IabHelper setup and
 * clears googleFlag if setup fails. buyProduct caches the order, polls until setup is done,
 * queries inventory, and then either consumes an already-owned purchase of the product or launches
 * the purchase flow. A successful consume stores the purchase and calls doResult, which sends the
 * receipt and signature to the server. The reply reaches handlerCallback, which logs the payment
 * and reports code, message and currency amount to the PayChannelCallback; failures along the way
 * go to failCall. orderId, purchase and mHelper are shared by these callbacks, and the host
 * Activity must route activity results through handleActivityResult.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.norvavan.google.billing.util.IabHelper;
import com.norvavan.google.billing.util.IabResult;
import com.norvavan.google.billing.util.Inventory;
import com.norvavan.google.billing.util.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay implements PayChannel {

	private static final String TAG = GooglePay.class.getSimpleName();

	private GamePayObj gamePayObj;

	private String orderId;

	private Activity activity;

	private PayChannelCallback payChannelCallback;

	/**
	 * Cleared when setup reports failure or throws, and buyProduct refuses to start while it is
	 * false; it starts true, so a purchase begun before setup finishes passes this check and waits
	 * in the polling loop instead.
	 */
	private boolean googleFlag = true;

	private IabHelper mHelper;

	/**
	 * Set only after a successful consume; doResult reads its JSON and signature, so doResult must
	 * not run before a consume has succeeded.
	 */
	private Purchase purchase;

	/**
	 * Invoked through handleActivityResult once the purchase flow started in buyProduct returns.
	 */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			if (SdkConfig.isMface_debugAble()) {
				Log.d(TAG, "Purchase finished: " + result + ", purchase: "
						+ info);
			} else {
				Log.d(TAG, "Purchase finished");
			}
			if (mHelper == null) {
				payChannelCallback.failCall(LangConfig.getInstance()
						.findMessage("gameview.google.not.support"));
				return;
			}

			// Any failure result, not only a user cancel, is reported with the cancel message.
			if (result.isFailure()) {// 取消付款
				payChannelCallback.failCall(LangConfig.getInstance()
						.findMessage("gameview.pay.user.cannel"));
			} else {
				// 如果是消耗型产品的话，还需要手动消耗
				Log.d(TAG, "Purchase successful.");
				// Consuming right away lets the same product be bought again; only a successful
				// consume leads on to server verification.
				mHelper.consumeAsync(info, mConsumeFinishedListener);
			}
		}
	};

	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				payChannelCallback.failCall(LangConfig.getInstance()
						.findMessage("gameview.google.not.support"));
				return;
			}

			// A failed consume is only logged; no callback is called in that case.
			if (result.isSuccess()) {
				GooglePay.this.purchase = purchase;
				doResult();
			}
			Log.d(TAG, "End consumption flow.");
		}
	};

	private HandlerCallback<JSONObject> handlerCallback = new HandlerCallback<JSONObject>() {
		@Override
		public void run(JSONObject v) {
			Log.d(TAG, "call back from server");
			// Unless the server replies with the SUCCESS code, the reported code stays -1 and the
			// message stays the server-error text.
			int code = -1;
			int currencyNum = 0;
			String msg = LangConfig.getInstance().findMessage(
					"gameview.rep.tx.server.error");
			if (v != null) {
				// currencyNum is taken from gamePayObj whenever a reply exists, even when the code
				// is not SUCCESS.
				currencyNum = gamePayObj.getCurrencyNum();
				try {
					code = v.getInt("code");
					if (code == GameviewHandlerUtils.SUCCESS) {
						code = GameviewHandlerUtils.SUCCESS;
						msg = LangConfig.getInstance().findMessage(
								"gameview.add.currency")
								+ gamePayObj.getCurrencyNum();
						currencyNum = gamePayObj.getCurrencyNum();
						// If data, price or currency_code is missing, the JSONException is only
						// logged; code and msg were already set, so success is still reported but
						// the pay-result log is skipped.
						JSONObject data = v.getJSONObject("data");
						String price = data.getString("price");
						String currency_code = data
								.getString("currency_code");
						GameviewHandlerUtils.getInstance(activity).logPayResult(
								activity.getApplicationContext(), orderId,
								currency_code, price, gamePayObj.getUserId(),
								gamePayObj.getCurrencyName());
					}
				} catch (JSONException e) {
					Log.w(TAG, e);
				}
			} else {
				// With no reply, the dialog offers a retry that resends the stored purchase
				// through doResult, while onResult below still runs at once with the error code.
				AlertDialog.Builder aBuilder = new AlertDialog.Builder(activity)
						.setTitle(
								LangConfig.getInstance().findMessage(
										"gameview.pay.not.server.error"))
						.setCancelable(false)
						.setNegativeButton(
								LangConfig.getInstance().findMessage(
										"gameview.retry"),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										doResult();
									}
								});
				try {
					aBuilder.show();
				} catch (Exception e) {
					Log.w(TAG, e);
				}
			}
			orderId = null;
			payChannelCallback.onResult(code, msg, currencyNum);
		}
	};

	public boolean isGoogleFlag() {
		return googleFlag;
	}

	public GooglePay(Activity activity, GamePayObj gamePayObj,
			PayChannelCallback callback) {
		this.activity = activity;
		this.payChannelCallback = callback;
		this.gamePayObj = gamePayObj;

		// Create the helper, passing it our context
		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(activity.getApplicationContext());

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		try {
			// The listener runs later, so googleFlag can change after the constructor returns;
			// buyProduct copes with this by polling mSetupDone.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished.");

					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						googleFlag = false;
						return;
					}

					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null)
						return;
				}
			});
		} catch (Exception e) {
			Log.w(TAG, e);
			googleFlag = false;
		}
		// The logged value reflects only a setup failure reported before this line; setup may
		// finish later.
		Log.d(TAG, "end setup " + googleFlag);
	}

	@Override
	public void buyProduct(final String orderId, final String product,
			String productName, String currencyCode, float price, Object extra) {
		this.orderId = orderId;
		if (SdkConfig.isMface_debugAble()) {
			Log.d(TAG, String.format("product:%s payload:%s", product, orderId));
		} else {
			Log.d(TAG, "product:"+product+" "+ this.googleFlag);
		}
		if (!this.googleFlag) {
			payChannelCallback.failCall(LangConfig.getInstance().findMessage(
					"gameview.google.not.support"));
			Log.d(TAG, "gameview.google.not.support 1");
			return;
		}

		// The order is cached before the helper checks, so it is stored even when the purchase
		// never starts.
		GameviewHandlerUtils.getInstance(activity).putCacheGamePayObj(
				orderId, gamePayObj);

		if (mHelper == null) {
			payChannelCallback.failCall("cannel");
			Log.d(TAG, "mHelper: null");
			return;
		}

		// The Handler is bound to the calling thread's Looper, so buyProduct must run on a thread
		// that has one.
		final Handler handler = new Handler();
		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("initial ...");
		progressDialog.show();
		// Polls once a second until billing setup is done, giving up after 10 tries
		Runnable runner = new Runnable() {
			// The first run happens with count 0, then one run per second; the eleventh run sees
			// count 10 and fails, about ten seconds after buyProduct.
			private int count = 0;
			@Override
			public void run() {

				if (!mHelper.mSetupDone) {
					if (count >= 10) {
						progressDialog.cancel();
						progressDialog.dismiss();
						Toast.makeText(activity, "setup billing fail",
								Toast.LENGTH_LONG).show();
						payChannelCallback.failCall("cannel");
						Log.d(TAG, "mHelper: mSetupDone fail");
						return;
					} else {
						handler.postDelayed(this, 1000);
						count++;
					}
				} else {
					progressDialog.cancel();
					progressDialog.dismiss();

					mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(
								IabResult result,
								final Inventory inv // 需要获取商品详情的查询
						) {
							Log.d(TAG, "finish(onQueryInventoryFinished).....");
							if (mHelper == null) {
								Log.w(TAG, "mHelper not found...");
								payChannelCallback
										.failCall(LangConfig
												.getInstance()
												.findMessage(
														"gameview.google.not.support"));
								return; // if we were disposed of in the
										// meantime, quit.
							}

							if (result.isFailure()) {// 超时等查询产品部成功
								payChannelCallback
										.failCall(LangConfig
												.getInstance()
												.findMessage(
														"gameview.google.not.support"));
								return;
							}

							// 查询成功
							Log.d(TAG, "Query inventory was successful.");

							// A leftover unconsumed purchase of the same product is consumed
							// instead of buying again, and its successful consume sends it to the
							// server under the current orderId.
							Purchase cur = inv.getPurchase(product);
							if (cur != null) {
								Log.d(TAG, "We have product. Consuming it.");
								mHelper.consumeAsync(inv.getPurchase(product),
										mConsumeFinishedListener);

							} else {
								// 没找到物品
								Log.d(TAG, "No product is to Consuming");
								try {
									// GOOGLE_RESULT_CODE is the request code; the host Activity
									// must pass it through handleActivityResult so the purchase
									// listener fires. orderId is sent as the developer payload.
									mHelper.launchPurchaseFlow(activity,
											product, GameviewHandlerUtils.GOOGLE_RESULT_CODE,
											mPurchaseFinishedListener, orderId);// 支付前没有多出的物品，需要支付现在的物品
								} catch (Exception e) {
									Log.w(TAG, e);
									payChannelCallback
											.failCall(LangConfig
													.getInstance()
													.findMessage(
															"gameview.google.not.support"));
								}

							}

						}
					});
				}

			}
		};
		handler.post(runner);
	}

	/**
	 * Sends the current orderId, the game's identifiers, the "google" channel name, and the
	 * purchase receipt and signature; the server reply arrives on handlerCallback.
	 */
	private void doResult() {
		Log.d(TAG, "sky doresult");
		GameviewHandlerUtils.getInstance(activity)
				.googleResultCallBack(orderId, gamePayObj.getIdn(),
						gamePayObj.getZoneId(), gamePayObj.getRoleId(),
						"google", purchase.getOriginalJson(),
						purchase.getSignature(), handlerCallback);
	}

	@Override
	public void dispose() {
		// mHelper ends up null even if dispose throws, and every listener that later sees null
		// reports the not-supported message.
		try {
			Log.w(TAG, "Destroying helper.");
			if (mHelper != null) {
				mHelper.dispose();
				mHelper = null;
			}
		} catch (Exception e) {
			Log.w(TAG, e);
			mHelper = null;
		}
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive after dispose are ignored, so no purchase listener fires.
		if (mHelper != null) mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
}
