/*
 * Background thread body that fetches dealer data from the activity's dealersUrl and stores the
 * reply on the activity. If the reply is non-empty, it sends message 2 so DetailsHandler starts a
 * DetailsLoadTask to parse it.
 */
package com.torrorix.keydiyentry.activity;

import com.torrorix.keydiyentry.util.NetworkUtils;

/**
 * 在后台请求经销商信息
 *
 */

class DetailsFetchRunnable implements Runnable {

	final DetailsHandler handler;

	DetailsFetchRunnable(DetailsHandler handler) {
		this.handler = handler;
	}

	public void run() {
		try {
			this.handler.activity.dealersReply = NetworkUtils.doGet(this.handler.activity.dealersUrl);
			if (this.handler.activity.dealersReply != null && !this.handler.activity.dealersReply.equals("")) {
				this.handler.activity.handler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			// Failures are only logged and no message is sent, so message 2 never runs for this
			// fetch.
			e.printStackTrace();
		}
	}
}
