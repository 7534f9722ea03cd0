/*
 * Main-thread message handler that drives the firmware update screen step by step. An install
 * click checks the network and downloads the image for the other type. Message 8 loads the
 * downloaded file and compares image and device types, then posts 2 to start the transfer or 3 to
 * reject it. While packets go out, message 5 refreshes a byte counter. The install-finish message
 * starts a timeout, and message 6 cancels that timeout and shows a success dialog whose button
 * closes the activity.
 */
package com.torrorix.keydiyentry.activity;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.util.NetworkUtils;
import com.torrorix.keydiyentry.util.ToastUtil;
import com.torrorix.keydiyentry.view.AlertDialogBuilder;

import java.lang.ref.WeakReference;

class FwUpdateHandler extends Handler {
	
	/** The activity ref. */
	WeakReference activityRef = null;
	
	/** The activity. */
	FwUpdateActivity activity = null;
	
	/**
	 * Instantiate a new FwUpdateHandler object
	 *
	 * @param activity the activity
	 */
	public FwUpdateHandler(FwUpdateActivity activity) {
		activityRef = new WeakReference(activity);
		this.activity = (FwUpdateActivity) activityRef.get();
	}
	
	/** {@inheritDoc} */
	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 10:
			activity.statusText.setText(activity.getResources().getString(R.string.update_wrong_version_no_update));
			break;
		
		case FwUpdateActivity.MSG_INSTALL_CLICK:
			// 升级
			if (NetworkUtils.isNetworkAvailable(activity)) {
				activity.isInstalling = true;
				activity.updateButtonText();

				activity.statusText.setText(activity.getResources()
						.getString(R.string.update_download_firmware));

				// A device of type 'A' downloads image B and one of type 'B' downloads image A;
				// any other type downloads nothing. Both URLs must be non-empty, otherwise no
				// download starts.
				if (activity.deviceHeader.type == 'A') {
					if (!activity.url_Img_a.equals("")
							&& !activity.url_Img_b.equals("")) {
						activity.downloadFirmware(activity.url_Img_b);
					}
				} else if (activity.deviceHeader.type == 'B') {
					if (!activity.url_Img_a.equals("")
							&& !activity.url_Img_b.equals("")) {
						activity.downloadFirmware(activity.url_Img_a);
					}
				}
			} else {
				ToastUtil.show(activity, activity.getResources()
						.getString(R.string.alert_network_requiredFW));
			}

			break;
		
		case 8:

			// 下载成功, 但是可能已经取消了.
			if (activity.isInstalling) {
				boolean sameImageType = false;
				Log.i("FwUpdateActivity", "bin文件下载完成，加载");
				activity.statusText.setText(activity.getResources()
						.getString(R.string.update_load_size_progress));
				try {
					// The download is read from a fixed file name at the external storage root.
					// The boolean returned by loadFirmware decides whether a follow-up message is
					// posted at all.
					String filename = Environment
							.getExternalStorageDirectory().toString()
							+ "/Keydiy_img.bin";
					boolean result = activity.loadFirmware(filename, false);

					// The header is compared only after loading, so it reflects the file just
					// parsed. For example, device type 'A' with a loaded image of type 'B' differs
					// and posts 2, while matching types post 3.
					sameImageType = (activity.header.type == activity.deviceHeader.type);

					if (result) {
						if (!sameImageType) {
							// 加载成功
							activity.handler.sendEmptyMessage(2);
						} else {
							activity.handler.sendEmptyMessage(3);
						}
					}
				} catch (Exception e) {
				}

			} else {
				Log.i("FwUpdateActivity", "bin文件下载完成，已经取消。不加载");
			}
			break;
		
		case 2:

			activity.startInstall();
			activity.statusText
					.setText(activity.getResources()
							.getString(
									R.string.fw_update_send_start_position));
			break;
		case 3:
			ToastUtil.show(activity,
					"Incompatible image, select alternative!");
			break;
		case FwUpdateActivity.MSG_INSTALL_FINISH:
			activity.finished = true;
			activity.cancelInstall();
			activity.statusText.setText(activity.getResources().getString(
					R.string.fw_update_send_firmware));
			// Schedules the timeout task on this handler after activity.timeout milliseconds.
			// Message 6 removes it if success arrives first.
			activity.handler.postDelayed(activity.timeoutTask,
					activity.timeout);
			break;

		case 5:
			// update the progress text
			if (activity.packetCount != 0) {
				activity.statusText.setText("bytes:" + activity.progress.position +
						"/" + activity.fileLength);
			}
			break;
		
		case 6:

			activity.handler.removeCallbacks(activity.timeoutTask);

			Log.i("FwUpdateActivity", "升级成功");
			activity.statusText.setText(activity.getResources().getString(
					R.string.update_success));

			AlertDialogBuilder builder = new AlertDialogBuilder(activity);
			builder.builder()
					.setCancelable(false)
					.setMessage(activity.getResources()
							.getString(R.string.update_success))
					.setPositiveButton(activity.getResources().getString(
							R.string.dialog_alert_confirm_button_exit),
							new FwUpdateExitListener(this)).show();

			break;
		
		case FwUpdateActivity.MSG_FILE_OPEN_FAIL:
			activity.statusText.setText("File open failed");
			break;
			
		default:
			break;
		}

	}
	
}
