/*
 * Confirm listener for the pairing-request dialog. When the app is connected it writes a fixed
 * two-byte command through the service; otherwise it shows the verify-failure toast.
 */
package com.torrorix.keydiyentry.activity;

import android.view.View;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.util.ToastUtil;

class BlePairRequestListener
	implements android.view.View.OnClickListener
{
	public void onClick(View view)
	{
		if (parentHandler.activity.app.getConnected())
		{
			byte[] b = new byte[2];
			b[0] = 102;
			// 236 is outside the signed byte range, so the cast stores it as -20.
			b[1] = (byte) 236;
			
			parentHandler.activity.app.getService().writeData(b);
		}
		else
		{
			ToastUtil.show(parentHandler.activity, parentHandler.activity
				.getResources().getString(R.string.verify_client_fail));
		}
	}

	BlePairRequestListener(BleMessageHandler blemessagehandler)
	{
		parentHandler = blemessagehandler;
	}
	
	final BleMessageHandler parentHandler;
}
