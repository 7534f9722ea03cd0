/*
 * Runnable that stops an LE scan still marked as running, clearing the flag first, then connects
 * to service.scanTarget whether or not a scan was active.
 */
package com.torrorix.keydiyentry.service;

class ScanStopTask implements Runnable {
    ScanStopTask(KeyDiyEntryService service) {
        this.service = service;
    }

    final KeyDiyEntryService service;

    @Override
    public void run() {
        if (service.scanning) {
            service.scanning = false;
            service.bluetoothAdapter.stopLeScan(service.leScanCallback);
        }
        // connect to the scan target
        service.connect(service.scanTarget);
    }
}
