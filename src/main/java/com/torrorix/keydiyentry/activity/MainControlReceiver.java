/*
 * Broadcast receiver for the main control screen that reacts to GATT actions. A disconnect stores
 * open-door state 2 and refreshes the status icon from the app's connection flag. A characteristic
 * change stores the incoming bytes and hands them to the activity's parser. Connect broadcasts are
 * ignored.
 */
package com.torrorix.keydiyentry.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torrorix.keydiyentry.R;

class MainControlReceiver extends BroadcastReceiver {
	
	/** The activity. */
	final MainControlActivity activity;
	
	MainControlReceiver(MainControlActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * {@inheritDoc}
	 *
	 * @param context the context
	 * @param intent the intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.torrorix.keydiyentry.ACTION_GATT_CONNECTED".equals(action)) {
			// Do nothing
		} else if ("com.torrorix.keydiyentry.ACTION_GATT_DISCONNECTED".equals(action)) {
			if (activity.userPreferences != null) {
				activity.userPreferences.setLastOpenDoorState(2);
			}
					
			// As in the icon runnable, a null app shows the connected drawable. Only a non-null
			// app that is not connected shows the not-connected one.
			if (activity.app != null && !activity.app.getConnected()) {
				if(activity.statusIcon != null){
					activity.statusIcon
							.setBackgroundResource(R.drawable.status_icon_not_connected);
				}
			} else {
					if(activity.statusIcon != null){
						activity.statusIcon.setBackgroundResource(R.drawable.status_icon_connected);
					}
			}
			
		} else if ("com.torrorix.keydiyentry.CharacteristicChanged"
				.equals(action)) {
			// The raw payload is kept on the activity before parsing. A missing extra yields null,
			// which is passed on as is.
			activity.lastReceivedData = intent
					.getByteArrayExtra("com.torrorix.keydiyentry.EXTRA_DATA");
			activity.handleReceivedData(activity.lastReceivedData);
		}
				
	}
	
}
