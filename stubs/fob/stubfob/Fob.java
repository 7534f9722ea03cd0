/*
 * Stand-in for the "Keydiy Entry" key fob, a Bluetooth LE device, on Robolectric's Bluetooth shadows.
 * It advertises to LE scans, accepts the GATT connection, offers the fob and firmware services, keeps
 * its own state and answers each packet the app writes the way the app's handlers read the replies.
 */
package stubfob;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.torrorix.keydiyentry.util.BleUuids;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class Fob implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    /** The fob's 6-character key, which is also the PIN typed when pairing. */
    public String key;
    /** Stored key entries: 16 key bytes, then the name in UTF-16 with its byte-order mark. */
    public final List<byte[]> entries = new ArrayList<>();
    public boolean autoLock;
    public byte autoLockOption;
    /**
     * The running image's header version: third version part << 8 | fourth << 1 | 1 for image B.
     * The fob reports it as version 3.1.third.fourth.
     */
    public int imageVersion = 0x020A;
    /** Every packet the app wrote to the fob, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private BluetoothGattCharacteristic header;
    private int newImageVersion;
    private int blocksExpected;
    private int blocksReceived;

    public Fob(String address, String key) {
        this.key = key;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("Keydiy Entry");
        shadowOf(device).setGattConnectionInterceptor(this);
    }

    /** An entry of the key and the name's first 33 characters, so that it fits the five 17-byte chunks the app reads. */
    public static byte[] entry(String keyHex, String name) {
        byte[] text = name.substring(0, Math.min(name.length(), 33)).getBytes(StandardCharsets.UTF_16);
        byte[] entry = new byte[16 + text.length];
        for (int i = 0; i < 16; i++) {
            entry[i] = (byte) Integer.parseInt(keyHex.substring(2 * (i % (keyHex.length() / 2)), 2 * (i % (keyHex.length() / 2)) + 2), 16);
        }
        System.arraycopy(text, 0, entry, 16, text.length);
        return entry;
    }

    /** Answers the LE scans that are running, as the fob's advertisement would. */
    public void advertise() {
        byte[] record = new byte[31];
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, record);
        }
    }

    /** The link drops, as when the fob goes out of range or restarts. */
    public void drop() {
        if (gatt != null && !shadowOf(gatt).isClosed()) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
    }

    /** Reports, unasked, that the fob has locked itself out (5D n). */
    public void lockOut(int n) {
        reply(notify, (byte) 0x5D, (byte) n);
    }

    public boolean connected() {
        return gatt != null && !shadowOf(gatt).isClosed() && shadowOf(gatt).isConnected();
    }

    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        BluetoothGattService fob = new BluetoothGattService(UUID.fromString(BleUuids.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = characteristic(fob, BleUuids.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        characteristic(fob, BleUuids.WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE);
        BluetoothGattService oad = new BluetoothGattService(UUID.fromString(BleUuids.OAD_SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        header = characteristic(oad, BleUuids.OAD_HEADER_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE);
        characteristic(oad, BleUuids.OAD_DATA_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(fob);
        shadow.addDiscoverableService(oad);
        shadow.allowCharacteristicNotification(notify);
        shadow.allowCharacteristicNotification(header);
        gatt = newGatt;
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link(app));
        // The connection comes up after connectGatt has returned, as on a device.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!shadow.isClosed()) {
                newGatt.connect();
            }
        });
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(c);
        return c;
    }

    /** The notification arrives after the write that asked for it, as over the air. */
    private void reply(BluetoothGattCharacteristic c, byte... value) {
        BluetoothGatt g = gatt;
        BluetoothGattCallback a = app;
        new Handler(Looper.getMainLooper()).post(() -> {
            c.setValue(value);
            a.onCharacteristicChanged(g, c);
        });
    }

    /** Reads one packet the app wrote and answers it. */
    synchronized void answer(BluetoothGattCharacteristic c, byte[] v) {
        if (v == null || v.length == 0) {
            return;
        }
        received.add(v.clone());
        String uuid = c.getUuid().toString();
        if (uuid.equals(BleUuids.OAD_HEADER_UUID)) {
            if (v.length == 1) {
                reply(header, (byte) imageVersion, (byte) (imageVersion >> 8), (byte) 0, (byte) 1);
            } else {
                newImageVersion = ((v[0] & 0xFF) << 8) | (v[1] & 0xFF);
                int words = ((v[2] & 0xFF) << 8) | (v[3] & 0xFF);
                blocksExpected = words * 4 / 16;
                blocksReceived = 0;
            }
            return;
        }
        if (uuid.equals(BleUuids.OAD_DATA_UUID)) {
            if (++blocksReceived == blocksExpected) {
                // The new image runs after a restart, so the link drops a moment after the last block.
                imageVersion = newImageVersion;
                CompletableFuture.delayedExecutor(300, TimeUnit.MILLISECONDS).execute(this::drop);
            }
            return;
        }
        switch (v[0]) {
            case 0x52:
                boolean right = v.length == 11;
                for (int i = 0; right && i < 6; i++) {
                    right = (byte) (v[5 + i] ^ v[1 + i % 4]) == (byte) key.charAt(i);
                }
                reply(notify, (byte) 0x52, (byte) (right ? 0 : 1));
                break;
            case 0x5A:
                reply(notify, (byte) 0x5A, (byte) (new String(v, 1, v.length - 1, StandardCharsets.ISO_8859_1).equals(key) ? 1 : 0));
                break;
            case 0x24:
                reply(notify, (byte) 0x55, (byte) (v[2] == 3 ? 2 : v[2] > 3 ? v[2] - 1 : v[2]));
                break;
            case 0x5E:
                reply(notify, (byte) 0x5E, (byte) 3, (byte) 1, (byte) (imageVersion >> 8), (byte) ((imageVersion & 0xFF) >> 1));
                break;
            case 0x54:
                sendEntry(v[1]);
                break;
            case 0x56:
                entries.removeIf(e -> Arrays.equals(Arrays.copyOf(e, 16), Arrays.copyOfRange(v, 1, 17)));
                reply(notify, (byte) 0x56, (byte) 1);
                break;
            case 0x5F:
                entries.clear();
                reply(notify, (byte) 0x5F, (byte) 1);
                break;
            case 0x51:
                key = new String(v, 1, 6, StandardCharsets.ISO_8859_1);
                reply(notify, (byte) 0x51, (byte) 1);
                break;
            case 0x64:
                byte[] state = new byte[9];
                state[0] = 0x64;
                state[1] = (byte) (autoLock ? 1 : 0);
                state[2] = autoLockOption;
                reply(notify, state);
                break;
            case 0x61:
                autoLock = v[1] == 1;
                autoLockOption = v[2];
                reply(notify, (byte) 0x61, (byte) 1);
                break;
            default:
                break;
        }
    }

    /** Sends entry number step (from 1) in 17-byte chunks, or an empty answer past the last one. */
    private void sendEntry(int step) {
        if (step < 1 || step > entries.size()) {
            reply(notify, (byte) 0x54, (byte) 0, (byte) 0);
            return;
        }
        byte[] entry = entries.get(step - 1);
        for (int offset = 0; offset < entry.length; offset += 17) {
            byte[] chunk = new byte[20];
            chunk[0] = 0x54;
            chunk[1] = (byte) offset;
            chunk[2] = (byte) entry.length;
            System.arraycopy(entry, offset, chunk, 3, Math.min(17, entry.length - offset));
            reply(notify, chunk);
        }
    }

    /** Passes every event to the app's callback and lets the fob read what the app wrote. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            answer(c, c.getValue());
        }
    }
}
