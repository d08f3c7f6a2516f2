/*
 * Pays through a web page. buyProduct opens OtherPayActivity on the URL passed as extra, and
 * handleActivityResult turns the returned CHARGE_FLAG into a success or failure callback.
 */
package com.seltalix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class OtherPay implements PayChannel{
	
	private PayChannelCallback payChannelCallback;
	private Activity activity;
	private GamePayObj gamePayObj;
	
	public OtherPay( Activity activity, GamePayObj  gamePayObj, PayChannelCallback payChannelCallback ){
		this.activity = activity;
		this.gamePayObj = gamePayObj;
		this.payChannelCallback = payChannelCallback;
	}
	
	@Override
	public void buyProduct( final String orderId,  final String product,  final String productName, 
			String currencyCode, final float price, Object extra ) {
		
		String otherPayUrl = (String)extra;
		Log.d( OtherPay.class.getSimpleName(), "other pay url:"+otherPayUrl );
		Intent    intent = new Intent( activity, OtherPayActivity.class );
		intent.putExtra( "url",  otherPayUrl );
		// The same code serves as the request code and as the result code the activity sends back.
		intent.putExtra( "resultCode", GameviewHandlerUtils.OTHER_RESULT_CODE );
		activity.startActivityForResult( intent, GameviewHandlerUtils.OTHER_RESULT_CODE );
	}
	
	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data){
		
		// Null data means the activity finished without setting a result; requestCode and
		// resultCode are not checked. On success the amount is the order's currency count, not
		// anything taken from the page.
		if ( data == null ){
			payChannelCallback.failCall( "Cannel" );
		}
		else{
			boolean  flag = data.getBooleanExtra( "CHARGE_FLAG", false );
			if ( flag ){
				payChannelCallback.onResult( GameviewHandlerUtils.SUCCESS, "Success", gamePayObj.getCurrencyNum() );
			}
			else{
				payChannelCallback.failCall( "Fail" );
			}
		}
	}

	@Override
	public void dispose() {
		
	}

}
