package com.torrorix.keydiyentry.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** Handles touch input for the record button */
class RecordTouchListener implements View.OnTouchListener {
    final SettingForRecordActivity activity;

    RecordTouchListener(SettingForRecordActivity settingForRecordActivity) {
        this.activity = settingForRecordActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touches do nothing until a preset callback has set targetDirectory.
        if (this.activity.targetDirectory != null) {
            ViewGroup.LayoutParams holderParams;
            switch (motionEvent.getAction()) {
                // Press: pressState must be 1 before the polling thread starts, or its loop exits
                // at once. The file name comes from the current time and ends in .mp3.
                case MotionEvent.ACTION_DOWN:
                    this.activity.pressState = 1;
                    this.activity.recordingPanel.setVisibility(View.VISIBLE);
                    this.activity.outputFilePath = this.activity.targetDirectory + "/" + this.activity.formatTimestamp(System.currentTimeMillis()) + ".mp3";
                    this.activity.scheduleWaveFrames();
                    this.activity.startRecording();
                    new Thread(new RecordTimerTask(this)).start();
                    break;
                // Release: the recording is finished only if it actually started. The mic icon
                // collapses to height 0 either way.
                case MotionEvent.ACTION_UP:
                    this.activity.pressState = 2;
                    if (this.activity.isRecording) {
                        this.activity.cancelWaveFrames();
                        this.activity.finishRecording();
                    }
                    holderParams = this.activity.micIcon.getLayoutParams();
                    holderParams.height = 0;
                    this.activity.micIcon.setLayoutParams(holderParams);
                    break;
                // Cancel: pressState 0 stops polling and frames, and the partial recording is
                // discarded instead of kept.
                case MotionEvent.ACTION_CANCEL:
                    this.activity.pressState = 0;
                    if (this.activity.isRecording) {
                        this.activity.cancelWaveFrames();
                        this.activity.discardRecording();
                        break;
                    }
                    break;
            }
        }
        return false;
    }
}
