/*
 * Test helpers for the Robolectric tests. start brings up KeyDiyEntryService and hands it to the
 * app's bound connections, idle and waitFor run the main looper, and saveFob seeds the database
 * and settings. next launches the activity the app requested, and exits catches System.exit. Tests
 * call start first, since it resets the service's static state and creates the service the other
 * steps rely on.
 */
package com.torrorix.keydiyentry;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;

import com.torrorix.keydiyentry.data.AppSettings;
import com.torrorix.keydiyentry.data.DeviceDatabase;
import com.torrorix.keydiyentry.model.DeviceInfo;
import com.torrorix.keydiyentry.service.KeyDiyEntryService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubfob.Fob;

/** Does the host's part that Robolectric leaves out: the device, the service, and starting screens. */
public final class Host {
    private Host() {
    }

    /**
     * Declares Bluetooth LE and turns Bluetooth on, then creates the service MApplication started,
     * with no fob in use yet, and hands its binder to MApplication.
     */
    public static KeyDiyEntryService start() {
        // These static fields could otherwise keep values left by an earlier test in the same run.
        KeyDiyEntryService.connectionState = 0;
        KeyDiyEntryService.deviceVerified = false;
        Application app = RuntimeEnvironment.getApplication();
        // These are set before the service is created, so its create and start see Bluetooth LE
        // present and switched on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // This is the intent the application passed to startService; getNextStartedService also
        // removes it from the queue.
        Intent intent = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) means flags 0 and start id 1.
        KeyDiyEntryService service = Robolectric.buildService(KeyDiyEntryService.class, intent).create().startCommand(0, 1).get();
        // Anything the service posted while starting runs before the bind.
        idle();
        IBinder binder = service.onBind(intent);
        // Every ServiceConnection the app registered receives this binder, as the system would
        // deliver it.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceConnected(new ComponentName(app, KeyDiyEntryService.class), binder);
        }
        idle();
        return service;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs what is due on the main looper until done holds, while the fob, the server and the
     * service's timer thread answer; fails after 20 s.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 400 tries of 50 ms give the 20 s limit. Sleeping lets the other threads make progress
        // between looper runs.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 400);
            Thread.sleep(50);
            idle();
        }
    }

    /** The fob the user paired earlier: saved with its key and chosen for connecting. */
    public static Fob saveFob(String address, String key) {
        Application app = RuntimeEnvironment.getApplication();
        DeviceInfo info = new DeviceInfo();
        info.setDeviceName("Keydiy Entry");
        info.setMacAddress(address);
        info.setPassword(key);
        // Both writes go through the app's own DeviceDatabase and AppSettings under the same
        // preferences name the app reads. The app therefore sees this fob as already paired and
        // chosen.
        new DeviceDatabase(app).insertDevice(info);
        new AppSettings(app, "torrorix_keydiy_saveUser").setWantConnectMac(address);
        // The returned stub fob has the same address and key as the saved record.
        return new Fob(address, key);
    }

    /** Starts the next screen the app asked for, as Android would, or returns null. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() {
        // Each call takes the oldest intent not yet consumed, so repeated calls start screens in
        // the order the app asked for them.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            // The intent must name an explicit component, because the class comes from it.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible, as a real
            // launch would.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what ends the app with System.exit, refusing the exit so the test goes on; returns whether it asked to exit. */
    @SuppressWarnings("removal")
    public static boolean exits(Runnable action) {
        // The previous manager is put back in finally, so later code runs under it again.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // System.exit checks checkExit before stopping the JVM, so this throw stops the
                // exit and unwinds into the catch below.
                throw new SecurityException("exit");
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            System.setSecurityManager(before);
        }
    }
}
