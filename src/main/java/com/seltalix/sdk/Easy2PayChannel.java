/*
 * Runs an Easy2Pay purchase by starting EasyPayActivity for a result and turning the intent it
 * returns into a PayChannelCallback call. buyProduct packs the order, user, price id, currency and
 * price into the intent as strings, and the activity reads them back. The user id and currency
 * name come from the GamePayObj given at construction, so they must be set on it before
 * buyProduct.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class Easy2PayChannel implements PayChannel {

	private GamePayObj gamePayObj;
	private Activity activity;
	private PayChannelCallback payChannelCallback;

	public Easy2PayChannel(Activity activity, GamePayObj gamePayObj,
			PayChannelCallback payChannelCallback, Handler handler) {
		this.activity = activity;
		this.gamePayObj = gamePayObj;
		this.payChannelCallback = payChannelCallback;
	}

	@Override
	public void dispose() {

	}

	@Override
	public void buyProduct(String orderId, String product, String name,
			String currencyCode, float price, Object priceId) {
		Log.w("Easy2Pay", "Easy2Pay is initializing (" + orderId + ", " + gamePayObj.getUserId() + ", " + priceId + ") ...");
		Intent intent = new Intent(activity, EasyPayActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("userId", gamePayObj.getUserId());
		// priceId is an Object, so String.valueOf turns it into text; a null priceId becomes
		// "null".
		intent.putExtra("priceId", String.valueOf(priceId));
		intent.putExtra("currencyCode", currencyCode);
		intent.putExtra("currencyName", gamePayObj.getCurrencyName());
		// The float is sent as text, e.g. 1.99f becomes "1.99".
		intent.putExtra("price", String.valueOf(price));
		// The outcome comes back through handleActivityResult, which decides only from the
		// returned extras and never checks requestCode or resultCode.
		activity.startActivityForResult(intent,GameviewHandlerUtils.EASY2PAY_RESULT_CODE);
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Data is null when the activity finished without calling setResult, for example when it
		// was left before any listener callback.
		if (data == null) {
			payChannelCallback.failCall("Cannel");
		} else {
			boolean flag = data.getBooleanExtra("CHARGE_FLAG", false);
			if (flag) {
				// Success reports the currency count from GamePayObj, not the price that was
				// charged.
				payChannelCallback.onResult(GameviewHandlerUtils.SUCCESS, "Success", gamePayObj.getCurrencyNum());
			} else {
				String msg = data.getStringExtra("msg");
				if (msg == null) {
					msg = "Fail";
				}
				payChannelCallback.failCall(msg);
			}
		}
	}
}
