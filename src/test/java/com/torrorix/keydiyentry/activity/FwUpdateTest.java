/*
 * Walks the firmware update from the fob settings screen. The update link opens FwUpdateActivity,
 * the first install press is cancelled and a second one completes. The settings screen then shows
 * the new version with no update offered. headerSent looks for the 12-byte header packet among
 * what the stub fob received, which tells whether an image was actually sent. StubServer and the
 * external storage directory are prepared before the fob connects.
 */
package com.torrorix.keydiyentry.activity;

import static com.torrorix.keydiyentry.activity.FobSettingsTest.connectedFob;
import static com.torrorix.keydiyentry.activity.FobSettingsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torrorix.keydiyentry.Host;
import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.service.KeyDiyEntryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubfob.Fob;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FwUpdateTest {
    static boolean headerSent(Fob fob) {
        // Only the header packet is 12 bytes long; blocks are 18.
        return fob.received.stream().anyMatch(p -> p.length == 12);
    }

    @Test
    public void cancelThenInstallTheOtherImage() throws Exception {
        StubServer server = StubServer.start();
        try {
            Environment.getExternalStorageDirectory().mkdirs();
            Fob fob = connectedFob();
            SettingForKeyDiysActivity settings = open();
            TextView version = settings.findViewById(R.id.firmware_version_text);
            Host.waitFor(() -> settings.firmwareUpdateButton.getVisibility() == View.VISIBLE);
            settings.findViewById(R.id.firmware_update_text).performClick();
            FwUpdateActivity fw = Host.next();
            Host.waitFor(() -> fw.lastImageType != null);
            Button install = fw.findViewById(R.id.btn_go_install);
            // The first press turns the button into cancel; the second press cancels and restores
            // go_install.
            install.performClick();
            Host.idle();
            assertEquals(fw.getString(R.string.cancel), install.getText().toString());
            install.performClick();
            assertEquals(fw.getString(R.string.go_install), install.getText().toString());
            // The cancelled download ends with a log line and loads nothing.
            Host.waitFor(() -> !ShadowLog.getLogsForTag("FwUpdateActivity").isEmpty());
            // No header reached the fob, so the cancelled download installed nothing.
            assertFalse(headerSent(fob));

            // The third press runs the whole install, which ends with update_success in the status
            // text.
            install.performClick();
            TextView status = fw.findViewById(R.id.fw_status);
            Host.waitFor(() -> status.getText().toString().equals(fw.getString(R.string.update_success)));
            assertTrue(headerSent(fob));
            // The stub fob records 0x020D as its image version after the install.
            assertEquals(0x020D, fob.imageVersion);
            assertEquals(fw.getString(R.string.update_success), status.getText().toString());
            // Confirming the success dialog finishes the update screen.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.idle();
            assertTrue(fw.isFinishing());

            // Back on the fob settings once the fob runs the new image: its version shows, with no update offered.
            Host.waitFor(() -> KeyDiyEntryService.deviceVerified);
            // The update screen's result code and intent are handed back to the settings screen by
            // hand, because Robolectric doesn't deliver activity results by itself.
            shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, shadowOf(fw).getResultCode(), shadowOf(fw).getResultIntent());
            Host.waitFor(() -> version.getText().toString().equals("3.1.2.6") && settings.firmwareUpdateButton.getVisibility() == View.INVISIBLE);
        } finally {
            server.stop();
        }
    }
}
