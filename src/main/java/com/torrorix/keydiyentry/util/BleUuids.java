/*
 * Holds the constant UUID strings that the Bluetooth LE code looks up on the fob. It also holds
 * folder paths built from one external-storage root, all fixed once the class is loaded.
 */
package com.torrorix.keydiyentry.util;

import android.os.Environment;

/**
 * The fob's GATT service and characteristics, its firmware (OAD) service, and the app's folders
 * under external storage "/KeyDiyEntry/".
 */
public class BleUuids {

	/** The fob's service: notifications arrive on NOTIFY_UUID, packets are written to WRITE_UUID. */
	public static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
	public static final String NOTIFY_UUID = "0000fff4-0000-1000-8000-00805f9b34fb";
	public static final String WRITE_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";

	/** Firmware update: the image header (identify, also notifies) and the image blocks. */
	public static final String OAD_SERVICE_UUID = "f000ffc0-0451-4000-b000-000000000000";
	public static final String OAD_HEADER_UUID = "f000ffc1-0451-4000-b000-000000000000";
	public static final String OAD_DATA_UUID = "f000ffc2-0451-4000-b000-000000000000";

	/**
	 * This is read once, when the class loads. The trailing slash lets the constants below append
	 * a bare name, so ROOT_DIR + "lock" gives a path ending in "/KeyDiyEntry/lock".
	 */
	private static final String ROOT_DIR = Environment.getExternalStorageDirectory() + "/KeyDiyEntry/";

	/** Recordings for the unlock (first) and lock (second) sounds. */
	public static final String RECORD_DIR_FIRST = ROOT_DIR + "unlock";
	public static final String RECORD_DIR_SECOND = ROOT_DIR + "lock";

	/** The name and id lists of the record list screen. */
	public static final String NAME_DIR = ROOT_DIR + "name";
	public static final String ID_DIR = ROOT_DIR + "id";
}
