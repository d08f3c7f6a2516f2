/*
 * Receives a payment result with code, message and amount; because it is Serializable, it can be
 * stored in an Intent extra.
 */
package com.seltalix.sdk;

import java.io.Serializable;

public interface PayResultCallback extends Serializable 
{
	public void payResultCallback( int resultCode, String msg, int currencyNum );
}
