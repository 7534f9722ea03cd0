/*
 * Rebuilds the dealer list from the support-center text stored in userStore, without a network
 * request, and then starts a new location-based fetch. runInBackground parses the stored text in
 * the same record format as DealerDataParseTask: it fills dealerAreaName, dealerEntries and
 * dealers on the activity and sorts them nearest first. onResult shows the cached list, or clears
 * it when nothing usable was cached. Then, if a network is available, it shows the progress
 * dialog, sets a 20-second timeout and calls startLocation; if not, it reports a network error.
 */
package com.torrorix.keydiyentry.activity;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.model.DeviceSettings;
import com.torrorix.keydiyentry.util.LoadingTask;
import com.torrorix.keydiyentry.util.NetworkUtils;
import com.torrorix.keydiyentry.util.ToastUtil;
import com.torrorix.keydiyentry.view.LoadingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class DealerListRefreshTask extends LoadingTask {
    final SettingForDealersActivity activity;

    public DealerListRefreshTask(SettingForDealersActivity activity, LoadingView view) {
        super(view);
        this.activity = activity;
    }

    @Override
    protected Integer runInBackground(Integer... params) {
        String areaData = activity.userStore.getSupportCenter();
        // Text without the "#/" separator counts as nothing cached. The result is -1, so only the
        // network refresh in onResult follows.
        if (areaData == null || areaData.equals("") || !areaData.contains("#/")) return -1;
        // As in DealerDataParseTask, records come from the first "#/" part, or from the second
        // when the first is empty. Here, though, a result with no records returns -1 instead of 2.
        String[] areaParts = areaData.split("#/");
        if (areaParts != null && areaParts.length > 0) {
            activity.dealerAreaName = areaParts[0];
            if (activity.dealerAreaName.equals("") && areaParts.length >= 2) {
                activity.dealerAreaName = areaParts[1];
            }
            if (!activity.dealerAreaName.equals("")) {
                activity.dealerEntries = activity.dealerAreaName.split("#");
                // The shared list is cleared so the rebuilt entries replace any from an earlier
                // parse.
                activity.dealers.clear();
                for (int i = 0; i < activity.dealerEntries.length; i++) {
                    DeviceSettings dealer = new DeviceSettings();
                    String[] fields = activity.dealerEntries[i].split(",");
                    // Fields 0-3 hold name, model, serial and note, fields 4-5 the coordinates,
                    // and field 6 an optional remark. Records with fewer fields are still added.
                    if (fields.length >= 4) {
                        dealer.setName(fields[0]);
                        dealer.setModel(fields[1]);
                        dealer.setSerial(fields[2]);
                        dealer.setNote(fields[3]);
                    }
                    if (fields.length >= 6) {
                        dealer.setLatitude(fields[4]);
                        dealer.setLongitude(fields[5]);
                        // Without a known position the dealer is sorted to the end
                        if ((fields[4].equals("0.000000") && fields[5].equals("0.000000")) || (activity.latitude == 0.0 && activity.longitude == 0.0)) {
                            // A fixed large key puts this dealer after every computed distance.
                            dealer.setSensitivity(5000000.0f);
                        } else {
                            float distance;
                            // The coordinates are read back through the dealer's getters. If
                            // parsing fails, the distance is measured from 0,0 to the user
                            // instead.
                            try {
                                distance = AMapUtils.calculateLineDistance(
                                        new LatLng(Double.parseDouble(dealer.getLongitude()), Double.parseDouble(dealer.getLatitude())),
                                        new LatLng(activity.latitude, activity.longitude));
                            } catch (Exception ex) {
                                distance = AMapUtils.calculateLineDistance(
                                        new LatLng(Double.parseDouble("0.000000"), Double.parseDouble("0.000000")),
                                        new LatLng(activity.latitude, activity.longitude));
                            }
                            dealer.setSensitivity(distance);
                        }
                    } else {
                        dealer.setSensitivity(5000000.0f);
                    }
                    if (fields.length >= 7) {
                        dealer.setRemark(fields[6]);
                    } else {
                        dealer.setRemark("");
                    }
                    activity.dealers.add(dealer);
                }
                // Sorts nearest first with the same ascending key order as
                // DealerDistanceComparator.
                Collections.sort(activity.dealers, new RefreshDistanceComparator(this));
                return 1;
            }
            return -1;
        }
        return -1;
    }

    @Override
    protected void onResult(Integer result) {
        super.onResult(result);
        if (result == 1) {
            // Outside CN, or when there is no userStore, the whole list is shown. For CN only the
            // nearest dealer is shown, and an empty CN list leaves the adapter unchanged.
            if (activity.userStore == null || !activity.userStore.getCurrentShortName().equalsIgnoreCase("CN")) {
                activity.dealerAdapter.setDealers(activity.dealers);
            } else if (activity.dealers.size() >= 1) {
                List<DeviceSettings> displayList = new ArrayList<>();
                displayList.add((DeviceSettings) activity.dealers.get(0));
                activity.dealerAdapter.setDealers(displayList);
            }
            activity.handler.sendEmptyMessage(3);
        } else {
            // Any result other than 1 clears the list and shows the refreshing text, because a
            // network fetch follows.
            activity.dealerAdapter.setDealers(null);
            if (activity.loadingView != null) {
                activity.loadingView.setText(R.string.app_list_refreshing);
            }
        }
        // This runs for every result, so the cached list only fills the screen until a fresh reply
        // is parsed.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            activity.progressDialog.setLoadingText(activity.getResources().getString(R.string.app_list_refreshing));
            activity.progressDialog.show();
            // timeoutTask runs after 20 s unless DealersHandler removes it when a reply arrives
            // (message 2).
            activity.handler.postDelayed(activity.timeoutTask, 20000L);
            activity.startLocation();
        } else {
            if (activity.loadingView != null) {
                activity.loadingView.setText(R.string.app_network_err);
            }
            ToastUtil.show(activity, activity.getResources().getString(R.string.app_network_err));
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
