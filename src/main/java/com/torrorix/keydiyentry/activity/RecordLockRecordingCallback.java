/*
 * Readies the record settings screen to record the lock sound. It aims later recordings at the
 * second directory and reveals the record controls by writing the activity's fields directly.
 */
package com.torrorix.keydiyentry.activity;

import android.view.View;

import com.torrorix.keydiyentry.util.BleUuids;
import com.torrorix.keydiyentry.view.RecordStateCallback;

/** Lock sound set to "My recording": shows the recording UI */
class RecordLockRecordingCallback implements RecordStateCallback {
    final SettingForRecordActivity activity;

    RecordLockRecordingCallback(SettingForRecordActivity settingForRecordActivity) {
        this.activity = settingForRecordActivity;
    }

    /**
     * Points recording at the second directory and shows the record button and hint. The play
     * button stays hidden.
     */
    @Override
    public void onItemClick(int index) {
        // The directory is set before the button is shown, so the first press already has a
        // target.
        this.activity.targetDirectory = BleUuids.RECORD_DIR_SECOND;
        this.activity.recordButton.setVisibility(View.VISIBLE);
        this.activity.playButton.setVisibility(View.GONE);
        this.activity.recordHintText.setVisibility(View.VISIBLE);
        this.activity.recordingPanel.setVisibility(View.GONE);
    }
}
