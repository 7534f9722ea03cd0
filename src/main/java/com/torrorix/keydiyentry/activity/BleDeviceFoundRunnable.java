/*
 * Runs on the activity's handler for each scan result that BleLeScanCallback posts. It records in
 * deviceMap whether the scanned address is already saved. It then adds devices that match the
 * product name and advertisement check to the available-device list.
 */
package com.torrorix.keydiyentry.activity;

import android.bluetooth.BluetoothDevice;

import com.torrorix.keydiyentry.util.DeviceUtils;

class BleDeviceFoundRunnable
	implements Runnable
{

	public void run()
	{
		// isNew stays true only when the address matches no saved device (case-insensitive).
		// The map records 1 for unsaved and 0 for saved.
		boolean isNew = true;
		for (int i = 0; i < scanCallback.activity.devices.size(); i++)
		{
			if (scanCallback.activity.devices.get(i).getMacAddress()
				.equalsIgnoreCase(device.getAddress()))
			{
				isNew = false;
			}
		}
		
		if (isNew)
		{
			scanCallback.activity.deviceMap.put(device.getAddress(), 1);
		}
		else
		{
			scanCallback.activity.deviceMap.put(device.getAddress(), 0);
		}
		
		// Only devices whose name contains the product string are listed; a device with no name is
		// skipped.
		if (device.getName() != null
			&& device.getName().indexOf("Keydiy Entry") >= 0)
		{
			// The length check keeps the read of index 11 inside the advertisement bytes. A device
			// with a nonzero byte there is mapped but not listed.
			if (scanRecord.length > 11 && scanRecord[11] == 0)
			{
				scanCallback.activity.availableAdapter
					.addDevice(device, scanCallback.activity.deviceMap);
				scanCallback.activity.availableAdapter
					.notifyDataSetChanged();
				// The height is fitted after notifyDataSetChanged, so it matches the updated row
				// count.
				DeviceUtils.fitListViewHeight(scanCallback.activity.availableList);
			}
		}
	}
	
	private final BluetoothDevice device;
	private final byte[] scanRecord;
	final BleLeScanCallback scanCallback;
	
	BleDeviceFoundRunnable(BleLeScanCallback blelescancallback, BluetoothDevice device, byte[] scanRecord)
	{
		scanCallback = blelescancallback;
		this.device = device;
		this.scanRecord = scanRecord;
	}
}
