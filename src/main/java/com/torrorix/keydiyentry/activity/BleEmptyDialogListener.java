package com.torrorix.keydiyentry.activity;

import android.content.DialogInterface;

/**
 * Dialog listener with no action; the activity is never read.
 */
class BleEmptyDialogListener
	implements DialogInterface.OnClickListener
{

	@Override
	public void onClick(DialogInterface arg0, int arg1)
	{
	}

	final SettingForBleActivity activity;

	BleEmptyDialogListener(SettingForBleActivity settingforbleactivity)
	{
		activity = settingforbleactivity;
	}
}
