/*
 * Posts a BleDeviceFoundRunnable to the activity's handler for every LE scan result, so list and
 * map updates run on that handler's thread rather than inside the callback.
 */
package com.torrorix.keydiyentry.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class BleLeScanCallback
	implements BluetoothAdapter.LeScanCallback
{
	
	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
	{
		activity.handler.post(new BleDeviceFoundRunnable(this, device, scanRecord));
	}

	BleLeScanCallback(SettingForBleActivity settingforbleactivity)
	{
		activity = settingforbleactivity;
	}
	
	final SettingForBleActivity activity;
}
