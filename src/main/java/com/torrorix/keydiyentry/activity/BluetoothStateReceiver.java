/*
 * Reacts to Bluetooth adapter state changes for BluetoothConnectActivity: when the adapter turns
 * off it asks the user once to switch it back on, and when it turns on it starts reconnecting to
 * the saved device.
 */
package com.torrorix.keydiyentry.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听蓝牙开关状态
 * */

class BluetoothStateReceiver extends BroadcastReceiver {
	final BluetoothConnectActivity activity;

	BluetoothStateReceiver(BluetoothConnectActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			// Reads the adapter's current state rather than the broadcast extra; intermediate
			// states such as turning on or turning off fall through with no action.
			switch (this.activity.bluetoothAdapter.getState()) {
			case BluetoothAdapter.STATE_OFF:
				if (!this.activity.bluetoothAdapter.isEnabled()
						&& !this.activity.enableRequested) {
					// Set before starting the request so that a second STATE_OFF broadcast won't
					// open another dialog; onActivityResult in the activity clears it.
					this.activity.enableRequested = true;
					this.activity.startActivityForResult(
							this.activity.enableIntent,
							1);
				}
				break;
			case BluetoothAdapter.STATE_ON:
				this.activity.connectSavedDevice();
				break;
			}
		}
	}
}
