package com.torrorix.keydiyentry.service;

/**
 * Lets startStatusTask be posted to a handler as a Runnable.
 */
class SensorStartTask implements Runnable {
    SensorStartTask(KeyDiyEntryService service){
        this.service=service;
    }
final KeyDiyEntryService service;
    @Override
    public void run() {
        service.startStatusTask();

    }
}
