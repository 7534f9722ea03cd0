/*
 * Sends the static bleState to the activity's handler as an empty message, so the code set earlier
 * picks the handler case; a null handler skips the send.
 */
package com.torrorix.keydiyentry.activity;

class BleSendStateRunnable
	implements Runnable
{
	public void run()
	{
		if (activity.handler != null)
		{
			activity.handler.sendEmptyMessage(SettingForBleActivity.bleState);
		}
	}
	
	final SettingForBleActivity activity;
	
	BleSendStateRunnable(SettingForBleActivity settingforbleactivity)
	{
		activity = settingforbleactivity;
	}
}
