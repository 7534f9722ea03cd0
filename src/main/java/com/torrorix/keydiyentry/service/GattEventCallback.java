/*
 * Turns Bluetooth GATT callbacks into service state, broadcasts and handler messages. A successful
 * connect starts discovery, discovery enables notifications on the notify characteristic, and a
 * successful descriptor write then sends a challenge or a check key chosen by
 * KeyDiyEntryService.connectionState. Notifications go to handleNotifyData and are rebroadcast.
 * Failures become handler messages: 13 after any disconnect, 11 for discovery status 129, and 15
 * for write status 133.
 */
package com.torrorix.keydiyentry.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.torrorix.keydiyentry.util.BleUuids;

import java.util.UUID;

class GattEventCallback extends BluetoothGattCallback {
    GattEventCallback(KeyDiyEntryService service){
        this.service = service;
    }

    final KeyDiyEntryService service;

    /*
    * when state change, for example connect and disconnect
    * */

    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Only a connect with success status takes the first branch. A disconnect takes the second
        // branch whatever its status, and a connect with any other status is ignored.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            Log.i("KeyDiyEntryService", "Connected to GATT.");
            service.application.setConnected(true);
            service.sendBroadcastAction("com.torrorix.keydiyentry.ACTION_GATT_CONNECTED");

            try {
                // Blocks this callback's thread for 100 ms before discovery is requested.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Discovery runs on the service's stored gatt, not on the gatt argument, and is
            // skipped when that field is null.
            if(service.gatt!=null) {
                service.gatt.discoverServices();
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.i("KeyDiyEntryService", "disConnected to GATT.");
            // Clearing deviceVerified makes handler cases 16 and 17 send nothing until message 1
            // verifies the device again.
            KeyDiyEntryService.deviceVerified = false;
            service.application.setConnected(false);
            service.sendBroadcastAction("com.torrorix.keydiyentry.ACTION_GATT_DISCONNECTED");

            if(service.userSettings!=null){
                service. userSettings.setLastOpenDoorState(2);

            }

            // Message 13 resets pressCount and reconnects only when connectionState is 2.
            service.handler.sendEmptyMessage(13);
        }
    }

    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i("KeyDiyEntryService", "Discovered GATT services.");
            service.sendBroadcastAction("com.torrorix.keydiyentry.ACTION_GATT_SERVICES_DISCOVERED");

            try {
                Thread.sleep(60);
            } catch (Exception e) {
            }

            service.gattService = service.getServiceByUuid(BleUuids.SERVICE_UUID);

            // Without the service or its characteristic list, this discovery leaves notifications
            // off and writes no command.
            if (service.gattService == null || null == service.gattService.getCharacteristics()) {
                return;
            }

            service.readCharacteristic = service.gattService.getCharacteristic(UUID.fromString(BleUuids.NOTIFY_UUID));
            if (service.readCharacteristic != null) {
                // onDescriptorWrite continues the sequence once a descriptor write succeeds.
                service.setNotification(service.readCharacteristic, true);
            }
        } else {
            Log.w("KeyDiyEntryService", "onServicesDiscovered received: " + status);
            // Only status 129 reaches the user, through message 11; other failures are only
            // logged.
            if(status==129) {
                service.handler.sendEmptyMessage(11);
            }
        }
    }

    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic
            characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            service.broadcastUpdate(
                    "com.torrorix.keydiyentry.ACTION_DATA_AVAILABLE",
                    characteristic);
        } else {
            Log.w("KeyDiyEntryService", "onCharacteristicRead,status:" + status);
        }
    }

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic
            characteristic) {
        // Notify data goes to handleNotifyData and is then broadcast. OAD header changes are only
        // broadcast, and changes on any other characteristic are dropped.
        if (UUID.fromString(BleUuids.NOTIFY_UUID).equals(characteristic.getUuid())) {
            service.handleNotifyData(characteristic.getValue());
            service.broadcastUpdate("com.torrorix.keydiyentry.CharacteristicChanged", characteristic);
        } else if (UUID.fromString(BleUuids.OAD_HEADER_UUID).equals(characteristic.getUuid())) {
            service.broadcastUpdate("com.torrorix.keydiyentry.Changed.oad", characteristic);
        }
    }

    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic, int status) {
        // Successful writes need no handling here. Only status 133 reaches the handler, as message
        // 15, and only when the handler exists.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.w("KeyDiyEntryService", "onCharacteristicWrite received: " + status);

            if(status==133) {
                if(service.handler!=null) {
                    service. handler.sendEmptyMessage(15);
                }
            }
        }
    }

    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // With writeMode set, no command is written and only the OAD notification success is
            // broadcast.
            if (!KeyDiyEntryService.writeMode) {
                if (service.gattService != null) {
                    service.commandCharacteristic = service.gattService.getCharacteristic(
                            UUID.fromString(BleUuids.WRITE_UUID));
                    // State 1 writes a fresh challenge, which is also kept in service.challenge.
                    // State 2 writes keyGenerator.createCheckKey(), and any other state writes
                    // nothing.
                    if (KeyDiyEntryService.connectionState == 1) {
                        if (service.commandCharacteristic != null) {
                            service. challenge = service. keyGenerator.createChallenge();
                            service. commandCharacteristic.setValue(service.challenge);

                            service. writeCharacteristicDelayed(service.commandCharacteristic);
                        }
                    } else if (KeyDiyEntryService.connectionState == 2) {
                        if (service.commandCharacteristic != null) {
                            service. commandCharacteristic.setValue(service.keyGenerator.createCheckKey());

                            service. writeCharacteristicDelayed(service.commandCharacteristic);
                        }
                    }
                }
            } else {
                service. sendBroadcastAction("com.torrorix.keydiyentry._noti_success_oad");
            }
        } else {
            Log.i("KeyDiyEntryService", "onDescriptorWrite,status:" + status);
            // A failed descriptor write is handled like a failed characteristic write: status 133
            // sends message 15, and other failures are only logged.
            if(status==133) {
                if(service.handler!=null) {
                    service. handler.sendEmptyMessage(15);
                }
            }
        }
    }

    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
    }
}
