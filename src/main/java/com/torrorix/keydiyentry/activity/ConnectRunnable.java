/*
 * Posted to the UI thread by connectSavedDevice, it asks the application's service to scan for the
 * saved device address, relying on the caller having checked that service and device are non-null.
 */
package com.torrorix.keydiyentry.activity;

/**
 * 连接蓝牙设备
 * */

class ConnectRunnable implements Runnable {
	final BluetoothConnectActivity activity;

	ConnectRunnable(BluetoothConnectActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.app.getService().scanDevices(true,
				activity.app.getDevice().getAddress());
	}
}
