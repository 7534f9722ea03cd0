/*
 * Handles the Bluetooth service's broadcasts for FwUpdateActivity's over-the-air firmware update.
 * On keeplongconnect it looks up the OAD service and its header and data characteristics, switches
 * the data one to write-without-response and enables notifications on the header one. On
 * _noti_success_oad it writes 0 and then 1 to the header characteristic. Changed.oad broadcasts
 * carry bytes that fill deviceHeader and may send message 6, and a disconnect clears isInstalling.
 */
package com.torrorix.keydiyentry.activity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torrorix.keydiyentry.util.BleUuids;
import com.torrorix.keydiyentry.util.DeviceUtils;
import com.torrorix.keydiyentry.util.ToastUtil;

import java.util.UUID;

class FwUpdateReceiver extends BroadcastReceiver {

	final FwUpdateActivity activity;

	FwUpdateReceiver(FwUpdateActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.torrorix.keydiyentry.ACTION_GATT_CONNECTED".equals(action)) {
		} else if ("com.torrorix.keydiyentry.ACTION_GATT_DISCONNECTED".equals(action)) {
			this.activity.isInstalling = false;
		} else if ("com.torrorix.keydiyentry.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
			// When GATT's discovered services are complete.
		} else if ("com.torrorix.keydiyentry._noti_success_oad".equals(action)) {
			System.out.println("oad 通知开启成功");
			byte[] value = new byte[1];
			value[0] = (byte) (0x00);
			if (this.activity.installCharacteristic != null) {
				this.activity.installCharacteristic.setValue(value);
				// The 1 is written only if writing the 0 was accepted; if either write fails, the
				// user sees a toast.
				boolean status = this.activity.app.getService().writeCharacteristic(this.activity.installCharacteristic);
				if (status) {
					value = new byte[1];
					value[0] = (byte) (0x01);
					this.activity.installCharacteristic.setValue(value);
					status = this.activity.app.getService().writeCharacteristic(this.activity.installCharacteristic);
				}
				if (!status) {
					ToastUtil.show(this.activity,
							"Failed to get target info");
				}
			}
		} else if ("com.torrorix.keydiyentry.CharacteristicChanged".equals(action)) {
		} else if ("com.torrorix.keydiyentry.Changed.oad".equals(action)) {
			final byte[] infos = intent
					.getByteArrayExtra(
                            "com.torrorix.keydiyentry.EXTRA_DATA");
			// Reads four bytes, building the major version from infos[1] then infos[0] and the
			// minor version from infos[3] then infos[2]; an array shorter than four throws
			// ArrayIndexOutOfBoundsException.
			this.activity.deviceHeader.majorVersion = DeviceUtils.buildUint16(
					infos[1], infos[0]);
			// An odd major version marks image B and an even one image A; for example, major 3
			// gives B and major 4 gives A.
			if ((this.activity.deviceHeader.majorVersion & 0x1) == 1) {
				this.activity.deviceHeader.type = 'B';
			} else {
				this.activity.deviceHeader.type = 'A';
			}
			this.activity.deviceHeader.minorVersion = DeviceUtils.buildUint16(
					infos[3], infos[2]);
			// Until finished is set, the type is only recorded; after that, a type different from
			// the last recorded one sends message 6, and the same type sends nothing.
			if (!this.activity.finished) {
				this.activity.lastImageType = this.activity.deviceHeader.type;
			} else {
				if (this.activity.deviceHeader.type != this.activity.lastImageType) {
					this.activity.lastImageType = this.activity.deviceHeader.type;
					this.activity.handler.sendEmptyMessage(6);
				}
			}
		} else if ("com.torrorix.keydiyentry.keeplongconnect".equals(action)) {
			if (this.activity.app.getService() != null) {
				this.activity.service = this.activity.app
						.getService().getServiceByUuid(BleUuids.OAD_SERVICE_UUID);
				// A missing OAD service, or either missing characteristic, shows the same error
				// toast and leaves notifications off.
				if (this.activity.service == null) {
					ToastUtil.show(
							this.activity,
							this.activity.getResources().getString(2131296437));
				} else {
					this.activity.installCharacteristic = this.activity
							.service.getCharacteristic(UUID
									.fromString(BleUuids.OAD_HEADER_UUID));
					this.activity.deliveryCharacteristic = this.activity
							.service.getCharacteristic(UUID
									.fromString(BleUuids.OAD_DATA_UUID));
					if (this.activity.installCharacteristic == null
							|| this.activity.deliveryCharacteristic == null) {
						ToastUtil
								.show(this.activity,
										this.activity.getResources()
												.getString(
                                                        2131296437));
					} else {
						// Data packets go out without waiting for a write response.
						this.activity.deliveryCharacteristic
								.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
						// Notifications are enabled only while the application reports a
						// connection; the _noti_success_oad branch then writes to the header
						// characteristic found here.
						if (this.activity.app != null && this.activity.app.getConnected()) {
							if (this.activity.installCharacteristic != null) {
								this.activity.app.getService().setNotification(this.activity.installCharacteristic, true);
							}

						}
					}
				}
			}
		}
	}
}
