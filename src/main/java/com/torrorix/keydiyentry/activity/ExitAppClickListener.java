/*
 * Click handler on the settings screen that shuts the whole app down. It closes an open Bluetooth
 * connection, releases the service's resources, unbinds and stops the service, finishes every
 * registered activity, then ends the process.
 */
package com.torrorix.keydiyentry.activity;

import android.content.Intent;
import android.view.View;

import com.torrorix.keydiyentry.service.KeyDiyEntryService;

class ExitAppClickListener implements View.OnClickListener{

	/** The activity. */
	final SettingActivity activity;
	
	/**
	 * Instantiate a new exit app click listener.
	 *
	 * @param activity the activity
	 */
	ExitAppClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param v the v
	 */
	@Override
	public void onClick(View v) {
			if (activity.app != null && activity.app.getConnected()) {
				// The static connection state is cleared to 0 before the connection is closed.
				KeyDiyEntryService.connectionState = 0;
				activity.app.getService().closeConnection();
			}

			try {
				// Short pause between closing the connection and releasing resources. An interrupt
				// is only logged, and the shutdown continues.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (activity.app != null && activity.app.getService() != null) {
				activity.app.getService().releaseResources();
			}

			if (activity.app != null) {
				activity.app.unbindKeyDiyService();
			}

			activity.stopService(new Intent(activity,
					KeyDiyEntryService.class));
			activity.app.exitAll();
			// Ends the process right after the activities are asked to finish.
			System.exit(0);
	}
	
}
