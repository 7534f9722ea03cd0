/*
 * Holds one record row's title and check views, stored as that row's tag by RecordAdapter.
 */
package com.torrorix.keydiyentry.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	final RecordAdapter adapter;
	
	ViewHolder(RecordAdapter adapter) {
		this.adapter = adapter;
	}
	
	TextView titleView;
	ImageView checkView;
}
