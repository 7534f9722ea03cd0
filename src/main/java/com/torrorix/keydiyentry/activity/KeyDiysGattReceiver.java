/*
 * Passes characteristic-change broadcasts to SettingForKeyDiysActivity: the EXTRA_DATA bytes are
 * stored in pendingBytes and then handed to handleResponse.
 */
package com.torrorix.keydiyentry.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class KeyDiysGattReceiver extends BroadcastReceiver {
    final SettingForKeyDiysActivity activity;

    KeyDiysGattReceiver(SettingForKeyDiysActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The final equality test already excludes the three other actions, so only
        // CharacteristicChanged gets through.
        if (!"com.torrorix.keydiyentry.ACTION_GATT_CONNECTED".equals(action)
                && !"com.torrorix.keydiyentry.ACTION_GATT_DISCONNECTED".equals(action)
                && !"com.torrorix.keydiyentry.ACTION_GATT_SERVICES_DISCOVERED".equals(action)
                && "com.torrorix.keydiyentry.CharacteristicChanged".equals(action)) {
            this.activity.pendingBytes = intent.getByteArrayExtra("com.torrorix.keydiyentry.EXTRA_DATA");
            this.activity.handleResponse(this.activity.pendingBytes);
        }
    }
}
