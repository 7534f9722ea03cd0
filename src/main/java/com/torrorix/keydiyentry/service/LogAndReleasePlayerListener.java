/*
 * Completion listener that logs each finished playback, then resets and releases the given player,
 * which frees it for good. A null player is skipped.
 */
package com.torrorix.keydiyentry.service;

import android.media.MediaPlayer;
import android.util.Log;

class LogAndReleasePlayerListener implements MediaPlayer.OnCompletionListener {
    LogAndReleasePlayerListener(KeyDiyEntryService service){
        this.service=service;
    }
    final KeyDiyEntryService service;
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.i("KeyDiyEntryService", "onCompletion");
        if (mp!=null){
            mp.reset();
            mp.release();
        }
    }
}
