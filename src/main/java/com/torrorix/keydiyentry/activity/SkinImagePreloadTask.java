/*
 * For each page entry, builds an image URL, records its encoded cache name in one key slot, and
 * loads the image through the activity's shared load listener, waiting on each in turn. Each entry
 * is split on commas. The first token replaces every "%" in the regional URL template, and a
 * second token, when present, replaces every "G". A second token of "0" sends the name to
 * setKeyValue and anything else sends it to setKeyName. After all entries it joins both slot lists
 * and sends message 3 only if the last image reported loaded.
 */
package com.torrorix.keydiyentry.activity;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torrorix.keydiyentry.R;

/** Preloads skin images and records their resource names */
class SkinImagePreloadTask implements Runnable {
    final SettingForSkinActivity activity;

    SkinImagePreloadTask(SettingForSkinActivity settingForSkinActivity) {
        this.activity = settingForSkinActivity;
    }

    @Override
    public void run() {
        // One detached ImageView is reused as the load target for every entry.
        ImageView splashImage = (ImageView) this.activity.getLayoutInflater().inflate(R.layout.splash_big_icon, null);

        for (int i = 0; i < this.activity.pageEntries.length; i++) {
            String[] tokens = this.activity.pageEntries[i].split(",");
            String imageUrl;

            if (this.activity.isChina) {
                imageUrl = this.activity.chinaImageUrl.replaceAll("%", tokens[0]);
            } else {
                imageUrl = this.activity.backupImageUrl.replaceAll("%", tokens[0]);
            }

            if (tokens.length >= 2) {
                imageUrl = imageUrl.replaceAll("G", tokens[1]);
            }

            if (tokens.length >= 2 && tokens[1].equalsIgnoreCase("0")) {
                this.activity.setKeyValue(this.activity.encodeCacheName(imageUrl), i);
            } else {
                this.activity.setKeyName(this.activity.encodeCacheName(imageUrl), i);
            }

            // The flag is reset before each load, so the wait below ends early only for this
            // image.
            SettingForSkinActivity.imageLoaded = 0;
            ImageLoader.getInstance().displayImage(imageUrl, splashImage, this.activity.imageOptions, this.activity.imageLoadListener);

            // Wait up to about 3 seconds for the image to finish loading
            for (int n = 0; n < 100 && SettingForSkinActivity.imageLoaded != 1; n++) {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                }
            }
        }

        this.activity.joinKeyValues();
        this.activity.joinKeyNames();

        // Only the last entry's result is checked here; an earlier image that did not finish in
        // time does not block message 3.
        if (SettingForSkinActivity.imageLoaded == 1) {
            this.activity.uiHandler.sendEmptyMessage(3);
        }
    }
}
