/*
 * Receives GATT broadcasts and drives SettingForBleActivity's connect flow. On connect it switches
 * the progress dialog to the verify text and rearms the 20-second connectTimeoutTask with bleState
 * 0. On disconnect or service discovery it dismisses the dialog and cancels that timeout, and a
 * disconnect also clears the list selection. Characteristic changes pass their received bytes to
 * handleResponse. It shares progressDialog, handler, connectTimeoutTask and bleState with the
 * activity and BleMessageHandler.
 */
package com.torrorix.keydiyentry.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.util.DeviceUtils;

class BleGattStateReceiver extends BroadcastReceiver
{
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if ("com.torrorix.keydiyentry.ACTION_GATT_CONNECTED".equals(action))
		{
			if (activity.progressDialog != null
				&& activity.progressDialog.isShowing())
			{
				// Removing the pending timeout before posting it again keeps only one timeout
				// queued, so the 20 s count restarts from the connect.
				activity.handler.removeCallbacks(activity.connectTimeoutTask);
				activity.progressDialog.setLoadingText(activity.getResources()
					.getString(R.string.request_verify));
				activity.progressDialog.setCancelable(true);
				// BleSendStateRunnable sends bleState as the message code, so 0 selects
				// BleMessageHandler's close-connection case.
				SettingForBleActivity.bleState = 0;
				activity.handler.postDelayed(activity.connectTimeoutTask,
					20000);
			}
			else if (activity.progressDialog != null
				&& !activity.progressDialog.isShowing())
			{
				// The dialog exists but is hidden: show the verify message and start the 20 s
				// timeout in place of any pending one.
				activity.handler.removeCallbacks(activity.connectTimeoutTask);
				activity.progressDialog.setLoadingText(activity.getResources()
					.getString(R.string.request_verify));
				activity.progressDialog.setCancelable(true);
				activity.progressDialog.show();
				SettingForBleActivity.bleState = 0;
				activity.handler.postDelayed(activity.connectTimeoutTask,
					20000);
			}
		}
		else if ("com.torrorix.keydiyentry.ACTION_GATT_DISCONNECTED".equals(action))
		{
			// -1 means no row is selected; the adapter is reset with it so the saved list drops
			// its selection.
			activity.selectedIndex = -1;
			
			activity.deviceAdapter.setDevices(activity.devices,
				activity.selectedIndex);
			DeviceUtils.fitListViewHeight(activity.deviceList);
			
			if (activity.progressDialog != null
				&& activity.progressDialog.isShowing())
			{
				activity.progressDialog.dismiss();
			}
			if (activity.handler != null)
			{
				activity.handler.removeCallbacks(activity.connectTimeoutTask);
			}
		}
		else if ("com.torrorix.keydiyentry.ACTION_GATT_SERVICES_DISCOVERED".equals(action))
		{
			if (activity.progressDialog != null
				&& activity.progressDialog.isShowing())
			{
				activity.progressDialog.dismiss();
			}
			if (activity.handler != null)
			{
				activity.handler.removeCallbacks(activity.connectTimeoutTask);
			}
		}
		else if ("com.torrorix.keydiyentry.CharacteristicChanged"
			.equals(action))
		{
			// Kept on the activity before handleResponse runs; getByteArrayExtra gives null when
			// the broadcast carries no such extra.
			activity.lastData = intent.getByteArrayExtra("com.torrorix.keydiyentry.EXTRA_DATA");
			activity.handleResponse(activity.lastData);
		}
	}
	
	BleGattStateReceiver(SettingForBleActivity settingforbleactivity)
	{
		activity = settingforbleactivity;
	}
	
	final SettingForBleActivity activity;
}
