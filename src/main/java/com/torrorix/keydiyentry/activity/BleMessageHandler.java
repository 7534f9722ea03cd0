/*
 * Turns message codes into UI actions for SettingForBleActivity. Codes 0 and 1 close or report a
 * connection. Code 2 shows the PIN-error alert and 3 the wait dialog. Code 4 saves the paired
 * device, 5 and 6 show the pairing and admin-exists alerts, and 7 and 8 show toasts. bleState,
 * sent by BleSendStateRunnable, selects case 0 or 1, and unknown codes fall through to default.
 * Case 3 sets bleState to 1 and then posts connectTimeoutTask after 15 s. The alert listeners
 * receive this handler and reach the activity through its activity field.
 */
package com.torrorix.keydiyentry.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.util.DeviceUtils;
import com.torrorix.keydiyentry.util.ToastUtil;
import com.torrorix.keydiyentry.model.DeviceInfo;
import com.torrorix.keydiyentry.service.KeyDiyEntryService;
import com.torrorix.keydiyentry.view.AlertDialogBuilder;

import java.lang.ref.WeakReference;

class BleMessageHandler extends Handler
{
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
			case 0:
				
				if (activity.progressDialog != null
					&& activity.progressDialog.isShowing())
				{
					activity.progressDialog.dismiss();
				}
				
				// When the app is marked connected, this case only dismisses the dialog and logs.
				// Otherwise it resets connectionState to 0 and closes the service connection.
				if (!activity.app.getConnected())
				{
					if (activity.app.getService() != null)
					{
						KeyDiyEntryService.connectionState = 0;
						activity.app.getService().closeConnection();
					}
				}
				Log.i("SettingForBle", "app主动断开");
				break;
			
			case 1:
				
				if (activity.progressDialog != null
					&& activity.progressDialog.isShowing())
				{
					activity.progressDialog.dismiss();
				}
				
				// The error toast appears only while the app is not marked connected. A message 1
				// that arrives after a successful connect just dismisses the dialog.
				if (!activity.app.getConnected())
				{
					ToastUtil.show(activity.getApplicationContext(), activity
						.getResources().getString(R.string.ble_connect_error));
				}
				
				break;
			
			case 2:
				AlertDialogBuilder builder = new AlertDialogBuilder(
					activity).builder();
				builder.setCancelable(false)
					.setMessage(
						activity.getResources().getString(R.string.pin_error))
					.setPositiveButton(
						activity.getResources().getString(2131296402),
						new BleAlertNoOpListener(this)).show();
				break;
			
			case 3:
				
				if (activity.progressDialog != null)
				{
					// The dialog is reused: its text is changed, and it is shown only if hidden,
					// so a second code 3 does not stack dialogs.
					activity.progressDialog.setLoadingText(activity
						.getResources().getString(R.string.wait_connection));
					activity.progressDialog.setCancelable(true);
					if (!activity.progressDialog.isShowing())
					{
						activity.progressDialog.show();
					}
					// bleState is set to 1 before the 15 s post, so BleSendStateRunnable sending
					// it later selects case 1.
					SettingForBleActivity.bleState = 1;
					activity.handler.postDelayed(activity.connectTimeoutTask,
						15 * 1000);
				}
				break;
			
			case 4:
				// Save the newly paired device, or update it if already known
				boolean needAddDevice = true;
				// Searches the saved list for the connected device's address, ignoring case. A
				// match turns the save below into an update instead of an insert.
				for (int i = 0; i < activity.devices.size(); i++)
				{
					if (activity.devices.get(i).getMacAddress()
						.equalsIgnoreCase(activity.app.getDevice().getAddress()))
					{
						needAddDevice = false;
					}
				}
				
				// The PIN that BlePasswordConfirmListener stored in enteredPin becomes this
				// device's saved password.
				SettingForBleActivity.devicePassword = activity.enteredPin;
				
				activity.app.setAddress(SettingForBleActivity.devicePassword);
				
				DeviceInfo info = new DeviceInfo();
				
				if (activity.app.getDevice() != null)
				{
					info.setDeviceName(activity.app.getDevice().getName());
					info.setMacAddress(activity.app.getDevice().getAddress());
					info.setPassword(SettingForBleActivity.devicePassword);
					
					// Inserted and updated entries both start with no skin: image name "none" and
					// null image lists.
					info.setSkinImageName("none");
					info.setNormalImageNames(null);
					info.setPressImageNames(null);
					info.setImageInfo(null);
				}
				
				// The insert path appends the new entry to the in-memory list. The update path
				// reloads the whole list from the database instead.
				if (needAddDevice)
				{
					activity.deviceDatabase.insertDevice(info);
					
					// The paired device is removed from the available list because it now appears
					// among the saved devices.
					activity.availableAdapter
						.removeDevice(activity.app.getDevice());
					DeviceUtils.fitListViewHeight(activity.availableList);
					
					if (activity.devices != null)
					{
						activity.devices.add(info);
						
						if (activity.app.getConnected()
							&& activity.app.getDevice() != null)
						{
							// The selection is the connected device's index in the saved list, or
							// -1 when the app is not connected.
							activity.selectedIndex = DeviceUtils.indexOfAddress(
								activity.devices, activity.app.getDevice()
									.getAddress());
						}
						else
						{
							activity.selectedIndex = -1;
						}
						
						activity.deviceAdapter.setDevices(
							activity.devices, activity.selectedIndex);
						DeviceUtils.fitListViewHeight(activity.deviceList);
						
						activity.app.setReady(true);
					}
				}
				else
				{
					activity.deviceDatabase.updateDevice(info,
						activity.app.getDevice().getAddress());
					
					activity.availableAdapter
						.removeDevice(activity.app.getDevice());
					DeviceUtils.fitListViewHeight(activity.availableList);

					activity.devices = activity.deviceDatabase.getAllDevices();
					
					if (activity.app.getConnected()
						&& activity.app.getDevice() != null)
					{
						activity.selectedIndex = DeviceUtils.indexOfAddress(activity.devices,
							activity.app.getDevice().getAddress());
					}
					else
					{
						activity.selectedIndex = -1;
					}
					
					activity.deviceAdapter.setDevices(activity.devices,
						activity.selectedIndex);
					DeviceUtils.fitListViewHeight(activity.deviceList);
					
					activity.app.setReady(true);
				}
				
				break;
			
			case 5:
				// Pairing-request prompt. Confirming runs BlePairRequestListener, which writes to
				// the device, and the cancel listener does nothing.
				builder = new AlertDialogBuilder(activity).builder();
				builder.setCancelable(
					false)
					.setMessage(
						activity.getResources().getString(R.string.pair_request))
					.setPositiveButton(
						activity.getResources().getString(2131296402),
						new BlePairRequestListener(this))
					.setNegativeButton(activity.getResources().getString(R.string.cancel),
						new BleConfirmNoOpListener(this)).show();
				break;
			
			case 6:
				// Admin-exists notice with a single button whose listener does nothing.
				builder = new AlertDialogBuilder(activity).builder();
				builder.setCancelable(
					false).setMessage(
					activity.getResources().getString(R.string.admin_exists))
					.setPositiveButton(
						activity.getResources().getString(2131296402),
						new BleNoticeNoOpListener(this)).show();
				break;
			
			case 7:
				// Codes 7 and 8 each show a toast whose text comes from a resource id written as a
				// raw number.
				ToastUtil.show(activity.getApplicationContext(), activity
					.getResources().getString(2131296498));
				break;
			
			case 8:
				ToastUtil.show(activity.getApplicationContext(), activity
					.getResources().getString(2131296520));
				break;
			
			default:
				break;
		}
	}

	/**
	 * The activity is read from the weak reference once, in the constructor. Every case and every
	 * listener then uses this field.
	 */
	SettingForBleActivity activity = null;
	WeakReference activityRef;
	public BleMessageHandler(SettingForBleActivity settingforbleactivity)
	{
		activityRef = new WeakReference(settingforbleactivity);
		activity = (SettingForBleActivity) activityRef.get();
	}
}
