package com.torrorix.keydiyentry.activity;

/** Reports a server timeout through the UI handler */
class SkinDelayedStartTask implements Runnable {
    final SettingForSkinActivity activity;

    SkinDelayedStartTask(SettingForSkinActivity settingForSkinActivity) {
        this.activity = settingForSkinActivity;
    }

    @Override
    public void run() {
        // Message 0 dismisses the loading dialog and shows the connection-failure toast.
        this.activity.uiHandler.sendEmptyMessage(0);
    }
}
