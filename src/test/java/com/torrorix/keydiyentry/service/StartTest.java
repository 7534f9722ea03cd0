/*
 * Starts the service through Host and checks that the application holds that same instance, bound
 * and using the default Bluetooth adapter. It then builds the splash with the package's launcher
 * intent and steps the main looper. This shows the splash hands over to the main screen only after
 * a delay of more than 500 ms and at most 600 ms.
 */
package com.torrorix.keydiyentry.service;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.torrorix.keydiyentry.Host;
import com.torrorix.keydiyentry.activity.MainControlActivity;
import com.torrorix.keydiyentry.activity.WelcomeActivity;
import com.torrorix.keydiyentry.application.MApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher shows the splash, then the main screen; the service is bound and has Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashThenMainScreenWithBoundService() {
        KeyDiyEntryService service = Host.start();
        MApplication app = (MApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.serviceBound);
        assertSame(service, app.getService());
        assertSame(BluetoothAdapter.getDefaultAdapter(), service.bluetoothAdapter);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertSame(WelcomeActivity.class, splash.getClass());
        // Looper time is advanced by hand. After 500 ms nothing has been started yet;
        // peekNextStartedActivity only looks and leaves the queue as it is.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(app).peekNextStartedActivity());
        // The further 100 ms brings the total to 600 ms, by which point the splash must be
        // finishing and the main screen started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        assertTrue(Host.next() instanceof MainControlActivity);
    }
}
