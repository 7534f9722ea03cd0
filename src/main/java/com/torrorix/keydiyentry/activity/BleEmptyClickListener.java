/*
 * View click listener whose click does nothing. It only keeps the SettingForBleActivity it was
 * built with.
 */
package com.torrorix.keydiyentry.activity;

import android.view.View;

class BleEmptyClickListener
	implements android.view.View.OnClickListener
{
	@Override
	public void onClick(View view)
	{
	}

	BleEmptyClickListener(SettingForBleActivity settingforbleactivity)
	{
		activity = settingforbleactivity;
	}
	
	final SettingForBleActivity activity;
}
