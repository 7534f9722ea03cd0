/*
 * Timer task that pushes firmware packets. Each tick sends up to three packets, and stops early
 * once the installing flag turns false between sends.
 */
package com.torrorix.keydiyentry.activity;

import java.util.TimerTask;

class FwUpdateTimerTask extends TimerTask{
	
	/** The activity. */
	final FwUpdateActivity activity;
	
	/**
	 * Instantiate a new fw update timer task.
	 *
	 * @param activity the activity
	 */
	FwUpdateTimerTask(FwUpdateActivity activity) {
		this.activity = activity;
	}

	/** {@inheritDoc} */
	@Override
	public void run() {
		if (activity.isInstalling) {
			for (int i = 0; i < 3 && activity.isInstalling; i++) {
				activity.sendNextPacket();
			}

		}
	}
	
}
