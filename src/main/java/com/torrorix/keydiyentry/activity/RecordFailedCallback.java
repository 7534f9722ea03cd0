package com.torrorix.keydiyentry.activity;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.view.RecordStateCallback;

/** Switches recording panel back to default state */
class RecordFailedCallback implements RecordStateCallback {
    final SettingForRecordActivity activity;

    RecordFailedCallback(SettingForRecordActivity settingForRecordActivity) {
        this.activity = settingForRecordActivity;
    }

    /**
     * Clears the second sound slot. It notifies the listener if one is set, relabels the slot with
     * the reset text and hides every record control. The index is unused.
     */
    @Override
    public void onItemClick(int i) {
        if (this.activity.userStore != null) {
            this.activity.userStore.setLockSoundType(1);
        }
        this.activity.secondSoundLabel.setText(this.activity.getResources().getString(R.string.reset));
        this.activity.recordButton.setVisibility(8);
        this.activity.playButton.setVisibility(8);
        this.activity.recordHintText.setVisibility(8);
        this.activity.recordingPanel.setVisibility(8);
    }
}
