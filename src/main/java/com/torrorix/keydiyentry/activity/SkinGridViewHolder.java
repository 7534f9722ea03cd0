package com.torrorix.keydiyentry.activity;

import android.widget.ImageView;
import android.widget.ProgressBar;

/** Holds views for one skin grid tile */
class SkinGridViewHolder {
    final SkinGridAdapter adapter;
    ImageView imageView;
    ProgressBar progressBar;

    /**
     * Stored as the tile view's tag so a recycled view skips the findViewById lookups.
     */
    SkinGridViewHolder(SkinGridAdapter skinGridAdapter) {
        this.adapter = skinGridAdapter;
    }
}
