/*
 * Formats whole amounts with dots between thousands groups.
 */
package com.k2.vmg.trachanh;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class Util {

	/** 100000 becomes "100.000". */
	public static String formatCurrencyIap(long amount) {
		// Only the grouping separator is fixed, and the pattern has no decimals. For example,
		// 1099000 gives "1.099.000".
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setGroupingSeparator('.');
		return new DecimalFormat("#,###", symbols).format(amount);
	}
}
