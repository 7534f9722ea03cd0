package com.torrorix.keydiyentry.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

/** Updates per-tile progress and error state while loading skin previews */
class SkinImageErrorListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    final SkinGridAdapter adapter;
    private final SkinGridViewHolder holder;

    SkinImageErrorListener(SkinGridAdapter skinGridAdapter, SkinGridViewHolder skinGridViewHolder) {
        this.adapter = skinGridAdapter;
        this.holder = skinGridViewHolder;
    }

    /**
     * Every callback here except onLoadingStarted hides this tile's progress bar.
     */
    @Override
    public void onLoadingCancelled(String str, View view) {
        super.onLoadingCancelled(str, view);
        this.holder.progressBar.setVisibility(8);
    }

    @Override
    public void onLoadingComplete(String str, View view, Bitmap bitmap) {
        this.holder.progressBar.setVisibility(8);
    }

    @Override
    public void onLoadingFailed(String str, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        String message;
        super.onLoadingFailed(str, view, failReason);
        // Each failure reason becomes a log text. An unlisted reason logs "null".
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
        Log.i("SettingForSkinActivity", new StringBuilder(String.valueOf(message)).toString());
        this.holder.progressBar.setVisibility(8);
    }

    /**
     * Shows this tile's bar starting from 0.
     */
    @Override
    public void onLoadingStarted(String str, View view) {
        super.onLoadingStarted(str, view);
        this.holder.progressBar.setVisibility(0);
        this.holder.progressBar.setProgress(0);
    }
}
