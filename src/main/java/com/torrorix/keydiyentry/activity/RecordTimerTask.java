package com.torrorix.keydiyentry.activity;

/** Polls microphone amplitude during recording */
class RecordTimerTask implements Runnable {
    final RecordTouchListener touchListener;

    RecordTimerTask(RecordTouchListener recordTouchListener) {
        this.touchListener = recordTouchListener;
    }

    /**
     * Loops while pressState is 1. Once 4000 ms have passed since recordStartTime, it posts message
     * 4 without sleeping until the handler changes pressState. Otherwise it samples amplitude every
     * 200 ms and posts message 5.
     */
    @Override
    public void run() {
        while (this.touchListener.activity.pressState == 1) {
            if (System.currentTimeMillis() - this.touchListener.activity.recordStartTime >= 4000) {
                this.touchListener.activity.timerHandler.sendEmptyMessage(4);
            } else {
                try {
                    Thread.sleep(200);
                    // This is checked again after the sleep so no sample is posted after the
                    // button is released.
                    if (this.touchListener.activity.pressState == 1) {
                        this.touchListener.activity.maxAmplitudeValue = this.touchListener.activity.getMaxAmplitude();
                        this.touchListener.activity.timerHandler.sendEmptyMessage(5);
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
