/*
 * Readies the record settings screen to record the unlock sound by writing the activity's fields
 * directly; it mirrors the lock recording callback but aims at the first directory.
 */
package com.torrorix.keydiyentry.activity;

import android.view.View;

import com.torrorix.keydiyentry.util.BleUuids;
import com.torrorix.keydiyentry.view.RecordStateCallback;

/** Unlock sound set to "My recording": shows the recording UI */
class RecordUnlockRecordingCallback implements RecordStateCallback {
    final SettingForRecordActivity activity;

    RecordUnlockRecordingCallback(SettingForRecordActivity settingForRecordActivity) {
        this.activity = settingForRecordActivity;
    }

    /**
     * Points recording at the first directory and shows the record button and hint. The touch
     * listener ignores presses until a directory is set.
     */
    @Override
    public void onItemClick(int index) {
        // Later recordings go to this directory until another recording callback replaces it; the
        // default callbacks leave it untouched.
        this.activity.targetDirectory = BleUuids.RECORD_DIR_FIRST;
        this.activity.recordButton.setVisibility(View.VISIBLE);
        this.activity.playButton.setVisibility(View.GONE);
        this.activity.recordHintText.setVisibility(View.VISIBLE);
        this.activity.recordingPanel.setVisibility(View.GONE);
    }
}
