/*
 * A card tile's id, drawable and promotion; ThecaoAdapter treats a negative km as down.
 */
package com.k2.vmg.trachanh.object;

public class TheCao {

	public int id;
	public int image;
	public int km;

	public TheCao(int id, int image, int km) {
		this.id = id;
		this.image = image;
		this.km = km;
	}
}
