/*
 * Deletes the saved device at a position fixed when the listener is built. If that device is the
 * connected one, it first closes the connection and clears the wanted MAC. It then deletes the
 * database row and the device's settings, reloads the list and recomputes the selection. The entry
 * is read from activity.devices before the reload, so the position must refer to the list as it
 * was when the row was shown.
 */
package com.torrorix.keydiyentry.activity;

import android.view.View;

import com.torrorix.keydiyentry.data.CarSettings;
import com.torrorix.keydiyentry.util.DeviceUtils;
import com.torrorix.keydiyentry.service.KeyDiyEntryService;

class BleRemoveDeviceListener
	implements android.view.View.OnClickListener
{

	public void onClick(View view)
	{
		// The addresses are compared ignoring case. Clearing the wanted MAC keeps the stored
		// target from naming a device that no longer exists.
		if (activity.app.getDevice() != null
			&& activity.app.getDevice().getAddress()
				.equalsIgnoreCase(activity.devices.get(position).getMacAddress()))
		{
			KeyDiyEntryService.connectionState = 0;
			activity.app.getService().closeConnection();
			
			activity.userStore.setWantConnectMac(null);
		}
		activity.deviceDatabase.deleteDevice(activity.devices.get(position).getMacAddress());
		
		// Failures while clearing the per-device settings are swallowed, so the list still
		// refreshes.
		try
		{
			new CarSettings(activity.getApplicationContext(),
				activity.devices.get(position).getMacAddress()).clearAll();
		}
		catch (Exception e)
		{
		}
		
		// Reloaded after the delete, so every later index refers to the new list.
		activity.devices = activity.deviceDatabase.getAllDevices();
		
		if (activity.app.getConnected() && activity.app.getDevice() != null)
		{
			activity.selectedIndex = DeviceUtils.indexOfAddress(activity.devices,
				activity.app.getDevice().getAddress());
		}
		else
		{
			activity.selectedIndex = -1;
		}
		
		// Only an empty list resets the last-open-door state; a null list or store skips it.
		if (activity.devices != null && activity.devices.size() == 0
			&& activity.userStore != null)
		{
			activity.userStore.setLastOpenDoorState(0);
		}
		
		activity.deviceAdapter.setDevices(activity.devices,
			activity.selectedIndex);
		DeviceUtils.fitListViewHeight(activity.deviceList);
		
		activity.app.setReady(true);
	}

	private final int position;

	BleRemoveDeviceListener(SettingForBleActivity settingforbleactivity, int position)
	{
		activity = settingforbleactivity;
		this.position = position;
	}
	
	final SettingForBleActivity activity;

}
