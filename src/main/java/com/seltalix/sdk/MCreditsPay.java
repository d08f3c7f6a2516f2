/*
 * Payment channel that spends in-app credits. buyProduct shows a non-cancelable confirmation
 * dialog with the price and product name. Confirming submits a "transfer" request for the order
 * through transferSubmit. The cancel button and server failures go to failCall, and a SUCCESS code
 * goes to onResult with the order's currency count. No activity result is involved, so
 * handleActivityResult does nothing.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MCreditsPay implements PayChannel{
	private static final String TAG= MCreditsPay.class.getSimpleName();
	
	public MCreditsPay(Activity activity,GamePayObj gamePayObj,PayChannelCallback payChannelCallback) {
		this.activity = activity;
		this.payChannelCallback = payChannelCallback;
		this.gamePayObj = gamePayObj;
	}
	
	
	private Activity activity;
	private PayChannelCallback payChannelCallback;
	private GamePayObj gamePayObj;
	
	@Override
	public void buyProduct(final String orderId, final String product, final String name,
			String currencyCode, float price, Object extra) {
		AlertDialog alertDialog = new AlertDialog.Builder(activity)
		.setCancelable(false)
		.setMessage(String.format(LangConfig.getInstance().findMessage("gameview.mcredits.msg"), price,name))
		.setNegativeButton(LangConfig.getInstance().findMessage("gameview.cannel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				payChannelCallback.failCall(LangConfig.getInstance().findMessage("gameview.pay.user.cannel"));
				dialog.cancel();
			}
		})
		.setPositiveButton(LangConfig.getInstance().findMessage("gameview.conversion"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				GameviewHandlerUtils.getInstance(activity).transferSubmit(orderId, product, gamePayObj.getIdn(), 
						gamePayObj.getZoneId(), gamePayObj.getRoleId(), "transfer", gamePayObj.getExtraparam1(), 
						new HandlerCallback<JSONObject>() {
							@Override
							public void run(JSONObject response) {
								// A null reply is reported as "not found data".
								if(response == null){
									payChannelCallback.failCall(LangConfig.getInstance().findMessage("gameview.not.found.data"));
									return ;
								}else{
									try {
										int code = response.getInt("code");
										if(code == GameviewHandlerUtils.SUCCESS){
											payChannelCallback.onResult(code,LangConfig.getInstance().findMessage("gameview.add.currency")+gamePayObj.getCurrencyNum(), gamePayObj.getCurrencyNum());
										}else{
											// A non-success reply passes on the server's
											// "message". If that field is missing, the
											// JSONException path reports the generic data error
											// instead.
											String message = response.getString("message");
											payChannelCallback.failCall(message);
										}
									} catch (JSONException e) {
										Log.w(TAG, e);
										payChannelCallback.failCall(LangConfig.getInstance().findMessage("gameview.data.err"));
									}
								}
							}
				});
			}
		}).create();
		alertDialog.show();
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void dispose() {
		// Dropping these references stops the channel from holding on to the activity after the
		// flow ends.
		activity = null;
		payChannelCallback = null;
		gamePayObj = null;
	}

}
