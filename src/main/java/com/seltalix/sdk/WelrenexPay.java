/*
 * Pays through MOLPay. buyProduct fills a WelrenexActivity intent with the merchant settings from
 * SdkConfig and the order, channel and billing details from GamePayObj, then starts it for a
 * result. handleActivityResult reports MOLPay's status, amount and transaction id to the platform
 * server with welrenexRec. It tells the game about success only when MOLPay returned status "00"
 * and the server answered SUCCESS.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welrenex.molpaylib.settings.MerchantInfo;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays through MOLPay (WelrenexActivity) on the channel the player chose, with the merchant settings
 * from SdkConfig, and reports MOLPay's result to the platform server with welrenexRec.
 */
public class WelrenexPay implements PayChannel {
	private static final String TAG = WelrenexPay.class.getSimpleName();
	private final Activity activity;
	private final GamePayObj gamePayObj;
	private final PayChannelCallback payChannelCallback;
	/**
	 * Saved by buyProduct so the later result can be reported under the same order.
	 */
	private String orderId;

	public WelrenexPay(Activity activity, GamePayObj gamePayObj, PayChannelCallback payChannelCallback) {
		this.activity = activity;
		this.gamePayObj = gamePayObj;
		this.payChannelCallback = payChannelCallback;
	}

	@Override
	public void buyProduct(String orderId, String product, String productName, String currencyCode, float price, Object extra) {
		this.orderId = orderId;
		SdkConfig config = SdkConfig.getInstance();
		Intent intent = new Intent(activity, WelrenexActivity.class);
		intent.putExtra(MerchantInfo.MERCHANT_ID, config.getWelrenex_MerchantId());
		intent.putExtra(MerchantInfo.APP_NAME, config.getWelrenex_AppName());
		intent.putExtra(MerchantInfo.VERIFY_KEY, config.getWelrenex_VerifyKey());
		intent.putExtra(MerchantInfo.USERNAME, config.getWelrenex_UserName());
		intent.putExtra(MerchantInfo.PASSWORD, config.getWelrenex_Password());
		intent.putExtra(MerchantInfo.ORDER_ID, orderId);
		// Locale.US keeps a dot as the decimal mark whatever the device language, and two decimals
		// are forced: 12.5f becomes "12.50".
		intent.putExtra(MerchantInfo.AMOUNT, String.format(Locale.US, "%.2f", price));
		intent.putExtra(MerchantInfo.CHANNEL, gamePayObj.getWelreNexChannel());
		intent.putExtra(MerchantInfo.CURRENCY, currencyCode);
		intent.putExtra(MerchantInfo.BILL_NAME, gamePayObj.getUserName());
		intent.putExtra(MerchantInfo.BILL_EMAIL, gamePayObj.getEmail());
		intent.putExtra(MerchantInfo.BILL_MOBILE, gamePayObj.getContact());
		intent.putExtra(MerchantInfo.BILL_DESC, productName);
		activity.startActivityForResult(intent, GameviewHandlerUtils.MOL_PAY_RESULT_CODE);
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// With no result extras the server is not contacted, and the failure text is the fixed
		// word "Cannel", not a localized message.
		if (data == null || data.getExtras() == null) {
			payChannelCallback.failCall("Cannel");
			return;
		}
		Bundle result = data.getExtras();
		final String status = result.getString(MerchantInfo.STATUS_CODE);
		final String errDesc = result.getString(MerchantInfo.ERR_DESC);
		// The result goes to the server whatever MOLPay's status was, failures included.
		GameviewHandlerUtils.getInstance(activity).welrenexRec(orderId, result.getString(MerchantInfo.PAY_AMOUNT), errDesc,
				result.getString(MerchantInfo.TXN_ID), status, new HandlerCallback<JSONObject>() {
					@Override
					public void run(JSONObject t) {
						// code stays -1 on a null reply or an unreadable code, so the success test
						// below fails.
						int code = -1;
						try {
							code = t == null ? -1 : t.getInt("code");
						} catch (JSONException e) {
							Log.w(TAG, e);
						}
						if ("00".equals(status) && code == GameviewHandlerUtils.SUCCESS) {
							payChannelCallback.onResult(GameviewHandlerUtils.SUCCESS, LangConfig.getInstance().findMessage("gameview.tx.finish"),
									gamePayObj.getCurrencyNum());
						} else {
							// MOLPay's error text is appended when there is one. Otherwise the
							// server code is appended in brackets, for example "(-1)" when no
							// reply arrived.
							payChannelCallback.failCall(LangConfig.getInstance().findMessage("gameview.welrenex.err")
									+ (errDesc == null ? "(" + code + ")" : errDesc));
						}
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
