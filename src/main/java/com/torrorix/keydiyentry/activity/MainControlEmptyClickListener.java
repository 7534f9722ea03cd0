/*
 * Click listener that ignores every click, so a view using it consumes taps without any action.
 * The activity it stores is never read.
 */
package com.torrorix.keydiyentry.activity;

import android.view.View;

class MainControlEmptyClickListener implements View.OnClickListener{
	
	/** The activity. */
	final MainControlActivity activity;
	
	/**
	 * Instantiate a new main control empty click listener.
	 *
	 * @param activity the activity
	 */
	MainControlEmptyClickListener(MainControlActivity activity) {
		this.activity = activity;
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		// Do nothing
	}
	
}
