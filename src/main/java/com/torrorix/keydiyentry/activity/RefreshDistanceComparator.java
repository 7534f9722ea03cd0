/*
 * Orders DeviceSettings ascending by their sensitivity value, which DealerListRefreshTask fills
 * with a distance or a large fixed key, so the nearest dealer comes first.
 */
package com.torrorix.keydiyentry.activity;

import com.torrorix.keydiyentry.model.DeviceSettings;

import java.util.Comparator;

class RefreshDistanceComparator implements Comparator {
    final DealerListRefreshTask task;

    RefreshDistanceComparator(DealerListRefreshTask task) {
        this.task = task;
    }

    public int compareByDistance(DeviceSettings dealer1, DeviceSettings dealer2) {
        // Returns 1, 0 or -1 instead of subtracting the two floats.
        return dealer1.getSensitivity() > dealer2.getSensitivity() ? 1 : dealer1.getSensitivity() == dealer2.getSensitivity() ? 0 : -1;
    }

    @Override
    public int compare(Object dealer1, Object dealer2) {
        return compareByDistance((DeviceSettings) dealer1, (DeviceSettings) dealer2);
    }
}
