/*
 * Drives one tile's progress bar from image-loading events. It shows the bar at zero when loading
 * starts and hides it when loading is cancelled, completes or fails. On failure it also logs a
 * short text for the failure type under the SettingForSkinActivity tag.
 */
package com.torrorix.keydiyentry.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

/** Updates per-tile progress and error state while loading skin previews */
class SkinImageErrorListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    final SkinGridAdapter adapter;
    /**
     * Holder of the tile whose progress bar this listener shows and hides.
     */
    private final SkinGridViewHolder holder;

    SkinImageErrorListener(SkinGridAdapter skinGridAdapter, SkinGridViewHolder skinGridViewHolder) {
        this.adapter = skinGridAdapter;
        this.holder = skinGridViewHolder;
    }

    /**
     * Every callback here except onLoadingStarted hides this tile's progress bar.
     */
    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        super.onLoadingCancelled(imageUri, view);
        this.holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // Unlike the other callbacks, this one does not call the superclass.
        this.holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        String message;
        super.onLoadingFailed(imageUri, view, failReason);
        // A failure type outside the five listed leaves message null, and String.valueOf then logs
        // the text "null".
        switch (failReason.getType()) {
            case IO_ERROR:
                message = "Input/Output error";
                break;
            case DECODING_ERROR:
                message = "Image can't be decoded";
                break;
            case NETWORK_DENIED:
                message = "Downloads are denied";
                break;
            case OUT_OF_MEMORY:
                message = "Out Of Memory error";
                break;
            case UNKNOWN:
                message = "Unknown error";
                break;
            default:
                message = null;
                break;
        }
        Log.i("SettingForSkinActivity", String.valueOf(message));
        this.holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        super.onLoadingStarted(imageUri, view);
        this.holder.progressBar.setVisibility(View.VISIBLE);
        this.holder.progressBar.setProgress(0);
    }
}
