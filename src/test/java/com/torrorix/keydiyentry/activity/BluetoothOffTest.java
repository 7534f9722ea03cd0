/*
 * Drives the app through Bluetooth being off, using Robolectric shadows for the adapter, activity
 * results and process importance. askedToTurnOn takes the enable request a screen started,
 * bluetooth flips the adapter and broadcasts the change, and foreground sets how important the
 * app's process looks. The single test runs in order. The main screen asks for Bluetooth and, once
 * it is granted, connects the saved fob. The settings menu closes when a later request is
 * declined. After a trip to the background, the main screen asks again and opens the password
 * check, and declining ends the app and stops the service.
 */
package com.torrorix.keydiyentry.activity;

import static com.torrorix.keydiyentry.activity.AppPasswordTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.torrorix.keydiyentry.Host;
import com.torrorix.keydiyentry.service.KeyDiyEntryService;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubfob.Fob;

/** Job 20: Bluetooth off, turned back on, declined; and the app password after the background. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothOffTest {
    static final String MAC = "AA:BB:CC:DD:EE:02";

    /**
     * The started-activity queue and the for-result queue are both popped. A screen that asks
     * twice is therefore read fresh each time, and the returned intent is the one a caller must
     * answer through receiveResult.
     */
    static Intent askedToTurnOn(Activity screen) {
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivity().getAction());
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /**
     * The enabled flag is set before the state-changed broadcast, which carries no extras, so
     * anything that reads the adapter on receipt sees the new state; Host.idle then lets receivers
     * run.
     */
    static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        Host.idle();
    }

    /**
     * Replaces the running process list with a single entry for this package: IMPORTANCE_CACHED
     * makes the app look backgrounded and IMPORTANCE_FOREGROUND brings it back.
     */
    static void foreground(boolean front) {
        RunningAppProcessInfo process = new RunningAppProcessInfo(RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        process.importance = front ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void bluetoothOffAsksOnConnectsDeclineClosesAndPasswordAfterBackground() throws Exception {
        Host.start();
        Fob fob = Host.saveFob(MAC, "654321");
        // Bluetooth is off before the main screen is set up, so setting it up must start the
        // enable request.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<MainControlActivity> main = Robolectric.buildActivity(MainControlActivity.class).setup();
        Intent ask = askedToTurnOn(main.get());
        // The adapter is enabled before the OK result is delivered, so the screen finds a working
        // adapter when it handles that result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(main.get()).receiveResult(ask, Activity.RESULT_OK, null);
        // Two seconds of main-looper time let any delayed connect step run before waiting on
        // verification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.waitFor(() -> KeyDiyEntryService.deviceVerified);
        assertTrue(fob.connected());
        assertEquals((byte) 0x5A, fob.received.get(0)[0]);

        SettingActivity menu = Robolectric.setupActivity(SettingActivity.class);
        // Turning Bluetooth off while the menu is open makes the menu ask again, and cancelling
        // that request must finish the menu.
        bluetooth(false);
        shadowOf(menu).receiveResult(askedToTurnOn(menu), Activity.RESULT_CANCELED, null);
        assertTrue(menu.isFinishing());

        // The password is set before the background trip, so the return has to demand it.
        prefs().setAppPassword("1357");
        // The process reads as cached through pause and stop, then as foreground again before
        // restart and resume.
        foreground(false);
        main.pause().stop();
        foreground(true);
        main.restart().resume();
        // On return the screen starts both the enable request and CheckAppPwdActivity; the request
        // is taken first, so the next started activity is the password check.
        Intent askAgain = askedToTurnOn(main.get());
        assertEquals(CheckAppPwdActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // Declining on return must, inside Host.exits, finish the main screen and stop
        // KeyDiyEntryService.
        assertTrue(Host.exits(() -> shadowOf(main.get()).receiveResult(askAgain, Activity.RESULT_CANCELED, null)));
        assertTrue(main.get().isFinishing());
        assertEquals(KeyDiyEntryService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
