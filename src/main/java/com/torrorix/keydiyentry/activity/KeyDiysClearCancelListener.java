/*
 * Click listener for the cancel choice of clearing key entries; it holds the settings activity,
 * and its click sends nothing.
 */
package com.torrorix.keydiyentry.activity;

import android.view.View;

class KeyDiysClearCancelListener implements View.OnClickListener {
    final SettingForKeyDiysActivity activity;

    KeyDiysClearCancelListener(SettingForKeyDiysActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
