package com.welrenex.molpaylib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welrenex.molpaylib.settings.MerchantInfo;

import java.util.UUID;

/**
 * Stand-in for the MOLPay library's payment activity (MOLPay's payment page and server are not
 * rebuilt here). It takes the request's MerchantInfo extras, and its payment page answers at once:
 * unpaid (status "11", the player cancelled) unless a test calls {@link #setPaid(boolean)}, then
 * status "00" with a transaction id. That answer is handed on through onActivityResult, as the
 * page's result would be, and becomes this activity's own result.
 */
public class WelreNexActivity extends Activity {
	protected static final int PAYMENT_PAGE_REQUEST = 1;
	private static boolean paid;

	/** For tests only: whether the payment page pays. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle request = getIntent().getExtras();
		Intent page = new Intent();
		page.putExtra(MerchantInfo.PAY_AMOUNT, request == null ? null : request.getString(MerchantInfo.AMOUNT));
		page.putExtra(MerchantInfo.CHANNEL, request == null ? null : request.getString(MerchantInfo.CHANNEL));
		page.putExtra(MerchantInfo.ORDER_ID, request == null ? null : request.getString(MerchantInfo.ORDER_ID));
		if (paid && request != null && request.getString(MerchantInfo.MERCHANT_ID) != null) {
			page.putExtra(MerchantInfo.TXN_ID, UUID.randomUUID().toString().substring(0, 8));
			page.putExtra(MerchantInfo.STATUS_CODE, "00");
		} else {
			page.putExtra(MerchantInfo.STATUS_CODE, "11");
			page.putExtra(MerchantInfo.ERR_DESC, "Payment cancelled");
		}
		onActivityResult(PAYMENT_PAGE_REQUEST, RESULT_OK, page);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		setResult(resultCode, data);
		finish();
	}
}
