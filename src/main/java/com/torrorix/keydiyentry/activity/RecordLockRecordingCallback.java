package com.torrorix.keydiyentry.activity;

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
        this.activity.targetDirectory = BleUuids.RECORD_DIR_SECOND;
        this.activity.recordButton.setVisibility(0);
        this.activity.playButton.setVisibility(8);
        this.activity.recordHintText.setVisibility(0);
        this.activity.recordingPanel.setVisibility(8);
    }
}
