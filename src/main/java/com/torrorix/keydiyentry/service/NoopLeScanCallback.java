/*
 * LE scan callback whose onLeScan body is empty, so each reported device, RSSI and scan record is
 * dropped without any work.
 */
package com.torrorix.keydiyentry.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class NoopLeScanCallback implements BluetoothAdapter.LeScanCallback {
    NoopLeScanCallback(KeyDiyEntryService service)
    {
        this.service = service;
    }
    final KeyDiyEntryService service;
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

    }
}
