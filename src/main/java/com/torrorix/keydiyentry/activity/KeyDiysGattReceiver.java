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
        String str = intent.getAction();
        if (!"com.torrorix.keydiyentry.ACTION_GATT_CONNECTED".equals(str)
                && !"com.torrorix.keydiyentry.ACTION_GATT_DISCONNECTED".equals(str)
                && !"com.torrorix.keydiyentry.ACTION_GATT_SERVICES_DISCOVERED".equals(str)
                && "com.torrorix.keydiyentry.CharacteristicChanged".equals(str)) {
            this.activity.pendingBytes = intent.getByteArrayExtra("com.torrorix.keydiyentry.EXTRA_DATA");
            this.activity.handleResponse(this.activity.pendingBytes);
        }
    }
}
