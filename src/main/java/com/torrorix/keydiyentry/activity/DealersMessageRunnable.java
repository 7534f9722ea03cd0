/*
 * Sends message 0 to the dealers activity's handler when run. Unlike BleSendStateRunnable, it does
 * not check the handler for null first.
 */
package com.torrorix.keydiyentry.activity;

class DealersMessageRunnable
	implements Runnable
{

	DealersMessageRunnable(SettingForDealersActivity settingfordealersactivity)
	{
		activity = settingfordealersactivity;
	}

	@Override
	public void run()
	{
		activity.handler.sendEmptyMessage(0);
	}
	
	final SettingForDealersActivity activity;
}
