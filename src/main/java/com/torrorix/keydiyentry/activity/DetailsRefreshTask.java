/*
 * Rebuilds the dealer list from the support-center text that DetailsLoadTask saved in settings, so
 * the screen can show cached dealers, and then starts a fresh location-based lookup.
 * runInBackground parses the same "#/", "#" and "," layout into the activity's dealers list,
 * sorted nearest first. onResult shows the nearest dealer for CN or all dealers otherwise. Then,
 * if the network is up, it shows the loading dialog, arms the 20-second timeout and starts
 * location; without a network it shows a message instead.
 */
package com.torrorix.keydiyentry.activity;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.torrorix.keydiyentry.util.LoadingTask;
import com.torrorix.keydiyentry.util.NetworkUtils;
import com.torrorix.keydiyentry.util.ToastUtil;
import com.torrorix.keydiyentry.model.DeviceSettings;
import com.torrorix.keydiyentry.view.LoadingView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 详细信息刷新任务
 * */

class DetailsRefreshTask extends LoadingTask {
	final DetailsActivity activity;

	public DetailsRefreshTask(DetailsActivity activity, LoadingView loadingView) {
		super(loadingView);
		this.activity = activity;

	}

	@Override
	protected Integer runInBackground(Integer... v) {
		int result = -1;
		@SuppressWarnings("deprecation")
		String saveLocal = this.activity.userStore.getSupportCenter();
		// Saved text without "#/" is rejected outright, whereas the load task accepts a reply with
		// no separator and treats all of it as the first segment.
		if (saveLocal == null || saveLocal.equals("") || saveLocal.contains("#/") == false) {
			return result;
		}

		String[] tempArray = saveLocal.split("#/");

		if (tempArray != null && tempArray.length > 0) {
			this.activity.regionName = tempArray[0];
			// Same fallback as in the load task: an empty first segment means the dealer list is
			// taken from the second segment.
			if (this.activity.regionName.equals("")) {
				if (tempArray.length >= 2) {
					this.activity.regionName = tempArray[1];
				}
			}

			// Returns -1 here, so onResult clears the list but still goes on to start a new
			// lookup.
			if (this.activity.regionName.equals("")) {
				return result;
			}

			// 分成几个经销商项目
			this.activity.dealerEntries = this.activity.regionName.split("#");

			this.activity.dealers.clear();

			for (int i = 0; i < this.activity.dealerEntries.length; i++) {
				DeviceSettings info = new DeviceSettings();
				String[] details = this.activity.dealerEntries[i].split(",");
				if (details.length >= 4) {
					info.setName(details[0]);
					info.setModel(details[1]);
					info.setSerial(details[2]);
					info.setRemark(details[3]);
				}

				if (details.length >= 6) {
					info.setLatitude(details[4]);
					info.setLongitude(details[5]);

					// 如果有坐标
					boolean canChanged = true;
					// No computed distance when the dealer sits at "0.000000","0.000000" or when
					// the user's position is exactly 0.0,0.0.
					if ((details[4].equals("0.000000") && details[5].equals("0.000000")) || (this.activity.latitude == 0.0 && this.activity.longitude == 0.0)) {
						canChanged = false;
					}

					if (canChanged) {
						float distance = 0.0f;
						try {
							// The coordinates are parsed from the values just stored on info,
							// which are details[4] and details[5].
							distance = AMapUtils.calculateLineDistance(new LatLng(
									Double.parseDouble(info.getLongitude()),
									Double.parseDouble(info.getLatitude())), new LatLng(
									this.activity.latitude, this.activity.longitude));
						} catch (Exception e) {
							distance = AMapUtils.calculateLineDistance(
									new LatLng(
											Double.parseDouble("0.000000"),
											Double.parseDouble("0.000000")),
									new LatLng(this.activity.latitude,
											this.activity.longitude));
						}
						info.setSensitivity(distance);
					} else {
						// 5000000 is the fallback that places entries without a usable distance
						// behind those that have one.
						info.setSensitivity(5000000.0f);
					}
				} else {
					info.setSensitivity(5000000.0f);
				}

				if (details.length >= 7) {
					info.setNote(details[6]);
				} else {
					info.setNote("");
				}

				this.activity.dealers.add(info);
			}

			Collections.sort(this.activity.dealers, new DetailsRefreshComparator(this));

			result = 1;
		}

		return result;
	}

	@Override
	protected void onResult(Integer result) {
		super.onResult(result);
		// Any result other than 1 clears the adapter and shows the loading text.
		if (result == 1) {
			if (this.activity.userStore != null && this.activity.userStore.getCurrentShortName().equalsIgnoreCase("CN")) {
				// 只显示最近的经销商
				if (this.activity.dealers.size() >= 1) {
					ArrayList<DeviceSettings> maxDealer = new ArrayList<>();
					maxDealer.add((DeviceSettings) this.activity.dealers.get(0));
					this.activity.dealerAdapter.setDealers(maxDealer);
				}
			} else {
				this.activity.dealerAdapter.setDealers(this.activity.dealers);
			}
			this.activity.handler.sendEmptyMessage(3);
		} else {
			this.activity.dealerAdapter.setDealers(null);
			if (this.activity.loadingView != null) {
				this.activity.loadingView.setText(2131296528);
			}
		}

		// The new lookup starts whatever the cached result was; timeoutTask fires after 20000 ms
		// unless handler message 2 removes it first.
		if (NetworkUtils.isNetworkAvailable(this.activity)) {
			this.activity.loadingDialog
					.setLoadingText(this.activity.getResources().getString(
                            2131296528));
			this.activity.loadingDialog.show();
			this.activity.handler.postDelayed(this.activity.timeoutTask,
					20000L);
			this.activity.startLocation();
		} else {
			if (this.activity.loadingView != null) {
				this.activity.loadingView
						.setText(2131296512);
			}
			ToastUtil
					.show(this.activity, this.activity.getResources().getString(2131296512));
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
