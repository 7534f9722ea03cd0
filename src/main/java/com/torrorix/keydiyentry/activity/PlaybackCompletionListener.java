/*
 * Once playback ends, resets the player and then releases it, so it cannot be reused; the activity
 * reference is not used in the callback.
 */
package com.torrorix.keydiyentry.activity;

import android.media.MediaPlayer;

/** Resets and releases the player after playback completion */
class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final SettingForRecordActivity activity;

    PlaybackCompletionListener(SettingForRecordActivity settingForRecordActivity) {
        this.activity = settingForRecordActivity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.reset();
        mediaPlayer.release();
    }
}
