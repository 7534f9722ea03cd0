/*
 * Sets the saved-device adapter's selected index to the position of the connected device's address
 * in activity.devices. app.getDevice() must not be null when this runs.
 */
package com.torrorix.keydiyentry.activity;

import com.torrorix.keydiyentry.util.DeviceUtils;

class BleSelectDeviceRunnable
	implements Runnable
{
	public void run()
	{
		activity.deviceAdapter.setSelectedIndex(DeviceUtils.indexOfAddress(activity.devices,
			activity.app.getDevice().getAddress()));
	}

	final SettingForBleActivity activity;

	BleSelectDeviceRunnable(SettingForBleActivity settingforbleactivity)
	{
		activity = settingforbleactivity;
	}
}
