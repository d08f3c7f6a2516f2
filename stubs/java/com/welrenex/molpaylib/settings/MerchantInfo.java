package com.welrenex.molpaylib.settings;

/**
 * Stand-in for the MOLPay library's MerchantInfo: the extra keys of a payment request and of its
 * result.
 */
public class MerchantInfo {
	public static final String MERCHANT_ID = "merchant_id";
	public static final String APP_NAME = "app_name";
	public static final String VERIFY_KEY = "verify_key";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String ORDER_ID = "order_id";
	public static final String AMOUNT = "amount";
	public static final String CHANNEL = "channel";
	public static final String CURRENCY = "currency";
	public static final String BILL_NAME = "bill_name";
	public static final String BILL_EMAIL = "bill_email";
	public static final String BILL_MOBILE = "bill_mobile";
	public static final String BILL_DESC = "bill_desc";

	public static final String PAY_AMOUNT = "pay_amount";
	public static final String TXN_ID = "txn_ID";
	public static final String STATUS_CODE = "status_code";
	public static final String ERR_DESC = "err_desc";
}
