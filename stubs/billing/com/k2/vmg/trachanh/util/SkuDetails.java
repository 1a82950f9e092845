package com.k2.vmg.trachanh.util;

/** Billing stand-in: a pack as the store lists it, titled with its price. */
public class SkuDetails {

	final String title;

	/**
	 * Only a title is kept; the real SkuDetails parses the store's JSON.
	 */
	SkuDetails(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
