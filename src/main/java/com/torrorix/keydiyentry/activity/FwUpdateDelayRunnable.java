/*
 * When run, sends message 10 to FwUpdateActivity's handler; the code that posts it, and the delay
 * it uses, decide when that message arrives.
 */
package com.torrorix.keydiyentry.activity;

/**
 * 延迟刷新
 *
 */
class FwUpdateDelayRunnable implements Runnable {
	final FwUpdateActivity activity;

	FwUpdateDelayRunnable(FwUpdateActivity activity) {
		this.activity = activity;
	}

	public void run() {
		this.activity.handler.sendEmptyMessage(10);
	}
}
