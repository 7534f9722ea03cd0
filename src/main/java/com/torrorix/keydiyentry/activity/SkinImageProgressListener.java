package com.torrorix.keydiyentry.activity;

import android.view.View;

/** Reports image download progress for a skin tile */
class SkinImageProgressListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener {
    final SkinGridAdapter adapter;
    private final SkinGridViewHolder holder;

    SkinImageProgressListener(SkinGridAdapter skinGridAdapter, SkinGridViewHolder skinGridViewHolder) {
        this.adapter = skinGridAdapter;
        this.holder = skinGridViewHolder;
    }

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        // Percentage of current out of total, so 30 of 120 gives 25. If total is 0, the result is
        // 0 for current of 0 and Integer.MAX_VALUE otherwise.
        this.holder.progressBar.setProgress(Math.round(current * 100.0f / total));
    }
}
