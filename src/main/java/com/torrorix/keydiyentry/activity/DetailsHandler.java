/*
 * Drives the dealer lookup on DetailsActivity's main thread through numbered messages. Message 4
 * shows the loading dialog, arms timeoutTask for 20 seconds and starts location. Message 1, sent
 * once a country code is known, builds dealersUrl and starts DetailsFetchRunnable, whose thread
 * sends message 2. Message 2 cancels the timeout and dialog and runs a DetailsLoadTask on the
 * reply. Message 0 ends the wait with a toast and completes any pull-to-refresh.
 */
package com.torrorix.keydiyentry.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.torrorix.keydiyentry.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * 处理类
 *
 */

@SuppressLint("HandlerLeak")
class DetailsHandler extends Handler {
	WeakReference<DetailsActivity> weakRef;
	DetailsActivity activity;

	public DetailsHandler(DetailsActivity inActivity) {
		this.weakRef = new WeakReference<>(inActivity);
		// The activity is taken out of the weak reference once and kept in the strong activity
		// field, so every case below works through that field.
		this.activity = this.weakRef.get();
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 2:
			this.activity.handler.removeCallbacks(this.activity.timeoutTask);
			if (this.activity.loadingDialog != null) {
				if (this.activity.loadingDialog.isShowing()) {
					this.activity.loadingDialog.cancel();
				}
			}

			// A still-running earlier load task is cancelled so that two parses don't fill the
			// shared dealers list at the same time.
			if (this.activity.pendingTask != null) {
				if (this.activity.pendingTask.getStatus() == AsyncTask.Status.RUNNING) {
					this.activity.pendingTask.cancel(true);
				}
			}

			this.activity.pendingTask = new DetailsLoadTask(
					Objects.requireNonNull(this.activity), this.activity.loadingView);
			this.activity.pendingTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
			break;
		case 1:
			if (this.activity.countryCode != null) {
				this.activity.userStore
						.setCurrentShortName(this.activity.countryCode);
				// For country CN the URL ends in the city code and the empty-list text adds the
				// city in brackets; for any other country it is areaUrl followed by the country
				// code, such as US.
				if (this.activity.countryCode.equalsIgnoreCase("CN")) {
					this.activity.dealersUrl = this.activity.cityUrl + this.activity.cityCode;
					this.activity.emptyView
							.setText(this.activity.getResources().getString(
                                    2131296452)
                                    + "("
                                    + this.activity.city + ")");
				} else {
					this.activity.dealersUrl = this.activity.areaUrl + this.activity.countryCode;
					this.activity.emptyView
							.setText(this.activity.getResources().getString(
                                    2131296452));
				}
				new Thread(new DetailsFetchRunnable(this)).start();
			}
			break;
		case 0:
			if (this.activity.loadingDialog != null) {
				if (this.activity.loadingDialog.isShowing()) {
					this.activity.loadingDialog.cancel();
				}
			}

			if (this.activity.listView != null) {
				this.activity.listView.onRefreshComplete();
			}

			ToastUtil.show(this.activity, this.activity.getResources().getString(
                    2131296533));
			break;
		case 4:
			// Clears a pending timeout and any queued message 4 before rearming, so repeated
			// requests leave only one 20-second timer.
			if (this.activity.handler != null) {
				this.activity.handler.removeCallbacks(this.activity.timeoutTask);
				this.activity.handler
						.removeMessages(4);
			}

			this.activity.loadingDialog
					.setLoadingText(this.activity.getResources().getString(
                            2131296528));
			this.activity.loadingDialog.show();
			this.activity.handler.postDelayed(this.activity.timeoutTask,
					20000L);
			this.activity.startLocation();

			break;
		default:
			break;
		}
	}
}
