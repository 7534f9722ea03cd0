/*
 * Button handler for the firmware-update success dialog. It stops the update activity receiving
 * GATT broadcasts, reports a cancelled result to its caller, and closes it with a slide animation.
 */
package com.torrorix.keydiyentry.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torrorix.keydiyentry.R;

class FwUpdateExitListener implements View.OnClickListener {
	
	/** The handler. */
	final FwUpdateHandler handler;
	
	/**
	 * Instantiate a new FwUpdateExitListener object
	 *
	 * @param handler the handler
	 */
	FwUpdateExitListener(FwUpdateHandler handler) {
		this.handler = handler;
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View view) {
		// Unregistering throws if the receiver is not registered, for example on a second tap. The
		// exception is swallowed so that the activity still closes.
		try {
			this.handler.activity
					.unregisterReceiver(this.handler.activity.gattReceiver);
		} catch (Exception e) {
		}

		this.handler.activity.setResult(Activity.RESULT_CANCELED, new Intent());
		this.handler.activity.finish();
		this.handler.activity.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);

	}

}
