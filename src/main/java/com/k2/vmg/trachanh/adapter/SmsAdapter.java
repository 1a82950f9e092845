/*
 * Backs a GridView of SMS top-up syntaxes. Each row shows "code gửi number", and a tap on that
 * text reports the row position to the listener. The owner then looks the entry up through
 * getMyArray.
 */
package com.k2.vmg.trachanh.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.k2.vmg.trachanh.activity.itf.OnTextViewClickListener;
import com.k2.vmg.trachanh.data.SmsSyntax;

import taltenor.online.tala.phom.R;

public class SmsAdapter extends BaseAdapter {

	Context mContext;
	OnTextViewClickListener listener;
	/**
	 * Starts empty, so getCount is 0 before setMyArray. setMyArray keeps the caller's list as it
	 * is, and nothing here notifies the grid of a change.
	 */
	ArrayList<SmsSyntax> myArray = new ArrayList<SmsSyntax>();

	public SmsAdapter(Context context) {
		mContext = context;
	}

	public void setListener(OnTextViewClickListener listener) {
		this.listener = listener;
	}

	public void setMyArray(ArrayList<SmsSyntax> myArray) {
		this.myArray = myArray;
	}

	public ArrayList<SmsSyntax> getMyArray() {
		return myArray;
	}

	@Override
	public int getCount() {
		return myArray.size();
	}

	@Override
	public Object getItem(int position) {
		return myArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the grid offers one. Its text and click listener are both
		// reset below, so nothing from its previous position stays.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_sms, parent, false);
		}
		// A null serviceCode or serviceNumber is printed as "null" by the string concatenation.
		SmsSyntax sms = myArray.get(position);
		TextView tvSyntax = (TextView) convertView
				.findViewById(R.id.tv_sms_syntax);
		tvSyntax.setText(sms.serviceCode + " gửi " + sms.serviceNumber);
		// A new listener per bind captures this row's position. Only taps on the text view reach
		// it.
		tvSyntax.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, taps on the text do nothing.
				if (listener != null) {
					listener.onTextViewClickListener(position);
				}
			}
		});
		return convertView;
	}
}
