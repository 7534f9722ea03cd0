/*
 * Click listener for the settings screen that ignores every click, so a view using it swallows
 * taps. The activity it holds is never used.
 */
package com.torrorix.keydiyentry.activity;

import android.view.View;

class SettingEmptyClickListener implements View.OnClickListener{

	/** The activity. */
	final SettingActivity activity;
	
	/**
	 * Instantiate a new setting empty click listener.
	 *
	 * @param activity the activity
	 */
	SettingEmptyClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param v the v
	 */
	@Override
	public void onClick(View v) {
		// Do nothing
	}
	
}
