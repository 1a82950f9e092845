package com.k2.vmg.trachanh.util;

/** Billing stand-in: an owned pack with its purchase token. */
public class Purchase {

	final String sku, token, developerPayload;

	/**
	 * The token is passed in directly; the real Purchase parses it from Play's purchase JSON.
	 */
	Purchase(String sku, String token, String developerPayload) {
		this.sku = sku;
		this.token = token;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
