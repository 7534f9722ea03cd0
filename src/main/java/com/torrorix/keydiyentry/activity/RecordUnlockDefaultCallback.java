package com.torrorix.keydiyentry.activity;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.view.RecordStateCallback;

/** Unlock sound set back to the default: resets the recording UI */
class RecordUnlockDefaultCallback implements RecordStateCallback {
    final SettingForRecordActivity activity;

    RecordUnlockDefaultCallback(SettingForRecordActivity settingForRecordActivity) {
        this.activity = settingForRecordActivity;
    }

    /**
     * Clears the first sound slot. It stores the default type if userStore is set, hides every
     * record control and relabels the slot with the reset text. The index is unused.
     */
    @Override
    public void onItemClick(int index) {
        if (this.activity.userStore != null) {
            this.activity.userStore.setUnlockSoundType(1);
        }
        this.activity.playButton.setVisibility(8);
        this.activity.recordButton.setVisibility(8);
        this.activity.recordHintText.setVisibility(8);
        this.activity.recordingPanel.setVisibility(8);
        this.activity.firstSoundLabel.setText(this.activity.getResources().getString(R.string.reset));
    }
}
