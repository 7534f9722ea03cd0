/*
 * Lists the fob's key entries by name in rows built in code, a weighted name label beside a delete
 * icon. setItems swaps the list and refreshes. The icon's click reports the row position to
 * OnItemDeleteListener, which picks the entry to delete.
 */
package com.torrorix.keydiyentry.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorix.keydiyentry.model.RawData;

import java.util.ArrayList;
import java.util.List;

/**
 * The key entries stored on the device, by name; a row's delete button calls back the
 * OnItemDeleteListener with the row's position.
 */
public class KeyEntryAdapter extends BaseAdapter {
	private final Context context;
	private final OnItemDeleteListener listener;
	private List<RawData> items = new ArrayList<RawData>();

	public KeyEntryAdapter(Context context, OnItemDeleteListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setItems(List<RawData> items) {
		// The list is kept by reference and must not be null, since getCount calls size on it.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View v, ViewGroup vg) {
		LinearLayout row = (LinearLayout) v;
		if (row == null) {
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			row = new LinearLayout(context);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			// Zero width with weight 1 lets the name take all the space the icon leaves.
			row.addView(new TextView(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			ImageView delete = new ImageView(context);
			delete.setImageResource(android.R.drawable.ic_menu_delete);
			row.addView(delete);
		}
		((TextView) row.getChildAt(0)).setText(items.get(i).getName());
		// Rebound on each call so a recycled row reports its new position.
		row.getChildAt(1).setOnClickListener(view -> listener.confirmDelete(i));
		return row;
	}
}
