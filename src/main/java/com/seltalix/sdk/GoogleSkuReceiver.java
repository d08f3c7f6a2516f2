/*
 * Handles the SDK's Google SKU broadcast in two modes chosen by the "opType" extra. Value 0 sets
 * the static reg flag that GooglePayActivity reads through isReg(). Any other value, including a
 * missing extra which reads as 1, carries a serialized Purchase and IabResult. For a successful
 * result it finds the stored GamePayObj by the purchase's developer payload and sends the purchase
 * JSON and signature to the server. The server's answer then goes to the global pay-result
 * callback.
 */
package com.seltalix.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.norvavan.google.billing.util.IabResult;
import com.norvavan.google.billing.util.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *主要负责，计算返回的google支付结果
 */
public class GoogleSkuReceiver extends BroadcastReceiver {
	private final static String TAG = GoogleSkuReceiver.class.getSimpleName();
	/**
	 * Static, so it is shared by every receiver instance; the shown code never clears it.
	 */
	private static boolean reg = false;

	@Override
	public void onReceive(final Context context, Intent intent) {
		final int opType = intent.getIntExtra("opType", 1);
		Log.d(TAG, "sky google sku Receiver:" + opType+" "+this);
		if (opType == 0) {// 注册
			reg = true;
		} else {// 处理
			final Purchase purchase = (Purchase) intent.getSerializableExtra("purchase");
			IabResult iabResult = (IabResult) intent.getSerializableExtra("iabResult");
			// An unsuccessful IabResult is dropped without any report.
			if (iabResult.isSuccess()){
				final GamePayObj gamePayObj = GameviewHandlerUtils.getInstance(context).getGamePayObj(purchase.getDeveloperPayload());
				GameviewHandlerUtils.getInstance(context).googleResultCallBack(purchase.getDeveloperPayload(), gamePayObj.getIdn(), 
						gamePayObj.getZoneId(), gamePayObj.getRoleId(), "google", purchase.getOriginalJson(), purchase.getSignature(), 
						new HandlerCallback<JSONObject>(){
							public void run(JSONObject response){
								Log.d(TAG, "sky google sku Receiver:" + response);
								Toast.makeText(context, "google bill success!", Toast.LENGTH_LONG).show();
								// Defaults for a null reply: code -1, currencyNum 0 and the
								// server-error text. A non-null reply sets currencyNum to the
								// order's count even when the code is not SUCCESS.
								int code = -1;
								int currencyNum = 0;
								String message = LangConfig.getInstance().findMessage("gameview.rep.tx.server.error");
								if (response != null) {
									currencyNum = gamePayObj.getCurrencyNum();
									try {
										code = response.getInt("code");
										if (code == GameviewHandlerUtils.SUCCESS) {
											code = GameviewHandlerUtils.SUCCESS;
											currencyNum = gamePayObj.getCurrencyNum();
											message = LangConfig.getInstance().findMessage("gameview.add.currency") + gamePayObj.getCurrencyNum();
											response.getJSONObject("data");
										}
									} catch (JSONException e) {
										Log.w(TAG, e);
									}
								}
								GameviewHandlerUtils.getInstance(context).getPayResultCallback().payResultCallback(code,message, currencyNum);
							}
						});
			}
		}
	}
	
	public static boolean isReg(){
		Log.d(TAG, "sky google sku Receiver flag:" + reg);
		return reg;
	}
}
