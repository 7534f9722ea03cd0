/*
 * Callback for the app-update check on the settings screen. An available update opens the
 * library's update dialog. Each other known result shows a toast with a matching message from the
 * app's resources.
 */
package com.torrorix.keydiyentry.activity;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.util.ToastUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

class SettingUpdateListener implements UmengUpdateListener{
	
	/** The activity. */
	final SettingActivity activity;
	
	/**
	 * Instantiate a new setting update listener.
	 *
	 * @param activity the activity
	 */
	SettingUpdateListener(SettingActivity activity) {
		this.activity = activity;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param resultCode the result code
	 * @param updateResponse the update response
	 */
	@Override
	public void onUpdateReturned(int resultCode, UpdateResponse updateResponse) {
		// Codes follow the labels below. Any other result code falls out of the switch and shows
		// nothing.
		switch (resultCode) {
		case 0: // has update
			UmengUpdateAgent.showUpdateDialog(this.activity, updateResponse);
			break;
		case 1: // has no update
			ToastUtil.show(this.activity,activity.getResources()
					.getString(R.string.alert_no_update_version));
			break;
		case 2: // none wifi
			ToastUtil.show(this.activity,activity.getResources()
					.getString(R.string.alert_no_wifi_version));
			break;
		case 3: // time out
			ToastUtil.show(this.activity,activity.getResources()
					.getString(R.string.alert_waitting_connout));
			break;
		}			
	}
	
}
