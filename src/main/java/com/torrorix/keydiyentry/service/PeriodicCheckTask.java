package com.torrorix.keydiyentry.service;

import java.util.TimerTask;

/**
 * Timer task that sends the next packet while sending is active.
 */
class PeriodicCheckTask extends TimerTask {
    /**
     * Runs on the Timer's own thread. A tick does nothing while sending is false.
     */
    PeriodicCheckTask(KeyDiyEntryService service){
        this.service=service;
    }
final KeyDiyEntryService service;
    @Override
    public void run() {
        if(service.sending) {
            service.sendNextPacket();
        }
    }
}
