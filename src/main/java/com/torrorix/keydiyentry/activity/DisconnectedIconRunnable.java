package com.torrorix.keydiyentry.activity;

import com.torrorix.keydiyentry.R;

class DisconnectedIconRunnable implements Runnable{
	
	/** The activity. */
	final MainControlActivity activity;
	
	/**
	 * Instantiate a new icon runnable.
	 *
	 * @param activity the activity
	 */
	DisconnectedIconRunnable(MainControlActivity activity) {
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
