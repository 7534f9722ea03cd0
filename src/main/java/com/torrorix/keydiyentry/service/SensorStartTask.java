package com.torrorix.keydiyentry.service;

/**
 * Lets startShakeDetection be posted to a handler as a Runnable.
 */
class SensorStartTask implements Runnable {
    SensorStartTask(KeyDiyEntryService service){
        this.service=service;
    }
final KeyDiyEntryService service;
    @Override
    public void run() {
        service.startShakeDetection();

    }
}
