/*
 * Runnable that refreshes the main control screen's status icon from the app's connection flag,
 * and acts only when the stored last open-door state is 2.
 */
package com.torrorix.keydiyentry.activity;

import com.torrorix.keydiyentry.R;

class ConnectionStateIconRunnable implements Runnable{
	
	/** The activity. */
	final MainControlActivity activity;
	
	/**
	 * Instantiate a new connection state icon runnable.
	 *
	 * @param activity the activity
	 */
	ConnectionStateIconRunnable(MainControlActivity activity) {
		this.activity = activity;
	}

	/** {@inheritDoc} */
	@Override
	public void run() {
		if (activity.userPreferences
				.getLastOpenDoorState() == 2) {
			// A null app falls through to the connected drawable. Only a non-null app that reports
			// not connected shows the not-connected icon.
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
		}
	}
	
}
