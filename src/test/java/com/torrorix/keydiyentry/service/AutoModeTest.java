/*
 * Tests the service's auto modes with one Fob. Mode 0 sends key 1 when the screen comes on within
 * 3 s of going off. Mode 1 sends on a strong enough shake and keeps the sensor for 2.5 s after
 * screen-on. Mode 4 sends once per connection, and mode 5 sends on connect. Time moves only by
 * idling the main looper, which the instrumented classes also read. keys() lists in order the
 * digit of every 0x24 packet.
 */
package com.torrorix.keydiyentry.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.torrorix.keydiyentry.Host;
import com.torrorix.keydiyentry.application.MApplication;
import com.torrorix.keydiyentry.data.AppSettings;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import stubfob.Fob;

/**
 * Job 13: the auto modes the service runs, with the rules of the 3 s screen window and the shake
 * threshold. The two classes that read System.currentTimeMillis are instrumented so it follows
 * Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.torrorix.keydiyentry.shake", "com.torrorix.keydiyentry.service.ScreenStateReceiver"})
public class AutoModeTest {
    static final String MAC = "AA:BB:CC:DD:EE:01";

    /** Saves a fob as the user's with the given auto mode and connects to it through the service. */
    static Fob connect(boolean auto, int mode) throws Exception {
        // The cast works only because the app's application class is MApplication.
        MApplication app = (MApplication) RuntimeEnvironment.getApplication();
        Fob fob = Host.saveFob(MAC, "123456");
        AppSettings user = new AppSettings(app, "torrorix_keydiy_saveUser");
        user.setShakeEnabled(auto);
        user.setShakeMode(mode);
        // These service statics keep their values between tests, so they are set before
        // connecting.
        KeyDiyEntryService.connectionState = 2;
        KeyDiyEntryService.unlocked = false;
        KeyDiyEntryService.pressCount = 0;
        // The device is set on the application before the service connects to it.
        app.setDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
        app.getService().connect(MAC);
        Host.waitFor(() -> KeyDiyEntryService.deviceVerified);
        return fob;
    }

    /** The key commands (24 00 n) the fob received, as their digits n. */
    static String keys(Fob fob) {
        StringBuilder b = new StringBuilder();
        for (byte[] p : fob.received) {
            if (p[0] == 0x24) {
                // The third byte is the key digit. 24 00 01 then 24 00 03 reads "13".
                b.append(p[2]);
            }
        }
        return b.toString();
    }

    static void later(long ms) {
        // Moves the main looper's clock forward by ms, running the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void screen(long afterMs, String action) {
        later(afterMs);
        // Broadcasts after the wait, so the receiver sees the advanced time.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        Host.idle();
    }

    @Test
    public void mode0SendsWhenScreenTurnsWithinThreeSeconds() throws Exception {
        Host.start();
        Fob fob = connect(true, 0);
        screen(0, Intent.ACTION_SCREEN_OFF);
        // 3001 ms is too late, and nothing is sent.
        screen(3001, Intent.ACTION_SCREEN_ON);
        // Another off starts a new window.
        screen(3001, Intent.ACTION_SCREEN_OFF);
        assertEquals("", keys(fob));
        // Exactly 3000 ms still counts, so the window's edge is inclusive.
        screen(3000, Intent.ACTION_SCREEN_ON);
        assertEquals("1", keys(fob));
        // After the unlock ack the next command closes the windows (auto-lock-window off).
        screen(1000, Intent.ACTION_SCREEN_OFF);
        assertEquals("13", keys(fob));
    }

    static void shake(SensorManager sensors, Sensor sensor, float x) {
        later(100);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {x, 0, 0}).build());
        Host.idle();
    }

    @Test
    public void mode1SendsOnShakeForTwoAndHalfSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The sensor is added before the service starts, so it exists when the service registers
        // for it.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(sensor);
        Host.start();
        Fob fob = connect(true, 1);
        screen(0, Intent.ACTION_SCREEN_ON);
        // Speed is the change over the elapsed ms times 10000: 37 in 100 ms is 3700, 38 is 3800.
        for (float x : new float[] {0, 37, 0}) {
            // Readings 0, 37, 0 give speeds of 3700 and 3700, and neither sends.
            shake(sensors, sensor, x);
        }
        assertEquals("", keys(fob));
        // From the last 0 to 38 is 3800, enough to send where 3700 was not.
        shake(sensors, sensor, 38);
        assertEquals("1", keys(fob));
        screen(0, Intent.ACTION_SCREEN_OFF);
        // Off then on registers the listener again. It must stay for 2499 ms and be gone at 2500
        // ms.
        screen(0, Intent.ACTION_SCREEN_ON);
        later(2499);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        later(1);
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void mode4SendsOncePerConnectionMode5OnConnect() throws Exception {
        Host.start();
        Fob fob = connect(true, 4);
        // Mode 4 sends nothing when connecting. Only the first screen-on below sends.
        assertEquals("", keys(fob));
        screen(0, Intent.ACTION_SCREEN_ON);
        screen(0, Intent.ACTION_SCREEN_OFF);
        screen(0, Intent.ACTION_SCREEN_ON);
        assertEquals("1", keys(fob));
        // Switching to mode 5 and dropping makes the reconnect send at once, giving "11".
        new AppSettings(RuntimeEnvironment.getApplication(), "torrorix_keydiy_saveUser").setShakeMode(5);
        fob.drop();
        Host.waitFor(() -> KeyDiyEntryService.deviceVerified);
        assertEquals("11", keys(fob));
    }
}
