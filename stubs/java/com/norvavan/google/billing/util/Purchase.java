package com.norvavan.google.billing.util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play billing helper's Purchase: the purchase's original JSON, its signature and
 * the fields read from that JSON.
 */
public class Purchase implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String originalJson;
	private final String signature;
	private final String sku;
	private final String developerPayload;
	/**
	 * No getToken getter reads this field back, unlike the billing helper's Purchase, which
	 * returns the purchase token.
	 */
	private final String token;

	public Purchase(String originalJson, String signature) throws JSONException {
		JSONObject o = new JSONObject(originalJson);
		this.originalJson = originalJson;
		this.signature = signature;
		this.sku = o.optString("productId");
		this.developerPayload = o.optString("developerPayload");
		this.token = o.optString("purchaseToken");
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + originalJson;
	}
}
