/*
 * Static top-up settings shared by the whole app. Session.applyConfig overwrites them on the main
 * thread from the server's config message, and the top-up screen and tests read them. htmlLognap
 * is set separately, from the logNap answer.
 */
package com.k2.vmg.trachanh;

import java.util.ArrayList;

import com.k2.vmg.trachanh.data.SmsSyntax;
import com.k2.vmg.trachanh.util.ProductInfo;

/** The top-up settings; Session fills them from the game server's config. */
public class BemConfig {

	/** Promotion of each payment channel; -1 while the channel is down. */
	public static int kmVina, kmMobi, kmViettel, kmBit, kmIap;

	public static boolean checkIAP;
	public static boolean isLogNap;

	/**
	 * Empty until the first config arrives. htmlLognap changes only when a logNap answer comes in.
	 */
	public static String htmlTygia = "";
	public static String htmlTheBit = "";
	public static String htmlLognap = "";

	/**
	 * applyConfig assigns fresh lists rather than clearing these, so a reference taken earlier
	 * keeps the old entries.
	 */
	public static ArrayList<SmsSyntax> lstHighSms = new ArrayList<SmsSyntax>();
	public static ArrayList<Integer> tygiaIap = new ArrayList<Integer>();
	public static ArrayList<Integer> tygiaIapKm = new ArrayList<Integer>();

	/** The store's packs, once the billing inventory has been read. */
	public static ArrayList<ProductInfo> products;
}
