/*
 * Stores lock sound type 1 and resets the second slot's controls on the record settings activity.
 * It writes the activity's fields directly, so those views must be bound before the callback
 * fires.
 */
package com.torrorix.keydiyentry.activity;

import android.view.View;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.view.RecordStateCallback;

/** Lock sound set back to the default: switches the recording panel back to its default state */
class RecordLockDefaultCallback implements RecordStateCallback {
    final SettingForRecordActivity activity;

    RecordLockDefaultCallback(SettingForRecordActivity settingForRecordActivity) {
        this.activity = settingForRecordActivity;
    }

    /**
     * Clears the second sound slot. It stores the default type if userStore is set, relabels the
     * slot with the reset text and hides every record control. The index is unused.
     */
    @Override
    public void onItemClick(int index) {
        if (this.activity.userStore != null) {
            // Type 1 makes the service's playSound use the bundled lock sound, since only type 2
            // selects the recorded file; without userStore the UI still resets but nothing is
            // saved.
            this.activity.userStore.setLockSoundType(1);
        }
        this.activity.secondSoundLabel.setText(this.activity.getResources().getString(R.string.reset));
        this.activity.recordButton.setVisibility(View.GONE);
        this.activity.playButton.setVisibility(View.GONE);
        this.activity.recordHintText.setVisibility(View.GONE);
        this.activity.recordingPanel.setVisibility(View.GONE);
    }
}
