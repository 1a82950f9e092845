/*
 * Compound view that inflates view_iap into itself and keeps its three text fields public for the
 * owner to fill. The old amount is struck through once, at construction. setType only picks the
 * icon.
 */
package com.k2.vmg.trachanh.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import taltenor.online.tala.phom.R;

/** One in-app purchase pack: its icon, coin amount, old amount and price. */
public class IapView extends LinearLayout {

	/**
	 * Indexed by setType, so a type outside 0..4 throws ArrayIndexOutOfBoundsException.
	 */
	static final int[] ICONS = { R.drawable.iap_0, R.drawable.iap_1,
			R.drawable.iap_2, R.drawable.iap_3, R.drawable.iap_4 };

	public TextView tv_vnd, tv_xu, tv_old_xu;
	ImageView img_iap;

	/**
	 * Only the XML constructor exists, so the view comes from a layout and can't be built with
	 * just a context.
	 */
	public IapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_iap, this);
		img_iap = (ImageView) findViewById(R.id.img_iap);
		tv_vnd = (TextView) findViewById(R.id.tv_vnd);
		tv_xu = (TextView) findViewById(R.id.tv_xu);
		tv_old_xu = (TextView) findViewById(R.id.tv_old_xu);
		// ORs the strike flag into the existing flags so the other paint flags stay as they were.
		tv_old_xu.setPaintFlags(tv_old_xu.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);
	}

	public void setType(int type) {
		img_iap.setImageResource(ICONS[type]);
	}
}
