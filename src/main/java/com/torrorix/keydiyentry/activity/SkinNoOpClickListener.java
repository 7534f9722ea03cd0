/*
 * Gives a view a click listener that does nothing; the activity reference is kept but never used.
 */
package com.torrorix.keydiyentry.activity;

import android.view.View;

/** Click listener that does nothing */
class SkinNoOpClickListener implements View.OnClickListener {
    final SettingForSkinActivity activity;

    SkinNoOpClickListener(SettingForSkinActivity settingForSkinActivity) {
        this.activity = settingForSkinActivity;
    }

    @Override
    public void onClick(View view) {
    }
}
