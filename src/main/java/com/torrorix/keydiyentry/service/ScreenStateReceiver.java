/*
 * Reacts to screen-off and screen-on broadcasts. Screen off clears autoReconnect, records
 * screenOffTime and acquires the wake lock. Screen on sets autoReconnect, records screenOnTime,
 * asks the handler for a reconnect check with message -1 and releases a held wake lock. Both sides
 * first cancel pending sensor tasks and then act on the shake mode. Mode 0 sends message 16 or 17
 * when an off and an on fall within 3 s of each other. Mode 1 runs shake detection only after
 * screen on. Mode 4 sends message 16 on screen on.
 */
package com.torrorix.keydiyentry.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ScreenStateReceiver extends BroadcastReceiver {
    ScreenStateReceiver(KeyDiyEntryService service){
        this.service=service;
    }
    final KeyDiyEntryService service;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action other than screen off or screen on falls through both branches and does
        // nothing.
        String action = intent.getAction();
        //熄屏逻辑
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Log.w("KeyDiyEntryService", "ACTION_SCREEN_OFF");
            KeyDiyEntryService.autoReconnect = false;
            // Each event records its time and compares itself with the last opposite event.
            service.screenOffTime=System.currentTimeMillis();
            // Dropping both pending sensor tasks keeps a start or stop queued by an earlier screen
            // change from running after this one.
            if(service.handler!=null){
               service. handler.removeCallbacks(service.sensorStartTask);
               service. handler.removeCallbacks(service.sensorStopTask);
            }
            if(service.userSettings!=null&&service.userSettings.isShake()) {
                if (service.userSettings.getShakeMode() == 0) {
                    // A zero screen-on time means no screen-on was recorded yet, so nothing is sent.
                    if(service.screenOnTime!=0){
                    // Example: on at 10000 ms, off at 12500 ms gives a gap of 2500, which is at
                    // most 3000, so a command is sent. unlocked picks message 17 over 16.
                    if (Math.abs(service.screenOffTime-service.screenOnTime) <=3000L){
                        if (KeyDiyEntryService.unlocked) {
                            service.handler.sendEmptyMessage(17);
                        } else {
                            service.handler.sendEmptyMessage(16);
                        }
                    }
                    }
                } else if (service.userSettings.getShakeMode() == 1) {
                    // Screen off ends mode-1 detection at once, without waiting for the 2.5 s stop
                    // task.
                    service.stopShakeDetection();//停 sensor
                }
            }
            // The lock is acquired on every screen off, and the screen-on branch releases it only
            // if it is held.
            if (service.wakeLock != null) {
                service.wakeLock.acquire();//获取唤醒锁
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            Log.w("KeyDiyEntryService", "ACTION_SCREEN_ON");
            if(service.handler!=null){
                // Message -1 reconnects directly to the current or wanted device when the link is
                // down and connectionState is 2.
                service.handler.sendEmptyMessage(-1);
            }
            KeyDiyEntryService.autoReconnect = true;
            service.screenOnTime= System.currentTimeMillis();
            if(service.handler!=null){
               service. handler.removeCallbacks(service.sensorStartTask);
               service. handler.removeCallbacks(service.sensorStopTask);
            }
            if (service.userSettings != null) {

                if(service.userSettings.isShake()) {
                    if (service.userSettings.getShakeMode() ==0) {
                     // This mirrors the screen-off check. Math.abs makes the order of the two
                     // events irrelevant, and a zero screenOffTime means no screen off has been
                     // seen.
                     if(service.screenOffTime!=0) {
                         // 熄屏与亮屏间隔在3s内时发送命令
                         if(Math.abs(service.screenOnTime-service.screenOffTime)<=3000L){
                            if (KeyDiyEntryService.unlocked) {
                                service.handler.sendEmptyMessage(17);
                            } else {
                                service.handler.sendEmptyMessage(16);
                            }
                        }
                     }
                    }
                    else if (service.userSettings.getShakeMode() == 1) {
                        service.startShakeDetection();
                        // Mode 1 runs shake detection for only 2.5 s. The next screen change
                        // cancels this timeout early.
                        service.handler.postDelayed(service.sensorStopTask, 2500L);//2.5s后关闭sensor
                    }
                    else if(service.userSettings.getShakeMode()==4){
                        // Handler message 13 resets pressCount to 0 after each disconnect. At 0 or
                        // 1 the command is sent.
                        if(KeyDiyEntryService.pressCount<=1) {//亮屏发送命令一次
                            if (service.handler != null) {
                                service.handler.sendEmptyMessage(16);
                            }
                        }
                    }
                }
            }
            if (service.wakeLock != null) {
                if (service.wakeLock.isHeld()) {
                    service.wakeLock.release();//释放唤醒锁
                }
            }
        }
    }

}
