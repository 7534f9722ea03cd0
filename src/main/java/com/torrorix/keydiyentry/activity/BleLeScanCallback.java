package com.torrorix.keydiyentry.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * onLeScan arrives off the main thread; posting to the activity handler keeps list changes on that
 * handler's thread.
 */
class BleLeScanCallback
	implements BluetoothAdapter.LeScanCallback
{
	
	@Override
	public void onLeScan(BluetoothDevice arg0, int arg1, byte[] arg2)
	{
		activity.handler.post(new BleDeviceFoundRunnable(this, arg0, arg2));
	}

	BleLeScanCallback(SettingForBleActivity settingforbleactivity)
	{
		activity = settingforbleactivity;
	}
	
	final SettingForBleActivity activity;
}
