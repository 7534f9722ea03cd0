/*
 * Opens MainControlActivity from WelcomeActivity with a custom enter and exit animation, then
 * finishes the welcome screen so that Back doesn't return to it.
 */
package com.torrorix.keydiyentry.activity;

import android.content.Intent;

class WelcomeRunnable implements Runnable {
	final WelcomeActivity activity;

	WelcomeRunnable(WelcomeActivity activity) {
		this.activity = activity;
	}

	public void run() {
		Intent intent = new Intent(activity, MainControlActivity.class);
		activity.startActivity(intent);
		// overridePendingTransition is called right after startActivity so the animation applies
		// to that transition.
		activity.overridePendingTransition(2130968586,
				2130968587);
		activity.finish();
	}
}
