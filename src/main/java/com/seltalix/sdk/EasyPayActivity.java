/*
 * Hosts one Easy2Pay purchase. onCreate reads the extras written by Easy2PayChannel.buyProduct,
 * builds the Easy2Pay client with the partner id and key from SdkConfig, registers itself as
 * listener and starts the purchase. Listener callbacks end the activity by adding CHARGE_FLAG,
 * plus msg on failure, to the launching intent and returning that intent as the result. A
 * successful purchase is also logged through GameviewHandlerUtils before the activity finishes.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.easy2pay.Easy2Pay;
import com.android.easy2pay.Easy2PayListener;

public class EasyPayActivity extends Activity implements Easy2PayListener {

	private Easy2Pay easy2Pay;
	private String currencyCode;
	private String currencyName;
	private String orderId;
	private String userId;
	private String priceId;
	private String price;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		orderId = intent.getStringExtra("orderId");
		userId = intent.getStringExtra("userId");
		priceId = intent.getStringExtra("priceId");
		currencyCode = intent.getStringExtra("currencyCode");
		currencyName = intent.getStringExtra("currencyName");
		price = intent.getStringExtra("price");

		Easy2Pay.Language language = Easy2Pay.Language.MS;
		int maximumPurchaseWaitingTime = 60;
		boolean fullScreen = true;

		easy2Pay = new Easy2Pay(this, SdkConfig.getInstance().getEasy2pay_partnerID(), SdkConfig.getInstance().getEasy2pay_key(),
				maximumPurchaseWaitingTime, fullScreen, language);
		// Response listener
		easy2Pay.setEasy2PayListener(this);
		// Perform purchase
		easy2Pay.purchase(orderId, userId, priceId);
	}

	@Override
	public void onError(String ptxId, String userId, String txId,
						int errorCode, String description) {
		// Only error codes 301 to 306 finish with a failure result carrying the description; any
		// other code leaves the activity open with no result set.
		switch (errorCode) {
			case 301:
			case 302:
			case 303:
			case 304:
			case 305:
			case 306:
				// getIntent reuses the launching intent, so the returned data still holds orderId,
				// userId and the other request extras beside CHARGE_FLAG.
				Intent intent = getIntent();
				intent.putExtra("CHARGE_FLAG", false);
				intent.putExtra("msg", description);
				setResult(GameviewHandlerUtils.EASY2PAY_RESULT_CODE,intent);
				finish();
				break;
		}
	}

	@Override
	public void onEvent(String ptxId, String userId, String txId,
						int eventCode, String description) {

		// These events are only logged; they neither set a result nor finish the activity.
		switch (eventCode) {
			case 201:
			case 202:
			case 203:
				Log.w("Easy2Pay", "onEvent(ptxId=" + ptxId + ", userId=" +userId+", txId=" + txId + ") -- \n\n" + description);
		}

	}

	@Override
	public void onPurchaseResult(String ptxId, String userId, String txId,
								 String priceId, int errorCode, String description) {

		// Only 200 counts as success. The payment log gets ptxId from Easy2Pay and the userId
		// parameter of this callback, plus currency code, price text and currency name from the
		// launching extras.
		if (errorCode == 200) {
			GameviewHandlerUtils.getInstance(this)
					.logPayResult(getApplicationContext(),
							ptxId,
							currencyCode,
							price,
							userId,
							currencyName);
			Intent intent = getIntent();
			intent.putExtra("CHARGE_FLAG", true);
			setResult(GameviewHandlerUtils.EASY2PAY_RESULT_CODE,intent);
			finish();
		} else {
			// For every other code the description is sent as msg; if it is null,
			// handleActivityResult falls back to "Fail".
			Intent intent = getIntent();
			intent.putExtra("CHARGE_FLAG", false);
			intent.putExtra("msg", description);
			setResult(GameviewHandlerUtils.EASY2PAY_RESULT_CODE,intent);
			finish();
		}
	}
}
