/*
 * Signals the preload loop that an image has finished. On completion with a non-null bitmap it
 * logs the static imageLoaded flag's old value and sets the flag to 1; a null bitmap leaves the
 * flag as it is.
 */
package com.torrorix.keydiyentry.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

/** Marks when a skin preview image has loaded successfully */
class SkinImageLoadListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    SkinImageLoadListener() {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        if (bitmap != null) {
            Log.i("SettingForSkinActivity", "-------------" + SettingForSkinActivity.imageLoaded);
            SettingForSkinActivity.imageLoaded = 1;
        }
    }
}
