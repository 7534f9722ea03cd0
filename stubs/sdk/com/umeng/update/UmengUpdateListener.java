// Stand-in for Umeng update's UmengUpdateListener: status 0 update, 1 no update, 2 not on Wi-Fi.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int status, UpdateResponse response);
}
