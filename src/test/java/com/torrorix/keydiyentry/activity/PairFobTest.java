/*
 * Pairs one Fob from the Bluetooth screen three times in order, on the same activity. A
 * three-digit PIN is refused with nothing sent to the fob. A wrong six-digit PIN is refused after
 * talking to it and nothing is saved. The right PIN saves, marks and connects the fob. pair()
 * covers the scan, the item tap and the PIN dialog, and each step relies on the state the one
 * before it left.
 */
package com.torrorix.keydiyentry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.torrorix.keydiyentry.Host;
import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.data.DeviceDatabase;
import com.torrorix.keydiyentry.model.DeviceInfo;
import com.torrorix.keydiyentry.service.KeyDiyEntryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubfob.Fob;

/** Job 4: pairing a new fob from the Bluetooth screen. */
@RunWith(RobolectricTestRunner.class)
public class PairFobTest {
    /** Scans, taps the fob found and types pin in its dialog. */
    static void pair(SettingForBleActivity ble, Fob fob, String pin) {
        // The scan must start before the fob advertises, so that the advertisement is caught.
        ble.findViewById(R.id.iv_blutoothflush).performClick();
        fob.advertise();
        // Lets the scan result reach the available list.
        Host.idle();
        assertEquals(1, ble.availableList.getCount());
        // Exactly one device was found, so position 0 is this fob.
        ble.availableList.performItemClick(null, 0, 0);
        // The latest dialog is the one the item tap just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.connect_pwd)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the OK click.
        Host.idle();
    }

    @Test
    public void pairsWithTheRightPinOnly() throws Exception {
        Host.start();
        Fob fob = new Fob("AA:BB:CC:DD:EE:01", "123456");
        SettingForBleActivity ble = Robolectric.buildActivity(SettingForBleActivity.class).setup().get();

        pair(ble, fob, "123");
        assertEquals(ble.getString(R.string.pin_is_incorrect), ShadowToast.getTextOfLatestToast());
        // The fob received no packet at all.
        assertTrue(fob.received.isEmpty());

        pair(ble, fob, "654321");
        // The string is given by its numeric id. The wait also requires the link to be closed.
        Host.waitFor(() -> ble.getString(2131296513).equals(ShadowToast.getTextOfLatestToast()) && !fob.connected());
        assertEquals(ble.getString(2131296513), ShadowToast.getTextOfLatestToast());
        // The first packet the fob saw starts with 0x52. The refused PIN leaves the database
        // empty.
        assertEquals(0x52, fob.received.get(0)[0]);
        assertTrue(new DeviceDatabase(ble).getAllDevices().isEmpty());
        assertFalse(fob.connected());

        pair(ble, fob, "123456");
        // deviceVerified is a static on the service. The test waits for it, the saved row and that
        // row's mark together.
        Host.waitFor(() -> KeyDiyEntryService.deviceVerified && ble.deviceList.getCount() == 1 && SavedFobsTest.marked(ble, 0));
        ArrayList<DeviceInfo> saved = new DeviceDatabase(ble).getAllDevices();
        assertEquals(1, saved.size());
        assertEquals("123456", saved.get(0).getPassword());
        assertEquals(1, ble.deviceList.getAdapter().getCount());
        assertTrue(SavedFobsTest.marked(ble, 0));
        assertEquals(fob.device.getAddress(), ble.userStore.getWantConnectMac());
        // The last packet is a 0x5A check.
        assertEquals(0x5A, fob.received.get(fob.received.size() - 1)[0]);
        assertTrue(fob.connected());
        assertTrue(KeyDiyEntryService.deviceVerified);
        assertEquals(ble.getString(2131296496), ShadowToast.getTextOfLatestToast());
        // Once saved, the fob no longer shows in the available list.
        assertEquals(0, ble.availableList.getCount());
    }
}
