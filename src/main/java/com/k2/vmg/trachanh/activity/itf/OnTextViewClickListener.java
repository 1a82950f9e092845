/*
 * Callback SmsAdapter fires with the row position when a row's syntax text is tapped.
 */
package com.k2.vmg.trachanh.activity.itf;

public interface OnTextViewClickListener {

	void onTextViewClickListener(int position);
}
