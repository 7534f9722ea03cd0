/*
 * Chooses a recorded unlock sound and the default lock sound on the record screen, then makes the
 * fob act through screen-off and screen-on broadcasts and checks which sounds were played. The
 * probe is ShadowMediaPlayer's info provider: every data source a MediaPlayer is given passes
 * through it and is logged in played, in order. Switching sounds off before the last broadcast
 * shows that an ack then plays nothing.
 */
package com.torrorix.keydiyentry.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torrorix.keydiyentry.Host;
import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.activity.SettingForRecordActivity;
import com.torrorix.keydiyentry.data.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubfob.Fob;

/** Job 14: record an unlock sound, keep the default lock sound, and hear each on the fob's acks. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    @Test
    public void recordedAndDefaultSoundsPlayOnAcks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the service and screens start, so they see external storage as mounted from
        // the first check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Every source reports a 500 ms duration and no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        Host.start();
        Fob fob = AutoModeTest.connect(true, 0);
        SettingForRecordActivity r = Robolectric.buildActivity(SettingForRecordActivity.class).setup().get();
        r.findViewById(R.id.auto_record_first_item).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        View record = r.findViewById(R.id.recording_button);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A real sleep holds the button for 300 ms of wall-clock time between the down and up
        // events. Idling the looper would not stretch the press.
        Thread.sleep(300);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Host.idle();
        assertEquals("Recording saved", ShadowToast.getTextOfLatestToast());
        assertEquals("My recording", ((TextView) r.findViewById(R.id.auto_record_second_hint_text)).getText().toString());
        // This play adds the first recording entry to played, ahead of any ack.
        r.findViewById(R.id.recording_play_button).performClick();
        r.findViewById(R.id.auto_record_second_item).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Default sound", ((TextView) r.findViewById(R.id.auto_record_second_text)).getText().toString());

        // Auto mode 0: the screen going off and on unlocks, and off again locks; each ack plays
        // while sounds are on (the default), none after they are switched off.
        for (String action : new String[] {Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF}) {
            app.sendBroadcast(new Intent(action));
            Host.idle();
        }
        // Clicked only after the loop has idled, so the acks of the first three broadcasts have
        // already played their sounds.
        r.findViewById(R.id.auto_record_button).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.idle();
        assertEquals("131", AutoModeTest.keys(fob));
        DataSource recording = DataSource.toDataSource(new AppSettings(app, "torrorix_keydiy_saveUser").getUnlockSoundName());
        DataSource lock = DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.lock));
        // Traced: the play button gives recording, the unlock ack gives recording again and the
        // lock ack gives lock. The broadcast sent after sounds were switched off adds no fourth
        // entry. The expected sources are built the same way the player receives them: the stored
        // unlock sound name, and an android.resource URI for R.raw.lock.
        assertEquals(Arrays.asList(recording, recording, lock), played);
    }
}
