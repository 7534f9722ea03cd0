/*
 * Click listener for the cancel choice of deleting one key entry; it holds the settings activity,
 * and its click sends nothing.
 */
package com.torrorix.keydiyentry.activity;

import android.view.View;

class KeyDiysDeleteCancelListener implements View.OnClickListener {
    final SettingForKeyDiysActivity activity;

    KeyDiysDeleteCancelListener(SettingForKeyDiysActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
