package com.norvavan.google.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Play billing helper's Inventory: the purchases owned and not yet consumed.
 */
public class Inventory {
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
