/*
 * Payment channel that opens OtherPayActivity on a URL and maps its result back to
 * payChannelCallback. buyProduct starts that activity for a result with UNIPIN_RESULT_CODE, and
 * the host must forward the matching onActivityResult to handleActivityResult.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.content.Intent;

public class UnipinPay implements PayChannel {

	private Activity activity;
	private GamePayObj gamePayObj;
	private PayChannelCallback payChannelCallback;

	public UnipinPay(Activity activity, GamePayObj gamePayObj, PayChannelCallback payChannelCallback) {
		this.activity = activity;
		this.gamePayObj = gamePayObj;
		this.payChannelCallback = payChannelCallback;
	}

	@Override
	public void dispose() {
	}
	
	@Override
	public void buyProduct(String orderId, final String product, String productName, String currencyCode, float price,
			Object extra) {

		Intent intent = new Intent(activity, OtherPayActivity.class);
		// extra must be the payment URL as a String; any other type throws ClassCastException.
		intent.putExtra("url", (String)extra);
		intent.putExtra("resultCode", GameviewHandlerUtils.UNIPIN_RESULT_CODE);
		activity.startActivityForResult(intent, GameviewHandlerUtils.UNIPIN_RESULT_CODE);
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Null data means no result came back and is reported as a failure. Otherwise a true
		// CHARGE_FLAG reports success with the GamePayObj's currency amount, and anything else
		// fails. requestCode and resultCode are not checked.
		if (data == null) {
			payChannelCallback.failCall("Cannel");
			return;
		}
		boolean flag = data.getBooleanExtra("CHARGE_FLAG", false);
		if (flag) {
			payChannelCallback.onResult(GameviewHandlerUtils.SUCCESS, "Success", gamePayObj.getCurrencyNum());
		} else {
			payChannelCallback.failCall("Fail");
		}
	}

}
