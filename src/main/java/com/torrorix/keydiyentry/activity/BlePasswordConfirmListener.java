package com.torrorix.keydiyentry.activity;

import android.content.DialogInterface;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.util.ToastUtil;
import com.torrorix.keydiyentry.service.KeyDiyEntryService;

/**
 * enteredPin holds the trimmed text from pinInput; address is that of the scanned device to pair.
 */
class BlePasswordConfirmListener implements
		DialogInterface.OnClickListener
{
	public void onClick(DialogInterface dialog, int which)
	{
		activity.enteredPin = activity.pinInput.getText().toString().trim();
		
		// Stored before validation, so a rejected entry is still passed to setPin.
		activity.app.setPin(activity.enteredPin);
		// Exactly 6 characters are accepted. A null address skips the connect without a toast.
		if (activity.enteredPin != null && !"".equals(activity.enteredPin)
				&& activity.enteredPin.length() == 6)
		{
			if (address != null)
			{
				KeyDiyEntryService.connectionState = 1;
				activity.app.getService().connect(address);
			}
		}
		else
		{
			ToastUtil.show(activity, activity.getResources().getString(
					R.string.pin_is_incorrect));
		}
	}

	BlePasswordConfirmListener(SettingForBleActivity settingforbleactivity, String address)
	{
		activity = settingforbleactivity;
		this.address = address;
	}
	
	private final String address;
	final SettingForBleActivity activity;
}
