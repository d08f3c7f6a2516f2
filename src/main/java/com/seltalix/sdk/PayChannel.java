/*
 * Contract for one payment method: start a purchase, take forwarded activity results, and release
 * resources.
 */
package com.seltalix.sdk;

import android.content.Intent;

public interface PayChannel {
	
	public void buyProduct( final String orderId,  final String product,  final String productName, 
			String currencyCode, final float price, Object extra );
	
	public void handleActivityResult( int requestCode, int resultCode, Intent data );
	
	public void dispose();
}
