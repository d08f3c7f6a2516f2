package com.norvavan.google.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play billing helper (Google Play's in-app billing is not rebuilt here). Setup
 * succeeds, the inventory holds the purchases that were paid and not consumed, and a purchase
 * answers user-cancelled: the store is unpaid unless a test calls {@link #setPaid(boolean)}. A paid
 * purchase carries the order id as developer payload and can be consumed once.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	private static final String TAG = "IabHelper";

	private static boolean paid;
	private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

	public boolean mSetupDone = false;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	/** For tests only: whether the store stand-in pays the next purchases. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		mSetupDone = true;
		// Reports success at once, on the caller's thread, without binding to the Play billing
		// service or checking billing support as the real helper does.
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		synchronized (owned) {
			inventory.purchases.putAll(owned);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, final String extraData) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!paid) {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
					return;
				}
				try {
					String json = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
							.put("packageName", context.getPackageName()).put("productId", sku)
							.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
							.put("developerPayload", extraData).put("purchaseToken", UUID.randomUUID().toString())
							.toString();
					// The signature is only the Base64 of the JSON, not the store's RSA signature
					// that a real purchase carries.
					String signature = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
					Purchase purchase = new Purchase(json, signature);
					synchronized (owned) {
						owned.put(sku, purchase);
					}
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
				} catch (JSONException e) {
					Log.w(TAG, e);
					listener.onIabPurchaseFinished(new IabResult(6, e.getMessage()), null);
				}
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				boolean had;
				synchronized (owned) {
					had = owned.remove(purchase.getSku()) != null;
				}
				listener.onConsumeFinished(purchase, had
						? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
						: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
			}
		});
	}

	/**
	 * Always returns false, whereas the real helper finishes its own purchase flow here and
	 * returns true when the request code matches.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		mSetupDone = false;
	}
}
