/*
 * Handles firmware-version messages for SettingForKeyDiysActivity on the UI thread. Message 1
 * shows currentVersion and starts FirmwareCheckRunnable. Message 2 comes after
 * FirmwareCheckRunnable has stored newFirmwareVersion; it compares the two dot-separated versions
 * and shows or hides firmwareUpdateButton.
 */
package com.torrorix.keydiyentry.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;

class KeyDiysHandler extends Handler {
    WeakReference activityRef;
    SettingForKeyDiysActivity activity;

    public KeyDiysHandler(SettingForKeyDiysActivity activity) {
        this.activityRef = new WeakReference(activity);
        this.activity = (SettingForKeyDiysActivity) activityRef.get();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                activity.versionText.setText(activity.currentVersion);
                new Thread(new FirmwareCheckRunnable(this)).start();
                break;
            case 2:
                // Both versions must be non-empty and contain a dot; otherwise the button's
                // visibility is left unchanged.
                if (!activity.newFirmwareVersion.equals("") && !activity.currentVersion.equals("") && activity.newFirmwareVersion.contains(".") && activity.currentVersion.contains(".")) {
                    String[] newParts = activity.newFirmwareVersion.split("\\.");
                    String[] currentParts = activity.currentVersion.split("\\.");
                    // If a version has too few parts, or a part is not a number, parsing throws
                    // and the exception is swallowed, so the visibility stays as it was.
                    try {
                        // The comparison runs only when part 1 of the current version is 1. Part 2
                        // decides and part 3 breaks a tie. For example, current "x.1.4.2" against
                        // new "x.1.4.5": part 2 is equal and 5 > 2, so the button is shown. New
                        // "x.1.3.9" hides it, and a lower part 3 changes nothing.
                        if (Integer.parseInt(currentParts[1]) == 1) {
                            if (Integer.parseInt(newParts[2]) > Integer.parseInt(currentParts[2])) {
                                Log.i("SettingForKeyDiys", "3>3");
                                activity.firmwareUpdateButton.setVisibility(View.VISIBLE);
                            } else if (Integer.parseInt(newParts[2]) == Integer.parseInt(currentParts[2])) {
                                Log.i("SettingForKeyDiys", "3=3");
                                if (Integer.parseInt(newParts[3]) > Integer.parseInt(currentParts[3])) {
                                    Log.i("SettingForKeyDiys", "4>4");
                                    activity.firmwareUpdateButton.setVisibility(View.VISIBLE);
                                } else if (Integer.parseInt(newParts[3]) == Integer.parseInt(currentParts[3])) {
                                    Log.i("SettingForKeyDiys", "4 = 4");
                                    activity.firmwareUpdateButton.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                Log.i("SettingForKeyDiys", "5");
                                activity.firmwareUpdateButton.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            Log.i("SettingForKeyDiys", "6");
                        }
                    } catch (Exception ignored) {}
                }
                break;
        }
    }
}
