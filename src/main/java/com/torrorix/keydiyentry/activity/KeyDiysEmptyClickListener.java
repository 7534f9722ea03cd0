package com.torrorix.keydiyentry.activity;

import android.view.View;

class KeyDiysEmptyClickListener implements View.OnClickListener {
    final SettingForKeyDiysActivity activity;

    KeyDiysEmptyClickListener(SettingForKeyDiysActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
