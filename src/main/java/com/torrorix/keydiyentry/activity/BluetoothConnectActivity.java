/*
 * Base screen that makes sure Bluetooth Low Energy is present and switched on, then reconnects to
 * the device address saved in settings. init runs from onCreate and sets up the settings store,
 * the application object, the adapter and the enable-request intent. onResume registers
 * stateReceiver, and onPause and onDestroy unregister it. That receiver asks the user to enable
 * Bluetooth when the adapter goes off and calls connectSavedDevice when it comes on, while
 * onActivityResult handles the answer to the enable request. onStop and onResume together show a
 * password screen when the app comes back from the background and a password is set.
 */
package com.torrorix.keydiyentry.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.torrorix.keydiyentry.application.MApplication;
import com.torrorix.keydiyentry.data.AppSettings;
import com.torrorix.keydiyentry.util.DeviceUtils;
import com.torrorix.keydiyentry.service.KeyDiyEntryService;

/*
 * 连接蓝牙设备
 *
 */

public class BluetoothConnectActivity extends Activity {
	/**
	 * Read by BluetoothStateReceiver as well as this class; connectSavedDevice checks it for null
	 * before looking up the saved device.
	 */
	public BluetoothAdapter bluetoothAdapter;
	Intent enableIntent = null;
	@SuppressWarnings("deprecation")
	public AppSettings userStore = null;

	/**
	 * Set by the receiver before it launches the enable request and cleared on any result, so
	 * repeated STATE_OFF broadcasts open at most one request at a time.
	 */
	boolean enableRequested = false;
	public MApplication app = null;
	/**
	 * Set in onStop when the app has gone to the background; the next onResume consumes it and
	 * shows the password check.
	 */
	private boolean checkPwdOnResume = false;

	private void init(){
		this.userStore = new AppSettings(this.getApplicationContext(), "torrorix_keydiy_saveUser");
		this.app = (MApplication) this.getApplication();

		// Without BLE the activity shows a message and finishes, but finish() does not return
		// early, so the adapter lookup below still runs.
		if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, this.getResources().getString(2131296345), Toast.LENGTH_SHORT).show();
			this.finish();
		}

		this.bluetoothAdapter = ((BluetoothManager) this.getSystemService(this.BLUETOOTH_SERVICE)).getAdapter();
		this.enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	}

	private IntentFilter createFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return filter;
	}

	/**
	 * 连接蓝牙设备
	 */
	void connectSavedDevice() {
		// check if the device is saved
		String savedDeviceAddress = this.userStore.getWantConnectMac();
		// A saved address sets the connection state to 2 and looks up the remote device; the scan
		// below starts only when service, device and address are all present and the state is
		// still 2.
		if (savedDeviceAddress != null) {
			KeyDiyEntryService.connectionState = 2;
			if (this.bluetoothAdapter != null) {
				this.app.setDevice(this.bluetoothAdapter.getRemoteDevice(savedDeviceAddress));
			}
		}

		if (this.app.getService() != null && this.app.getDevice() != null && this.app.getDevice().getAddress() != null && (KeyDiyEntryService.connectionState == 2)) {
			this.runOnUiThread(new ConnectRunnable(this));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the enable-Bluetooth request started by BluetoothStateReceiver: a
		// cancel closes the screen, and OK goes straight to reconnecting.
		if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
			this.enableRequested = false;
			this.finish();
		} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			this.enableRequested = false;
			this.connectSavedDevice();
		}
	}	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			this.enableRequested = false;
			// Unregistering a receiver that onPause already removed throws
			// IllegalArgumentException, which the empty catch swallows.
			this.unregisterReceiver(this.stateReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			this.unregisterReceiver(this.stateReceiver);
		} catch (Exception e) {
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and removed on every pause, so state broadcasts reach the
		// activity only while it is in the foreground.
		this.registerReceiver(this.stateReceiver, this.createFilter());

		if (this.checkPwdOnResume) {
			this.checkPwdOnResume = false;
			if (this.userStore != null) {
				// An empty stored password means no lock is set, so no check screen is shown.
				if (!this.userStore.getAppPassword().equals("")) {
					this.startActivity(new Intent(this,CheckAppPwdActivity.class));
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onStop() {
		super.onStop();
		// The flag is set only when the whole app, not just this screen, has left the foreground.
		if (!DeviceUtils.isAppOnForeground(this)) {
			this.checkPwdOnResume = true;
		}
	}

	/**
	 * Built with this instance so the receiver can read and change bluetoothAdapter,
	 * enableRequested and enableIntent.
	 */
	public final BroadcastReceiver stateReceiver = new BluetoothStateReceiver(
			this);
}
