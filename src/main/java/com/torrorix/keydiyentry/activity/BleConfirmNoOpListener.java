/*
 * Listener for the cancel button of the pairing-request dialog that BleMessageHandler shows. Its
 * click does nothing; it only keeps the handler reference.
 */
package com.torrorix.keydiyentry.activity;

import android.view.View;

class BleConfirmNoOpListener
	implements android.view.View.OnClickListener
{
	
	public void onClick(View view)
	{
	}

	BleConfirmNoOpListener(BleMessageHandler blemessagehandler)
	{
		parentHandler = blemessagehandler;
	}
	
	final BleMessageHandler parentHandler;
}
