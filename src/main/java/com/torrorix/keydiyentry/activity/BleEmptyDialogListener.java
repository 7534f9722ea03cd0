/*
 * Dialog button listener that ignores every click, whichever button is pressed. It only stores the
 * SettingForBleActivity it was created with.
 */
package com.torrorix.keydiyentry.activity;

import android.content.DialogInterface;

class BleEmptyDialogListener
	implements DialogInterface.OnClickListener
{

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}

	final SettingForBleActivity activity;

	BleEmptyDialogListener(SettingForBleActivity settingforbleactivity)
	{
		activity = settingforbleactivity;
	}
}
