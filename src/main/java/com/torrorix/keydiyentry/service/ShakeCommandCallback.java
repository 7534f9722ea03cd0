/*
 * Reacts to a shake by stopping the service's shake detection and then posting an empty message to
 * the service's handler: 17 while the static unlocked flag is set, 16 otherwise.
 */
package com.torrorix.keydiyentry.service;

import com.torrorix.keydiyentry.shake.ShakeCallback;

/**
 * Auto mode 1: a shake sends the same command as mode 0 (lock after an unlock, else unlock) and
 * ends the listening, so one shake sends one command.
 */
class ShakeCommandCallback implements ShakeCallback {
    ShakeCommandCallback(KeyDiyEntryService service){
        this.service=service;
    }
    final KeyDiyEntryService service;
    @Override
    public void onShake() {
        service.stopShakeDetection();
        if (KeyDiyEntryService.unlocked) {
            service.handler.sendEmptyMessage(17);
        } else {
            service.handler.sendEmptyMessage(16);
        }
    }
}
