/*
 * Click listener for SettingForFunctionActivity whose onClick does nothing, so clicks on its view
 * have no effect.
 */
package com.torrorix.keydiyentry.activity;

import android.view.View;

class FunctionEmptyClickListener implements View.OnClickListener {
    final SettingForFunctionActivity activity;

    FunctionEmptyClickListener(SettingForFunctionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
