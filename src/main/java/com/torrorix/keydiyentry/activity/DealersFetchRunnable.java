package com.torrorix.keydiyentry.activity;

import com.torrorix.keydiyentry.util.NetworkUtils;

class DealersFetchRunnable implements Runnable {
    final DealersHandler handler;

    DealersFetchRunnable(DealersHandler h) {
        this.handler = h;
    }

    @Override
    public void run() {
        try {
            handler.activity.areaCode = NetworkUtils.doGet(handler.activity.selectedCityCode);
            if (handler.activity.areaCode != null && !handler.activity.areaCode.equals("")) {
                handler.activity.handler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
