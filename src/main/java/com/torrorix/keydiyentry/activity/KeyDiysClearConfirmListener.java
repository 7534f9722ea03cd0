/*
 * Sends the one-byte clear-entries packet 5F through the bound service when a click confirms
 * clearing, or shows the unconnected toast instead.
 */
package com.torrorix.keydiyentry.activity;

import android.view.View;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.util.ToastUtil;

class KeyDiysClearConfirmListener implements View.OnClickListener {
    final SettingForKeyDiysActivity activity;

    KeyDiysClearConfirmListener(SettingForKeyDiysActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Both checks guard the service call: without an app or a live connection, no packet is
        // written.
        if (activity.app == null || !activity.app.getConnected()) {
            ToastUtil.show(activity, activity.getResources().getString(R.string.app_device_unconnect));
            return;
        }
        byte[] cmd = new byte[1];
        cmd[0] = 0x5F;
        activity.app.getService().writeData(cmd);
    }
}
