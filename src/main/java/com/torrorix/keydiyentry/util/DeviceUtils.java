/*
 * Gathers stateless helpers that screens call directly: package version lookups, sizing a ListView
 * to show every row, finding a saved fob by MAC address, checks for foreground and notifications,
 * and splitting or joining 16-bit values as two bytes. Each works only from its arguments and the
 * Context it is given.
 */
package com.torrorix.keydiyentry.util;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torrorix.keydiyentry.model.DeviceInfo;

import java.util.List;

public class DeviceUtils {

	/** The installed version name, or "" if the package is not found. */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The installed version code, or 0 if the package is not found. */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** Sets the list's height to the sum of its rows and dividers, so it shows every row. */
	public static void fitListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		// With no adapter there are no rows to measure, so the list keeps its current height.
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED in both directions, so each row reports its natural
			// height rather than one limited by the list.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows. For example, 3 rows of 40 px with 1 px dividers give 120
		// + 2 = 122. With 0 rows, max(..., 0) keeps the divider term at 0 instead of -1.
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}

	/** The index of the device with this MAC address (case ignored), or -1. */
	public static int indexOfAddress(List<DeviceInfo> devices, String address) {
		// A null list or a null address counts as not found.
		if (devices == null || address == null) {
			return -1;
		}
		for (int i = 0; i < devices.size(); i++) {
			// equalsIgnoreCase is called on the address, so a device whose stored MAC is null
			// simply does not match.
			if (address.equalsIgnoreCase(devices.get(i).getMacAddress())) {
				return i;
			}
		}
		return -1;
	}

	/** Whether this app's process is the foreground one. */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		// A null process list counts as not in the foreground.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// The process name must equal the package name, so only the app's main process can
			// count.
			if (process.processName.equals(context.getPackageName())
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/** Whether the user allows this app's notifications, and with them its prompts. */
	public static boolean isPromptEnabled(Context context) {
		return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
	}

	public static byte highByte(int value) {
		// This keeps bits 8 to 15: 0x1234 gives 0x12. The cast drops any higher bits.
		return (byte) (value >> 8);
	}

	public static byte lowByte(int value) {
		// This keeps bits 0 to 7: 0x1234 gives 0x34.
		return (byte) value;
	}

	/** The unsigned 16-bit value of a high and a low byte. */
	public static short buildUint16(byte high, byte low) {
		// Masking with 0xFF undoes each byte's sign extension. For example, high 0x80 and low 0x01
		// give 0x8001, which reads as -32767 once cast to short, so a caller needing 32769 must
		// mask with 0xFFFF.
		return (short) (((high & 0xFF) << 8) | (low & 0xFF));
	}
}
