/*
 * Message handler for the main control screen that uses paired codes for four keys. Codes 101,
 * 103, 105 and 107 dispatch the command for keys 1 to 4. Codes 102, 104, 106 and 108 clear that
 * key's pending flag.
 */
package com.torrorix.keydiyentry.activity;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class MainControlHandler extends Handler{
	
	/** The activity ref. */
	WeakReference activityRef = null;
	
	/** The activity. */
	MainControlActivity activity = null;

	/**
	 * Instantiate a new main control handler.
	 *
	 * @param activity the activity
	 */
	public MainControlHandler(MainControlActivity activity) {
		this.activityRef = new WeakReference<MainControlActivity>(activity);
		this.activity = (MainControlActivity) activityRef.get();
	}

	/** {@inheritDoc} */
	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 101:

			activity.dispatchKeyCommand(1);
			break;

		// Only keys one and two also reset their static press counters. Keys three and four clear
		// just the pending flag.
		case 102:
			activity.pendingCommandOne = false;
			MainControlActivity.pressedKeyOne = 0; // clear the pressed count
			break;

		case 103:

			activity.dispatchKeyCommand(2);
			break;

		case 104:
			activity.pendingCommandTwo = false;
			MainControlActivity.pressedKeyTwo = 0; // clear the pressed count
			break;

		case 105:

			activity.dispatchKeyCommand(3);
			break;

		case 106:
			activity.pendingCommandThree = false;
			break;
		case 107:

			activity.dispatchKeyCommand(4);
			break;

		case 108:
			activity.pendingCommandFour = false;
			break;

		default:
			break;
		}
	}

}
