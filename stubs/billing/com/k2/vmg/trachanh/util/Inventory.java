package com.k2.vmg.trachanh.util;

import java.util.HashMap;
import java.util.Map;

/** Billing stand-in: the store's details of the asked packs and the owned purchases. */
public class Inventory {

	final Map<String, SkuDetails> skus = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> purchases;

	Inventory(Map<String, Purchase> owned) {
		purchases = new HashMap<String, Purchase>(owned);
	}

	public SkuDetails getSkuDetails(String sku) {
		return skus.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
