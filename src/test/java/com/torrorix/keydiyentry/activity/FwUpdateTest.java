package com.torrorix.keydiyentry.activity;

import static com.torrorix.keydiyentry.activity.FobSettingsTest.connectedFob;
import static com.torrorix.keydiyentry.activity.FobSettingsTest.open;
import static com.torrorix.keydiyentry.activity.FobSettingsTest.settle;
import static com.torrorix.keydiyentry.activity.FobSettingsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.torrorix.keydiyentry.Host;
import com.torrorix.keydiyentry.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubfob.Fob;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FwUpdateTest {
    static boolean headerSent(Fob fob) {
        return fob.received.stream().anyMatch(p -> p.length == 12);
    }

    @Test
    public void cancelThenInstallTheOtherImage() throws Exception {
        StubServer server = StubServer.start();
        try {
            Environment.getExternalStorageDirectory().mkdirs();
            Fob fob = connectedFob();
            SettingForKeyDiysActivity settings = open();
            settle();
            settings.findViewById(R.id.firmware_update_text).performClick();
            FwUpdateActivity fw = Host.next();
            settle();
            Button install = fw.findViewById(R.id.btn_go_install);
            install.performClick();
            Host.idle();
            assertEquals(fw.getString(R.string.cancel), install.getText().toString());
            install.performClick();
            assertEquals(fw.getString(R.string.go_install), install.getText().toString());
            settle();
            assertFalse(headerSent(fob));

            install.performClick();
            TextView status = fw.findViewById(R.id.fw_status);
            until(() -> status.getText().toString().equals(fw.getString(R.string.update_success)), 100);
            assertTrue(headerSent(fob));
            assertEquals(0x020D, fob.imageVersion);
            assertEquals(fw.getString(R.string.update_success), status.getText().toString());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.idle();
            assertTrue(fw.isFinishing());
        } finally {
            server.stop();
        }
    }
}
