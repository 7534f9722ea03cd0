/*
 * Lists dealers in a ListView, each row built in code as four stacked text views filled from a
 * DeviceSettings record. setDealers copies the given list, so later changes to the caller's list
 * show only after another call.
 */
package com.torrorix.keydiyentry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorix.keydiyentry.model.DeviceSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The dealers: name, address (model), phone (serial) and, when known, the distance
 * (sensitivity, in metres; 5000000 marks an unknown one).
 */
public class DealerAdapter extends BaseAdapter {
	private final Context context;
	private List<DeviceSettings> dealers = new ArrayList<DeviceSettings>();

	public DealerAdapter(Context context) {
		this.context = context;
	}

	public void setDealers(List<DeviceSettings> dealers) {
		// A null list becomes empty so getCount never fails, and the copy keeps the adapter's
		// contents fixed while the caller edits its own list.
		this.dealers = dealers == null ? new ArrayList<DeviceSettings>() : new ArrayList<DeviceSettings>(dealers);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dealers.size();
	}

	@Override
	public Object getItem(int i) {
		return dealers.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View v, ViewGroup vg) {
		LinearLayout row = (LinearLayout) v;
		if (row == null) {
			// Converts 12 dp of padding to pixels, e.g. 24 px at density 2.0.
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			for (int n = 0; n < 4; n++) {
				row.addView(new TextView(context));
			}
		}
		DeviceSettings dealer = dealers.get(i);
		((TextView) row.getChildAt(0)).setText(dealer.getName());
		((TextView) row.getChildAt(1)).setText(dealer.getModel());
		((TextView) row.getChildAt(2)).setText(dealer.getSerial());
		((TextView) row.getChildAt(3)).setText(dealer.getSensitivity() < 5000000.0f
				? String.format("%.1f km", dealer.getSensitivity() / 1000) : "");
		return row;
	}
}
