/*
 * Stops an active LE scan and resets the scan UI. It hides the progress bar, clears the scan
 * button's animation and restores its start image, and resets the status text. Nothing happens
 * when no scan is running.
 */
package com.torrorix.keydiyentry.activity;

import android.view.View;

import com.torrorix.keydiyentry.R;

class BleStopScanRunnable implements Runnable
{
	public void run()
	{
		if (activity.scanning)
		{
			activity.progressBar.setVisibility(View.INVISIBLE);
			activity.scanButton.clearAnimation();
			activity.scanButton.setImageResource(R.drawable.scan_start);
			activity.statusText.setText(activity.getString(R.string.ble_scan_status_text));
			activity.scanning = false;
			activity.bluetoothAdapter.stopLeScan(activity.leScanCallback);
		}
	}
	
	final SettingForBleActivity activity;

	BleStopScanRunnable(SettingForBleActivity settingforbleactivity)
	{
		activity = settingforbleactivity;
	}
}
