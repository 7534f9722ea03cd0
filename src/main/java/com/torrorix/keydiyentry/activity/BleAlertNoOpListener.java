/*
 * Listener for the positive button of the PIN-error alert that BleMessageHandler shows. Its click
 * does nothing; it only keeps the handler reference.
 */
package com.torrorix.keydiyentry.activity;

import android.view.View;

class BleAlertNoOpListener
	implements android.view.View.OnClickListener
{

	public void onClick(View view)
	{
	}

	BleAlertNoOpListener(BleMessageHandler blemessagehandler)
	{
		parentHandler = blemessagehandler;
	}
	
	final BleMessageHandler parentHandler;
}
