package com.raldalin.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the Rojo carrier billing client (Rojo's billing service is not rebuilt here). It
 * keeps the purchase in {@link RojoPurchase} and answers the activity's
 * onPaymentCompleted(RojoResult): Fail (unpaid) unless a test calls {@link #setPaid(boolean)}.
 */
public class RaldaLin {
	private static boolean paid;
	private final Activity activity;
	private int env;
	private int chargeAmount;

	public RaldaLin(Activity activity) {
		this.activity = activity;
	}

	/** For tests only: whether the next purchases are paid. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public void Env(int env) {
		this.env = env;
	}

	public void Username(String username) {
		RojoPurchase.instance().Username(username);
	}

	public void UniqueID(String uniqueId) {
		RojoPurchase.instance().UniqueID(uniqueId);
	}

	public void ChargeAmount(int amount) {
		chargeAmount = amount;
		RojoPurchase.instance().Product(amount);
	}

	public void Itemcode(String itemcode) {
		RojoPurchase.instance().Itemcode(itemcode);
	}

	public void StartPurchase(String password) {
		final RojoPurchase purchase = RojoPurchase.instance();
		final RojoResult result = new RojoResult();
		result.setAmount(chargeAmount);
		result.setCountry("MY");
		result.setCurrency("RM");
		result.setCurrencyCode("MYR");
		if (paid && password != null && password.length() > 0) {
			result.Status = result.Status.Success;
			result.StatusMessage = "Charged " + purchase.getUsername() + " for " + purchase.getUniqueID();
			result.setRefID(purchase.getUniqueID());
			result.setmVerifyCode(UUID.randomUUID().toString());
		} else {
			result.Status = result.Status.Fail;
			result.StatusMessage = "Purchase not completed";
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					activity.getClass().getMethod("onPaymentCompleted", RojoResult.class).invoke(activity, result);
				} catch (Exception e) {
					Log.w("RaldaLin", e);
				}
			}
		});
	}
}
