/*
 * Downloads the skin list text with NetworkUtils.doGet from one of two servers, chosen by isChina,
 * and stores it in the activity's skinListText. It then sends message 1 to the UI handler. Any
 * exception is swallowed, and then no message is sent.
 */
package com.torrorix.keydiyentry.activity;

import com.torrorix.keydiyentry.util.NetworkUtils;

/** Fetches the key page list from the regional server */
class SkinKeyPageFetchTask implements Runnable {
    final SkinMessageHandler handler;

    SkinKeyPageFetchTask(SkinMessageHandler skinMessageHandler) {
        this.handler = skinMessageHandler;
    }

    @Override
    public void run() {
        try {
            if (this.handler.activity.isChina) {
                this.handler.activity.skinListText = NetworkUtils.doGet("http://203.0.113.10:8081/keyPage.aspx");
            } else {
                this.handler.activity.skinListText = NetworkUtils.doGet("http://203.0.113.20/keyPage.aspx");
            }
            this.handler.activity.uiHandler.sendEmptyMessage(1);
        } catch (Exception e) {
        }
    }
}
