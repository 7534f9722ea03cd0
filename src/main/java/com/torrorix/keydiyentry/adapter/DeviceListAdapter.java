/*
 * Shows saved devices in rows built in code: a connected mark, the name, a settings icon and a
 * remove icon. setDevices and setSelectedIndex refresh the list. Each bind wires the three click
 * targets to the DeviceActionListener with the row's current position.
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

import com.torrorix.keydiyentry.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved devices. The row at selectedIndex (the connected device, -1 for none) shows a mark;
 * a row tap, its settings button and its remove button call back the DeviceActionListener with
 * the row's position.
 */
public class DeviceListAdapter extends BaseAdapter {
	private final Context context;
	private final DeviceActionListener listener;
	private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	private int selectedIndex = -1;

	public DeviceListAdapter(Context context, DeviceActionListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setDevices(List<DeviceInfo> devices, int selectedIndex) {
		// The caller's list is kept, not copied, so changes to it appear at the next refresh; null
		// becomes an empty list.
		this.devices = devices == null ? new ArrayList<DeviceInfo>() : devices;
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	/**
	 * Moves the mark without replacing the list, e.g. -1 hides it on every row, since no position
	 * equals -1.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int i) {
		return devices.get(i);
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
			ImageView mark = new ImageView(context);
			// Child order is fixed as 0 mark, 1 name, 2 settings, 3 remove, and getView reaches
			// each child by these indexes.
			mark.setImageResource(android.R.drawable.presence_online);
			row.addView(mark);
			TextView name = new TextView(context);
			name.setPadding(pad, 0, pad, 0);
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			ImageView settings = new ImageView(context);
			settings.setImageResource(android.R.drawable.ic_menu_preferences);
			row.addView(settings);
			ImageView remove = new ImageView(context);
			remove.setImageResource(android.R.drawable.ic_menu_delete);
			row.addView(remove);
		}
		DeviceInfo device = devices.get(i);
		// INVISIBLE rather than GONE keeps the mark's space, so names line up whether or not the
		// row is selected.
		row.getChildAt(0).setVisibility(i == selectedIndex ? View.VISIBLE : View.INVISIBLE);
		((TextView) row.getChildAt(1)).setText(device.getDeviceName() != null
				? device.getDeviceName() : device.getMacAddress());
		// Listeners are set on every bind because a recycled row would otherwise report the
		// position it was first built for.
		row.setOnClickListener(view -> listener.onDeviceSelected(i));
		row.getChildAt(2).setOnClickListener(view -> listener.openDeviceSettings(i));
		row.getChildAt(3).setOnClickListener(view -> listener.confirmRemove(i));
		return row;
	}
}
