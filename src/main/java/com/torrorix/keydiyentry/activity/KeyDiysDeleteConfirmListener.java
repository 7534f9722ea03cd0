/*
 * Deletes one key entry on the fob after checking the connection. On a click it writes 56 followed
 * by the stored bytes of the entry at the index fixed when the listener was built.
 */
package com.torrorix.keydiyentry.activity;

import android.view.View;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.model.RawData;
import com.torrorix.keydiyentry.util.ToastUtil;

class KeyDiysDeleteConfirmListener implements View.OnClickListener {
    final SettingForKeyDiysActivity activity;
    private final int index;

    KeyDiysDeleteConfirmListener(SettingForKeyDiysActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (activity.app == null || !activity.app.getConnected()) {
            ToastUtil.show(activity, activity.getResources().getString(R.string.app_device_unconnect));
            return;
        }
        if (activity.keyItems != null) {
            byte[] data = ((RawData) activity.keyItems.get(this.index)).getData();
            byte[] cmd = new byte[17];
            cmd[0] = 0x56;
            // The entry's bytes fill cmd from offset 1, so they must be at most 16 long or the
            // copy throws; shorter data leaves trailing zeros.
            System.arraycopy(data, 0, cmd, 1, data.length);
            activity.app.getService().writeData(cmd);
        }
    }
}
