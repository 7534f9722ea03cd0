/*
 * Stores the clicked tile's position as selectedIndex, removes any pending timeout from the
 * activity's handler, then opens the skin at that index. The position is fixed when the listener
 * is created.
 */
package com.torrorix.keydiyentry.activity;

import android.view.View;

/** Selects one skin */
class SkinItemClickListener implements View.OnClickListener {
    final SettingForSkinActivity activity;
    private final int index;

    SkinItemClickListener(SettingForSkinActivity settingForSkinActivity, int position) {
        this.activity = settingForSkinActivity;
        this.index = position;
    }

    @Override
    public void onClick(View view) {
        this.activity.selectedIndex = this.index;
        if (this.activity.uiHandler != null) {
            this.activity.uiHandler.removeCallbacks(this.activity.timeoutRunnable);
        }
        this.activity.openSkinAt(this.activity.selectedIndex);
    }
}
