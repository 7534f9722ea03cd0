package com.torrorix.keydiyentry.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

/** Updates per-tile progress and error state while loading skin previews */
class SkinImageErrorListener extends com.a.a.b.f.c {
    final SkinGridAdapter adapter;
    private final SkinGridViewHolder holder;

    SkinImageErrorListener(SkinGridAdapter skinGridAdapter, SkinGridViewHolder skinGridViewHolder) {
        this.adapter = skinGridAdapter;
        this.holder = skinGridViewHolder;
    }

    /**
     * Every callback here except b hides this tile's progress bar.
     */
    @Override
    public void a(String str, View view) {
        super.a(str, view);
        this.holder.progressBar.setVisibility(8);
    }

    @Override
    public void a(String str, View view, Bitmap bitmap) {
        this.holder.progressBar.setVisibility(8);
    }

    @Override
    public void a(String str, View view, com.a.a.b.a.b failReason) {
        String message;
        super.a(str, view, failReason);
        // Each failure reason becomes a log text. An unlisted reason logs "null".
        switch (failReason.a()) {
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
    public void b(String str, View view) {
        super.b(str, view);
        this.holder.progressBar.setVisibility(0);
        this.holder.progressBar.setProgress(0);
    }
}
