/*
 * Pays through the MOL store. buyProduct saves the order, currency and price, then starts
 * MolStoreActivity for a result with the store settings from SdkConfig. The host activity has to
 * pass that result to handleActivityResult on the same instance. A result other than RESULT_OK is
 * reported as a user cancel. RESULT_OK triggers queryTxStatus, and only a SUCCESS reply with
 * payment_status 1 logs the payment and reports success with the currency amount.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.molstore.billing.MolStoreActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays through the MOL store with its settings from SdkConfig; a paid answer is confirmed with the
 * platform server (queryTxStatus) before the game hears of it.
 */
public class MolstorePay implements PayChannel {
	private static final String TAG = MolstorePay.class.getSimpleName();
	private final Activity activity;
	private final GamePayObj gamePayObj;
	private final PayChannelCallback payChannelCallback;
	/**
	 * buyProduct sets these fields and the server callback reads them later, so both calls must
	 * happen on the same object.
	 */
	private String orderId;
	private String currencyCode;
	private float price;

	public MolstorePay(Activity activity, GamePayObj gamePayObj, PayChannelCallback payChannelCallback) {
		this.activity = activity;
		this.gamePayObj = gamePayObj;
		this.payChannelCallback = payChannelCallback;
	}

	@Override
	public void buyProduct(String orderId, String product, String productName, String currencyCode, float price, Object extra) {
		this.orderId = orderId;
		this.currencyCode = currencyCode;
		this.price = price;
		SdkConfig config = SdkConfig.getInstance();
		Intent intent = new Intent(activity, MolStoreActivity.class);
		intent.putExtra(MolStoreActivity.EXTRA_APP_CODE, config.getMolstore_AppCode());
		intent.putExtra(MolStoreActivity.EXTRA_SECRET_KEY, config.getMolstore_SecretKey());
		intent.putExtra(MolStoreActivity.EXTRA_DEBUG, config.isMolstore_debug());
		intent.putExtra(MolStoreActivity.EXTRA_ORDER_ID, orderId);
		intent.putExtra(MolStoreActivity.EXTRA_PRICE, price);
		activity.startActivityForResult(intent, GameviewHandlerUtils.MOL_STORE_RESULT_CODE);
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked here, so the caller must route only MOL store results to this
		// method.
		if (resultCode != Activity.RESULT_OK) {
			payChannelCallback.failCall(LangConfig.getInstance().findMessage("gameview.pay.user.cannel"));
			return;
		}
		GameviewHandlerUtils.getInstance(activity).queryTxStatus(orderId, GameviewHandlerUtils.PAY_TYPE_MOL_STORE,
				new HandlerCallback<JSONObject>() {
					@Override
					public void run(JSONObject data) {
						try {
							// A null reply or a missing data object skips this branch and falls
							// through to the channel error.
							if (data != null && data.getInt("code") == GameviewHandlerUtils.SUCCESS
									&& data.getJSONObject("data").getInt("payment_status") == 1) {
								// The price is logged as text: 4.5f becomes "4.5".
								GameviewHandlerUtils.getInstance().logPayResult(activity, orderId, currencyCode,
										String.valueOf(price), gamePayObj.getUserId(), gamePayObj.getCurrencyName());
								payChannelCallback.onResult(GameviewHandlerUtils.SUCCESS, LangConfig.getInstance().findMessage("gameview.tx.finish"),
										gamePayObj.getCurrencyNum());
								return;
							}
						} catch (JSONException e) {
							Log.w(TAG, e);
						}
						// Reached by every case that did not return above, including a JSON error.
						payChannelCallback.failCall(LangConfig.getInstance().findMessage("gameview.channel.error"));
					}
				});
	}

	/**
	 * This channel holds nothing that needs releasing.
	 */
	@Override
	public void dispose() {
	}
}
