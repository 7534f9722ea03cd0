/*
 * Retry callback for the dealer screen. It cancels a running parse, then either posts message 4 so
 * DealersHandler starts a new location-based refresh, or, when there is no network, removes the
 * pending timeout and any queued message 4 and shows a network-error toast.
 */
package com.torrorix.keydiyentry.activity;

import android.os.AsyncTask;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.util.NetworkUtils;
import com.torrorix.keydiyentry.util.ToastUtil;
import com.torrorix.keydiyentry.view.RetryCallback;

class DealersRetryListener implements RetryCallback {
    final SettingForDealersActivity activity;

    DealersRetryListener(SettingForDealersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void retry() {
        // Cancelling first keeps an older parse from filling the list over the retry's result.
        if (activity.parseTask != null && activity.parseTask.getStatus() == AsyncTask.Status.RUNNING) {
            activity.parseTask.cancel(true);
        }
        if (NetworkUtils.isNetworkAvailable(activity)) {
            activity.handler.sendEmptyMessage(4);
        } else {
            if (activity.handler != null) {
                activity.handler.removeCallbacks(activity.timeoutTask);
                if (activity.handler.hasMessages(4)) {
                    activity.handler.removeMessages(4);
                }
            }
            ToastUtil.show(activity, activity.getResources().getString(R.string.app_network_err));
        }
    }
}
