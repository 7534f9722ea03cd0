/*
 * Covers the saved fobs. The service connects to the saved fob when the main screen opens and
 * again after the link drops. On the Bluetooth screen, the saved rows connect, switch, open
 * per-fob settings, disconnect and delete. Row helpers build rows straight from the adapter: child
 * 0 is the connected mark, child 2 opens settings and child 3 deletes. checks() counts 0x5A
 * packets carrying the fob's key, so each verified link adds exactly one.
 */
package com.torrorix.keydiyentry.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.torrorix.keydiyentry.Host;
import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.data.AppSettings;
import com.torrorix.keydiyentry.data.DeviceDatabase;
import com.torrorix.keydiyentry.model.DeviceInfo;
import com.torrorix.keydiyentry.service.KeyDiyEntryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubfob.Fob;

/** Job 5: the saved fobs: auto-connect on start, reconnect after a drop, and the saved list's rows. */
@RunWith(RobolectricTestRunner.class)
public class SavedFobsTest {
    /**
     * Two addresses, so that two fobs can be saved at once.
     */
    static final String A1 = "AA:BB:CC:DD:EE:01", A2 = "AA:BB:CC:DD:EE:02";
    AppSettings settings;

    void start() {
        Host.start();
        // Uses the same preferences file the app reads.
        settings = new AppSettings(RuntimeEnvironment.getApplication(), "torrorix_keydiy_saveUser");
    }

    /** The saved-fob checks (5A and the key) the fob received. */
    static long checks(Fob fob) {
        // Bytes 1 to 6 are read as a string in the default charset. With key "123456", the packet
        // is 0x5A followed by those six characters.
        return fob.received.stream().filter(p -> p[0] == 0x5A && new String(p, 1, 6).equals(fob.key)).count();
    }

    @Test
    public void connectsOnStartAndAfterADrop() throws Exception {
        start();
        Fob fob = Host.saveFob(A1, "123456");
        // The controller is not kept: the service connects without the test acting.
        Robolectric.buildActivity(MainControlActivity.class).setup();
        Host.waitFor(() -> KeyDiyEntryService.deviceVerified);
        assertTrue(fob.connected());
        assertEquals(1, checks(fob));
        assertTrue(KeyDiyEntryService.deviceVerified);

        // After the drop the test does nothing, and the app must reconnect by itself.
        fob.drop();
        // Waits on the count as well, because the flag alone was already true from the first link.
        Host.waitFor(() -> checks(fob) == 2 && KeyDiyEntryService.deviceVerified);
        assertTrue(fob.connected());
        assertEquals(2, checks(fob));
        assertTrue(KeyDiyEntryService.deviceVerified);
    }

    static ViewGroup row(SettingForBleActivity ble, int i) {
        // A null convertView builds a fresh row each call, so the result reflects the adapter's
        // current state rather than the rows already drawn.
        return (ViewGroup) ble.deviceList.getAdapter().getView(i, null, ble.deviceList);
    }

    static boolean marked(SettingForBleActivity ble, int i) {
        return row(ble, i).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    @Test
    public void connectsSwitchesDisconnectsOpensAndRemovesByRow() throws Exception {
        start();
        Fob one = Host.saveFob(A1, "123456"), two = Host.saveFob(A2, "654321");
        // No address is wanted, so only the row taps below make connections.
        settings.setWantConnectMac(null);
        SettingForBleActivity ble = Robolectric.buildActivity(SettingForBleActivity.class).setup().get();

        row(ble, 0).performClick();
        Host.waitFor(() -> KeyDiyEntryService.deviceVerified && marked(ble, 0));
        assertTrue(one.connected());
        assertEquals(A1, settings.getWantConnectMac());
        assertTrue(marked(ble, 0));

        // Tapping the second row must drop the first fob and verify the second.
        row(ble, 1).performClick();
        Host.waitFor(() -> !one.connected() && checks(two) == 1 && KeyDiyEntryService.deviceVerified && marked(ble, 1) && !marked(ble, 0));
        assertFalse(one.connected());
        assertTrue(two.connected());
        assertEquals(1, checks(two));
        assertEquals(A2, settings.getWantConnectMac());
        assertTrue(marked(ble, 1) && !marked(ble, 0));

        // Child 2 opens the fob's settings, passing its address as an extra.
        row(ble, 1).getChildAt(2).performClick();
        Intent opened = shadowOf(ble).getNextStartedActivity();
        assertEquals(SettingForKeyDiysActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(A2, opened.getStringExtra("paired_devicemacaddr"));

        // Tapping the connected row again disconnects and clears the wanted address.
        row(ble, 1).performClick();
        Host.waitFor(() -> !two.connected() && ble.getString(R.string.disconnect).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(two.connected());
        assertNull(settings.getWantConnectMac());
        assertEquals(ble.getString(R.string.disconnect), ShadowToast.getTextOfLatestToast());

        // Child 3 asks first. Confirming removes A1 from both the database and the adapter,
        // leaving A2 at position 0.
        row(ble, 0).getChildAt(3).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(1, new DeviceDatabase(ble).getAllDevices().size());
        assertEquals(A2, ((DeviceInfo) ble.deviceList.getAdapter().getItem(0)).getMacAddress());
    }

    /** Rule: a link that comes up after the user closed the wait keeps its full 20 s for the fob's answer. */
    @Test
    public void connectAfterTheWaitWasClosedKeepsItsTimeout() {
        start();
        SettingForBleActivity ble = Robolectric.buildActivity(SettingForBleActivity.class).setup().get();
        // Message 3 shows progressDialog, as the cancel below relies on.
        ble.handler.sendEmptyMessage(3);
        Host.idle();
        ble.progressDialog.cancel();
        // The connect broadcast comes only after the wait was closed.
        ble.sendBroadcast(new Intent("com.torrorix.keydiyentry.ACTION_GATT_CONNECTED"));
        Host.idle();
        // After 16 s the dialog must still show. By 21 s, past the 20 s timeout counted from the
        // broadcast, it must be gone.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertTrue(ble.progressDialog.isShowing());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(ble.progressDialog.isShowing());
    }
}
