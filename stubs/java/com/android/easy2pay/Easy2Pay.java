package com.android.easy2pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the Easy2Pay carrier billing SDK (the payment service is not rebuilt here). A
 * purchase reports that it started, then answers unpaid (the player cancelled, error 301) unless a
 * test calls {@link #setPaid(boolean)}; a paid purchase answers result 200 with a transaction id.
 */
public class Easy2Pay {
	public enum Language {
		EN, TH, MS, ID, VI
	}

	private static boolean paid;
	private final String partnerId;
	private Easy2PayListener listener;

	public Easy2Pay(Activity activity, String partnerId, String secretKey, int maximumPurchaseWaitingTime,
			boolean fullScreen, Language language) {
		this.partnerId = partnerId;
	}

	/** For tests only: whether the next purchases are paid. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public void setEasy2PayListener(Easy2PayListener listener) {
		this.listener = listener;
	}

	public void purchase(final String ptxId, final String userId, final String priceId) {
		final Easy2PayListener target = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onEvent(ptxId, userId, null, 201, "Purchase started for partner " + partnerId);
				if (paid) {
					target.onPurchaseResult(ptxId, userId, UUID.randomUUID().toString(), priceId, 200, "Success");
				} else {
					target.onError(ptxId, userId, null, 301, "User cancelled the purchase");
				}
			}
		});
	}
}
