/*
 * Fetches the latest firmware description on a background thread and stores it on
 * SettingForKeyDiysActivity, where KeyDiysHandler compares it. The server is chosen by the stored
 * country short name: one for CN, another for everything else. The reply must be a JSON array
 * whose first object has FirmwareVersion, forcible, URL_Image_A and URL_Image_B. Message 2 is
 * posted to uiHandler only when all four have been read.
 */
package com.torrorix.keydiyentry.activity;

import com.torrorix.keydiyentry.util.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

class FirmwareCheckRunnable implements Runnable {
    final KeyDiysHandler handler;

    FirmwareCheckRunnable(KeyDiysHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Without a network nothing is requested and no message is posted.
        if (NetworkUtils.isNetworkAvailable(handler.activity)) {
            try {
                String json;
                if (handler.activity.userStore != null && handler.activity.userStore.getCurrentShortName().equalsIgnoreCase("CN")) {
                    json = NetworkUtils.doGet("http://203.0.113.1:8081/Andriod/checkfir.json");
                } else {
                    json = NetworkUtils.doGet("http://203.0.113.2/Andriod/checkfir.json");
                }

                if (json != null) {
                    JSONArray firmwareArray = new JSONArray(json);
                    // An empty array leaves the values from any earlier check unchanged.
                    if (firmwareArray.length() > 0) {
                        JSONObject firmwareObj = firmwareArray.getJSONObject(0);
                        // If any key is missing, all four fields are reset to "" and message 2 is
                        // not sent, so no half-filled set is kept.
                        try {
                            handler.activity.newFirmwareVersion = firmwareObj.getString("FirmwareVersion");
                            handler.activity.forcibleFlag = firmwareObj.getString("forcible");
                            handler.activity.imageUrlA = firmwareObj.getString("URL_Image_A");
                            handler.activity.imageUrlB = firmwareObj.getString("URL_Image_B");
                            handler.activity.uiHandler.sendEmptyMessage(2);
                        } catch (Exception e) {
                            handler.activity.newFirmwareVersion = "";
                            handler.activity.forcibleFlag = "";
                            handler.activity.imageUrlA = "";
                            handler.activity.imageUrlB = "";
                        }
                    }
                }
            } catch (Exception ignored) {}
        }
    }
}
