package com.torrorix.keydiyentry.activity;

import android.view.View;

class KeyDiysNoopClickListener implements View.OnClickListener {
    final SettingForKeyDiysActivity activity;

    KeyDiysNoopClickListener(SettingForKeyDiysActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
