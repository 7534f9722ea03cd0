package com.torrorix.keydiyentry.service;

import android.util.Log;

/**
 * Lets stopShakeDetection be posted after a delay. It logs after stopping.
 */
class SensorStopTask implements Runnable {
    SensorStopTask(KeyDiyEntryService service){
        this.service=service;
    }
final KeyDiyEntryService service;
    @Override
    public void run() {
        service.stopShakeDetection();
        Log.i("KeyDiyEntryService","2.5s\u540e\uff0c\u81ea\u52a8\u5173\u95edsensor");
    }
}
