/*
 * On click, builds a command in the activity's commandBuffer: bytes 0-2 get fixed values and bytes
 * 3-8 are copied from the last device response. The buffer is then written through the app's
 * service.
 */
package com.torrorix.keydiyentry.activity;

import android.view.View;

class FunctionCommandClickListener implements View.OnClickListener {
    final SettingForFunctionActivity activity;

    FunctionCommandClickListener(SettingForFunctionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.commandBuffer[0] = 0x61;
        activity.commandBuffer[1] = 0x01;
        activity.commandBuffer[2] = 0x00;
        if (activity.lastResponse != null) {
            // Nothing is sent before a response has arrived. Both arrays must hold at least 9
            // bytes, or arraycopy throws.
            System.arraycopy(activity.lastResponse, 3, activity.commandBuffer, 3, 6);
            activity.app.getService().writeData(activity.commandBuffer);
        }
    }
}
