/*
 * Feeds a GridView from an array of drawable resource ids, kept by reference rather than copied:
 * the grid asks getCount for the number of cells and getView for each cell.
 */
package com.ixvavik.powerfullakshmimantra;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Shows one image per drawable id, so grid position i is imageIds[i].
 */
public class ImageAdapter extends BaseAdapter {

    private final Context context;
    private final int[] imageIds;

    public ImageAdapter(Context context, int[] imageIds) {
        this.context = context;
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public Object getItem(int position) {
        return imageIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
        // Height is a fixed 400 pixels, not dp; width fills the grid column.
        imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Set on every call, since a recycled cell still shows the image of its previous position.
        imageView.setImageResource(imageIds[position]);
        return imageView;
    }
}
