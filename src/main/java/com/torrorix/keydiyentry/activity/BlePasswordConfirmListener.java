package com.torrorix.keydiyentry.activity;

import android.content.DialogInterface;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.util.ToastUtil;
import com.torrorix.keydiyentry.service.KeyDiyEntryService;

/**
 * pendingAddress holds the trimmed text from pinInput, not an address.
 */
class BlePasswordConfirmListener implements
		DialogInterface.OnClickListener
{
	public void onClick(DialogInterface dialog, int which)
	{
		activity.pendingAddress = activity.pinInput.getText().toString().trim();
		
		// Stored before validation, so a rejected entry is still passed to setPin.
		activity.app.setPin(activity.pendingAddress);
		// Exactly 6 characters are accepted. A null password skips the connect without a toast.
		if (activity.pendingAddress != null && !"".equals(activity.pendingAddress)
				&& activity.pendingAddress.length() == 6)
		{
			if (password != null)
			{
				KeyDiyEntryService.connectionState = 1;
				activity.app.getService().connect(password);
			}
		}
		else
		{
			ToastUtil.show(activity, activity.getResources().getString(
					R.string.pin_is_incorrect));
		}
	}

	BlePasswordConfirmListener(SettingForBleActivity settingforbleactivity, String s)
	{
		activity = settingforbleactivity;
		password = s;
	}
	
	private final String password;
	final SettingForBleActivity activity;
}
