package com.molstore.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the MOL store billing screen (MOL's store and its servers are not rebuilt here). It
 * takes the app's store settings and the order, and answers unpaid (RESULT_CANCELED) unless a test
 * calls {@link #setPaid(boolean)}; then it answers RESULT_OK with a transaction id.
 */
public class MolStoreActivity extends Activity {
	public static final String EXTRA_APP_CODE = "app_code";
	public static final String EXTRA_SECRET_KEY = "secret_key";
	public static final String EXTRA_DEBUG = "debug";
	public static final String EXTRA_ORDER_ID = "order_id";
	public static final String EXTRA_PRICE = "price";
	public static final String EXTRA_TRANSACTION_ID = "transaction_id";
	private static boolean paid;

	/** For tests only: whether the store pays. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent().putExtra(EXTRA_ORDER_ID, getIntent().getStringExtra(EXTRA_ORDER_ID));
		if (paid && getIntent().getStringExtra(EXTRA_APP_CODE) != null) {
			setResult(RESULT_OK, result.putExtra(EXTRA_TRANSACTION_ID, UUID.randomUUID().toString()));
		} else {
			setResult(RESULT_CANCELED, result);
		}
		finish();
	}
}
