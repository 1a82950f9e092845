/*
 * Backs the card-channel grid with one tile per TheCao. A tile shows its image resource and either
 * its promotion as "KM n%" or "Bảo trì" when km is negative.
 */
package com.k2.vmg.trachanh.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.k2.vmg.trachanh.object.TheCao;

import taltenor.online.tala.phom.R;

public class ThecaoAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * Starts empty. setMyArray keeps the caller's list without copying or notifying the grid.
	 */
	ArrayList<TheCao> myArray = new ArrayList<TheCao>();

	public ThecaoAdapter(Context context) {
		mContext = context;
	}

	public void setMyArray(ArrayList<TheCao> myArray) {
		this.myArray = myArray;
	}

	public ArrayList<TheCao> getMyArray() {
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
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row gets both its image and its label overwritten, so no state carries over.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_thecao, parent, false);
		}
		// image must be a drawable resource id. Only a negative km switches the label: 0 still
		// shows "KM 0%", while -1 shows "Bảo trì".
		TheCao the = myArray.get(position);
		((ImageView) convertView.findViewById(R.id.img_the))
				.setImageResource(the.image);
		((TextView) convertView.findViewById(R.id.tv_km))
				.setText(the.km >= 0 ? "KM " + the.km + "%" : "Bảo trì");
		return convertView;
	}
}
