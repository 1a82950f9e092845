/*
 * Opens the device's messaging app with the number and text prefilled, leaving the user to press
 * send.
 */
package com.k2.vmg.trachanh;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SMSSender {

	/** Hands the message to the device's SMS app, so no SMS permission is needed. */
	public static void sendSMS(String number, String text, Context context) {
		// The smsto: scheme addresses the compose screen to the number. With no app to handle it,
		// startActivity throws ActivityNotFoundException.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
				+ number));
		intent.putExtra("sms_body", text);
		context.startActivity(intent);
	}
}
