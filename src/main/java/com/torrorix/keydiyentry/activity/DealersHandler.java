/*
 * Drives the dealer screen on the UI thread through numbered messages. Message 4 shows the
 * progress dialog, sets a 20 s timeout and starts location. Message 1, sent once a country code is
 * known, picks the dealer URL and starts DealersFetchRunnable. Message 2, sent when a reply is
 * received, cancels the timeout and starts a new DealerDataParseTask. Message 0 closes the dialog
 * and the refresh indicator and shows a tip. These steps read and write activity fields shared
 * with those tasks and runnables.
 */
package com.torrorix.keydiyentry.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Objects;

class DealersHandler extends Handler {
    WeakReference activityRef;
    SettingForDealersActivity activity;

    public DealersHandler(SettingForDealersActivity act) {
        this.activityRef = new WeakReference(act);
        this.activity = (SettingForDealersActivity) activityRef.get();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.cancel();
                }
                if (activity.dealerList != null) {
                    activity.dealerList.onRefreshComplete();
                }
                ToastUtil.show(activity, activity.getResources().getString(R.string.app_dealers_tips_3));
                break;
            case 1: // MSG_GEOCODE_COMPLETE
                // With a null country code nothing is requested, so no reply and no message 2
                // follow.
                if (activity.countryCode != null) {
                    activity.userStore.setCurrentShortName(activity.countryCode);
                    // For CN the city code is appended to cityDealerUrl; otherwise the country
                    // code is appended to areaDealerUrl, so "DE" gives areaDealerUrl + "DE". The
                    // empty text shows the place name, then longitude and latitude in that order.
                    if (activity.countryCode.equalsIgnoreCase("CN")) {
                        activity.dealersUrl = activity.cityDealerUrl + activity.cityCode;
                        activity.emptyText.setText(activity.getResources().getString(R.string.app_dealers_tips_1)
                                + "(" + activity.city + "；"
                                + activity.longitude + "," + activity.latitude + ")");
                    } else {
                        activity.dealersUrl = activity.areaDealerUrl + activity.countryCode;
                        activity.emptyText.setText(activity.getResources().getString(R.string.app_dealers_tips_1)
                                + "(" + activity.country + "；"
                                + activity.longitude + "," + activity.latitude + ")");
                    }
                    // The download runs off the UI thread, and its reply comes back as message 2.
                    new Thread(new DealersFetchRunnable(this)).start();
                }
                break;
            case 2: // MSG_DATA_RECEIVED
                // The reply has arrived, so the pending timeout must not run.
                activity.handler.removeCallbacks(activity.timeoutTask);
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.cancel();
                }
                // Only one parse should update the list: a parse that is still running is
                // cancelled, so the newest reply wins.
                if (activity.parseTask != null && activity.parseTask.getStatus() == AsyncTask.Status.RUNNING) {
                    activity.parseTask.cancel(true);
                }
                activity.parseTask = new DealerDataParseTask(Objects.requireNonNull(activity), activity.loadingView);
                // THREAD_POOL_EXECUTOR runs the parse in parallel with other AsyncTasks instead of
                // queuing it on the serial executor.
                activity.parseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                break;
            case 4: // MSG_TRIGGER_REFRESH
                if (activity.handler != null) {
                    // Removes any earlier timeout and queued refresh message, so only one 20 s
                    // timer and one refresh are active.
                    activity.handler.removeCallbacks(activity.timeoutTask);
                    activity.handler.removeMessages(4);
                }
                activity.progressDialog.setLoadingText(activity.getResources().getString(R.string.app_list_refreshing));
                activity.progressDialog.show();
                activity.handler.postDelayed(activity.timeoutTask, 20000L);
                activity.startLocation();
                break;
        }
    }
}
