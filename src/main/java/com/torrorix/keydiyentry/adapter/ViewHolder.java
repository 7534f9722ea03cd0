package com.torrorix.keydiyentry.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views cached per list row and stored as that row's tag.
 */
class ViewHolder {
	final RecordAdapter adapter;
	
	ViewHolder(RecordAdapter a) {
		this.adapter = a;
	}
	
	TextView titleView;
	ImageView checkView;
}
