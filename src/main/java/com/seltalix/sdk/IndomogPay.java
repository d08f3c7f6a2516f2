/*
 * Payment channel that opens OtherPayActivity on the URL given as buyProduct's extra argument.
 * INDOMOG_RESULT_CODE serves as both request code and extra. The host must route that request
 * code's result to handleActivityResult.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.content.Intent;

public class IndomogPay implements PayChannel {

	private Activity activity;
	private PayChannelCallback payChannelCallback;
	private GamePayObj gamePayObj;

	public IndomogPay(Activity activity,GamePayObj gamePayObj,PayChannelCallback payChannelCallback ) {
		this.activity = activity;
		this.gamePayObj = gamePayObj;
		this.payChannelCallback = payChannelCallback;
	}
	
	@Override
	public void buyProduct(String orderId, String product, String productName,
			String currencyCode, float price, Object extra) {
	    Intent intent = new Intent(activity, OtherPayActivity.class);
        // extra must be a String or null, or the cast throws.
        intent.putExtra("url", (String)extra);
        intent.putExtra("resultCode",GameviewHandlerUtils.INDOMOG_RESULT_CODE);
        activity.startActivityForResult(intent,GameviewHandlerUtils.INDOMOG_RESULT_CODE);
	}
	
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
		// A null result intent is reported as "Cannel". Otherwise CHARGE_FLAG true reports success
		// with the order's currency count, and false reports "Fail".
		if(intent == null) {
			payChannelCallback.failCall("Cannel");
			return;
		}
		boolean flag = intent.getBooleanExtra("CHARGE_FLAG", false);
		if(flag ) {
			payChannelCallback.onResult(GameviewHandlerUtils.SUCCESS, "Success", gamePayObj.getCurrencyNum());
		} else {
			payChannelCallback.failCall("Fail");
		}
	}

	@Override
	public void dispose() {
		
	}

}
