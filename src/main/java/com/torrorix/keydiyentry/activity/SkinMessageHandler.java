/*
 * Runs the skin screen's steps on the handler's thread through numbered messages that the
 * background tasks send back. Message 10 starts the skin-list fetch, and 1 parses that list into
 * entries and preview URLs for the grid. Message 2 parses the fetched page, fills the URL template
 * with the selected skin's token, clears 14 key slots and starts the preload thread. Message 3
 * saves the chosen skin to userStore and opens MainControlActivity. Message 4 shows the loading
 * dialog and posts a 15-second timeout, which messages 1 and 3 remove, and message 0 reports a
 * server failure.
 */
package com.torrorix.keydiyentry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Objects;

/** Handles UI messages for loading, applying and saving skins */
class SkinMessageHandler extends Handler {
    /**
     * Read from the weak reference once in the constructor; every case uses this field, not
     * activityRef.
     */
    SettingForSkinActivity activity = null;
    WeakReference activityRef;

    public SkinMessageHandler(SettingForSkinActivity settingForSkinActivity) {
        this.activityRef = new WeakReference<>(settingForSkinActivity);
        this.activity = (SettingForSkinActivity) this.activityRef.get();
    }

    @Override
    public void handleMessage(Message msg) {
        int i = 0;
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                if (this.activity.loadingDialog != null && this.activity.loadingDialog.isShowing()) {
                    this.activity.loadingDialog.dismiss();
                }
                ToastUtil.show(this.activity, this.activity.getResources().getString(R.string.skin_connect_server_fail));
                return;
            case 1:
                this.activity.uiHandler.removeCallbacks(this.activity.timeoutRunnable);
                if (this.activity.loadingDialog != null && this.activity.loadingDialog.isShowing()) {
                    this.activity.loadingDialog.dismiss();
                }

                if (this.activity.skinListText != null) {
                    // Only the first piece that splitString returns for "#|" is used, split on "#"
                    // into one entry per skin; the same piece is saved to userStore below.
                    this.activity.skinEntries = this.activity.splitString(this.activity.skinListText, "#|")[0].split("#");
                    this.activity.previewUrls = this.activity.buildImageUrls(this.activity.skinEntries);
                    this.activity.skinAdapter.setItems(this.activity.previewUrls);
                    this.activity.userStore.setImageUrls(this.activity.splitString(this.activity.skinListText, "#|")[0]);
                    return;
                }

                Log.i("SettingForSkinActivity", "null");
                return;
            case 2:
                if (this.activity.pageText != null) {
                    this.activity.pageParts = this.activity.splitString(this.activity.pageText, "#|");
                    this.activity.pageEntries = this.activity.pageParts[0].split("#");

                    if (this.activity.isChina) {
                        // Every "#" in the template becomes the second comma token of the selected
                        // skin entry. The template field itself is overwritten, so a later pass
                        // finds no "#" left to replace.
                        this.activity.chinaImageUrl = this.activity.chinaImageUrl.replaceAll("#", this.activity.skinEntries[this.activity.selectedIndex].split(",")[1]);
                    } else {
                        this.activity.backupImageUrl = this.activity.backupImageUrl.replaceAll("#", this.activity.skinEntries[this.activity.selectedIndex].split(",")[1]);
                    }

                    // Slots 0 to 13 are cleared before the preload task fills them by page-entry
                    // index.
                    while (i < 14) {
                        this.activity.setKeyValue(null, i);
                        this.activity.setKeyName(null, i);
                        i++;
                    }

                    Runnable task = new SkinImagePreloadTask(Objects.requireNonNull(this.activity));
                    new Thread(task).start();
                    return;
                }
                return;
            case 3:
                this.activity.uiHandler.removeCallbacks(this.activity.timeoutRunnable);
                if (this.activity.loadingDialog != null && this.activity.loadingDialog.isShowing()) {
                    this.activity.loadingDialog.dismiss();
                }

                // selectedIndex must still index previewUrls here, as set when a tile was clicked.
                this.activity.userStore.setImageName(this.activity.encodeCacheName(this.activity.previewUrls[this.activity.selectedIndex]));
                this.activity.userStore.setImageInfo(this.activity.pageParts[0]);
                this.activity.userStore.setAllNormalImageName(this.activity.joinedValues);
                this.activity.userStore.setAllPressImageName(this.activity.joinedNames);

                ToastUtil.show(this.activity, this.activity.getResources().getString(R.string.set_skin_success));

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }

                this.activity.app.exitAll();
                Intent intent = new Intent(this.activity, MainControlActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("flag_pwd", true);
                intent.putExtras(bundle);
                this.activity.startActivity(intent);
                return;
            case 4:
                // With no dialog, no timeout is posted either.
                if (this.activity.loadingDialog != null) {
                    this.activity.loadingDialog.setLoadingText(this.activity.getResources().getString(R.string.load_ing));

                    if (!this.activity.loadingDialog.isShowing()) {
                        this.activity.loadingDialog.setCancelable(false);
                        this.activity.loadingDialog.show();
                    }

                    // The timeout is posted on every message 4, even when the dialog was already
                    // showing.
                    this.activity.uiHandler.postDelayed(this.activity.timeoutRunnable, 15000);
                    return;
                }
                return;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            default:
                return;
            case 10:
                if (this.activity.isChina) {
                    this.activity.userStore.setCurrentShortName("CN");
                }

                // This handler is passed instead of the activity; the task reaches the activity
                // through handler.activity.
                Runnable task = new SkinKeyPageFetchTask(this);
                new Thread(task).start();
                return;
        }
    }
}
