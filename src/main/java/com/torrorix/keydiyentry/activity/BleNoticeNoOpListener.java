/*
 * Listener for the single button of the admin-exists notice that BleMessageHandler shows; its
 * click does nothing.
 */
package com.torrorix.keydiyentry.activity;

import android.view.View;

class BleNoticeNoOpListener
	implements android.view.View.OnClickListener
{

	public void onClick(View view)
	{
	}

	BleNoticeNoOpListener(BleMessageHandler blemessagehandler)
	{
		parentHandler = blemessagehandler;
	}
	
	final BleMessageHandler parentHandler;
}
