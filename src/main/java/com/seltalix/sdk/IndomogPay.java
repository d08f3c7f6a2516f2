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
			String currencyCode, float price, Object obj) {
	    Intent in = new Intent(activity, OtherPayActivity.class);
        in.putExtra("url", (String)obj);
        in.putExtra("resultCode",107);
        activity.startActivityForResult(in,107);
	}
	
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent in) {
		if(in == null) {
			payChannelCallback.failCall("Cannel");
			return;
		}
		boolean flag = in.getBooleanExtra("CHARGE_FLAG", false);
		if(flag ) {
			payChannelCallback.onResult(1000, "Success", gamePayObj.getCurrencyNum());
		} else {
			payChannelCallback.failCall("Fail");
		}
	}

	@Override
	public void dispose() {
		
	}

}
