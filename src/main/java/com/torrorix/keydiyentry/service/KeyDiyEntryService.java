/*
 * Runs the Bluetooth LE link to the fob as a bound service. Clients must call initBluetooth first,
 * then scanDevices, whose delayed stop task connects through connect. writeData drops packets
 * until commandCharacteristic is set. Replies reach handleNotifyData, which updates the static
 * flags shared across the package and posts numbered messages to ServiceMessageHandler; that
 * handler also runs a connection check every 33 s. writeCharacteristicDelayed retries a write
 * every 100 ms until the write is taken.
 */
package com.torrorix.keydiyentry.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.application.MApplication;
import com.torrorix.keydiyentry.data.AppSettings;
import com.torrorix.keydiyentry.data.DeviceDatabase;
import com.torrorix.keydiyentry.shake.ShakeDetector;
import com.torrorix.keydiyentry.util.BleUuids;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The BLE link to the fob: scan, connect, handshake, writes, replies, reconnects and auto modes.
 *
 * Packets written to WRITE_UUID, and the fob's replies on NOTIFY_UUID (byte 0 is the opcode):
 * <pre>
 * pairing (state 1)  52 r0 r1 r2 r3 p0^r0 p1^r1 p2^r2 p3^r3 p4^r0 p5^r1  (PIN chars, see KeyGenerator)
 *                    reply 52 00 PIN right, 52 01 wrong
 * saved fob (state 2) 5A k0..k5 (the key's chars)      reply 5A 01 accepted, 5A 00 refused
 * keys               24 00 01 unlock, 24 00 02 lock, 24 00 03 close windows, 24 00 04, 24 00 05
 *                    reply 55 n, n = key area 1, 2 (for 02 and 03), 3, 4; 55 00 failed
 * version            5E                     reply 5E a b c d (5+ bytes)
 * key entries        54 s (step 1..)        reply 54 off len 17 bytes (20 bytes a chunk; len 0 = empty)
 * delete entry       56 + 16 entry bytes    reply 56 01
 * clear entries      5F                     reply 5F 01 done, 5F 00 failed
 * change key         51 k0..k5              reply 51 01 done, 51 00 old key refused
 * pair request       66 EC                  reply 66 A2, 66 EE or 66 01 (admin exists); offered
 *                    by the Bluetooth screen when the fob sends 5A 02 during pairing
 * auto-lock state    64                     reply 64 on option b3..b8 (9 bytes)
 * auto-lock set      61 on option b3..b8    reply 61 01 done, 61 00 failed
 * lock-out report    (unasked) 5D n
 * </pre>
 * Firmware: on OAD_HEADER_UUID the app writes 00 then 01 (the fob notifies its image header, major
 * and minor version little-endian in bytes 0..3), then the 12-byte new image header (major, minor
 * big-endian, image bytes 8..11, four zeros); blocks of 18 bytes (block number high, low, 16 data
 * bytes) go to OAD_DATA_UUID without response.
 */
public class KeyDiyEntryService extends Service {
    /** 0 idle, 1 pairing with a typed PIN, 2 connecting to a saved fob. */
    public static int connectionState = 0;
    /** Set once the fob accepted the handshake (message 1), cleared on disconnect. */
    public static boolean deviceVerified = false;
    /** True after an unlock ack, false after a lock ack: the next auto command locks or unlocks. */
    static boolean unlocked = false;
    /** The fob's accept and unlock acks on this connection; mode 4 sends while it is at most 1. */
    static int pressCount = 0;
    static boolean autoReconnect = false;
    /** True while the notification being enabled is the firmware header's, not the fob's. */
    static boolean writeMode = false;

    /**
     * Holds the PIN and the cached device key, which handleNotifyData and KeyGenerator read and
     * replace.
     */
    MApplication application;
    /**
     * The sound switches, types and names read by playSound come from here.
     */
    AppSettings userSettings;
    DeviceDatabase database;
    BluetoothAdapter bluetoothAdapter;
    /**
     * The current GATT client: null before connect and after closeConnection, and checked by
     * writeData, writeCharacteristic and getServiceByUuid.
     */
    BluetoothGatt gatt;
    BluetoothGattService gattService;
    BluetoothGattCharacteristic readCharacteristic;
    /**
     * Target of writeData; until it is set, every packet is dropped.
     */
    BluetoothGattCharacteristic commandCharacteristic;
    byte[] challenge;
    KeyGenerator keyGenerator = new KeyGenerator(this);
    /**
     * Messages posted by handleNotifyData: 1 after 5A 01, 2 after an unknown 55 reply, 3 after
     * unlock, 4 after clear done, 5 after lock, 6 after a lock-out report, 7 after the PIN is
     * accepted, 8 after clear failed, 10 after a refusal, 12 after key area 3 or 4. sendNextPacket
     * posts 9, and message 0 is the periodic check.
     */
    ServiceMessageHandler handler = new ServiceMessageHandler(this);
    private final GattEventCallback gattCallback = new GattEventCallback(this);
    private final ScreenStateReceiver screenReceiver = new ScreenStateReceiver(this);
    private final LocalBinder binder = new LocalBinder(this);
    /**
     * A PARTIAL_WAKE_LOCK keeps the CPU running while held; releaseResources frees it only if
     * held, because releasing an unheld lock throws.
     */
    PowerManager.WakeLock wakeLock;
    private ShakeDetector shakeDetector;

    Runnable reconnectTask = new ReconnectDelayTask(this);
    Runnable sensorStartTask = new SensorStartTask(this);
    Runnable sensorStopTask = new SensorStopTask(this);
    private final Runnable scanStopTask = new ScanStopTask(this);
    BluetoothAdapter.LeScanCallback leScanCallback = new NoopLeScanCallback(this);
    /**
     * True between startLeScan and its stop, so a second stop never calls stopLeScan again.
     */
    boolean scanning = false;
    /**
     * Set by each scanDevices(true); a new scan replaces the earlier target.
     */
    String scanTarget;

    long screenOffTime = 0;
    long screenOnTime = 0;
    boolean pendingPress = false;

    /**
     * Created on the first delayed write and reused for later ones.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * True while pendingCharacteristic still waits for a write that is taken.
     */
    boolean sending = false;
    private BluetoothGattCharacteristic pendingCharacteristic;

    @Override
    public void onCreate() {
        super.onCreate();
        application = (MApplication) getApplication();
        // Settings and the database are created here, before any reply can arrive, because
        // handleNotifyData, playSound and KeyGenerator use them.
        userSettings = new AppSettings(getApplicationContext(), "torrorix_keydiy_saveUser");
        database = new DeviceDatabase(this);
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "KeyDiyEntryService:screen");
        shakeDetector = new ShakeDetector(this, new ShakeCommandCallback(this));
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered here and unregistered only in releaseResources, which must therefore run once
        // per service instance, because a second unregister throws.
        registerReceiver(screenReceiver, filter);
        // The connection check reschedules itself every 33 s.
        handler.sendEmptyMessageDelayed(0, 33000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Must succeed before scanDevices or connect, which use bluetoothAdapter without a null check;
     * false means there is no Bluetooth manager or adapter.
     */
    public boolean initBluetooth() {
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        if (manager == null) {
            return false;
        }
        bluetoothAdapter = manager.getAdapter();
        return bluetoothAdapter != null;
    }

    /**
     * Starts a 2 s LE scan; ScanStopTask then ends it and connects to address.
     */
    public void scanDevices(boolean enable, String address) {
        // Cancelling the earlier stop first keeps an old timeout from ending a new scan early;
        // e.g. a second scan started 1.5 s after the first still runs its full 2 s.
        handler.removeCallbacks(scanStopTask);
        if (enable) {
            scanTarget = address;
            handler.postDelayed(scanStopTask, 2000);
            scanning = true;
            bluetoothAdapter.startLeScan(leScanCallback);
        } else if (scanning) {
            scanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    /**
     * A new GATT client each time; an earlier one is closed so its late events are dropped.
     */
    public void connect(String address) {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        // autoConnect false makes a direct connection attempt, and every event of the new client
        // goes to gattCallback.
        gatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
    }

    public void closeConnection() {
        if (gatt == null) {
            return;
        }
        // Disconnects, then closes, and clears the reference so that writes and service lookups
        // see no link.
        gatt.disconnect();
        gatt.close();
        gatt = null;
    }

    public void cancelReconnectTask() {
        handler.removeCallbacks(reconnectTask);
    }

    /**
     * Called before the app exits: stops the checks, the sensor, the screen receiver, the wake lock
     * and the packet timer.
     */
    public void releaseResources() {
        // Passing null removes every pending message and runnable, including the self-rescheduling
        // check and any pending reconnect or scan stop.
        handler.removeCallbacksAndMessages(null);
        stopShakeDetection();
        unregisterReceiver(screenReceiver);
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (timer != null) {
            // Cancelling ends the 100 ms retries of any packet still waiting.
            timer.cancel();
        }
    }

    /**
     * Auto mode switched off: the shake listening and its pending start and stop end.
     */
    public void disableMode() {
        handler.removeCallbacks(sensorStartTask);
        handler.removeCallbacks(sensorStopTask);
        stopShakeDetection();
    }

    void startShakeDetection() {
        shakeDetector.register();
    }

    void stopShakeDetection() {
        shakeDetector.unregister();
    }

    public BluetoothGattService getServiceByUuid(String uuid) {
        if (gatt == null) {
            return null;
        }
        return gatt.getService(UUID.fromString(uuid));
    }

    /**
     * Turns notifications on or off and writes the characteristic's CCC descriptor; its write
     * result arrives in GattEventCallback.onDescriptorWrite.
     */
    public void setNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        // Decided on each call: enabling NOTIFY_UUID clears writeMode, and any other
        // characteristic sets it.
        writeMode = !UUID.fromString(BleUuids.NOTIFY_UUID).equals(characteristic.getUuid());
        gatt.setCharacteristicNotification(characteristic, enable);
        // The descriptor is found by the standard Client Characteristic Configuration UUID; gatt
        // must be open and the characteristic must carry that descriptor, or these calls throw.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    /** Writes a packet to the fob (WRITE_UUID). */
    public void writeData(byte[] data) {
        // Packets sent before the link and its command characteristic exist are dropped without
        // any sign to the caller.
        if (gatt == null || commandCharacteristic == null) {
            return;
        }
        commandCharacteristic.setValue(data);
        gatt.writeCharacteristic(commandCharacteristic);
    }

    /** Writes a characteristic whose value the caller has set (the firmware update). */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Returns false when there is no link or Android refuses the write, e.g. while another
        // GATT operation is in progress.
        return gatt != null && gatt.writeCharacteristic(characteristic);
    }

    /**
     * Writes the characteristic from the packet timer, 100 ms later and again every 100 ms until
     * the write is taken; message 9 then cancels the timer.
     */
    void writeCharacteristicDelayed(BluetoothGattCharacteristic characteristic) {
        // A later call made before the write is taken replaces the pending characteristic; the
        // timer is built only once.
        pendingCharacteristic = characteristic;
        sending = true;
        if (timer == null) {
            timer = new Timer();
            timerTask = new PeriodicCheckTask(this);
            timer.schedule(timerTask, 100, 100);
        }
    }

    void sendNextPacket() {
        // A null gatt also ends the retries, since there is no link left to write to; a refused
        // write leaves sending true and the characteristic still pending.
        if (gatt == null || gatt.writeCharacteristic(pendingCharacteristic)) {
            sending = false;
            handler.sendEmptyMessage(9);
        }
    }

    /**
     * Reads a reply of the fob before it is broadcast (formats in the class comment).
     */
    void handleNotifyData(byte[] data) {
        // Replies shorter than two bytes are dropped, since every case reads data[1].
        if (data == null || data.length < 2) {
            return;
        }
        // data[0] is a signed byte; all opcodes here are below 0x80, so they match as written.
        switch (data[0]) {
            case 0x52:
                if (data[1] == 0) {
                    // The accepted PIN is the fob's key; message 7 reconnects with it as a saved fob.
                    application.setDeviceKey(application.getPin());
                    handler.sendEmptyMessage(7);
                } else {
                    handler.sendEmptyMessage(10);
                }
                break;
            // Both this accept and an unlock add to pressCount; any other second byte of 5A, such
            // as 02, posts no message here.
            case 0x5A:
                if (data[1] == 1) {
                    pressCount++;
                    handler.sendEmptyMessage(1);
                } else if (data[1] == 0) {
                    handler.sendEmptyMessage(10);
                }
                break;
            // 55 00, and any area other than 1 to 4, fall to the default and post 2.
            case 0x55:
                switch (data[1]) {
                    case 1:
                        unlocked = true;
                        pressCount++;
                        playSound(true);
                        handler.sendEmptyMessage(3);
                        break;
                    case 2:
                        unlocked = false;
                        playSound(false);
                        handler.sendEmptyMessage(5);
                        break;
                    case 3:
                    // Areas 3 and 4 share message 12 and change neither unlocked nor pressCount.
                    case 4:
                        handler.sendEmptyMessage(12);
                        break;
                    default:
                        handler.sendEmptyMessage(2);
                        break;
                }
                break;
            case 0x51:
                // 51 00 leaves the key as it was and posts nothing.
                if (data[1] == 1) {
                    // The key changed: the next handshake reads the new one from the database.
                    application.setDeviceKey(null);
                }
                break;
            case 0x5F:
                // Any second byte other than 1 counts as a failure, e.g. 5F 00 posts 8.
                handler.sendEmptyMessage(data[1] == 1 ? 4 : 8);
                break;
            case 0x5D:
                // The lock-out count in data[1] isn't read; only message 6 is posted.
                handler.sendEmptyMessage(6);
                break;
            default:
                break;
        }
    }

    /**
     * Plays the unlock or lock sound when sounds are on: type 2 is the recorded file, any other
     * type the bundled default.
     */
    private void playSound(boolean unlock) {
        // When sounds are off, no player is created.
        if (!userSettings.isOpenCloseSoundEnabled()) {
            return;
        }
        int type = unlock ? userSettings.getUnlockSoundType() : userSettings.getLockSoundType();
        MediaPlayer player = new MediaPlayer();
        try {
            if (type == 2) {
                // For type 2 the stored sound name is used as the player's data source path.
                player.setDataSource(unlock ? userSettings.getUnlockSoundName() : userSettings.getLockSoundName());
            } else {
                // The default plays from the app's raw resources through an android.resource URI
                // built from the package name and the resource id.
                player.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/"
                        + (unlock ? R.raw.unlock : R.raw.lock)));
            }
            if (unlock) {
                player.setOnCompletionListener(new ReleasePlayerListener(this));
            } else {
                player.setOnCompletionListener(new LogAndReleasePlayerListener(this));
            }
            // prepare runs synchronously before start; any failure in setup, prepare or start
            // releases the player and plays nothing.
            player.prepare();
            player.start();
        } catch (Exception e) {
            player.release();
        }
    }

    void broadcastUpdate(String action, BluetoothGattCharacteristic characteristic) {
        Intent intent = new Intent(action);
        // The extra holds the characteristic's value at the moment of the call.
        intent.putExtra("com.torrorix.keydiyentry.EXTRA_DATA", characteristic.getValue());
        sendBroadcast(intent);
    }

    void sendBroadcastAction(String action) {
        sendBroadcast(new Intent(action));
    }
}
