/*
 * A store pack as plain values, with its price kept as display text.
 */
package com.k2.vmg.trachanh.util;

public class ProductInfo {

	public String id;
	public String name;
	public String price;

	public ProductInfo(String id, String name, String price) {
		this.id = id;
		this.name = name;
		this.price = price;
	}
}
