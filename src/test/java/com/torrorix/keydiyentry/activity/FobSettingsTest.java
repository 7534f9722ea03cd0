/*
 * Runs the fob settings screen against a stub fob and StubServer. connectedFob starts the service
 * with a saved and verified fob, open launches SettingForKeyDiysActivity with the extras it reads,
 * and confirm presses the positive button of the latest dialog. The test checks the firmware
 * version and update link, deleting one key entry and clearing all entries. It also checks that
 * saving a new key and name reaches both the fob and DeviceDatabase. Other test classes reuse
 * connectedFob and open.
 */
package com.torrorix.keydiyentry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorix.keydiyentry.Host;
import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.application.MApplication;
import com.torrorix.keydiyentry.data.DeviceDatabase;
import com.torrorix.keydiyentry.model.DeviceInfo;
import com.torrorix.keydiyentry.model.RawData;
import com.torrorix.keydiyentry.service.KeyDiyEntryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubfob.Fob;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FobSettingsTest {
    /**
     * The saved fob and the screen's extras use this same MAC, so the screen finds the saved
     * device.
     */
    static final String MAC = "AA:BB:CC:DD:EE:01";

    /** A saved fob with key 123456, connected by the service as on start. */
    static Fob connectedFob() throws Exception {
        KeyDiyEntryService service = Host.start();
        MApplication app = (MApplication) RuntimeEnvironment.getApplication();
        Fob fob = Host.saveFob(MAC, "123456");
        // The static state and MApplication's device are set before connect, and the wait ends
        // only after verification, so callers receive a ready fob.
        KeyDiyEntryService.connectionState = 2;
        app.setDevice(fob.device);
        service.connect(MAC);
        Host.waitFor(() -> KeyDiyEntryService.deviceVerified);
        return fob;
    }

    static SettingForKeyDiysActivity open() {
        // The screen reads the device's name and MAC from these two extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingForKeyDiysActivity.class)
                .putExtra("paired_devicename", "Car").putExtra("paired_devicemacaddr", MAC);
        return Robolectric.buildActivity(SettingForKeyDiysActivity.class, intent).setup().get();
    }

    static void confirm() {
        // Idles after the press, so whatever the confirmation sends reaches the fob before the
        // assertions.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    static void type(SettingForKeyDiysActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String name(ListView list, int row) {
        return ((RawData) list.getAdapter().getItem(row)).getName();
    }

    @Test
    public void versionEntriesDeleteClearKeyAndName() throws Exception {
        StubServer server = StubServer.start();
        try {
            Fob fob = connectedFob();
            // Three entries go onto the fob, and the test waits until all three are listed and the
            // update button is visible.
            fob.entries.add(Fob.entry("0102", "Anna"));
            fob.entries.add(Fob.entry("0a0b", "Cleaning service team"));
            fob.entries.add(Fob.entry("0c0d", "Cy"));
            SettingForKeyDiysActivity a = open();
            ListView list = a.findViewById(R.id.key_list);
            Host.waitFor(() -> list.getCount() == 3 && a.firmwareUpdateButton.getVisibility() == View.VISIBLE);
            assertEquals("3.1.2.5", ((TextView) a.findViewById(R.id.firmware_version_text)).getText().toString());
            assertEquals(View.VISIBLE, a.findViewById(R.id.firmware_update_text).getVisibility());
            assertEquals(3, list.getAdapter().getCount());
            assertEquals("Cleaning service team", name(list, 1));
            assertEquals("Cy", name(list, 2));

            ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(1).performClick();
            confirm();
            assertEquals(2, fob.entries.size());
            assertEquals("Cy", name(list, 1));

            // Clearing, once confirmed, empties the fob's entries.
            a.findViewById(R.id.clear_button).performClick();
            confirm();
            assertTrue(fob.entries.isEmpty());

            // The old key matches the saved 123456, and the new key and its confirmation agree;
            // "65432a" shows that a letter is accepted.
            type(a, R.id.old_key_text, "123456");
            type(a, R.id.new_key_text, "65432a");
            type(a, R.id.new_key_confirm_text, "65432a");
            type(a, R.id.device_name_text, "Van");
            a.findViewById(R.id.setting_ki_ok_button).performClick();
            Host.idle();
            assertEquals("65432a", fob.key);
            assertEquals(a.getString(R.string.save_succeed), ShadowToast.getTextOfLatestToast());
            // The stored device record takes the new password and name, and the screen finishes.
            DeviceInfo saved = (DeviceInfo) new DeviceDatabase(a).getAllDevices().get(0);
            assertEquals("65432a", saved.getPassword());
            assertEquals("Van", saved.getDeviceName());
            assertTrue(a.isFinishing());
        } finally {
            server.stop();
        }
    }
}
