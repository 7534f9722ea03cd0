/*
 * Downloads the dealer reply on a background thread into activity.dealersReply. When the reply is
 * non-empty it posts message 2, so DealersHandler starts parsing on the UI thread. A null or empty
 * reply, or a failed request, posts nothing.
 */
package com.torrorix.keydiyentry.activity;

import com.torrorix.keydiyentry.util.NetworkUtils;

class DealersFetchRunnable implements Runnable {
    final DealersHandler handler;

    DealersFetchRunnable(DealersHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            handler.activity.dealersReply = NetworkUtils.doGet(handler.activity.dealersUrl);
            if (handler.activity.dealersReply != null && !handler.activity.dealersReply.equals("")) {
                handler.activity.handler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
