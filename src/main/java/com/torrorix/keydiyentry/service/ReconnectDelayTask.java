/*
 * Runnable that logs and then sends message 14 to the service handler, whose case 14 reconnects to
 * the wanted device.
 */
package com.torrorix.keydiyentry.service;

import android.util.Log;

class ReconnectDelayTask implements Runnable{
ReconnectDelayTask(KeyDiyEntryService service){
    this.service=service;
    }
final KeyDiyEntryService service;
    @Override
    public void run() {
        Log.i("KeyDiyEntryService", "40s后");
        service. handler.sendEmptyMessage(14);
        }
        }
