package com.torrorix.keydiyentry.activity;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.view.RecordStateCallback;

/** Resets recording UI to default state */
class RecordResetCallback implements RecordStateCallback {
    final SettingForRecordActivity activity;

    RecordResetCallback(SettingForRecordActivity settingForRecordActivity) {
        this.activity = settingForRecordActivity;
    }

    /**
     * Clears the first sound slot. It notifies the listener if one is set, hides every record
     * control and relabels the slot with the reset text. The index is unused.
     */
    @Override
    public void onItemClick(int i) {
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
