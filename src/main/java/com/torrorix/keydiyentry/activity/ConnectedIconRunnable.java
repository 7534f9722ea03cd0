/*
 * Switches the main screen's status icon to the connected drawable when run, and does nothing if
 * the activity holds no icon view.
 */
package com.torrorix.keydiyentry.activity;

import com.torrorix.keydiyentry.R;

class ConnectedIconRunnable implements Runnable{
	
	/** The activity. */
	final MainControlActivity activity;
	
	/**
	 * Instantiate a new connected icon runnable.
	 *
	 * @param activity the activity
	 */
	ConnectedIconRunnable(MainControlActivity activity) {
		this.activity = activity;
	}

	/** {@inheritDoc} */
	@Override
	public void run() {
		
		if(activity.statusIcon != null){
			activity.statusIcon.setBackgroundResource(R.drawable.status_icon_connected);
		}
	}
	
}
