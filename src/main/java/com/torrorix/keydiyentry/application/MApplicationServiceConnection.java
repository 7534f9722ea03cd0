/*
 * Service connection used by the application. On connect it stores the bound service, initialises
 * Bluetooth and shows a toast if that fails. On disconnect it clears the stored service and the
 * bound flag.
 */
package com.torrorix.keydiyentry.application;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.service.LocalBinder;
import com.torrorix.keydiyentry.util.ToastUtil;

class MApplicationServiceConnection implements ServiceConnection{

	/** The main app. */
	final MApplication mainApp;
	
	MApplicationServiceConnection(MApplication mainApp) {
		this.mainApp = mainApp;
	}

	/** {@inheritDoc} */
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		Log.i("Application", "onServiceConnected");
		// This is called when the connection with the service has been
		// established; cast the IBinder to get the service instance.
		try {
			// If the cast or the initialisation throws, the exception is dropped. serviceBound
			// below is still set to true while the service field may be null.
			mainApp.service = ((LocalBinder) service).getService();
			if (!mainApp.service.initBluetooth()) {
				Log.i("MApplication", "Unable to initialize Bluetooth");
				ToastUtil
						.show(mainApp.getApplicationContext(), 
								mainApp.getResources().getString(
										R.string.bluetooth_not_supported));
			}
		} catch (Exception e) {
		}
				
		mainApp.serviceBound = true;
	}

	/** {@inheritDoc} */
	@Override
	public void onServiceDisconnected(ComponentName className) {
		Log.i("Application", "onServiceDisconnected");
		mainApp.service = null;
		mainApp.serviceBound = false;
	}
	
}
