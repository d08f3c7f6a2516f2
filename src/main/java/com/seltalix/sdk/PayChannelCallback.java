/*
 * Reports a channel's outcome, either as a coded result with an amount or as a failure message.
 */
package com.seltalix.sdk;

public interface PayChannelCallback
{
	public void onResult( int resultCode, String message,  int currencyNum );
	
	public void failCall( String errMsg );
}
