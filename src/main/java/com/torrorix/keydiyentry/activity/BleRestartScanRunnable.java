/*
 * Restarts LE scanning with the activity's callback. A running scan is stopped and a new one is
 * started, so scanning ends up true whether or not a scan was active.
 */
package com.torrorix.keydiyentry.activity;

import android.util.Log;

class BleRestartScanRunnable
	implements Runnable
{
	public void run()
	{
		Log.i("SettingForBle", "5s后");
		if (activity.scanning)
		{
			activity.scanning = false;
			activity.bluetoothAdapter.stopLeScan(activity.leScanCallback);
		}
		if (!activity.scanning)
		{
			activity.scanning = true;
			activity.bluetoothAdapter.startLeScan(activity.leScanCallback);
		}
	}
	
	final SettingForBleActivity activity;

	BleRestartScanRunnable(SettingForBleActivity settingforbleactivity)
	{
		activity = settingforbleactivity;
	}
}
