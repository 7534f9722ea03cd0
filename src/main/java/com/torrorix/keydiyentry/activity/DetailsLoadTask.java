/*
 * Parses the dealer reply downloaded into DetailsActivity and fills the activity's dealers list,
 * sorted nearest first. runInBackground keeps the support-center part of the reply, splits its
 * dealer section on "#" and each dealer on ",", and computes a distance from the activity's
 * latitude and longitude. onResult then shows either only the nearest dealer (for CN) or all of
 * them, sends message 3 and shows a toast. Result 2 means there is no dealer section and clears
 * the list.
 */
package com.torrorix.keydiyentry.activity;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.torrorix.keydiyentry.util.LoadingTask;
import com.torrorix.keydiyentry.util.ToastUtil;
import com.torrorix.keydiyentry.model.DeviceSettings;
import com.torrorix.keydiyentry.view.LoadingView;

import java.util.ArrayList;
import java.util.Collections;

/*
 * 详细的加载任务
 *
 */

class DetailsLoadTask extends LoadingTask {

	final DetailsActivity activity;

	public DetailsLoadTask(DetailsActivity activity, LoadingView loadingView) {
		super(loadingView);
		this.activity = activity;

	}

	@Override
	protected Integer runInBackground(Integer... v) {
		int result = -1;
		if (this.activity.dealersReply == null || this.activity.dealersReply.equals("")) {
			return result;
		}

		// Only the first piece that splitString returns for "#|" is used as the support-center
		// data.
		this.activity.supportCenter = this.activity.splitString(this.activity.dealersReply, "#|")[0]; // 第一部分是支持中心数据

		if (this.activity.supportCenter == null || this.activity.supportCenter.equals("")) {
			return result;
		}

		String[] tempArray = this.activity.supportCenter.split("#/");
		// From here on, an empty dealer section yields 2 rather than -1.
		result = 2;
		if (tempArray != null && tempArray.length > 0) {
			this.activity.regionName = tempArray[0];
			// If the text before the first "#/" is empty, the second segment is used; for example
			// "#/A,B,C,D" splits to ["", "A,B,C,D"] and gives the dealer section "A,B,C,D".
			if (this.activity.regionName.equals("")) {
				if (tempArray.length >= 2) {
					this.activity.regionName = tempArray[1];
				}
			}

			if (this.activity.regionName.equals("")) {
				// The support center is saved even when there are no dealers, and
				// DetailsRefreshTask later reads it from the same store.
				this.activity.userStore.setSupportCenter(this.activity.supportCenter);
				result = 2;
				return result;
			}

			//	保存支持中心
			this.activity.userStore.setSupportCenter(this.activity.supportCenter);

			// 分成几个经销商项目
			this.activity.dealerEntries = this.activity.regionName.split("#");

			this.activity.dealers.clear();

			for (int i = 0; i < this.activity.dealerEntries.length; i++) {
				DeviceSettings info = new DeviceSettings();
				String[] details = this.activity.dealerEntries[i].split(",");

				// Entries with fewer than four fields keep default name, model, serial and remark,
				// but are still added to the list.
				if (details.length >= 4) {
					info.setName(details[0]);
					info.setModel(details[1]);
					info.setSerial(details[2]);
					info.setRemark(details[3]);
				}

				if (details.length >= 6) {
					info.setLatitude(details[4]);
					info.setLongitude(details[5]);

					boolean canChanged = true;
					// A dealer at "0.000000","0.000000", or a user position of exactly 0.0,0.0,
					// gets no computed distance.
					if ((details[4].equals("0.000000") && details[5].equals("0.000000")) || (this.activity.latitude == 0.0 && this.activity.longitude == 0.0)) {
						canChanged = false;
					}

					if (canChanged) {
						float distance = 0.0f;
						try {
							distance = AMapUtils.calculateLineDistance(new LatLng(Double.parseDouble(details[5]), Double.parseDouble(details[4])), new LatLng(this.activity.latitude, this.activity.longitude));
						} catch (Exception e) {
							// If a coordinate doesn't parse, the distance is measured from point
							// 0,0 instead.
							distance = AMapUtils.calculateLineDistance(new LatLng(Double.parseDouble("0.000000"), Double.parseDouble("0.000000")), new LatLng(this.activity.latitude, this.activity.longitude));
						}
						info.setSensitivity(distance);
					} else {
						// 5000000 is the fallback sensitivity that puts dealers without a usable
						// distance behind nearer ones in the sort.
						info.setSensitivity(5000000.0f);
					}
				} else {
					info.setSensitivity(5000000.0f); // 把获取不到距离的最远一个经销商
				}

				if (details.length >= 7) {
					info.setNote(details[6]);
				} else {
					info.setNote("");
				}

				this.activity.dealers.add(info);
			}

			// Sorts on the same sensitivity field set above, so index 0 holds the smallest
			// distance.
			Collections.sort(this.activity.dealers, new DetailsLoadComparator(this));
			result = 1;
		}

		return result;
	}

	@Override
	protected void onResult(Integer result) {
		super.onResult(result);
		if (this.activity.listView != null) {
			this.activity.listView.onRefreshComplete();
		}

		if (result == 1) {
			if (!isCancelled()) {
				// The stored short name, set by DetailsHandler message 1, decides between showing
				// one dealer and showing all of them.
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

				ToastUtil.show(this.activity, this.activity.getResources().getString(2131296454));
			}
		} else if (result == 2) {
			// Result -1 leaves the adapter as it was; only result 2 clears it.
			this.activity.dealerAdapter.setDealers(null);
			this.activity.loadingView.setText(2131296455);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
