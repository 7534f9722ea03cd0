/*
 * Collects scanned BLE devices that are not yet saved, keeps each address once, and shows each
 * device as its name over its address. addDevice and clear leave refreshing to the caller, while
 * removeDevice calls notifyDataSetChanged itself.
 */
package com.torrorix.keydiyentry.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

/**
 * The devices found by the scan that are not saved yet, each listed once by address.
 */
public class PairedDeviceAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

	public PairedDeviceAdapter(Context context) {
		this.context = context;
	}

	/**
	 * newDevices maps each scanned address to 1 when it is not saved and 0 when it is; saved
	 * devices and addresses already listed are skipped.
	 */
	public void addDevice(BluetoothDevice device, Map newDevices) {
		// Integer.valueOf(1).equals turns a missing address (null) or the value 0 into a skip,
		// without unboxing a null.
		if (!Integer.valueOf(1).equals(newDevices.get(device.getAddress()))) {
			return;
		}
		// Addresses are compared ignoring case, so the same device given in a different letter
		// case is kept once.
		for (BluetoothDevice d : devices) {
			if (d.getAddress().equalsIgnoreCase(device.getAddress())) {
				return;
			}
		}
		devices.add(device);
	}

	public void removeDevice(BluetoothDevice device) {
		// Runs backwards so a removal doesn't shift the items still to be checked; every match is
		// removed.
		for (int i = devices.size() - 1; i >= 0; i--) {
			if (devices.get(i).getAddress().equalsIgnoreCase(device.getAddress())) {
				devices.remove(i);
			}
		}
		notifyDataSetChanged();
	}

	public BluetoothDevice getDevice(int i) {
		return devices.get(i);
	}

	public void clear() {
		devices.clear();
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
	public View getView(int i, View v, ViewGroup vg) {
		LinearLayout row = (LinearLayout) v;
		if (row == null) {
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			row.addView(new TextView(context));
			row.addView(new TextView(context));
		}
		((TextView) row.getChildAt(0)).setText(devices.get(i).getName());
		((TextView) row.getChildAt(1)).setText(devices.get(i).getAddress());
		return row;
	}
}
