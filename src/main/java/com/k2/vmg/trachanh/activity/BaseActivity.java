/*
 * Base activity offering a one-button alert whose message may be rendered as HTML.
 */
package com.k2.vmg.trachanh.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;

public class BaseActivity extends Activity {

	public void showPopupMessage(String title, String message, boolean html) {
		// Html.fromHtml turns simple tags into styled text; with html false the text is shown
		// verbatim. The OK button has no listener, so it only dismisses.
		new AlertDialog.Builder(this).setTitle(title)
				.setMessage(html ? Html.fromHtml(message) : message)
				.setPositiveButton("OK", null).show();
	}
}
