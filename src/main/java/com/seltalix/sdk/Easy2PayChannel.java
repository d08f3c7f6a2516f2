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
	public void buyProduct(String orderid, String productID, String name,
			String countryCode, float price, Object payTWPrice) {
		Log.w("Easy2Pay", "Easy2Pay is initializing (" + orderid + ", " + gamePayObj.getUserId() + ", " + payTWPrice + ") ...");
		Intent intent = new Intent(activity, EasyPayActivity.class);
		intent.putExtra("orderId", orderid);
		intent.putExtra("userId", gamePayObj.getUserId());
		intent.putExtra("priceId", String.valueOf(payTWPrice));
		intent.putExtra("currencyCode", countryCode);
		intent.putExtra("currencyName", gamePayObj.getCurrencyName());
		intent.putExtra("price", String.valueOf(price));
		activity.startActivityForResult(intent,109);
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			payChannelCallback.failCall("Cannel");
		} else {
			boolean flag = data.getBooleanExtra("CHARGE_FLAG", false);
			if (flag) {
				payChannelCallback.onResult(1000, "Success", gamePayObj.getCurrencyNum());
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
