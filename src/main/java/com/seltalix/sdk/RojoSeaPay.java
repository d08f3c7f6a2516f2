/*
 * Payment channel that hands a purchase to a RaldaLin client. The constructor creates the client
 * and calls Env(0). buyProduct reads the account fields from the extra JSON, takes the order id,
 * amount and item code from GamePayObj, and starts the purchase. dispose and handleActivityResult
 * are empty, so payChannelCallback hears from this class only when buyProduct fails.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;

import com.raldalin.sdk.RaldaLin;

import org.json.JSONObject;

public class RojoSeaPay implements PayChannel {

	private ProgressDialog progressDialog;
	private RaldaLin client;
	private GamePayObj gamePayObj;
	private Activity activity;
	private PayChannelCallback payChannelCallback;
	
	public RojoSeaPay(final Activity activity, GamePayObj gamePayObj, ProgressDialog progressDialog, PayChannelCallback payChannelCallback) {
		this.activity = activity;
		this.gamePayObj = gamePayObj;
		this.payChannelCallback = payChannelCallback;
		this.progressDialog = progressDialog;
		
		this.client = new RaldaLin(activity);
		this.client.Env(0);
	}
	
	@Override
	public void buyProduct(String orderId, String product,
			String productName, String currencyCode, float price,
			Object extra) {
		try {
			
			// extra must be a JSONObject holding "rojo_username" and "rojo_password". A wrong type
			// or a missing key throws, and the catch reports the generic data-error message
			// through failCall.
			JSONObject json = (JSONObject) extra; 
			progressDialog.cancel();
			client.Username(json.getString("rojo_username"));
			client.UniqueID(gamePayObj.getOrderId());
			// The cast truncates toward zero, so a price of 49.99 is charged as 49. The order id
			// and item code come from gamePayObj rather than from this method's arguments.
			client.ChargeAmount((int)price);
			client.Itemcode(gamePayObj.getAppId());
			client.StartPurchase(json.getString("rojo_password"));
			
		} catch (Exception e) {
			Log.w("RojoSeaPay", e);
			payChannelCallback.failCall(LangConfig.getInstance().findMessage("gameview.data.err"));
		}		
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

}
