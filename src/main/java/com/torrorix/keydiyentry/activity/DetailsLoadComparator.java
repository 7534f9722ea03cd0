/*
 * Orders DeviceSettings entries by ascending sensitivity value, which DetailsLoadTask fills with
 * the distance to the user, so the nearest dealer comes first.
 */
package com.torrorix.keydiyentry.activity;

import com.torrorix.keydiyentry.model.DeviceSettings;

import java.util.Comparator;

/**
 * 按距离由近到远比较经销商
 * */

class DetailsLoadComparator implements Comparator<Object> {
	final DetailsLoadTask task;

	DetailsLoadComparator(DetailsLoadTask task) {
		this.task = task;
	}

	public int compareDistance(DeviceSettings a, DeviceSettings b) {
		// Returns 1, 0 or -1; entries given the 5000000 fallback sort after any dealer with a
		// smaller real distance.
		return (a.getSensitivity() > b.getSensitivity() ? 1 : (a
				.getSensitivity() == b.getSensitivity() ? 0 : -1));
	}

	public int compare(Object a, Object b) {
		return this.compareDistance((DeviceSettings) a, (DeviceSettings) b);
	}
}
