/*
 * Stores unlock sound type 1 and resets the first slot's controls on the record settings activity
 * by writing its fields directly. It mirrors the lock default callback with the other slot and
 * setter.
 */
package com.torrorix.keydiyentry.activity;

import android.view.View;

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
            // Type 1 makes the service's playSound use the bundled unlock sound, since only type 2
            // plays the recorded file; without userStore the UI still resets but nothing is saved.
            this.activity.userStore.setUnlockSoundType(1);
        }
        this.activity.playButton.setVisibility(View.GONE);
        this.activity.recordButton.setVisibility(View.GONE);
        this.activity.recordHintText.setVisibility(View.GONE);
        this.activity.recordingPanel.setVisibility(View.GONE);
        this.activity.firstSoundLabel.setText(this.activity.getResources().getString(R.string.reset));
    }
}
