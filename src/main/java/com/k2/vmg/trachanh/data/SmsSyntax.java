/*
 * One SMS top-up option, as built from each lstHighSms entry of the server config.
 */
package com.k2.vmg.trachanh.data;

public class SmsSyntax {

	public String serviceNumber;
	public String serviceCode;

	public SmsSyntax(String serviceNumber, String serviceCode) {
		this.serviceNumber = serviceNumber;
		this.serviceCode = serviceCode;
	}
}
