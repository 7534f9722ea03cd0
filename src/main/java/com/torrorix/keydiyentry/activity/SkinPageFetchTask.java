/*
 * Downloads the text at the activity's pageUrl into pageText and then sends message 2 to the UI
 * handler, which parses it. A failed fetch prints the stack trace and sends nothing.
 */
package com.torrorix.keydiyentry.activity;

import com.torrorix.keydiyentry.util.NetworkUtils;

/** Fetches the remote page of skin resources */
class SkinPageFetchTask implements Runnable {
    final SettingForSkinActivity activity;

    SkinPageFetchTask(SettingForSkinActivity settingForSkinActivity) {
        this.activity = settingForSkinActivity;
    }

    @Override
    public void run() {
        try {
            this.activity.pageText = NetworkUtils.doGet(this.activity.pageUrl);
            this.activity.uiHandler.sendEmptyMessage(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
