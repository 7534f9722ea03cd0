/*
 * Backs the skin grid. setItems copies a string array into the list and refreshes the grid, and
 * getView inflates or reuses a tile and asks Universal Image Loader to show that tile's preview.
 * The image URL is taken from activity.previewUrls at the same position, not from the items list.
 * Each load gets new error and progress listeners tied to the tile's holder, and these drive the
 * tile's progress bar.
 */
package com.torrorix.keydiyentry.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torrorix.keydiyentry.R;

import java.util.ArrayList;

/** Adapter that renders one available skin tile */
class SkinGridAdapter extends BaseAdapter {
    final SettingForSkinActivity activity;
    /**
     * Raw list of strings, so getItem returns the entry as Object.
     */
    private ArrayList items = new ArrayList();

    SkinGridAdapter(SettingForSkinActivity settingForSkinActivity) {
        this.activity = settingForSkinActivity;
    }

    public void setItems(String[] values) {
        this.items.clear();
        // A null array leaves the list empty, so the grid shows no tiles.
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                this.items.add(values[i]);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not stay with an item across setItems
        // calls.
        return position;
    }

    /**
     * A recycled view brings its holder as its tag. The position indexes activity.previewUrls, which
     * must be at least as long as the items given to setItems.
     */
    @Override
    public View getView(int position, View oldView, ViewGroup viewGroup) {
        SkinGridViewHolder holder;
        if (oldView == null) {
            oldView = this.activity.getLayoutInflater().inflate(R.layout.skin_grid_item, viewGroup, false);
            holder = new SkinGridViewHolder(this);
            holder.imageView = (ImageView) oldView.findViewById(R.id.image);
            holder.progressBar = (ProgressBar) oldView.findViewById(R.id.progress);
            // The holder is stored as the tag so that a recycled view skips the findViewById
            // lookups.
            oldView.setTag(holder);
        } else {
            holder = (SkinGridViewHolder) oldView.getTag();
        }
        if (this.items.size() > 0) {
            ImageLoader.getInstance().displayImage(this.activity.previewUrls[position], holder.imageView, this.activity.imageOptions, new SkinImageErrorListener(this, holder), new SkinImageProgressListener(this, holder));
        }
        return oldView;
    }
}
