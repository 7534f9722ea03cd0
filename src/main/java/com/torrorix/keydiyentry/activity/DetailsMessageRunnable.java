/*
 * Sends an empty message with code 0 to DetailsActivity's handler each time it runs.
 */
package com.torrorix.keydiyentry.activity;

class DetailsMessageRunnable
	implements Runnable
{

	DetailsMessageRunnable(DetailsActivity detailsactivity)
	{
		activity = detailsactivity;
	}

	@Override
	public void run()
	{
		activity.handler.sendEmptyMessage(0);
	}
	
	final DetailsActivity activity;
}
