/*
 * Completion listener that resets and releases the finished player without logging, freeing it
 * once playback ends. A null player is ignored.
 */
package com.torrorix.keydiyentry.service;

import android.media.MediaPlayer;

class ReleasePlayerListener implements MediaPlayer.OnCompletionListener {
    ReleasePlayerListener(KeyDiyEntryService service){
        this.service=service;
    }
    final KeyDiyEntryService service;
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp!=null){
            mp.reset();
            mp.release();
        }
    }
}
